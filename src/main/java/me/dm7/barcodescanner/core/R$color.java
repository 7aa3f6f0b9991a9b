/*
 * Holds constant integer identifiers for the viewfinder's mask, laser and border colors.
 */
package me.dm7.barcodescanner.core;

public final class R$color {

    public static final int viewfinder_mask = 2131100149;

    public static final int viewfinder_laser = 2131100148;

    public static final int viewfinder_border = 2131100147;

}

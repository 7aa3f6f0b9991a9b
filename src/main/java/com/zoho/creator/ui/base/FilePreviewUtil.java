/*
 * A holder that cannot be instantiated, for the UICallback interface, which declares no methods.
 */
package com.zoho.creator.ui.base;

public final class FilePreviewUtil {

    private FilePreviewUtil() {
    }

    public interface UICallback {
    }
}

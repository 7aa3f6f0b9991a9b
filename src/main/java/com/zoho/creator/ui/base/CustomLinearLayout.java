/*
 * A LinearLayout whose setCornerRadius clips everything it draws, children included, to a rounded
 * rectangle the size of the view.
 */
package com.zoho.creator.ui.base;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public void setCornerRadius(final int cornerRadius) {
        // The outline reads the view's width and height each time it is asked, so it follows later
        // resizes.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        // A radius of zero or less turns clipping off, though the outline is still installed.
        setClipToOutline(cornerRadius > 0);
    }
}

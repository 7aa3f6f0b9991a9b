/*
 * onSizeChanged compares each new height with the tallest height seen so far. It calls the
 * listener only when the shown/hidden state flips, so repeated resizes in the same state report
 * nothing.
 */
package com.zoho.creator.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Reports the soft keyboard showing or hiding, seen as this layout (laid out with adjustResize)
 * shrinking or growing in height by more than a quarter of the screen.
 */
public class SoftKeyboardHandledLinearLayout extends LinearLayout {

    public interface SoftKeyboardVisibilityChangeListener {
        void onSoftKeyboardShow();

        void onSoftKeyboardHide();
    }

    private SoftKeyboardVisibilityChangeListener listener;
    private boolean isKeyboardShown;
    /**
     * Starts at 0 and never decreases, so the full height is learned from the first layouts.
     */
    private int largestHeight;

    public SoftKeyboardHandledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardVisibilityChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        largestHeight = Math.max(largestHeight, height);
        // The maximum is updated first, so a new tallest height always counts as hidden. On a
        // 2000-pixel screen the threshold is 500: falling from 1800 to 1200 reports show,
        // returning to 1800 reports hide, and 1400 (400 less) counts as hidden.
        boolean keyboardShown = largestHeight - height > getResources().getDisplayMetrics().heightPixels / 4;
        if (keyboardShown != isKeyboardShown) {
            isKeyboardShown = keyboardShown;
            // The state is updated even with no listener, so a listener set later hears only the
            // next change.
            if (listener != null) {
                if (keyboardShown) {
                    listener.onSoftKeyboardShow();
                } else {
                    listener.onSoftKeyboardHide();
                }
            }
        }
    }
}

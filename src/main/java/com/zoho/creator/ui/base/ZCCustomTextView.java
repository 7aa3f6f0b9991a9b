/*
 * A text view inflated from layout XML that can switch to the system medium sans-serif typeface.
 */
package com.zoho.creator.ui.base;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ZCCustomTextView extends AppCompatTextView {

    public ZCCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextStyle(ZCCustomTextStyle textStyle) {
        // Any other style, including null, leaves the current typeface unchanged.
        if (textStyle == ZCCustomTextStyle.SEMI_BOLD) {
            setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }
    }
}

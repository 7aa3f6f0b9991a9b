/*
 * A Toolbar with no behaviour of its own; its only constructor takes attributes, as layout
 * inflation needs.
 */
package com.zoho.creator.ui.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class CustomSupportToolbar extends Toolbar {

    public CustomSupportToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * An AppCompatEditText that only adds the constructor used when it is inflated from layout XML.
 */
package com.zoho.creator.ui.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class ZCCustomEditText extends AppCompatEditText {

    public ZCCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

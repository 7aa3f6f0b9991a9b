/*
 * Static wrapper over Toast.makeText. The caller must still call show() on the result.
 */
package com.zoho.creator.ui.base;

import android.content.Context;
import android.widget.Toast;

public final class ZCToast {

    private ZCToast() {
    }

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}

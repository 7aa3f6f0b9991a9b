/*
 * Builds the Intent that opens a given application from an activity.
 */
package com.zoho.creator.ui.base.interfaces;

import android.app.Activity;
import android.content.Intent;

import com.zoho.creator.framework.model.ZCApplication;

public interface ApplicationUIHelper {

    Intent getIntent(Activity activity, ZCApplication application);
}

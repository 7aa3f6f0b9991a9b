/*
 * Builds the app-details text for a feedback form from signing, sign-in error and log inputs.
 */
package com.zoho.creator.ui.base.interfaces;

import android.app.Activity;

public interface UIProjectHelper {

    String getAppDetailsForFeedbackForm(Activity activity, boolean isCodeSignedApp, boolean isSignInError, String logMessage);
}

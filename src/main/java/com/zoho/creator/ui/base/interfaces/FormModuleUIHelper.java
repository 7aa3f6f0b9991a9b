/*
 * Hooks from shared code into the form module. They recognise a form screen, react to a URL that
 * cannot be opened, and build a fragment that embeds a form.
 */
package com.zoho.creator.ui.base.interfaces;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.page.ZCHtmlTag;
import com.zoho.creator.ui.base.ZCCustomEditText;

public interface FormModuleUIHelper {

    boolean isFormScreen(Activity activity, Fragment fragment);

    void handleUnableToOpenUrl(Activity activity);

    Fragment getFormFragmentToEmbedZCForm(ZCComponent component, ZCHtmlTag htmlTag, ZCCustomEditText dummyEditText, Fragment parentFragment, boolean isOpenedAsPopup);
}

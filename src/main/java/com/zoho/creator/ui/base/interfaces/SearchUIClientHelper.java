/*
 * Shows, hides or removes a search bar for a fragment, optionally raising the keyboard.
 */
package com.zoho.creator.ui.base.interfaces;

import androidx.fragment.app.Fragment;

public interface SearchUIClientHelper {

    boolean showSearchUI(Fragment fragment, String searchString);

    boolean showSearchUI(Fragment fragment, String searchString, boolean showKeyboard);

    boolean hideSearchUI(Fragment fragment);

    void removeSearchUI(Fragment fragment);
}

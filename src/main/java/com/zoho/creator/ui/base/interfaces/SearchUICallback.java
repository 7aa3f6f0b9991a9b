/*
 * Receives search bar events: typed text, the editor action and the back icon.
 */
package com.zoho.creator.ui.base.interfaces;

public interface SearchUICallback {

    void onTextChanged(String searchString);

    void onEditorActionPerformed();

    void onBackIconPressed();
}

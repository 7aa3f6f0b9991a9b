/*
 * Picks the page fragment class from the current component's type and adds it to
 * page_fragment_container on first creation only.
 */
package com.zoho.creator.ui.page;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.ui.base.ZCBaseActivity;

/** Shows the current page component: a ZML page in ZMLPageFragment, an HTML page in HTMLPageFragment. */
public class PageActivity extends ZCBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.page_activity_layout);
        ZCComponent component = getCurrentComponentToShow();
        // With no current component, only the toolbar layout is shown.
        if (component == null) {
            return;
        }
        // On recreation the fragment manager restores the existing page fragment, so adding
        // another would stack two.
        if (savedInstanceState == null) {
            // Any type other than ZML_PAGE gets HTMLPageFragment.
            Fragment page = ZCComponentType.ZML_PAGE.equals(component.getType()) ? new ZMLPageFragment() : new HTMLPageFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.page_fragment_container, page).commit();
        }
    }
}

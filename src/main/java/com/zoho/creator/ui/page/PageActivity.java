package com.zoho.creator.ui.page;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCBaseActivity;
import com.zoho.creator.ui.base.ZCBaseUtil;

/** Shows the current page component: a ZML page in ZMLPageFragment, an HTML page in HTMLPageFragment. */
public class PageActivity extends ZCBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.page_activity_layout);
        ZCComponent component = ZOHOCreator.INSTANCE.getCurrentComponent();
        if (ZCBaseUtil.startAppFromSplashIfAppKilled(this)) {
            return;
        }
        if (component == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.actionBarTitle)).setText(component.getComponentName());
        if (savedInstanceState == null) {
            Fragment page = ZCComponentType.ZML_PAGE.equals(component.getType()) ? new ZMLPageFragment() : new HTMLPageFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.page_fragment_container, page).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.page_fragment_container);
        if (!(page instanceof PageBaseFragment) || !((PageBaseFragment) page).interceptBackPressed()) {
            super.onBackPressed();
        }
    }
}

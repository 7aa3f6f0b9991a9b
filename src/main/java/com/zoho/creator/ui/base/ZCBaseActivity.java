/*
 * ZCBaseUtil's current activity is set in onCreate and again in onResume. onDestroy clears it only
 * if it still points here, so destroying an older screen never clears a newer current one. Back
 * goes through an always-registered callback that offers the press to the topmost visible
 * ZCFragment first and otherwise passes it on. getCurrentComponentToShow writes the title into
 * R.id.actionBarTitle when the content has it, else into the activity title.
 */
package com.zoho.creator.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.utils.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: sets the toolbar title for its fragments, lets the visible ZCFragment
 * intercept Back, tells lifecycle listeners about its destruction and is the current activity of
 * ZCBaseUtil while resumed.
 */
public class ZCBaseActivity extends AppCompatActivity implements ZCFragment.ZCFragmentListener {

    public interface ActivityLifecycleListener {
        void onDestroy();
    }

    /**
     * Called in the order added. Adding is not deduplicated, so a listener added twice is called
     * twice.
     */
    private final List<ActivityLifecycleListener> lifecycleListeners = new ArrayList<>();

    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            ZCFragment fragment = getVisibleZCFragment();
            // interceptBackPressed returning true consumes the press.
            if (fragment != null && fragment.interceptBackPressed()) {
                return;
            }
            // Disabled around the re-dispatch so the dispatcher skips this callback and reaches
            // the next one or the activity's default handling. It is re-enabled for the next
            // press.
            setEnabled(false);
            getOnBackPressedDispatcher().onBackPressed();
            setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here as well so the activity is current during its creation, before onResume.
        ZCBaseUtil.setActivity(this);
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZCBaseUtil.setActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Iterates a copy, so a listener that adds another during onDestroy doesn't break the
        // loop; the added one isn't called.
        for (ActivityLifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onDestroy();
        }
        lifecycleListeners.clear();
        // Only cleared when no other activity has become current since.
        if (ZCBaseUtil.getActivity() == this) {
            ZCBaseUtil.setActivity(null);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each permission result is also passed to AppPermissionsUtil with its request code and
        // grants, but without the permission names.
        AppPermissionsUtil.onRequestPermissionsResult(requestCode, grantResults);
    }

    public void addActivityLifecycleListener(ActivityLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    public Context getPrimaryBaseContext() {
        return this;
    }

    /** Shows the layout with its toolbar R.id.activityToolbar as the action bar; the title goes in R.id.actionBarTitle. */
    protected void setContentViewWithToolbar(int layoutId) {
        setContentView(layoutId);
        setSupportActionBar((Toolbar) findViewById(R.id.activityToolbar));
        // The built-in title is hidden, so the title appears only through R.id.actionBarTitle when
        // the layout has it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * The current component, its name in the toolbar; null when there is none (the screen then closes) or the
     * app's state is lost (the app starts again from the launcher).
     */
    protected ZCComponent getCurrentComponentToShow() {
        // Read before the killed-app check. When startAppFromSplashIfAppKilled returns true, the
        // component is ignored and null is returned without finishing here.
        ZCComponent component = ZOHOCreator.INSTANCE.getCurrentComponent();
        if (ZCBaseUtil.startAppFromSplashIfAppKilled(this)) {
            return null;
        }
        if (component == null) {
            // With no current component this screen closes, and the caller gets null.
            finish();
            return null;
        }
        setTitleInToolbar(component.getComponentName());
        return component;
    }

    @Override
    public void setTitleInToolbar(@NonNull String title) {
        // Falls back to the activity title when the content has no R.id.actionBarTitle, for
        // example before setContentViewWithToolbar has run.
        TextView titleView = findViewById(R.id.actionBarTitle);
        if (titleView != null) {
            titleView.setText(title);
        } else {
            setTitle(title);
        }
    }

    /**
     * Walks from the last fragment to the first, so the topmost visible ZCFragment wins. Hidden
     * fragments and those of other types are skipped; the result is null when none match.
     */
    private ZCFragment getVisibleZCFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof ZCFragment && fragment.isVisible()) {
                return (ZCFragment) fragment;
            }
        }
        return null;
    }
}

/*
 * Renders a page defined in ZML markup inside a fragment and keeps it up to date. Every piece of
 * work goes through setStateAndStartTask, which hands this fragment to a ZCAsyncTask together with
 * an integer state. doInBackground(int, helper) and onPostExecute(int) branch on those same states
 * and pass results through fields such as zcPage, zmlFnResponse, zcSections and relatedElements.
 * The 999 load is the only place that creates pageComponentsBuilder and zcPage, so printing,
 * related-element refresh and state 993 all rely on an earlier completed load. After each render,
 * the open URLs collected from the component and from the page's client tasks are run, and a
 * location check is scheduled. Scroll position and soft-keyboard events decide whether the
 * back-to-top button and pull to refresh are active.
 */
package com.zoho.creator.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.model.components.ZCOpenUrl;
import com.zoho.creator.framework.model.components.page.ZCClientTask;
import com.zoho.creator.framework.model.components.page.ZCCustomFunctionResponse;
import com.zoho.creator.framework.model.components.report.ZCAction;
import com.zoho.creator.framework.model.components.report.ZCReport;
import com.zoho.creator.framework.user.ZOHOUser;
import com.zoho.creator.framework.utils.JSONParserKt;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.framework.utils.ZOHOCreatorPageUtil;
import com.zoho.creator.ui.base.CustomLinearLayout;
import com.zoho.creator.ui.base.CustomSwipeRefreshLayout;
import com.zoho.creator.ui.base.InlineFragment;
import com.zoho.creator.ui.base.OpenUrlValueHolder;
import com.zoho.creator.ui.base.SoftKeyboardHandledLinearLayout;
import com.zoho.creator.ui.base.ZCAsyncTask;
import com.zoho.creator.ui.base.ZCAsyncTaskHelper;
import com.zoho.creator.ui.base.ZCBaseActivity;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCBaseUtilKt;
import com.zoho.creator.ui.base.ZCTaskInvokerExtended;
import com.zoho.creator.ui.base.ZCToast;
import com.zoho.creator.ui.base.interfaces.RelatedElementRefreshHelper;
import com.zoho.creator.ui.base.interfaces.report.KanbanViewInlineHelper;
import com.zoho.creator.zml.android.ZMLPageBuilder;
import com.zoho.creator.zml.android.model.PageAction;
import com.zoho.creator.zml.android.model.PageElement;
import com.zoho.creator.zml.android.model.PageEmbed;
import com.zoho.creator.zml.android.model.PageSnippet;
import com.zoho.creator.zml.android.model.RelatedElement;
import com.zoho.creator.zml.android.model.ZMLPage;
import com.zoho.creator.zml.android.ui.VirtualLayout;
import com.zoho.creator.zml.android.ui.ZMLElementLayout;
import com.zoho.creator.zml.android.util.CustomFrameLayout;
import com.zoho.creator.zml.android.util.CustomNestedScrollView;
import com.zoho.creator.zml.android.util.IView;
import com.zoho.creator.zml.android.util.ZMLException;
import com.zoho.creator.zml.android.util.ZMLUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Page fragment that acts as its own task invoker. It also reacts to drag, related-element refresh
 * and soft-keyboard callbacks coming from the views it builds.
 */
public class ZMLPageFragment extends PageBaseFragment implements ZCTaskInvokerExtended, KanbanViewInlineHelper, RelatedElementRefreshHelper, SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener {

    /**
     * The inflated base layout. It is also cleared and reused as the host when a lone embed must
     * stay printable.
     */
    private View fragmentView = null;
    private ZCBaseActivity mActivity;
    /**
     * Layout id reported to the task invoker interface through getProgressBarId; set in
     * onCreateView to the progress bar layout.
     */
    private int progressBarId = 0;
    private int reloadPageId = 0;
    /**
     * The most recently started task. Only this reference is cancelled on back press or destroy.
     */
    private ZCAsyncTask pageTask = null;
    private CustomSwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Container for rendered page content. Its first child is kept and every later child is page
     * output that removeViewFromZMLLayoutContainer clears.
     */
    LinearLayout pageBaseLayout = null;

    /**
     * The component whose ZML is loaded. For inline views it is the base class's dummyZCComponent
     * instead of the global current component.
     */
    private ZCComponent pageComponent = null;
    /**
     * Result of the last page-function call, written in the 997 background step and read in the
     * 997 post step.
     */
    private ZCCustomFunctionResponse zmlFnResponse = null;
    /**
     * The parsed page. It is replaced on every 999 load and read by the menu, print, card layout
     * and related-element code.
     */
    private ZMLPage zcPage = null;
    private ZMLPageBuilder pageComponentsBuilder;
    private ZMLHelperImpl pageBuilderHelperUtil;
    private ZOHOUser zohoUser;
    private LinearLayout backToTopLayout = null;
    /**
     * The view currently showing the page. Print looks up the "ZML-Layout" tag inside it, and a
     * null value means nothing has been rendered yet.
     */
    private ViewGroup root = null;
    /**
     * Action consumed by state 997. executeCustomFunction must set it before starting that state.
     */
    private PageAction pageActionToBeExecuted = null;
    /**
     * Target of an open-URL request used by states 4003 and 994. It is cleared after the 4003 post
     * step only.
     */
    private OpenUrlValueHolder openUrlValueHolder;
    /**
     * Client tasks parsed during the 999 load. Their open URLs are merged in executeOpenUrlTasks.
     */
    private ZCClientTask zcClientTask = null;
    /**
     * Set when the 993 re-parse fails, passed to the post actions, then reset to false.
     */
    private boolean isErrorOccurred = false;
    /**
     * Tracks the soft keyboard so the back-to-top button stays hidden while typing.
     */
    private boolean isKeyboardVisible = false;
    /**
     * Sections fetched for the app named in openUrlValueHolder during states 4003 and 994. If the
     * names are missing, the previous value is kept.
     */
    private List<ZCSection> zcSections;
    /**
     * Elements matched by the last related-element refresh, consumed by the 993 background and
     * post steps.
     */
    private List<RelatedElement> relatedElements;

    /**
     * True when a lone HTML snippet was built in place. This lets pull to refresh update that
     * snippet instead of reparsing the whole page.
     */
    private boolean isSingleSnippetPage = false;
    /**
     * Parent container from onCreateView. Its id is the target when a single-element fragment
     * replaces this one.
     */
    private ViewGroup mFragmentContainer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the helper reports that the app was relaunched from the splash screen, the fragment
        // returns early and does not register its options menu.
        final boolean isAppStartedFromSplash = ZCBaseUtil.startAppFromSplashIfAppKilled(getActivity());
        if (isAppStartedFromSplash) {
            return;
        }
        setHasOptionsMenu(true);

    }




    @Override
    public View onCreateView(LayoutInflater pinflater, ViewGroup pcontainer, Bundle savedInstanceState) {
        // Saved so a later render can replace this fragment inside the same container by id.
        mFragmentContainer = pcontainer;

        mActivity = (ZCBaseActivity) getActivity();
        // The component choice must come before the helper is built, because ZMLHelperImpl
        // receives it.
        pageComponent = ZOHOCreator.INSTANCE.getCurrentComponent();
        if (isInlineView) {
            pageComponent = dummyZCComponent;
        }

        pageBuilderHelperUtil = new ZMLHelperImpl(mActivity, pageComponent, this);
        View view = pinflater.inflate(R.layout.base_layout_page_fragment, pcontainer, false);
        fragmentView = view;
        // Same splash relaunch check as onCreate. The layout is returned with nothing wired and no
        // load started.
        final boolean isAppStartedFromSplash = ZCBaseUtil.startAppFromSplashIfAppKilled(getActivity());
        if (isAppStartedFromSplash) {
            return view;
        }
        // Setup and the first load happen only on a fresh creation. When restoring from saved
        // state, the bare layout is returned.
        if (savedInstanceState == null) {
            if (pageComponent == null) {
                return view;
            }

            // setting the default soft input mode to adjust resize to get keyboard resize event
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            if (fragmentView instanceof SoftKeyboardHandledLinearLayout) {
                ((SoftKeyboardHandledLinearLayout) fragmentView).setOnSoftKeyboardVisibilityChangeListener(this);
            }

            //Swipe refresh layout setup
            swipeRefreshLayout = fragmentView.findViewById(R.id.swipeRefreshLayout);
            // Stays disabled until a scrollable page is rendered and scrolled to the top, where
            // enablePullToRefresh turns it on.
            swipeRefreshLayout.setEnabled(false);
            pageBaseLayout = fragmentView.findViewById(R.id.baseLayoutForPage);
            swipeRefreshLayout.setColorSchemeColors(ZCBaseUtil.getThemeColor(mActivity));
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refreshing is set here before reloading, because onPostExecute reads
                    // isRefreshing to tell a pull-to-refresh load from any other load.
                    swipeRefreshLayout.setRefreshing(true);
                    // Suppresses the generic loader because the swipe spinner already shows
                    // progress.
                    ZCBaseUtil.setShowLoading(false);
                    refreshFragment();
                }
            });

            //Setup back to top layout
            backToTopLayout = fragmentView.findViewById(R.id.back_to_top_layout);
            backToTopLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a scrollable root can be scrolled back. fling(0) stops any running
                    // fling so smoothScrollTo is not overridden.
                    if (root instanceof CustomNestedScrollView) {
                        ((CustomNestedScrollView) root).fling(0);
                        ((CustomNestedScrollView) root).smoothScrollTo(0, 0);
                    }
                }
            });

            setProgressBarId(R.id.relativelayout_progressbar);
            setReloadPageId(R.id.networkerrorlayout);
            // The user comes from the hosting activity's intent extra "ZOHOUSER" and is passed on
            // to open-URL calls.
            zohoUser = mActivity.getIntent().getParcelableExtra("ZOHOUSER");

            // Inline pages show their own loading indicator and keep pull to refresh off for good.
            if( isInlineView){
                showInlineLoading(fragmentView);
                swipeRefreshLayout.setEnabled(false);
            }
            // 999: load the page
            setStateAndStartTask(999);
            return view;
        }
        return view;
    }

    private void refreshFragment() {
        setStateAndStartTask(999);
    }

    public void refreshFullFragment() {
        // Clears rendered views and selects loader type 998 before reloading. refreshFragment
        // leaves the old content until the new load renders.
        removeViewFromZMLLayoutContainer();
        ZCBaseUtil.setLoaderType(998);
        setStateAndStartTask(999);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The builder exists only after a 999 load has run its background step. Until then, menu
        // clicks are not consumed.
        if (pageComponentsBuilder == null) {
            return false;
        }
        // Print and PDF take the same path. The item id only chooses which not-supported message
        // string goes to printPage.
        if (item.getItemId() == R.id.zml_page_print || item.getItemId() == R.id.zml_page_pdf) {
            try {
                ZOHOCreator.INSTANCE.addJAnalyticsEvent(10005);
                // If a child fragment tagged SINGLE_HTML_SNIPPET_FRAGMENT is an HTMLPageFragment,
                // printing is delegated to it with the item title, or "print" when the title is
                // null.
                if (getChildFragmentManager().findFragmentByTag("SINGLE_HTML_SNIPPET_FRAGMENT") instanceof HTMLPageFragment) {
                    ((HTMLPageFragment) getChildFragmentManager().findFragmentByTag("SINGLE_HTML_SNIPPET_FRAGMENT")).doHtmlContentPrint(item.getTitle() != null ? item.getTitle().toString() : "print");
                } else
                    pageComponentsBuilder.printPage(mActivity.getPrimaryBaseContext(), root.findViewWithTag("ZML-Layout"), null,
                            getString(item.getItemId() == R.id.zml_page_print ? R.string.permissions_errormessage_printnotsupported : R.string.permissions_errormessage_pdfnotsupported),
                            pageComponent.getComponentName());
            } catch (ZMLException e) {
                e.printStackTrace();
                ZCToast.makeText(mActivity, e.getExceptionMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // Returns true for any item once the builder exists, including ids this method does not
        // handle.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inline pages contribute no menu items.
        if (isInlineView) {
            return;
        }
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared and rebuilt from zcPage's flags on each call.
        // supportInvalidateOptionsMenu after a render triggers this.
        if (zcPage != null && menu != null) {
            menu.clear();
            // order gives print Menu.FIRST and PDF Menu.FIRST + 1 when both are enabled. PDF alone
            // gets Menu.FIRST.
            int order = 0;
            if (zcPage.isPrintEnabled()) {
                MenuItem printItem = menu.add(Menu.NONE, R.id.zml_page_print, Menu.FIRST + order++, getString(R.string.ui_label_print));
                printItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            }
            if (zcPage.isPdfEnabled()) {
                MenuItem pdfItem = menu.add(Menu.NONE, R.id.zml_page_pdf, Menu.FIRST + order++, getString(R.string.ui_label_pdf));
                pdfItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
    }

    @Override
    public void onPostExecute(int invokerState) {
        // isRefreshing must be read before it is cleared. It is the only sign that this run came
        // from pull to refresh.
        boolean invokedFromPulToRefresh = false;
        if (swipeRefreshLayout != null) {
            invokedFromPulToRefresh = swipeRefreshLayout.isRefreshing();
            swipeRefreshLayout.setRefreshing(false);
        }
        if (zcPage != null && isSingleSnippetPage && invokedFromPulToRefresh && invokerState == 999) { // if the actual showing single snippet page is some htmlsnippet or embed, so we need not reparse the ZML entirely for pull to refresh action
            PageSnippet snippet = ZMLUtil.INSTANCE.getSingleSnippet(zcPage);
            if (snippet != null) {
                if (getChildFragmentManager().findFragmentByTag("SINGLE_HTML_SNIPPET_FRAGMENT") instanceof HTMLPageFragment) {
                    ((HTMLPageFragment) getChildFragmentManager().findFragmentByTag("SINGLE_HTML_SNIPPET_FRAGMENT")).refreshSingleSnippet(snippet);
                    executeOpenUrlTasks();
                }
                // Returns whenever a single snippet exists, even if no matching child fragment was
                // found, so the page is not rebuilt.
                return;
            }
        }
        if (invokerState == 999) {
            // A full render starts by resetting the single-snippet flag and dropping inline
            // fragments and view interfaces left from the previous render.
            isSingleSnippetPage = false;
            clearInlineFragments();
            clearZCViewInterfaces();
            finishInlineLoading(fragmentView);
            setInlineViewTitle(fragmentView, pageComponent);
            if (isInlineView) {
                // Inline pages draw their title header without a background.
                RelativeLayout layoutHeader = fragmentView.findViewById(R.id.individual_view_title_layout);
                layoutHeader.setBackgroundColor(Color.TRANSPARENT);
            }

            // Old page views are removed before any render path is chosen, so each path starts
            // from an empty container.
            removeViewFromZMLLayoutContainer();
            /* Adding Single HTML Snippet [S] */
            PageElement element = ZMLUtil.INSTANCE.getSingleElementInstance(zcPage);
            Fragment singleElementFragment = null;
            if (element instanceof PageSnippet) {
                PageSnippet snippet = (PageSnippet) element;
                if (snippet.isHtmlPage()) {//Full Web Page Content Snippet
                    // replace() needs a real container id (not View.NO_ID). Here the HTML fragment
                    // takes this fragment's place in the container, so nothing else is built.
                    if (mFragmentContainer != null && mFragmentContainer.getId() != View.NO_ID && getFragmentManager() != null) {
                        singleElementFragment = getHtmlFragmentToReplace(snippet);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(mFragmentContainer.getId(), singleElementFragment);
                        fragmentTransaction.commitAllowingStateLoss();
                        // This return skips the open-URL tasks and the location check at the end
                        // of this branch, because this fragment is being replaced.
                        return;
                    }
                }
            }
            /* Adding Single HTML Snippet [E] */
            if (element instanceof PageSnippet) {
                PageSnippet snippet = (PageSnippet) element;
                // A type 101 snippet is treated as a URL. Only when the helper recognises it as an
                // embed model does it get its own embed fragment.
                if (snippet.getType() == 101) {
                    PageEmbed embed = pageBuilderHelperUtil.getEmbedModelFromURL(snippet.getUrl());
                    if (embed != null) {
                        singleElementFragment = pageBuilderHelperUtil.getEmbedFragment(embed);
                    }
                }
            } else if (element instanceof PageEmbed) {
                singleElementFragment = pageBuilderHelperUtil.getEmbedFragment((PageEmbed) element);
            }

            // Views are built in place when there is no single-element fragment, no container with
            // a real id, or no fragment manager.
            if (singleElementFragment == null || mFragmentContainer == null || mFragmentContainer.getId() == View.NO_ID || getFragmentManager() == null) {
                if (element instanceof PageSnippet) {
                    PageSnippet snippet = (PageSnippet) element;
                    // Type 100 is always shown as a lone HTML snippet. Type 101 is shown that way
                    // only when its URL yields no embed model.
                    boolean isSingleHTMLSnippet = snippet.getType() == 100;
                    if (snippet.getType() == 101) {
                        isSingleHTMLSnippet = pageBuilderHelperUtil.getEmbedModelFromURL(snippet.getUrl()) == null;/* Unknown  so show like HTMLSnippet*/
                    }
                    if (isSingleHTMLSnippet) {//HTML Snippet is the single page content
                        isSingleSnippetPage = true;
                        // The snippet view becomes root directly. Pull to refresh is turned off
                        // and the back-to-top button is hidden, because no scroll listener is
                        // attached on this path.
                        root = getSingleHtmlSnippetView(zcPage, snippet);
                        pageBaseLayout.addView(root);
                        swipeRefreshLayout.setEnabled(false);
                        backToTopLayout.setVisibility(View.GONE);
                        mActivity.supportInvalidateOptionsMenu();
                        executeOpenUrlTasks();
                        // The location check runs after 2 seconds. The isAdded guard stops it if
                        // the fragment has been detached in the meantime.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                askLocationIfNeeded(true);
                            }
                        }, 2000L);
                        return;
                    }
                }
                // The general path builds the full view tree from the parsed page.
                root = (ViewGroup) pageComponentsBuilder.getPageView(zcPage);
                // Bottom padding is 32dp for card display and 48dp otherwise. clipToPadding(false)
                // lets content scroll through that padding instead of being cut off at it.
                if ("card".equals(zcPage.getDisplayType())) {
                    root.setPadding(0, 0, 0, ZCBaseUtil.dp2px(32, mActivity));
                } else {
                    root.setPadding(0, 0, 0, ZCBaseUtil.dp2px(48, mActivity));
                }
                root.setClipToPadding(false);
                // Listeners are attached only when the root scrolls and has a content child to
                // measure.
                if (root instanceof CustomNestedScrollView && root.getChildAt(0) != null) {
                    root.getChildAt(0).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            if (isInlineView) {
                                // For inline views, any mismatch between the content height and
                                // the scroll view height is reported. For example, 1200 against
                                // 800 reports 400 to onContentHeightChanged, which is empty in
                                // this class.
                                if (Math.abs(view.getHeight() - root.getHeight()) > 0) {
                                    onContentHeightChanged((view.getHeight() - root.getHeight()));
                                }
                            }
                        }
                    });
                    ((CustomNestedScrollView) root).setOnScrollListener(new CustomNestedScrollView.OnScrollListener() {
                        @Override
                        public void onScrollChanged(int ptX, int ptY, int poldX, int poldY) {
                            // At the top, the back-to-top button is hidden and pull to refresh is
                            // allowed. Anywhere else, the button shows and pull to refresh is off,
                            // so a downward drag scrolls instead of reloading.
                            boolean isScrollAtStartY = root.getScrollY() == 0;
                            setVisibilityForBackToTopLayout(!isScrollAtStartY);
                            enablePullToRefresh(isScrollAtStartY);
                        }
                    });

                    // Initial state matches a view that starts at the top.
                    setVisibilityForBackToTopLayout(false);
                    enablePullToRefresh(true);
                }
                pageBaseLayout.addView(root);
                // The page is added after the button, so bringToFront puts the button back on top
                // of it.
                backToTopLayout.bringToFront();
            } else {
                // Reaching this branch means a single-element fragment and a usable container both
                // exist.
                if (singleElementFragment instanceof InlineFragment) {
                    ((InlineFragment) singleElementFragment).setIsDefaultHeight(true);
                }
                // Without print or PDF, the element's fragment simply replaces this whole fragment
                // in the parent container.
                if (!zcPage.isPdfEnabled() && !zcPage.isPrintEnabled()) {
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(mFragmentContainer.getId(), singleElementFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    // For printing, a tagged ZMLElementLayout wraps a frame that hosts the
                    // fragment. It becomes root, so printPage can find it through findViewWithTag,
                    // which also matches the view itself.
                    ZMLElementLayout zmlLayot = new ZMLElementLayout(mActivity);
                    zmlLayot.setId(R.id.pageRootView);
                    zmlLayot.setLayoutParams(new VirtualLayout.VirtualLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    zmlLayot.setTag("ZML-Layout");
                    ((ViewGroup) fragmentView).removeAllViews();
                    ((ViewGroup) fragmentView).addView(zmlLayot);
                    //Embed layout for rendering single embed
                    CustomFrameLayout frameLayout = new CustomFrameLayout(mActivity);
                    frameLayout.setLayoutParams(new VirtualLayout.VirtualLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    frameLayout.setId(R.id.embed_container_id);
                    zmlLayot.addView((IView) frameLayout);

                    root = zmlLayot;
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(frameLayout.getId(), singleElementFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
            // Rebuilds the options menu so print and PDF items match the newly loaded page.
            mActivity.supportInvalidateOptionsMenu();

            executeOpenUrlTasks();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    askLocationIfNeeded(true);
                }
            }, 2000L);
        }

        else if (invokerState == 997) {
            // With info messages, their click handler runs the function's open URL. A success
            // message, if present, is also shown as a plain alert.
            if (zmlFnResponse != null) {
                if (zmlFnResponse.getInfoMsg() != null && !zmlFnResponse.getInfoMsg().isEmpty()) {
                    ZCBaseUtil.handleInfoValues(mActivity, zmlFnResponse.getInfoMsg(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            performActionsForZMLFunction();
                        }
                    });
                    if (zmlFnResponse.getSuccessMessage() != null && !zmlFnResponse.getSuccessMessage().isEmpty()) {
                        ZCBaseUtil.showAlertDialog(mActivity, zmlFnResponse.getSuccessMessage(), "");
                    }
                } else if (zmlFnResponse.getSuccessMessage() != null && !zmlFnResponse.getSuccessMessage().isEmpty()) {
                    // With only a success message, the open URL runs when the dialog's neutral
                    // button is pressed, and the dialog is then dismissed.
                    final AlertDialog dialog = ZCBaseUtil.showAlertDialog(mActivity, zmlFnResponse.getSuccessMessage(), "");
                    ZCBaseUtil.getAlertDialogButton(dialog, DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            performActionsForZMLFunction();
                            dialog.dismiss();
                        }
                    });
                } else {
                    // With no messages at all, the open URL runs straight away.
                    performActionsForZMLFunction();
                }
            }
        }
        else if (invokerState == 4003) {
            // Uses the fetched sections to set the current component for the URL's target. The
            // holder is then cleared so a later request cannot reuse it.
            ZCBaseUtil.setCurrentComponentForOpenUrlOtherApps(zcSections, mActivity, openUrlValueHolder);
            openUrlValueHolder = null;
        }
        else if (invokerState == 994) {
            pageBuilderHelperUtil.performPageActionsAfterSectionsFetch(mActivity, zcSections, openUrlValueHolder);
        } else if (invokerState == 993) {
            // Finishes the related-element refresh with the parse error flag, then resets the flag
            // for the next refresh.
            pageComponentsBuilder.doPostActionsForRelatedElementRefresh(zcPage, root, relatedElements, isErrorOccurred);
            isErrorOccurred = false;
        }
    }


    /**
     * With a title, the title view and a nested container sit inside the tagged parent. Without
     * one, the parent itself is the container.
     */
    private ViewGroup getSingleHtmlSnippetView(ZMLPage pPage, PageSnippet pSnippet) {
        CustomLinearLayout parentContainerLayout = new CustomLinearLayout(mActivity);
        parentContainerLayout.setTag("ZML-Layout");
        parentContainerLayout.setOrientation(LinearLayout.VERTICAL);
        // Marks the snippet as the page's only content before its view is built.
        pSnippet.setSingleSnippet(true);
        View titleView = null;
        CustomLinearLayout containerLay = parentContainerLayout;

        if (pSnippet.getTitle() != null) {
            titleView = pageComponentsBuilder.getElementTitleView(pPage, pSnippet);
            parentContainerLayout.addView(titleView);
            containerLay = new CustomLinearLayout(mActivity);
            containerLay.setOrientation(LinearLayout.VERTICAL);
            parentContainerLayout.addView(containerLay);
            parentContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        LinearLayout.LayoutParams containerLayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        containerLay.setId(R.id.zml_page_single_snippet_container);
        int margin = ZCBaseUtil.dp2px(8, mActivity);

        // A type 101 height is honoured only if it fits. For example, a 1000px fragment on card
        // display with 24px margins gives 952px; a 100px title leaves 852px. A 500px height is
        // applied, while 900px keeps MATCH_PARENT.
        if (pSnippet.getType() == 101) {
            int height = ZMLUtil.INSTANCE.stringToPX(pSnippet.getHeight(), -1);
            int maxHeightConsiderForMediaView = isCardLayout() ? fragmentView.getMeasuredHeight() - (2 * margin) : fragmentView.getMeasuredHeight();
            if (titleView != null) {
                // measure(0, 0) passes UNSPECIFIED for both dimensions, so the title reports its
                // natural height before layout.
                titleView.measure(0, 0);
                maxHeightConsiderForMediaView -= titleView.getMeasuredHeight();
            }
            boolean isHeightGivenAndCanBeFitted = height <= maxHeightConsiderForMediaView;
            if ((height > 0) & isHeightGivenAndCanBeFitted) {//single embed with given height and if the height is within the limit
                containerLayParams.height = height;
            }
        }

        /* For card display, show margin and Card box*/
        if (isCardLayout()) {
            // On card display the top margin is dropped when a title sits above the card.
            containerLayParams.setMargins(margin, pSnippet.getTitle() != null ? 0 : margin, margin, margin);
            ViewCompat.setElevation(containerLay, ZCBaseUtil.dp2px(2, mActivity));
            containerLay.setCornerRadius(ZCBaseUtil.dp2px(3, mActivity));
            containerLay.setBackgroundColor(Color.WHITE);
        }
        // Card display or a titled snippet shows the page background around the container.
        if (isCardLayout() || pSnippet.getTitle() != null) {
            fragmentView.setBackgroundColor(pPage.getBgColor());
        }
        containerLay.setLayoutParams(containerLayParams);

        View snippetView = pageBuilderHelperUtil.getHTMLSnippetView(pSnippet, 1000);
        if (snippetView != null) {
            containerLay.addView(snippetView);
        }
        return parentContainerLayout;
    }

    private void removeViewFromZMLLayoutContainer() {
        if (pageBaseLayout == null) {
            return;
        }
        // Keeps child 0 and removes every later child without requesting layout. With 3 children,
        // 2 are removed, starting at index 1.
        pageBaseLayout.removeViewsInLayout(1, pageBaseLayout.getChildCount() - 1);
    }

    /* Opens the url returned by the page function */
    private void performActionsForZMLFunction() {
        String openUrlValue = zmlFnResponse.getOpenUrlValue();
        // Nothing is opened for an empty value. Request code 2701 matches the onActivityResult
        // branch that reloads when backNavigation is "refresh".
        if (!openUrlValue.isEmpty()) {
            ZCBaseUtil.openUrl(openUrlValue, mActivity, getZohoUser(), zmlFnResponse.getOpenUrlWindowType(), zmlFnResponse.getOpenUrlIframeName(), 2701, false, null, true, this, null, false);
        }
    }

    @Override
    public void doInBackground(int invokerState, ZCAsyncTaskHelper zCAsyncTaskHelper) throws ZCException, CloneNotSupportedException {
        if (invokerState == 999) {
            // Each load fetches fresh ZML and creates a new builder. The helper must be attached
            // before getZMLPage parses.
            String pageZML = ZOHOCreatorPageUtil.INSTANCE.getZMLStringForPage(pageComponent, false);
            pageComponentsBuilder = new ZMLPageBuilder(mActivity);
            pageComponentsBuilder.setZMLHelper(pageBuilderHelperUtil);
            try {
                zcPage = pageComponentsBuilder.getZMLPage(pageZML);
            } catch (ZMLException e) {
                // Parse errors become a ZCException with a generic resource message, and the
                // parser's detail is appended.
                throw new ZCException(ZOHOCreator.getResourceString().getString("an_error_has_occured"), ZCException.ERROR_OCCURED, "\nUnable to parse ZML response \n" + e.getExceptionMessage());
            }

            // The second request for display data is made only when the page lists external-data
            // element ids.
            List<String> externalDataElementIds = zcPage.getExternalDataElementIds();
            if (!externalDataElementIds.isEmpty()) {
                //Fetching displayname data
                String externalDisplayData = ZOHOCreatorPageUtil.INSTANCE.getDisplayDataForPage(pageComponent, externalDataElementIds);
                //Updating element/pagecomponents with externaldata
                pageComponentsBuilder.parseAndSetExternalData(zcPage.getExternalDataElements(), externalDisplayData);
            }
            // Client tasks are parsed on every load, so their open URLs reflect the latest ZML.
            zcClientTask = JSONParserKt.INSTANCE.parseZMLPageClientTasks(zcPage.getClientTaskString()); // Client task parse
        } else if (invokerState == 997) {
            HashMap<String, String> paramsMap = pageActionToBeExecuted.getParamsMap();
            // Uses the element id and arguments from the stored action, plus the "config" entry of
            // its params map (null if absent).
            zmlFnResponse = ZOHOCreatorPageUtil.INSTANCE.executePageFunction(pageComponent, pageActionToBeExecuted.getElementID(), pageActionToBeExecuted.getFunctionArgs(), paramsMap.get("config"));
        } else if (invokerState == 4003 || invokerState == 994) {
            // Sections are fetched only when both the owner and the app link name are non-empty.
            if (openUrlValueHolder != null && openUrlValueHolder.getAppLinkName() != null && openUrlValueHolder.getAppOwnerName() != null && openUrlValueHolder.getAppLinkName().length() > 0
                    && openUrlValueHolder.getAppOwnerName().length() > 0) {
                zcSections = ZOHOCreator.getSectionList(new ZCApplication(openUrlValueHolder.getAppOwnerName(), openUrlValueHolder.getAppLinkName(), openUrlValueHolder.getAppLinkName(), true, null), ZCBaseUtil.isNetworkAvailable(mActivity));
                ZCBaseUtilKt.INSTANCE.checkAndAddComponentsIfRequired(openUrlValueHolder.getAppOwnerName(), openUrlValueHolder.getAppLinkName(), zcSections, openUrlValueHolder.getCompLinkName());
            }
        } else if (invokerState == 993) {
            if (relatedElements != null && relatedElements.size() > 0) {
                // Element ids are collected in list order for the refreshed-ZML request.
                String[] elementId = new String[relatedElements.size()];
                Arrays.fill(elementId, "");
                for (int i = 0; i < relatedElements.size(); i++) {
                    elementId[i] = relatedElements.get(i).getId();
                }
                //Fetching refreshed displayname data
                String refreshedZMLToParse = ZOHOCreatorPageUtil.INSTANCE.getUpdatedZMLForElements(pageComponent, elementId);
                //Updating element/pagecomponents with refreshed and passing the refreshed elements.
                try {
                    // A parse failure is recorded instead of thrown, so the 993 post step still
                    // runs and receives the error flag.
                    pageComponentsBuilder.parseUpdatedZMLForElements(zcPage, refreshedZMLToParse, relatedElements);
                } catch (ZMLException ex) {
                    isErrorOccurred = true;
                    ex.printStackTrace();
                }
            }
        }
    }


    public void setProgressBarId(int id) {
        progressBarId = id;
    }

    @Override
    public int getProgressBarId() {
        return progressBarId;
    }

    public void setReloadPageId(int id) {
        reloadPageId = id;
    }

    @Override
    public int getReloadPageId() {
        return reloadPageId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no activity, or when the helper has handled a same-window popup result, the hosting
        // activity is finished.
        if (getActivity() == null || ZCBaseUtil.isOpenUrlInPopupSameWindowHandled(mActivity, resultCode, data)) {
            mActivity.finish();
            return;
        }
        if (ZCBaseUtil.isScriptRefreshActionInPopupWindow(mActivity, this, data, resultCode, requestCode)) {
            return;
        }

        // Results for request codes 27 and 2701, which this class uses when opening URLs, make
        // this page's component current again.
        if (requestCode == 27 || requestCode == 2701) {
            if (pageComponent != null) {
                ZOHOCreator.INSTANCE.setCurrentComponent(pageComponent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

        /* Location Map permission change */
        if (requestCode == 9339) {
            if (resultCode == Activity.RESULT_OK) {
                showPermissionDialogIfGeolocationEnabled(locationPermissionRequestMode, isActivityOnLoadBooleanValueForMCLocation());
            }
            return;
        }
        // A non-empty script_openurl extra reloads the page with loader type 998.
        if (data != null && data.hasExtra("script_openurl")) {
            ZOHOCreator.INSTANCE.setCurrentComponent(pageComponent);
            String fileName = data.getStringExtra("script_openurl");
            if (fileName != null) {
                if (!fileName.isEmpty()) {
                    ZCBaseUtil.setLoaderType(998);
                    refreshFragment();
                }
            }
        }
        // Print open url
        else if (data != null && data.hasExtra("PRINT_OPEN_URL")) {
            // A print URL returned by the result is opened in a new window with request code 27.
            ZCBaseUtil.openUrl(data.getStringExtra("PRINT_OPEN_URL"), mActivity, this, zohoUser, "New window", "", 27, null);
        } else if (requestCode == 2701 && resultCode == Activity.RESULT_OK && data != null) {
            String backNavigation = data.getStringExtra("backNavigation");
            if (backNavigation != null && backNavigation.equals("refresh")) {
                ZCBaseUtil.setLoaderType(998);
                refreshFragment();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public ZOHOUser getZohoUser() {
        return zohoUser;
    }

    @Override
    public View getFragmentView() {
        return fragmentView;
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public boolean getShowCrouton() {
        return false;
    }

    public void setVisibilityForBackToTopLayout(boolean show) {
        // Inline pages never show the button. Otherwise it shows only when requested and the
        // keyboard is hidden, and it changes only if it is currently GONE.
        if (isInlineView) {
            backToTopLayout.setVisibility(View.GONE);
        } else {
            if (show && !isKeyboardVisible) {
                if (show && backToTopLayout.getVisibility() == View.GONE) {
                    backToTopLayout.setVisibility(View.VISIBLE);
                }
            } else {
                backToTopLayout.setVisibility(View.GONE);
            }
        }

    }

    public void enablePullToRefresh(boolean enable) {
        // No-op before the layout is set up and for inline pages.
        if (this.swipeRefreshLayout == null || isInlineView) {
            return;
        }
        this.swipeRefreshLayout.setEnabled(enable);
    }

    public void executeCustomFunction(PageAction pageAction) {
        // The action must be stored first, because the 997 background step reads it.
        pageActionToBeExecuted = pageAction;
        ZCBaseUtil.setLoaderType(999);
        setStateAndStartTask(997);
    }


    //For run openurl whenever need to do that
    public void setValuesForOpenUrl(OpenUrlValueHolder openUrlValueHolder, boolean isToShowProgressBar) {
        // The holder must be stored before state 4003 starts, because its background step reads
        // the owner and app names from it.
        this.openUrlValueHolder = openUrlValueHolder;
        ZCBaseUtil.setLoaderType(999);
        setShowCrouton(isToShowProgressBar);
        setStateAndStartTask(4003);
    }


    private void cancelCurrentTask() {
        if (pageTask != null) {
            pageTask.cancelAsyncTask();
        }
    }

    public void setActionToBeExecuted(ZCAction action) {
    }

    @Override
    public boolean interceptBackPressed() {
        // Stops the running task before normal back handling continues.
        cancelCurrentTask();
        return super.dispatchOnBackPressed();
    }

    public void setState(int state) {
    }

    // States: 999 load page, 997 execute function, 4003 open url, 994 load sections, 993 refresh related elements
    public void setStateAndStartTask(int state) {
        // Each call creates a new task and overwrites pageTask. Only the newest task is reachable
        // for cancellation.
        this.pageTask = new ZCAsyncTask<>(this, state);
        // Related-element refresh updates views in place, so no loading indicator is shown.
        if (state == 993) {
            pageTask.setShowLoading(false);
        }
        pageTask.execute();
    }

    @Override
    public void setShowCrouton(boolean showCrouton) {

    }


    //Adds the open urls to the page component
    public void setOpenUrlListInComp(List<ZCOpenUrl> openUrlList) {
        // Queued URLs are run by executeOpenUrlTasks after the next render.
        if (pageComponent != null) {
            pageComponent.addOpenUrlList(openUrlList);
        }
    }

    /*
     * Refreshes the page once a script open url has been executed.
     */
    @Override
    public void onScriptOpenUrlExecuted(Intent data) {
        if (data != null) {
            String fileName = data.getStringExtra("script_openurl");
            // Same reload rule as the script_openurl branch of onActivityResult.
            if (fileName != null && !fileName.isEmpty()) {
                ZCBaseUtil.setLoaderType(998);
                refreshFragment();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any running task so it does not act after the fragment is gone.
        if (pageTask != null) {
            pageTask.cancelAsyncTask();
        }
    }

    @Override
    public void onAsyncTaskFinished(int state, ZCException e) {
    }

    @Override
    public void onPostExecute() {
    }

    @Override
    public void doInBackground() throws ZCException, CloneNotSupportedException {

    }

    @Override
    public void onDragStart() {
        if (this.swipeRefreshLayout == null) {
            return;
        }
        // Pull to refresh is disabled during a drag, unless a refresh is already running.
        if (!swipeRefreshLayout.isRefreshing()) {
            this.swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onDragEnd() {
        if (this.swipeRefreshLayout == null) {
            return;
        }
        // After a drag, it is re-enabled for non-inline pages regardless of scroll position.
        this.swipeRefreshLayout.setEnabled(!isInlineView);
    }

    @Override
    public void reloadComponent() {
        // Restores this page's component as current before reloading, since the load reads
        // pageComponent.
        if (pageComponent != null) {
            ZOHOCreator.INSTANCE.setCurrentComponent(pageComponent);
        }
        refreshFragment();
    }

    public boolean isCardLayout() {
        // Card display also drives the margins and the bottom padding used when rendering.
        return zcPage != null && "card".equals(zcPage.getDisplayType());
    }


    @Override
    public boolean refreshRelatedElementsIfAvailableInPage(InlineFragment fragment, ZCComponent component) {
        // A null root means no page has been rendered, so there is nothing to refresh.
        if (component == null || root == null) {
            return false;
        }

        //Refresh page elements
        String baseFormLinkName = null;
        // Forms are matched by their own link name. Reports are matched by their base form's link
        // name.
        if (ZCComponentType.FORM.equals(component.getType())) {
            baseFormLinkName = component.getComponentLinkName();
        } else if (component instanceof ZCReport) {
            baseFormLinkName = ((ZCReport) component).getBaseFormLinkName();
            if (fragment != null) {
                fragment.setReloadComponentOnRelatedElementRefresh(false);
            }
        }
        // Finds page elements tied to that app owner, app and form. The result is kept for state
        // 993.
        relatedElements = zcPage.getRelatedElements(component.getAppOwner(), component.getAppLinkName(), baseFormLinkName);
        boolean isRelatedElementRefreshed = false;
        if (relatedElements != null && relatedElements.size() > 0) {
            isRelatedElementRefreshed = true;
            // Pre-actions run on the current views before state 993 fetches and re-parses the
            // matched elements. The method returns true only when something matched.
            pageComponentsBuilder.doPreActionsForRelatedElementRefresh(root, relatedElements);
            setStateAndStartTask(993);
        }
        if (fragment != null) {
            fragment.setReloadComponentOnRelatedElementRefresh(true);
        }
        return isRelatedElementRefreshed;
    }

    public void onContentHeightChanged(int heightDiff) {
    }

    @Override
    public void onSoftKeyboardShow() {
        isKeyboardVisible = true;
        // Hides the back-to-top button immediately. It comes back on the next scroll event after
        // the keyboard hides.
        setVisibilityForBackToTopLayout(false);
    }

    @Override
    public void onSoftKeyboardHide() {
        isKeyboardVisible = false;
    }

    /* True when the page holds a single report embed */
    public boolean isAutoScrollingEnabledForEmbedReport() {
        return zcPage != null && ZMLUtil.INSTANCE.getSingleReportEmbed(zcPage) != null;
    }

    private void executeOpenUrlTasks() {
        // Component URLs are added first, then the client-task URLs. Both are sent in one openUrl
        // call with request code 27.
        List<ZCOpenUrl> openUrlList = new ArrayList<>();
        if (pageComponent != null && pageComponent.getOpenUrlList().size() > 0) {
            openUrlList.addAll(pageComponent.getOpenUrlList()); // Added from already defined comp open url
        }
        /* Open urls from the page's client tasks */
        if (zcClientTask != null && zcClientTask.getOpenUrls() != null && zcClientTask.getOpenUrls().size() > 0) {
            openUrlList.addAll(zcClientTask.getOpenUrls());
        }
        if (openUrlList.size() > 0) {
            ZCBaseUtil.openUrl("", mActivity, getZohoUser(), "", "", 27, false, null, true, this, openUrlList, false);
        }
    }

    private Fragment getHtmlFragmentToReplace(PageSnippet pSnippet) {
        Fragment fragment = new HTMLPageFragment();
        // The snippet is stored under a key made from the current time in milliseconds. The
        // fragment receives only that key and the IS_PAGE_ALREADY_FETCHED flag, so the snippet
        // object travels through this store rather than the Bundle.
        String pageKey = String.valueOf(System.currentTimeMillis());
        ZCBaseUtil.setUserObject(pageKey, pSnippet);
        Bundle args = new Bundle();
        args.putBoolean("IS_PAGE_ALREADY_FETCHED", true);
        args.putString("PAGE_DATA_KEY", pageKey);
        fragment.setArguments(args);
        return fragment;
    }
}

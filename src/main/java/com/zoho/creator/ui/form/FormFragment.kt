/*
 * Loads a form's server page into a WebView built in code and checks every finished load for the
 * zc_Submitted marker. onCreate fixes the component, onCreateView builds the view and loads the
 * form at once, and onSubmitted either has the parent page refresh and reload, or passes control
 * to the host FormActivity.
 */
package com.zoho.creator.ui.form

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.interfaces.RelatedElementRefreshHelper

/**
 * A form: its page from the server in a web view. The page's URL carries the user's access token,
 * so what the form posts back to it is taken as the user's. The server answers an accepted post by
 * sending the web view back to the form marked zc_Submitted: an embed in a page has the page refresh
 * its elements related to the form and shows the empty form again; on its own screen it ends there.
 */
class FormFragment : ZCFragment() {

    /**
     * Set once in onCreate. While it is null, the web view stays blank and submits are ignored.
     */
    private var component: ZCComponent? = null
    /**
     * Kept so that reloadComponent can load into the view built by onCreateView.
     */
    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The argument from newInstance wins. A fragment made without one falls back to the
        // current component.
        component = arguments?.getParcelable(ARG_COMPONENT) ?: ZOHOCreator.getCurrentComponent()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = WebView(requireContext())
        view.settings.javaScriptEnabled = true
        view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // For example, a finished load of .../form/f?zc_Submitted=true triggers
                // onSubmitted, while .../form/f does not. A marker with an empty value still
                // counts, because only null is excluded.
                if (Uri.parse(url).getQueryParameter("zc_Submitted") != null) {
                    onSubmitted()
                }
            }
        }
        webView = view
        reloadComponent()
        return view
    }

    override fun reloadComponent() {
        val form = component ?: return
        // Without a signed-in user the token is empty, and the URL still carries access_token=
        // with no value.
        val token = ZOHOCreator.getCurrentUser()?.accessToken ?: ""
        val query = form.queryString
        // For example, owner o, app a, link f, token t and query x=1 give
        // <server>/api/o/a/form/f?access_token=t&x=1. Only the token is encoded here, so
        // queryString must already be encoded.
        webView?.loadUrl("${ZOHOCreator.serverUrl}/api/${form.appOwner}/${form.appLinkName}/form/${form.componentLinkName}?access_token=${Uri.encode(token)}" +
                if (query.isNullOrEmpty()) "" else "&$query")
    }

    private fun onSubmitted() {
        val form = component ?: return
        // Only a parent fragment implementing RelatedElementRefreshHelper is treated as a page
        // embed.
        val page = parentFragment as? RelatedElementRefreshHelper
        if (page != null) {
            page.refreshRelatedElementsIfAvailableInPage(null, form)
            // reloadComponent's URL carries no zc_Submitted unless the query string does, so the
            // reload does not trigger another submit.
            reloadComponent()
        } else {
            (activity as? FormActivity)?.onFormSubmitted()
        }
    }

    /**
     * The web view, or null before onCreateView runs.
     */
    override fun getFragmentView(): View? = webView

    companion object {
        private const val ARG_COMPONENT = "ZC_COMPONENT"

        fun newInstance(component: ZCComponent): FormFragment {
            // The component travels as a Parcelable argument, so it is restored when the fragment
            // is recreated.
            return FormFragment().apply { arguments = Bundle().apply { putParcelable(ARG_COMPONENT, component) } }
        }
    }
}

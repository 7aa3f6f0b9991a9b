/*
 * Loads an application's section list in a background task and draws it as a flat list: a bold
 * header for each section, then an indented row for each of its components. onCreate reads the
 * application from the intent and starts the task. doInBackground stores the result in sections,
 * and onPostExecute rebuilds the LinearLayout from that field. A row tap copies the application,
 * the section list and the chosen component into ZOHOCreator's current state, then starts the
 * screen chosen for the component's type.
 */
package com.brinerio.emarketplace

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCAsyncTask
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCTaskInvoker

/**
 * An application's components, section by section, from its section list. Tapping one makes it
 * the current component and opens its screen.
 */
class ApplicationDashboardActivity : ZCBaseActivity(), ZCTaskInvoker {

    private lateinit var zcApplication: ZCApplication
    private var sections: MutableList<ZCSection>? = null
    private var showCrouton = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When startAppFromSplashIfAppKilled returns true, setup stops here. No layout is set,
        // zcApplication stays uninitialised and no task starts, so no later callback here reads
        // it.
        if (ZCBaseUtil.startAppFromSplashIfAppKilled(this)) {
            return
        }
        setContentViewWithToolbar(R.layout.application_dashboard_activity)
        // The APPLICATION_KEY extra must hold a ZCApplication parcel, which
        // ApplicationUIHelperImpl puts there. If the extra is missing, the !! throws here.
        zcApplication = intent.getParcelableExtra(APPLICATION_KEY)!!
        setTitleInToolbar(zcApplication.appName ?: "")
        ZCAsyncTask<Any>(this).execute()
    }

    override fun doInBackground() {
        // The result goes into sections, which onPostExecute and openComponent share. A null
        // result draws as no sections at all.
        sections = ZOHOCreator.getSectionList(zcApplication, ZCBaseUtil.isNetworkAvailable(this))
    }

    override fun onPostExecute() {
        val list = findViewById<LinearLayout>(R.id.app_dashboard_component_list)!!
        // Clearing first means a repeated run replaces the rows instead of adding a second copy of
        // each one.
        list.removeAllViews()
        val inflater = LayoutInflater.from(this)
        for (section in sections.orEmpty()) {
            val header = inflater.inflate(android.R.layout.simple_list_item_1, list, false) as TextView
            header.text = section.sectionName
            header.setTypeface(header.typeface, Typeface.BOLD)
            list.addView(header)
            for (component in section.getComponents()) {
                val row = inflater.inflate(android.R.layout.simple_list_item_1, list, false) as TextView
                row.text = component.componentName
                // Doubling only the left padding indents each component under its section header;
                // for example, 16px becomes 32px.
                row.setPadding(row.paddingLeft * 2, row.paddingTop, row.paddingRight, row.paddingBottom)
                row.setOnClickListener { openComponent(component) }
                list.addView(row)
            }
        }
        // childCount also counts headers, so the empty message shows only when there are no
        // sections. A section with no components still hides the message.
        findViewById<View>(R.id.app_dashboard_no_components_textview)!!.visibility = if (list.childCount == 0) View.VISIBLE else View.GONE
    }

    private fun openComponent(component: ZCComponent) {
        // If no screen matches the component's type, nothing is stored and nothing opens.
        val screen = ZCBaseUtil.chooseActivity(component.type) ?: return
        // These three values are set before startActivity, so they are already in place when the
        // new screen is launched.
        ZOHOCreator.setCurrentApplication(zcApplication.appOwner, zcApplication.appLinkName, zcApplication.appName)
        ZOHOCreator.setCurrentSectionList(sections)
        ZOHOCreator.setCurrentComponent(component)
        // Opened from its application's list, the component is an accessed one: reports show it as a table.
        startActivity(Intent(this, screen).putExtra("isAccessedComponent", true))
    }

    override fun getProgressBarId(): Int = R.id.relativelayout_progressbar

    override fun getReloadPageId(): Int = R.id.networkerrorlayout

    override fun getFragmentView(): View? = findViewById(R.id.app_dashboard_root)

    override fun getContext(): Context = this

    override fun getShowCrouton(): Boolean = showCrouton

    override fun setShowCrouton(showCrouton: Boolean) {
        this.showCrouton = showCrouton
    }

    companion object {
        /**
         * Intent extra key for the ZCApplication parcel. ApplicationUIHelperImpl writes it and
         * onCreate reads it back.
         */
        const val APPLICATION_KEY = "ZC_APPLICATION"
    }
}

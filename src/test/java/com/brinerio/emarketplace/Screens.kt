/*
 * Helpers that let Robolectric tests drive screens. They run the main looper so results posted by
 * background work take effect, and lay the window out before reading it. They collect the visible
 * texts, find a view by its exact text, and replay a web form's post to pass the redirect target
 * on as the web view would.
 */
package com.brinerio.emarketplace

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/**
 * Runs the main looper until condition holds (background tasks post their results to it), for at most 10 s.
 */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    // The deadline is checked only after a failed try, so a condition that holds on the last pass
    // still counts.
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) {
            return
        }
        check(System.currentTimeMillis() < end) { "Timed out waiting for the screen" }
        // Sleeping gives background threads time to post their results before the next idle.
        Thread.sleep(20)
    }
}

/**
 * Lays the window out at the display's size, so lists have their rows.
 */
fun layOut(activity: Activity): View {
    val decor = activity.window.decorView
    val metrics = activity.resources.displayMetrics
    decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
    decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
    return decor
}

/**
 * The texts the screen shows, top to bottom in view order.
 */
fun shownTexts(activity: Activity): List<String> {
    shadowOf(Looper.getMainLooper()).idle()
    return shownTexts(layOut(activity))
}

/**
 * The texts that root and the views in it show, in view order.
 */
fun shownTexts(root: View): List<String> {
    val texts = ArrayList<String>()
    fun collect(view: View) {
        // An invisible or gone view is skipped together with all its children, even children that
        // are visible themselves.
        if (view.visibility != View.VISIBLE) {
            return
        }
        // Blank texts, such as empty labels, are left out of the list.
        if (view is TextView && view.text.isNotBlank()) {
            texts.add(view.text.toString())
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                collect(view.getChildAt(i))
            }
        }
    }
    collect(root)
    return texts
}

fun Activity.viewWithText(text: String): View = findViewsWithText(text).single()

private fun Activity.findViewsWithText(text: String): List<View> {
    val found = ArrayList<View>()
    layOut(this).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    // The platform search matches views whose text contains the search text, ignoring case, so
    // only exact matches are kept here; viewWithText then throws unless exactly one remains.
    return found.filter { (it as TextView).text.toString() == text }
}

/**
 * Posts values (form-encoded) as the form's page would, then hands the page the server sends the
 * web view to after the post to the form's web view client, as the web view would.
 */
fun submitForm(form: Fragment, values: String) {
    val webView = form.view as WebView
    val connection = URL(shadowOf(webView).lastLoadedUrl).openConnection() as HttpURLConnection
    // Redirects are not followed, so the Location header of the post's own response can be read.
    connection.instanceFollowRedirects = false
    // doOutput makes the request a POST carrying the already form-encoded values, such as
    // Name=Garden+Bench.
    connection.doOutput = true
    connection.outputStream.use { it.write(values.toByteArray()) }
    // Reading the header completes the request, and Location is resolved against the connection's
    // URL, so a path-only redirect becomes absolute.
    val next = URL(connection.url, connection.getHeaderField("Location"))
    shadowOf(webView).webViewClient.onPageFinished(webView, next.toString())
}

// Stand-in for the ZML page library: called members only, designed from the app's callers.
package com.zoho.creator.zml.android.util

import android.content.res.Resources
import com.zoho.creator.zml.android.model.PageElement
import com.zoho.creator.zml.android.model.PageEmbed
import com.zoho.creator.zml.android.model.PageSnippet
import com.zoho.creator.zml.android.model.ZMLPage
import kotlin.math.roundToInt

object ZMLUtil {

    /** The page's only element, or null when it has none or several. */
    fun getSingleElementInstance(page: ZMLPage?): PageElement? = page?.elements?.singleOrNull()

    fun getSingleSnippet(page: ZMLPage?): PageSnippet? = getSingleElementInstance(page) as? PageSnippet

    fun getSingleReportEmbed(page: ZMLPage?): PageEmbed? =
        (getSingleElementInstance(page) as? PageEmbed)?.takeIf { it.type == "report" }

    /** "12.5px", "30pt" or "40" to a float, ignoring the unit; defaultValue when there is no number. */
    fun stringToFloat(value: String?, defaultValue: Float): Float =
        value?.trim()?.let { Regex("^-?\\d*\\.?\\d+").find(it)?.value?.toFloatOrNull() } ?: defaultValue

    /** CSS pixels are density-independent: a height in px (or pt, 4/3 px) becomes device pixels. */
    fun stringToPX(value: String?, defaultValue: Int): Int {
        val text = value?.trim()?.lowercase() ?: return defaultValue
        var number = stringToFloat(text, -1f)
        if (text.endsWith("pt")) {
            number = number * 4f / 3f
        }
        return if (number > 0) dpToPx(number) else defaultValue
    }

    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    /** The integer the text holds, or 0. */
    fun getIntegerValueForString(value: String?): Int = value?.trim()?.toIntOrNull() ?: 0
}

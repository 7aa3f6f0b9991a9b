/*
 * One menu section; JSONParserKt.parseSections builds it in the server's order and always passes
 * an empty hidden list.
 */
package com.zoho.creator.framework.model

import com.zoho.creator.framework.model.components.ZCComponent

/**
 * A section of an application's menu. componentsWithSameInstance is the section's own list of the
 * shown components; getComponents() gives a copy of it. Hidden components can be opened by link but
 * are not listed.
 */
class ZCSection(
    val appOwner: String,
    val appLinkName: String,
    val sectionName: String,
    val sectionLinkName: String,
    val componentsWithSameInstance: List<ZCComponent>,
    private val hidden: List<ZCComponent>
) {
    /**
     * A fresh ArrayList on every call, so a caller can sort or change it without changing the
     * section.
     */
    fun getComponents(): List<ZCComponent> = ArrayList(componentsWithSameInstance)

    /**
     * Returns the stored list itself, not a copy.
     */
    fun getHiddenComponents(): List<ZCComponent> = hidden
}

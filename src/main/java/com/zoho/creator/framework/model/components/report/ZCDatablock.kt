/*
 * Holds the setup of one report data block: its identity, layout and block type, action map, field
 * names and optional custom layout XML. Identity fields are set once from the constructor and can
 * only be read afterwards, while the link names, header flag, field list and related field name
 * stay writable.
 */
package com.zoho.creator.framework.model.components.report

import org.w3c.dom.Node

class ZCDatablock constructor(title: String, identifier: String, baseIdentifier: String, viewLinkName: String, viewID: Long, layoutType: Int, blockType: Int, datablockActionsMap: HashMap<Int, ZCRecordAction>) {
    var customLayoutXmlNode: Node? = null
    var datablockFieldsStringList: MutableList<String> = ArrayList()
    var isHeaderEnabled = false
    var appLinkName = ""
        set(appLinkName) {
            field = appLinkName
        }
        get() {
            return field
        }
    var formLinkName = ""
        set(formLinkName) {
            field = formLinkName
        }
        get() {
            return field
        }
    var relatedFieldName = ""
    var datablockActionsMap: HashMap<Int, ZCRecordAction> = HashMap()
        private set
    var baseIdentifier: String = ""
        private set
    var identifier: String = ""
        private set
    var viewID: Long = -1
        private set
    var title: String = ""
        private set
    var blockType = -1
        private set
    var layoutType = -1
        private set

    /**
     * Runs after the property initializers above, so the -1 and empty defaults are always
     * replaced. The actions map is the caller's own instance, not a copy.
     */
    init {
        this.title = title
        this.identifier = identifier
        this.baseIdentifier = baseIdentifier
        this.viewID = viewID
        this.layoutType = layoutType
        this.blockType = blockType
        this.datablockActionsMap = datablockActionsMap
    }
}

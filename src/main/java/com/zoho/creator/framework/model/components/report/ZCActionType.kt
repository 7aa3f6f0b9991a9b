/*
 * Enumerates record and report actions, each with a numeric code and a page-action string, and
 * offers lookups and rules over them. A companion object builds maps keyed by code and by string,
 * and getActionType turns a code back into a constant, falling back to UNKNOWN. Further helpers
 * classify actions as usable offline, needing permission, allowed in a view or allowed in a
 * calendar footer. toString gives a readable label chosen by code.
 */
package com.zoho.creator.framework.model.components.report

import android.os.Build

/**
 * actionType is the numeric code used by getActionType; pageActionString is empty for most
 * constants.
 */
enum class ZCActionType constructor(private val actionType: Int, private val pageActionString: String) {

    CUSTOM_ACTION(0, ""),
    ADD(1, ""),
    EDIT(2, ""),
    DELETE(3, ""),
    DUPLICATE(4, ""),
    SEARCH(5, ""),
    FILTER(6, ""),
    GROUP_BY(7, ""),
    DOWNLOAD(8, ""),
    EXPORT(9, ""),
    PRINT(10, "Print"),
    COPY(11, "Copy"),
    RECORD_SUMMARY(12, ""),
    BULK_EDIT(13, ""),
    IMPORT(14, ""),
    DOWNLOAD_RECORD_AS_PDF(15, ""),
    PHOTO_FIELD(16, ""),
    SWITCH(17, ""),
    SEND_MESSAGE_TO(18, "SendMessageTo"),
    SEND_MAIL_TO(19, "SendMailTo"),
    MAKE_A_PHONE_CALL(20, "MakePhoneCall"),
    LOCATED_ON_A_MAP(21, "LocateOnMap"),
    ADD_TO_CONTACT(22, "SaveAsContact"),
    CREATE_EVENT(23, "SaveAsEvent"),
    LOOK_UP_FIELD1(24, ""),
    LOOK_UP_FIELD2(25, ""),
    SUBFORM_REPORT(26, ""),
    REPORT(27, ""),
    SHOW_NATIVE_SHARE_WIDGET(28, "Share"),
    SEND_AS_MAIL(29, "Email"),
    SEND_AS_MESSAGE(30, "Message"),
    SHARE_ON_WHATSAPP(31, "Whatsapp"),
    OPEN_URL_IN_BROWSER(32, "OpenURL"),
    NOTIFY(33, ""),
    SIGNATURE(34, ""),
    SORT(35, ""),
    OPEN_RECORD(36, "OpenRecord"),
    CUSTOM_FUNCTION(37, ""),
    SAVE_OFFLINE(38, ""),
    REMOVE_OFFLINE(39, ""),
    GO_OFFLINE(40, ""),
    GO_ONLINE(41, ""),
    ENABLE_PUSH_NOTIFICATION(42, ""),
    DISABLE_PUSH_NOTIFICATION(43, ""),
    EXPORT_WHOLE_REPORT(44, ""),
    EXPORT_SELECTED_RECORD(45, ""),
    NAVIGATE_TO(46, "OpenScreen"),
    SEND_AS_LINK(47, "SendAsLink"),
    CUSTOM_FILTER(48, "Custom filter"),
    APPROVE(49, "Approve"),
    REJECT(50, "Reject"),
    SHOW_HIDE_COLUMN(51, ""),
    UNKNOWN(-1, "");

    /**
     * Labels are chosen by numeric code rather than by constant name. Codes 28 and 31 both give
     * Share, 47 gives Copy link, and any code with no branch, such as 30 or 48, gives an empty
     * string.
     */
    override fun toString(): String {
        return when (actionType) {
            -1 -> {
                "UNKNOWN"
            }
            0 -> {
                "Custom action"
            }
            1 -> {
                "Add"
            }
            2 -> {
                "Edit"
            }
            3 -> {
                "Delete"
            }
            4 -> {
                "Duplicate"
            }
            5 -> {
                "Search"
            }
            6 -> {
                "Filter"
            }
            7 -> {
                "Group by"
            }
            8 -> {
                "Downloads"
            }
            9 -> {
                "Export"
            }
            10 -> {
                "Print"
            }
            11 -> {
                "Copy"
            }
            12 -> {
                "Record summary"
            }
            13 -> {
                "Bulk edit"
            }
            14 -> {
                "Import"
            }
            15 -> {
                "PDF"
            }
            16 -> {
                "Photo field"
            }
            17 -> {
                "Switch"
            }
            18 -> {
                "Send message to"
            }
            19 -> {
                "Send mail to"
            }
            20 -> {
                "Make a phone call"
            }
            21 -> {
                "Locate on a map"
            }
            22 -> {
                "Add to contact"
            }
            23 -> {
                "Create event"
            }
            24 -> {
                "Look up field 1"
            }
            25 -> {
                "Look up field 2"
            }
            26 -> {
                "Subform report"
            }
            27 -> {
                "Report"
            }
            28 -> {
                "Share"
            }
            29 -> {
                "Send as mail"
            }
            31 -> {
                "Share"
            }
            32 -> {
                "Open url in browser "
            }
            33 -> {
                "Notify"
            }
            34 -> {
                "Signature"
            }
            35 -> {
                "Sort"
            }
            36 -> {
                "Open record"
            }
            37 -> {
                "Custom function"
            }
            38 -> {
                "Save offline"
            }
            39 -> {
                "Remove offline"
            }
            40 -> {
                "Go offline"
            }
            41 -> {
                "Go online"
            }
            42 -> {
                "Enable push notification"
            }
            43 -> {
                "Disable push notification"
            }
            44 -> {
                "Export all records"
            }
            45 -> {
                "Export selected records"
            }
            46 -> {
                "Navigate to"
            }
            47 -> {
                "Copy link"
            }
            49 -> {
                "Approve"
            }
            50 -> {
                "Reject"
            }
            51 -> {
                "Show or hide column"
            }
            else -> {
                ""
            }
        }
    }

    companion object {
        /**
         * Codes are distinct, so each code maps to exactly one constant.
         */
        private val actionTypeMap = HashMap<Int, ZCActionType>()
        /**
         * Many constants share the empty string, and later entries overwrite earlier ones, so that
         * key ends up holding UNKNOWN, the last constant in declaration order.
         */
        private val pageActionTypeMap = HashMap<String, ZCActionType>()

        /**
         * Runs once when the companion is initialized, filling both maps from values() in
         * declaration order, so lookups are ready before any companion function runs.
         */
        init {
            for (actionType in values()) {
                actionTypeMap[actionType.actionType] = actionType
                pageActionTypeMap[actionType.pageActionString] = actionType
            }
        }

        /**
         * Looks the code up in actionTypeMap: getActionType(10) returns PRINT, while an unlisted
         * code such as 99 returns UNKNOWN.
         */
        fun getActionType(value: Int): ZCActionType {
            val realAction: ZCActionType? = actionTypeMap[value]
            if (realAction != null) {
                return realAction
            }
            return UNKNOWN
        }

        /**
         * PRINT counts as offline only when the report is neither a custom record summary nor a
         * print template. Every other listed type qualifies regardless of the report, and all
         * remaining types return false.
         */
        fun isOfflineAction(report: ZCReport, type: ZCActionType): Boolean {
            return type == SEND_MESSAGE_TO ||
                    type == SEND_MAIL_TO ||
                    type == MAKE_A_PHONE_CALL ||
                    type == LOCATED_ON_A_MAP ||
                    type == ADD_TO_CONTACT ||
                    type == CREATE_EVENT ||
                    type == COPY ||
                    (type == PRINT && !report.isCustomRecordSummary && !report.isPrintTemplate) ||
                    type == SHOW_NATIVE_SHARE_WIDGET ||
                    type == SEARCH ||
                    type == GROUP_BY ||
                    type == FILTER ||
                    type == SORT ||
                    type == RECORD_SUMMARY ||
                    type == SEND_AS_MAIL ||
                    type == SEND_AS_MESSAGE ||
                    type == SHARE_ON_WHATSAPP ||
                    type == OPEN_URL_IN_BROWSER ||
                    type == GO_ONLINE ||
                    type == SEND_AS_LINK
        }

        /**
         * Returns true for the six listed types and false for every other constant, including
         * UNKNOWN.
         */
        fun isPermissionRequiredField(actionType: ZCActionType): Boolean {
            return when (actionType) {
                EDIT, BULK_EDIT, DELETE, DUPLICATE, ADD, EXPORT -> true
                else -> false
            }
        }

        /**
         * IMPORT is rejected in every case. PRINT is rejected only when the caller requires print
         * support and the device runs below KITKAT, and every other type is allowed.
         */
        fun isAllowedActionInView(actionType: ZCActionType, requiresPrintSupport: Boolean): Boolean {
            return when {
                actionType == IMPORT -> {
                    false
                }
                // Printing is only available from API level 19
                requiresPrintSupport && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && actionType == PRINT -> {
                    false
                }
                else -> {
                    true
                }
            }
        }

        /**
         * Only SEARCH and FILTER may appear in a calendar footer.
         */
        fun isAllowedCalendarFooterAction(type: ZCActionType): Boolean {
            return when (type) {
                SEARCH, FILTER -> true
                else -> false
            }

        }
    }
}

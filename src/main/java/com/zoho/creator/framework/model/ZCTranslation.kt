/*
 * Holds a translation setup and answers whether a given language code may use right-to-left
 * layout.
 */
package com.zoho.creator.framework.model

class ZCTranslation(val translationType:String, val languages: List<LanguageConfiguration>, val defaultLanguage: String) {

    /**
     * Computed once on first access, keeping the codes in the order of languages.
     */
    val languagesList: List<String> by lazy {
        val list = arrayListOf<String>()
        languages.forEach {
            list.add(it.languageCode)
        }
        list
    }

    fun isRTLAllowedForLanguage(languageCode:String):Boolean {
        // translationType must parse as an integer or toInt throws. Type 1 allows RTL for any
        // code. Otherwise the first matching code decides, and an unknown code gives false.
        return when(translationType.toInt()) {
            1->true
            else->{
                var isRTLAllowedForCurrentLanguage = false
                for (lang in languages) {
                    if (languageCode == lang.languageCode) {
                        isRTLAllowedForCurrentLanguage = lang.isRTLAllowed
                        break
                    }
                }
                isRTLAllowedForCurrentLanguage
            }
        }
    }

    class LanguageConfiguration (val languageCode:String, val isRTLAllowed:Boolean)
}

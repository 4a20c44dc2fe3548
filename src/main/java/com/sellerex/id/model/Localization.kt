/*
 * Holds localized strings keyed first by language code and then by string key. Parse lowercases
 * each language code and folds regional variants into one code, and getString looks up the
 * configured language with an English fallback.
 */
package com.sellerex.id.model

import com.sellerex.id.SupercellId
import org.json.JSONObject
import java.util.Locale

data class Localization(private val data: Map<String, Map<String, String>>) {
    fun getString(key: String): String? {
        val language = SupercellId.sharedServices.configuration.language.toLowerCase(Locale.US)
        // The configured language is only lowercased here and is not mapped through the
        // equivalents table; if either the language or the key is missing, the "en" entry is
        // tried, and otherwise the result is null.
        return data[language]?.get(key) ?: data["en"]?.get(key)
    }

    companion object {
        private val LANGUAGE_EQUIVALENTS = mapOf(
                "ch" to "cn",
                "cht" to "cnt",
                "zh" to "cn",
                "zh-cn" to "cn",
                "zh-hk" to "cn",
                "zh-tw" to "cnt",
                "zh-hans" to "cn",
                "zh-hant" to "cnt",
                "ja" to "jp",
                "ko" to "kr"
        )

        fun parse(jsonObject: JSONObject): Localization {
            val data = mutableMapOf<String, MutableMap<String, String>>()
            val languageIterator = jsonObject.keys()
            while (languageIterator.hasNext()) {
                val languageKey = languageIterator.next()
                val languageObject = jsonObject.getJSONObject(languageKey)
                // Locale.US keeps the lowercasing independent of the device locale; for example
                // "ZH-TW" becomes "zh-tw" and is then mapped to "cnt".
                val language = languageKey.toLowerCase(Locale.US)
                        .let { LANGUAGE_EQUIVALENTS[it] ?: it }
                // getOrPut merges codes that fold together, so "zh" and "zh-cn" both fill "cn",
                // and a key that appears twice keeps the value from whichever language is read
                // last.
                data.getOrPut(language, { mutableMapOf() })
                        .putAll(languageObject.keys().asSequence().map { it to languageObject.getString(it) }.toMap())
            }
            return Localization(data)
        }
    }
}

/*
 * Single shared instance that reports the language code of the current default Locale, read fresh
 * on each access.
 */
package app.util

import java.util.Locale

/** 当前语言（系统语言）。 */
class LanguageManager private constructor() {

    val language: String
        get() = Locale.getDefault().language

    companion object {
        private val instance = LanguageManager()

        fun getInstance(): LanguageManager = instance
    }
}

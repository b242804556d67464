/*
 * Reads and writes single values in SharedPreferences, using one private file by default. The
 * runtime type of the default or of the written value picks the typed getter or putter. Int, Long,
 * Boolean and Float map directly; everything else is treated as a nullable String.
 */
package app.util

import android.content.Context

/**
 * SharedPreferences 缓存；默认值的类型决定读取的类型（未给出类型时按 String）。
 */
object CacheUtils {
    private const val FILE_NAME = "app_cache"

    fun get(context: Context?, key: String, defaultValue: Any?): Any? = get(context, FILE_NAME, key, defaultValue)

    fun put(context: Context?, key: String, value: Any?) = put(context, FILE_NAME, key, value)

    fun get(context: Context?, name: String, key: String, defaultValue: Any?): Any? {
        // A null context skips storage and returns the default unchanged.
        val sp = context?.getSharedPreferences(name, Context.MODE_PRIVATE) ?: return defaultValue
        // For example, a default of 0 reads an Int, while a default of null falls through to
        // getString and returns the stored string or null.
        return when (defaultValue) {
            is Int -> sp.getInt(key, defaultValue)
            is Long -> sp.getLong(key, defaultValue)
            is Boolean -> sp.getBoolean(key, defaultValue)
            is Float -> sp.getFloat(key, defaultValue)
            else -> sp.getString(key, defaultValue as String?)
        }
    }

    fun put(context: Context?, name: String, key: String, value: Any?) {
        // With a null context nothing is written. apply updates the in-memory copy at once and
        // writes to disk asynchronously.
        val editor = context?.getSharedPreferences(name, Context.MODE_PRIVATE)?.edit() ?: return
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value as String?)
        }
        editor.apply()
    }
}

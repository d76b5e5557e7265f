/*
 * Stores single values in the app's default SharedPreferences, picking the typed put from the
 * value's runtime type.
 */
package com.sytenia.kehouxing.common

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.sytenia.kehouxing.App

object Preferences {

    /**
     * Opened on first use, so App.instance must already be set by then.
     */
    val pref: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(App.instance.applicationContext)
    }

    fun save(key: String, value: Any?) {
        val editor = pref.edit()

        // A null value removes the key, and any other type is stored as its toString(), so a
        // Double 1.5 is saved as the string "1.5".
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is String -> editor.putString(key, value)
            null -> editor.remove(key)
            else -> editor.putString(key, value.toString())
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply()
    }

    fun clear(key: String) {
        val editor = pref.edit()
        editor.remove(key)
        editor.apply()
    }
}

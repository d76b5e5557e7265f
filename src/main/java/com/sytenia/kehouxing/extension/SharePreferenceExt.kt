package com.sytenia.kehouxing.extension

import android.content.SharedPreferences
import com.sytenia.kehouxing.common.Preferences

/** 扩展 SharedPreferences 的 edit 方法，执行后自动 apply */
fun SharedPreferences.edit(func: SharedPreferences.Editor.() -> Unit) {
    // Calls the platform edit(), not this overload, because the argument list differs.
    val editor = edit()
    editor.func()
    // apply writes asynchronously; a read right after still sees the new values in memory.
    editor.apply()
}

/**string扩展 object SharePreference save 和get 的扩展*/
infix fun <A> String.save(that: A?) {
    // How each type is stored depends on Preferences.save.
    Preferences.save(this, that)
}

/** 扩展 SharePreference 的 get方法 */
fun String.getString(def: String = ""): String = Preferences.pref.getString(this, def)
/** 扩展 SharePreference 的 get方法 */
fun String.getInt(def: Int = 0): Int = Preferences.pref.getInt(this, def)

/** 扩展 SharePreference 的 get方法 */
fun String.getLong(def: Long = 0): Long = Preferences.pref.getLong(this, def)

/** 扩展 SharePreference 的 get方法 */
fun String.getFloat(def: Float = 0f): Float = Preferences.pref.getFloat(this, def)

/** 扩展 SharePreference 的 get方法 */
fun String.getBoolean(def: Boolean = false): Boolean = Preferences.pref.getBoolean(this, def)

/** 扩展 SharePreference 的 clear方法 */
fun String.clear() = Preferences.clear(this)

/*
 * Top-level wrappers that forward to the String key extensions and to Preferences.save, passing on
 * the defaults: an empty string, 0 and false.
 */
package com.sytenia.kehouxing.extension

import com.sytenia.kehouxing.common.Preferences

/** SharePreference 的 get/save/clear，key 作为参数的写法 */
fun getString(key: String, def: String = ""): String = key.getString(def)

fun getInt(key: String, def: Int = 0): Int = key.getInt(def)

fun getBoolean(key: String, def: Boolean = false): Boolean = key.getBoolean(def)

fun save(key: String, value: Any?) = Preferences.save(key, value)

fun clear(key: String) = key.clear()

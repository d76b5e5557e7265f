/*
 * Keeps one Gson instance, created lazily and shared by string for serializing and by the private
 * reified-type helper convert for parsing.
 */
package com.sytenia.kehouxing.tools

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object DataProvider {
    val gson: Gson by lazy {
        Gson()
    }

    private inline fun <reified T> convert(json: String): T = gson.fromJson<T>(json, object : TypeToken<T>() {}.type)

    fun string(objects: Any): String = gson.toJson(objects)
}

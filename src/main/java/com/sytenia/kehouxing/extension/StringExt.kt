/*
 * Small CharSequence helpers: prefix, suffix and substring checks against several candidates, and
 * a filter that keeps only code points outside the Basic Multilingual Plane.
 */
package com.sytenia.kehouxing.extension

/**
 * 检测字符串以数组中的单个字段为开始标记
 */
fun CharSequence.startsWithAny(vararg rex: String): Boolean = if (this.isEmpty()) {
    false
} else {
    rex.any { this.startsWith(it) }
}

/**
 * 检测字符串以数组中的单个字段为结束标记
 */
fun CharSequence.endsWithAny(vararg rex: String): Boolean = if (this.isEmpty()) {
    false
} else {
    rex.any { this.endsWith(it) }
}

/**
 * An empty receiver gives false, and so does an empty rex list, because any on no elements is
 * false.
 */
fun CharSequence.containsAny(vararg rex: String): Boolean = if (this.isEmpty()) {
    false
} else {
    rex.any { this.contains(it) }
}

/**
 * 只保留需要代理对表示的码点
 */
fun CharSequence.stripEmoji(): String {
    // Each code point index is turned into a char offset by counting from 0, then read. For
    // example, "a😀b" yields "😀".
    val sb = StringBuilder()
    (0 until Character.codePointCount(this, 0, this.length))
            .asSequence()
            .map { Character.codePointAt(this, Character.offsetByCodePoints(this, 0, it)) }
            .filter { Character.charCount(it) > 1 }
            .forEach { sb.appendCodePoint(it) }
    return sb.toString()
}

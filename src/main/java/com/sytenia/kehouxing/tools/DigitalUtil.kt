/*
 * Tells whether a string is made only of ASCII digits.
 */
package com.sytenia.kehouxing.tools

import java.util.regex.Pattern

object DigitalUtil {
    /**
     * Because of the star quantifier, an empty string also matches.
     */
    private val p = Pattern.compile("[0-9]*")

    fun isDigital(str: String): Boolean {
        val matcher = p.matcher(str)
        return matcher.matches()
    }
}

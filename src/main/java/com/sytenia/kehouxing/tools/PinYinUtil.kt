/*
 * Turns a string into uppercase Hanyu Pinyin without tones. Each character's first reading is
 * joined on with no separators, and characters that have no pinyin are dropped. The output format
 * is built on the first call and reused after that.
 */
package com.sytenia.kehouxing.tools

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination

object PinYinUtil {
    private var format: HanyuPinyinOutputFormat? = null

    fun toPinyin(s: String): String {
        if (format == null) {
            format = HanyuPinyinOutputFormat()
            format!!.caseType = HanyuPinyinCaseType.UPPERCASE
            format!!.toneType = HanyuPinyinToneType.WITHOUT_TONE
        }
        val sb = StringBuilder()
        try {
            for (c in s) {
                val sArr = PinyinHelper.toHanyuPinyinStringArray(c, format)
                if (sArr != null && sArr.isNotEmpty()) {
                    // A character with several readings contributes only its first one.
                    sb.append(sArr[0])
                }
            }
        } catch (e: BadHanyuPinyinOutputFormatCombination) {
            e.printStackTrace()
        }

        return sb.toString()
    }
}

/*
 * Logging helper that, once enabled through init, writes to Android Log at the level of the method
 * called, optionally pretty-printing JSON first. Each message is prefixed with the caller's
 * method, file and line. The caller is found by walking the current stack trace and skipping
 * frames whose class names start with any prefix added through addFilter.
 */
package com.sytenia.kehouxing.common

import android.util.Log
import com.sytenia.kehouxing.extension.startsWithAny
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser

object L {

    /**
     * XML   : tag  SYSTEM.ERR
     * JSON  : tag  JSON  to {...}
     * DEFAULT tag
     */
    private const val DEFAULT = 0x0
    const val JSON = 0x7
    /**
     * printLog has no case for XML, so XML text is printed unchanged, the same as DEFAULT.
     */
    const val XML = 0x8

    //默认的tag
    private var DEFAULT_TAG = "APP_LOG"
    private var V = 0x1
    private var D = 0x2
    private var I = 0x3
    private var W = 0x4
    private var E = 0x5
    private var A = 0x6

    private var IS_SHOW_LOG = true
    private val filterList: MutableList<String> = mutableListOf()


    /**
     * 初始化L.init()
     *
     * @param isPrintLog 是否输出log日志， 默认为false，
     *          true 输出log日志
     *          false 不输出log日志
     * @param dftTag 默认tag
     */
    fun init(isPrintLog: Boolean = false, dftTag : String = DEFAULT_TAG) {
        // Until this is called, IS_SHOW_LOG stays true and every level prints.
        IS_SHOW_LOG = isPrintLog
        this.DEFAULT_TAG = dftTag
    }

    fun i(o: Any?, tag: String = DEFAULT_TAG, type: Int = DEFAULT) {
        // A null o is printed as the text "null", because Any?.toString() handles null.
        if (IS_SHOW_LOG) printLog(I, tag, type, o.toString())
    }

    fun e(o: Any?, tag: String = DEFAULT_TAG, type: Int = DEFAULT) {
        if (IS_SHOW_LOG) printLog(E, tag, type, o.toString())
    }

    fun v(o: Any?, tag: String = DEFAULT_TAG, type: Int = DEFAULT) {
        if (IS_SHOW_LOG) printLog(V, tag, type, o.toString())
    }

    fun d(o: Any?, tag: String = DEFAULT_TAG, type: Int = DEFAULT) {
        if (IS_SHOW_LOG) printLog(D, tag, type, o.toString())
    }

    fun w(o: Any?, tag: String = DEFAULT_TAG, type: Int = DEFAULT) {
        if (IS_SHOW_LOG) printLog(W, tag, type, o.toString())
    }

    /**
     *
     * @param level 打印的log级别
     * @param tag 打印的tag
     * @param type 打印的类型，默认DEFAULT，为L私有类型，其他如：L.JSON
     * @param text 打印的内容
     *
     */
    private fun printLog(level: Int, tag: String, type: Int, text: String) {
        //判断类型
        val msg = when (type) {
            // Text that Gson cannot parse makes it throw, and the exception leaves the logging
            // call.
            JSON -> {
                val builder = GsonBuilder()
                val gson = builder.setPrettyPrinting().create()
                // The text is parsed first, so the JSON itself is pretty-printed.
                val json = gson.toJson(JsonParser().parse(text))
                "\n$json"
            }
            else -> {
                text
            }
        }

        // A level with no matching case prints nothing.
        when (level) {
            V -> Log.v(tag, createLog(msg))
            D -> Log.d(tag, createLog(msg))
            I -> Log.i(tag, createLog(msg))
            E -> Log.e(tag, createLog(msg))
            W -> Log.w(tag, createLog(msg))
            A -> Log.wtf(tag, createLog(msg))
        }
    }

    /**
     * 在日志内容前加上调用位置
     *
     */
    private fun createLog(log: String): String {
        return getMethodNames(Thread.currentThread().stackTrace) + log
    }

    /**
     * 取第一个未被过滤的调用栈元素，格式化为调用位置
     *
     */
    private fun getMethodNames(sElements: Array<StackTraceElement>): String {
        // drop(3) skips the leading frames of the trace. Frames from L's own methods are passed
        // over only if some filter prefix matches L's class name, and first() throws
        // NoSuchElementException when every frame is filtered.
        var current = sElements.drop(3).filter {
            !it.className.startsWithAny(*filterList.toTypedArray())
        }.first()

        return "[" + current.methodName + ".(" + current.fileName + ":" + current.lineNumber + ").${current.methodName}]"
    }

    /**
     * 增加过滤，类名以 key 开头的调用栈元素不作为日志的调用位置
     *
     */
    fun addFilter(vararg key: String) {
        // Prefixes accumulate for the life of the process, duplicates included.
        filterList.addAll(key)
    }
}

/*
 * Process-wide uncaught-exception handler that prints the stack trace only in debug mode, then
 * exits with status 0.
 */
package com.sytenia.kehouxing.common

/***
 *@desc : 错误捕获
 */
object CrashHandler : Thread.UncaughtExceptionHandler {

    private var isDebug : Boolean = false

    fun init(debug : Boolean) {
        Thread.setDefaultUncaughtExceptionHandler(this)
        isDebug = debug
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        if (isDebug) {
            ex.printStackTrace()
        }
        System.exit(0)
    }

}

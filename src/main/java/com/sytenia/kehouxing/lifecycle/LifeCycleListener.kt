/*
 * Lifecycle hooks that BaseActivity forwards; onCreate arrives only when a saved Bundle exists.
 */
package com.sytenia.kehouxing.lifecycle

import android.os.Bundle

/**
 * Activity 生命周期回调，由 BaseActivity 转发给注册的 Presenter
 */
interface LifeCycleListener {
    fun onCreate(savedInstanceState: Bundle)
    fun onStart()
    fun onRestart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
}

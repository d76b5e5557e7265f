/*
 * Base presenter that holds its view and activity through weak references. When the activity is a
 * BaseActivity, the presenter also registers itself as that activity's lifecycle listener. The
 * lifecycle callbacks are empty, for subclasses to override. getActivity and the isAttached checks
 * read the weak references, so they yield null or false once a referent is collected or cleared.
 */
package com.sytenia.kehouxing.common

import android.os.Bundle
import com.sytenia.kehouxing.lifecycle.LifeCycleListener
import java.lang.ref.Reference
import java.lang.ref.WeakReference

/***
 *@desc : MVP模式 Presenter 基类，弱引用持有 View 和 Activity
 */
open class BasePresenter<in V : Any, A : Any>(view: V, activity: A) : LifeCycleListener {

    private var mViewRef: Reference<V>? = null
    private var mActivityRef: Reference<A>? = null

    private var mView: V? = null
    private var mActivity: A? = null

    /**
     * attachActivity must come before setListener, because setListener reads getActivity to decide
     * whether to register.
     */
    init {
        attachView(view)
        attachActivity(activity)
        setListener(activity)
    }

    private fun setListener(activity: A) {

        if (getActivity() != null) {
            if (activity is BaseActivity) {
                (getActivity() as BaseActivity).setOnLifeCycleListener(this)
            }
        }
    }

    private fun attachView(view: V) {
        mViewRef = WeakReference<V>(view)
        mView = mViewRef!!.get()
    }

    private fun attachActivity(activity: A) {
        mActivityRef = WeakReference<A>(activity)
        mActivity = mActivityRef!!.get()
    }

    /**
     * Clears the reference only while its referent is still alive; otherwise the reference is left
     * as it is.
     */
    private fun detachView() {
        if (isViewAttached()) {
            mViewRef!!.clear()
            mViewRef = null
        }
    }

    private fun detachActivity() {
        if (isActivityAttached()) {
            mActivityRef!!.clear()
            mActivityRef = null
        }
    }

    fun getActivity(): A? {
        return mActivityRef?.get()
    }

    fun isViewAttached(): Boolean {
        return mViewRef?.get() != null
    }

    fun isActivityAttached(): Boolean {
        return mActivityRef?.get() != null
    }

    override fun onCreate(savedInstanceState: Bundle) {

    }

    override fun onStart() {

    }

    override fun onRestart() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onDestroy() {
    }

}

/*
 * Base fragment for the MVP view layer: it inflates the layout id a subclass returns, keeps the
 * host as a BaseActivity, runs the subclass hooks in a fixed order, and hands every loading, tip,
 * error and navigation call to that activity. Page start and end are reported to analytics on
 * resume and pause.
 */
package com.sytenia.kehouxing.common

import android.os.Bundle
import android.support.annotation.StringRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sytenia.kehouxing.http.ApiException
import com.trello.rxlifecycle2.components.support.RxFragment
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus

/**
 *@desc : MVP模式 View(BaseFragment) 基类
 */
abstract class BaseFragment : RxFragment(), IBaseV {

    /**
     * 根视图
     */
    lateinit var currentRootView: View

    /**
     * 挂载它的Activity
     */
    @get:JvmName("currentActivity")
    lateinit var currentActivity: BaseActivity

    /**
     * Reads a lateinit field, so calling it before onCreateView throws
     * UninitializedPropertyAccessException.
     */
    fun getCurrentActivity(): BaseActivity = currentActivity

    abstract fun setView(): Int

    open fun initData() {}

    /**
     * getArgs runs before setView, so a subclass can pick its layout from the arguments; the cast
     * throws ClassCastException if the host activity is not a BaseActivity.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        getArgs(arguments)
        L.v("当前Fragment" + javaClass.name)
        // With a null parent the layout root's layout_ attributes get no parent params.
        currentRootView = inflater.inflate(setView(), null)
        currentActivity = getActivity() as BaseActivity
        return currentRootView
    }

    /**
     * Hooks run as initView, then initListener, then initData; on the UI thread runOnUiThread runs
     * initData at once, so it still comes after the listeners are set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
        currentActivity.runOnUiThread { initData() }
    }

    /** support 28 的 Fragment 没有 requireView() */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    open fun initView() {}

    open fun initListener() {}

    open fun getArgs(bundle: Bundle?) {}

    override fun onResume() {
        super.onResume()
        //友盟 手动页面统计
        MobclickAgent.onPageStart(this.javaClass.simpleName)
    }

    override fun onPause() {
        super.onPause()
        //友盟 手动页面统计
        MobclickAgent.onPageEnd(this.javaClass.simpleName)
    }

    /**
     * Unregisters before the view is torn down by super.
     */
    override fun onDestroyView() {
        //注销EventBus
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * 网络或接口异常
     */
    override fun accessError(error: ApiException) {
        currentActivity.accessError(error)
    }

    fun startActivity(cls: Class<*>, finished: Boolean) {
        currentActivity.startActivity(cls, finished)
    }

    /**
     * With the defaults this starts the activity without extras and keeps the current activity
     * open.
     */
    fun startActivity(cls: Class<*>?, bundle: Bundle? = null, finished: Boolean = false) {
        currentActivity.startActivity(cls, bundle, finished)
    }

    override fun showLoadingDialog(msg: String) {
        currentActivity.showLoadingDialog(msg)
    }

    override fun showLoadingDialog(@StringRes resId: Int) {
        currentActivity.showLoadingDialog(resId)
    }

    override fun hideLoadingDialog() {
        currentActivity.hideLoadingDialog()
    }

    /**
     * toast提示
     */
    override fun onTip(msg: String?) {
        currentActivity.onTip(msg)
    }

    override fun onTip(@StringRes resId: Int) {
        currentActivity.onTip(resId)
    }
}

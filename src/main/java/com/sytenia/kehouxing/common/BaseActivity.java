/*
 * Base screen for the MVP views. onCreate registers the activity with App and then runs the
 * subclass hooks initSetting, setContentView(layoutId()), initView, initListener and initData, in
 * that order. Each lifecycle callback is passed on to the one LifeCycleListener set through
 * setOnLifeCycleListener. The IBaseV feedback methods share one progress dialog and use toasts,
 * and they post their work to the UI thread so they can be called from any thread. onDestroy
 * dismisses the dialog, unregisters from the default EventBus and removes the activity from App.
 */
package com.sytenia.kehouxing.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sytenia.kehouxing.App;
import com.sytenia.kehouxing.R;
import com.sytenia.kehouxing.http.ApiException;
import com.sytenia.kehouxing.lifecycle.LifeCycleListener;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import org.greenrobot.eventbus.EventBus;

import qiu.niorgai.StatusBarCompat;

/**
 * MVP模式 View(BaseActivity) 基类
 * Java 写成，子类既可用 getActivity()/getContext() 也可用 activity/context
 */
public abstract class BaseActivity extends RxAppCompatActivity implements IBaseV {

    private MaterialDialog loadingDialog;
    /**
     * Only one listener is kept; a second setOnLifeCycleListener call replaces the first.
     */
    private LifeCycleListener lifeCycleListener;

    /** 页面布局 */
    public abstract int layoutId();

    /** setContentView 之前的设置 */
    public void initSetting() {
    }

    public void initView() {
    }

    public void initListener() {
    }

    public void initData() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.instance.addAty(this);
        // initSetting runs before setContentView, so anything that must come before the layout is
        // inflated belongs there.
        initSetting();
        setContentView(layoutId());
        initView();
        // initView 里已经关闭的页面不再继续初始化
        if (isFinishing()) return;
        initListener();
        initData();
        // The listener's onCreate takes a non-null Bundle, so it is only called when the screen is
        // restored from saved state. On a first launch it is skipped. A listener must be set in
        // initView, initListener or initData to receive this call.
        if (lifeCycleListener != null && savedInstanceState != null) {
            lifeCycleListener.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (lifeCycleListener != null) lifeCycleListener.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (lifeCycleListener != null) lifeCycleListener.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lifeCycleListener != null) lifeCycleListener.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifeCycleListener != null) lifeCycleListener.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (lifeCycleListener != null) lifeCycleListener.onStop();
    }

    @Override
    protected void onDestroy() {
        // The listener is notified first, while the dialog, the EventBus registration and the
        // activity itself are still intact.
        if (lifeCycleListener != null) lifeCycleListener.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        //注销EventBus
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        App.instance.removeAty(this);
        super.onDestroy();
    }

    public void setOnLifeCycleListener(LifeCycleListener listener) {
        lifeCycleListener = listener;
    }

    public BaseActivity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public void startActivity(Class<?> cls, boolean finished) {
        startActivity(cls, null, finished);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        startActivity(cls, bundle, false);
    }

    /**
     * bundle 作为 intent 的 extras 传给新页面，finished 为 true 时关闭当前页面
     */
    public void startActivity(Class<?> cls, Bundle bundle, boolean finished) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) intent.putExtras(bundle);
        startActivity(intent);
        if (finished) finish();
    }

    /** 默认状态栏颜色 */
    public void setStatusBarColor() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    public void setStatusBarColor(int color) {
        StatusBarCompat.INSTANCE.setStatusBarColor(this, color);
    }

    /** 透明状态栏 */
    public void setTranslateBar() {
        StatusBarCompat.INSTANCE.translucentStatusBar(this, true);
    }

    @Override
    public void showLoadingDialog(@StringRes int resId) {
        showLoadingDialog(getString(resId));
    }

    @Override
    public void showLoadingDialog(final String msg) {
        // 网页的 JS 接口在后台线程调用，这里切回主线程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is skipped when the activity is finishing, so no window is shown over
                // a closing screen.
                if (isFinishing()) return;
                // The dialog is built once and then reused, and later calls only change its
                // message. Back-to-back calls therefore show one dialog, not a stack of them.
                if (loadingDialog == null) {
                    loadingDialog = new MaterialDialog.Builder(BaseActivity.this)
                            .content(msg)
                            .progress(true, 0)
                            .cancelable(false)
                            .build();
                } else {
                    loadingDialog.setContent(msg);
                }
                loadingDialog.show();
            }
        });
    }

    @Override
    public void hideLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no dialog was created or it is already hidden, nothing happens, so repeated
                // hide calls have no effect.
                if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
            }
        });
    }

    /**
     * toast提示
     */
    @Override
    public void onTip(@Nullable final String msg) {
        // Null or empty messages produce no toast. This also covers an ApiException passed to
        // accessError with no msg.
        if (TextUtils.isEmpty(msg)) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onTip(@StringRes int resId) {
        onTip(getString(resId));
    }

    /**
     * 网络或接口异常
     */
    @Override
    public void accessError(ApiException error) {
        // Only the error's msg is shown; its exType is not used here.
        onTip(error.getMsg());
    }
}

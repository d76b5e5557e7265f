/*
 * Turns view clicks and long clicks into throttled RxBinding streams whose callbacks run on the
 * main thread, with a filter predicate checked per event. RxBinding installs the view's listener,
 * so a later call on the same view takes over its events.
 */
package com.sytenia.kehouxing.extension

import android.view.View
import com.sytenia.kehouxing.common.L
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/** 防抖点击，在 delay 时间内只响应第一次点击 */
fun View.click(callback: () -> Unit,
               delay: Long = 500, timeUnit: TimeUnit = TimeUnit.MILLISECONDS, filter: () -> Boolean = { true }) {

    // The subscribeOn nearest the source wins, so RxBinding attaches its listener on the main
    // thread. throttleFirst passes the first click and drops the rest for delay, before the
    // filters run: with delay 500, clicks at 0 and 300 ms give at most one callback, and none if
    // the 0 ms click fails isClickable.
    RxView.clicks(this).map(VoidToUnit)
        .subscribeOn(AndroidSchedulers.mainThread())
        .throttleFirst(delay, timeUnit)
        .filter { this.isClickable }
        .filter { filter() }
        .subscribeOn(Schedulers.newThread())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ callback() }, { e -> e.printStackTrace(); L.e(e.message); })
}

/** click { } 的写法 */
fun View.click(callback: () -> Unit) = click(callback, 500)

/** 开发时使用的点击方法，事件始终被过滤，回调不会触发 */
fun View.devClick(callback: () -> Unit,
                  delay: Long = 0, timeUnit: TimeUnit = TimeUnit.MILLISECONDS, filter: () -> Boolean = { true }) {

        RxView.clicks(this).map(VoidToUnit)
                .subscribeOn(AndroidSchedulers.mainThread())
                .throttleFirst(delay, timeUnit)
                .filter { false }
                .filter { this.isClickable }
                .filter { filter() }
                .subscribeOn(Schedulers.newThread())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback() }, { e -> L.e(e.message); })
}

/**
 * Unlike click, filter runs before throttleFirst, so a rejected long click does not open a
 * throttle window.
 */
fun View.longClick(callback: () -> Unit,
                   delay: Long = 0, timeUnit: TimeUnit = TimeUnit.MILLISECONDS, filter: () -> Boolean = { true }) {

    // throttleFirst emits on the computation scheduler by default, hence the later observeOn back
    // to main.
    RxView.longClicks(this).map(VoidToUnit)
            .filter { filter() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .throttleFirst(delay, timeUnit)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback() }, { e -> L.e(e.message); })
}

/** 开发时使用的长点击方法，事件始终被过滤，回调不会触发 */
fun View.devLongClick(callback: () -> Unit,
                      delay: Long = 0, timeUnit: TimeUnit = TimeUnit.MILLISECONDS) {

        RxView.longClicks(this).map(VoidToUnit)
                .filter { false }
                .subscribeOn(AndroidSchedulers.mainThread())
                .throttleFirst(delay, timeUnit)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback() }, { e -> L.e(e.message); })
}

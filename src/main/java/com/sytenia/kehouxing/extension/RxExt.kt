/*
 * Schedules RxJava chains to run on io or new threads and deliver on the Android main thread,
 * either as compose transformers or as direct Observable extensions; the delay helpers use these
 * so their bodies run on the main thread.
 */
package com.sytenia.kehouxing.extension

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/** 在io线程订阅，切换到主线程接收 */
fun <T> ioToMain(): ObservableTransformer<T, T>  = ObservableTransformer {
    upstream: Observable<T> ->
    upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
/** 切换新线程切换到主线程 */
fun <T> newThreadToMain(): ObservableTransformer<T, T>  = ObservableTransformer {
    upstream: Observable<T> ->
    upstream.subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
}

/** 订阅事件，出错时打印异常 */
fun <T> Observable<T>.register(call: (T) -> Unit): Disposable =
    subscribe(call) { e -> e.printStackTrace() }

/** 延时毫秒 */
fun delay(body: () -> Unit, delay: Long = 0, timeUnit: TimeUnit = TimeUnit.MILLISECONDS) {
    // Even with delay 0 the timer fires asynchronously, so body runs on a later pass of the main
    // looper, never inline in the caller.
    Observable.timer(delay, timeUnit).compose(newThreadToMain()).subscribe { body() }
}

/** delay { } 的写法 */
fun delay(body: () -> Unit) = delay(body, 0)

/**
 * Same scheduling as ioToMain, applied directly without compose.
 */
fun <T> Observable<T>.httpRequest(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.timer(): Observable<T> =
    subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())

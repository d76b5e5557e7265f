package com.sytenia.kehouxing.extension

import com.sytenia.kehouxing.http.HttpResult
import com.trello.rxlifecycle2.LifecycleProvider
import io.reactivex.Observable

/** 验证手机号码 */
fun isMobile(phone: String): Boolean = phone.isMobile()

/** 同 Observable.getObservable，被包装的请求作为参数的写法 */
fun <T> getObservable(observable: Observable<HttpResult<T>>, lifecycle: LifecycleProvider<*>? = null): Observable<HttpResult<T>> =
        observable.getObservable(lifecycle)

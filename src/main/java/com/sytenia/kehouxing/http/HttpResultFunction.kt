/*
 * Replaces any throwable with an Observable that fails with the ApiException that ExceptionEngine
 * builds for it.
 */
package com.sytenia.kehouxing.http

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * 把请求中的各种异常转换成 ApiException
 */
class HttpResultFunction<T> : Function<Throwable, ObservableSource<HttpResult<T>>> {

    override fun apply(throwable: Throwable): ObservableSource<HttpResult<T>> {
        return Observable.error(ExceptionEngine.handleException(throwable))
    }
}

/*
 * Base RxJava observer that records each subscription in the shared RxActionManagerImpl under its
 * tag, so cancel() can dispose it. The entry is dropped once a result or error arrives. Subclasses
 * receive onStart with the Disposable, onSuccess with each item, and onError always with an
 * ApiException.
 */
package com.sytenia.kehouxing.lifecycle

import android.text.TextUtils
import com.sytenia.kehouxing.http.ApiException
import com.sytenia.kehouxing.http.ExceptionEngine
import com.sytenia.kehouxing.http.HttpRequestListener
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * @param T 服务器返回的JavaBean实体类
 * 观察者 实现对返回结果，错误异常的捕获
 */
abstract class HttpRxObserver<T>(val mTag: String) : Observer<T>, HttpRequestListener {

    override fun onNext(t: T) {
        if (!TextUtils.isEmpty(mTag)) {
            RxActionManagerImpl.getInstance().remove(mTag)
        }
        onSuccess(t)
    }

    override fun onError(e: Throwable) {
        RxActionManagerImpl.getInstance().remove(mTag)
        if (e is ApiException) {
            onError(e)
        } else {
            // Any other throwable is wrapped with ExceptionEngine.UN_KNOWN_ERROR, so subclasses
            // handle a single error type.
            onError(ApiException(e, ExceptionEngine.UN_KNOWN_ERROR))
        }
    }

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {
        if (!TextUtils.isEmpty(mTag)) {
            RxActionManagerImpl.getInstance().add(mTag, d)
        }
        onStart(d)
    }

    override fun cancel() {
        if (!TextUtils.isEmpty(mTag)) {
            RxActionManagerImpl.getInstance().cancel(mTag)
        }
    }

    protected abstract fun onError(e: ApiException)

    protected abstract fun onStart(d: Disposable)

    protected abstract fun onSuccess(result: T)
}

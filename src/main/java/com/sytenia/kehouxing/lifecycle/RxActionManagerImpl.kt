/*
 * Process-wide registry that maps a tag to the Disposable of a running RxJava subscription, so a
 * request can be disposed by tag. HttpRxObserver adds on subscribe and removes on result or error,
 * while cancel disposes and then removes.
 */
package com.sytenia.kehouxing.lifecycle

import io.reactivex.disposables.Disposable

/**
 * 对RxOJava 生命周期进行管理,防止RxJava导致的内存泄漏
 */
class RxActionManagerImpl private constructor() : RxActionManager<Any> {

    private val mMaps = LinkedHashMap<Any, Disposable>()

    override fun add(tag: Any, disposable: Disposable) {
        // A repeated tag replaces the earlier Disposable in the map without disposing it.
        mMaps[tag] = disposable
    }

    override fun remove(tag: Any) {
        if (mMaps.isNotEmpty()) {
            mMaps.remove(tag)
        }
    }

    override fun cancel(tag: Any) {
        if (mMaps.isNotEmpty()) {
            val disposable = mMaps[tag]
            if (disposable != null
                    && !mMaps[tag]!!.isDisposed) {
                mMaps[tag]!!.dispose()
            }
            mMaps.remove(tag)
        }
    }

    companion object {

        @Volatile
        private var mInstance: RxActionManagerImpl? = null

        fun getInstance(): RxActionManagerImpl {
            if (mInstance == null) {
                synchronized(RxActionManagerImpl::class.java) {
                    if (mInstance == null) {
                        mInstance = RxActionManagerImpl()
                    }
                }
            }
            return mInstance!!
        }
    }
}

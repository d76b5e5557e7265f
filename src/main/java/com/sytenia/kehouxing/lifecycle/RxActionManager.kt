/*
 * Contract for tracking Disposables by tag and disposing them on cancel.
 */
package com.sytenia.kehouxing.lifecycle

import io.reactivex.disposables.Disposable

interface RxActionManager<T> {
    fun add(tag: T, disposable: Disposable)

    fun remove(tag: T)

    fun cancel(tag: T)
}

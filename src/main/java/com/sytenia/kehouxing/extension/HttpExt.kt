/*
 * Builds one Rx chain for server responses. ServerResultFunction maps each HttpResult,
 * HttpResultFunction supplies a fallback on error, work subscribes on the IO scheduler, and
 * results are delivered on the main thread. Three overloads also bind the stream to a lifecycle,
 * and each uses the plain chain when the lifecycle is null.
 */
package com.sytenia.kehouxing.extension

import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.http.HttpResultFunction
import com.sytenia.kehouxing.http.ServerResultFunction
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.android.FragmentEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> Observable<HttpResult<T>>.getObservable(): Observable<HttpResult<T>>
{
	return this.map(ServerResultFunction<T>())
		.onErrorResumeNext(HttpResultFunction<T>())
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
}

fun <T> Observable<HttpResult<T>>.getObservable(lifecycle: LifecycleProvider<*>?): Observable<HttpResult<T>>
{
	// A null provider gives the unbound chain, so the stream is not tied to any screen.
	return if (null == lifecycle)
	{
		getObservable()
	} else this.map(ServerResultFunction<T>())
		.compose(lifecycle.bindToLifecycle())
		.onErrorResumeNext(HttpResultFunction<T>())
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
}

fun <T> Observable<HttpResult<T>>.getObservable(lifecycle: LifecycleProvider<ActivityEvent>?, event: ActivityEvent): Observable<HttpResult<T>>
{
	return if (null == lifecycle)
	{
		getObservable()
	} else this.map(ServerResultFunction<T>())
		.compose(lifecycle.bindUntilEvent(event))
		.onErrorResumeNext(HttpResultFunction<T>())
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
}

fun <T> Observable<HttpResult<T>>.getObservable(lifecycle: LifecycleProvider<FragmentEvent>?, event: FragmentEvent): Observable<HttpResult<T>>
{
	return if (null == lifecycle)
	{
		getObservable()
	} else this.map(ServerResultFunction<T>())
		.compose(lifecycle.bindUntilEvent(event))
		.onErrorResumeNext(HttpResultFunction<T>())
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
}

/*
 * Builds the HttpApi service from the shared Http instance and returns its server-time request;
 * readyPublicRecord subscribes to it before publishing.
 */
package com.sytenia.kehouxing.main

import com.sytenia.kehouxing.http.Http
import com.sytenia.kehouxing.http.HttpApi
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.model.ServerTime
import io.reactivex.Observable

class MainInterActor {
    fun getServerTime(): Observable<HttpResult<ServerTime>> {
        return Http.getInstance().create(HttpApi::class.java).getServerTime()
    }
}

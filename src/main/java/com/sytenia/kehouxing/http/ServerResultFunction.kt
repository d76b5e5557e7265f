/*
 * Rx mapping step that passes an HttpResult through when status is 200, and otherwise logs it and
 * throws ServerException.
 */
package com.sytenia.kehouxing.http

import com.sytenia.kehouxing.common.L
import io.reactivex.functions.Function

class ServerResultFunction<T> : Function<HttpResult<T>, HttpResult<T>> {

    override fun apply(t: HttpResult<T>): HttpResult<T> {
        if (t.status != 200) {
            L.d(t.status)
            L.d(t.statusText)
            throw ServerException(t.status, t.statusText)
        }
        return t
    }
}

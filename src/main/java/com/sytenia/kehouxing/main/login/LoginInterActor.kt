/*
 * Builds the login network observables: a verification-code request, a login carrying the code and
 * a session id, and online parameters turned into a map. Each call asks Http.getInstance() to
 * create HttpApi, and callers subscribe to handle results.
 */
package com.sytenia.kehouxing.main.login

import com.sytenia.kehouxing.extension.isNullOrEmpty
import com.sytenia.kehouxing.http.Http
import com.sytenia.kehouxing.http.HttpApi
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.model.LoginData
import com.sytenia.kehouxing.model.VerifyData

import io.reactivex.Observable

class LoginInterActor {

    /**
     * 获取验证码
     */
    fun requestVerifyCode(phone : String): Observable<HttpResult<VerifyData>> {
        return Http.getInstance().create(HttpApi::class.java).getValidationCode(phone,"1")
    }

    /**
     * 登录
     */
    fun login(mobile: String, code : String, sessionId : String): Observable<HttpResult<LoginData>> {
        return Http.getInstance().create(HttpApi::class.java)
                .loginTeacher(mobile,code,"1", sessionId)
    }
    fun getOnlineParameter(): Observable<Map<String, String>> {
        return Http.getInstance().create(HttpApi::class.java)
                .getOnlineParameter().flatMap {
                    val map: MutableMap<String, String> = LinkedHashMap()
                    // When results fails the isNullOrEmpty check the map stays empty. A duplicate
                    // key keeps its last value but its first insertion position in the
                    // LinkedHashMap.
                    if (!it.results.isNullOrEmpty()) {
                        for (p in it.results!!) {
                            map[p.key] = p.value
                        }
                    }
                    Observable.just(map)
                }
    }


}

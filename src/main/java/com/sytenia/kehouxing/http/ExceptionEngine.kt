/*
 * Turns any throwable, after passing it to L.e, into an ApiException with a type code and a
 * message for the user. HTTP errors keep their status code and server errors keep their code and
 * text. Parse, connection and timeout failures get 1001, 1002 and 1003, and anything else gets
 * 1000.
 */
package com.sytenia.kehouxing.http

import android.net.ParseException
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import com.sytenia.kehouxing.common.L
import com.sytenia.kehouxing.event.KickOut
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 异常处理：转换成带提示文字的 ApiException
 */
object ExceptionEngine {
    const val UN_KNOWN_ERROR = 1000             //未知错误
    const val ANALYTIC_SERVER_DATA_ERROR = 1001 //解析(服务器)数据错误
    const val CONNECT_ERROR = 1002              //网络连接错误
    const val TIME_OUT_ERROR = 1003             //网络连接超时

    fun handleException(e: Throwable): ApiException {
        L.e(e)
        return when (e) {
            is HttpException -> ApiException(e, e.code()).apply { msg = "网络错误" }
            is ServerException -> {
                // 401: 登录已失效，通知 MainActivity 退出登录
                if (e.code == 401) AndroidSchedulers.mainThread().scheduleDirect { EventBus.getDefault().post(KickOut()) }
                // For code 401 the KickOut post is only scheduled on the main thread. The
                // ApiException is returned at once with the server's own code and message.
                ApiException(e, e.code).apply { msg = e.msg }
            }
            is JsonParseException, is JSONException, is ParseException, is MalformedJsonException ->
                ApiException(e, ANALYTIC_SERVER_DATA_ERROR).apply { msg = "数据解析错误" }
            is ConnectException, is UnknownHostException -> ApiException(e, CONNECT_ERROR).apply { msg = "网络连接失败，请检查网络" }
            is SocketTimeoutException -> ApiException(e, TIME_OUT_ERROR).apply { msg = "网络连接超时" }
            else -> ApiException(e, UN_KNOWN_ERROR).apply { msg = "未知错误" }
        }
    }
}

/*
 * Lazily builds and caches one Retrofit instance whose base URL is the current server's apiUrl,
 * with RxJava2 call adapters and DataProvider's Gson. reset drops the cache, so the next
 * getInstance builds against whichever server is current at that time. Services already created
 * from the old instance keep its URL.
 */
package com.sytenia.kehouxing.http

import com.sytenia.kehouxing.App
import com.sytenia.kehouxing.tools.DataProvider
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit 单例，地址取当前服务器的 apiUrl；切换服务器后由 reset() 重建
 */
object Http {

    private var retrofit: Retrofit? = null

    fun getInstance(): Retrofit = retrofit ?: create().also { retrofit = it }

    /** 下次取用时按当前服务器重建 */
    fun reset() {
        retrofit = null
    }

    /**
     * Connect timeout is 15 s and read timeout 30 s. The authToken header is looked up on every
     * request, so a token saved after the build is still sent without a reset.
     */
    private fun create(): Retrofit {
        // 每个请求都带上登录得到的 authToken
        val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    chain.proceed(chain.request().newBuilder()
                            .header("authToken", App.instance.getStringValueByKey("user_auth_token"))
                            .build())
                }
                .build()
        return Retrofit.Builder()
                .baseUrl(ServerManager.getServerInfo().apiUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(DataProvider.gson))
                .build()
    }
}

/*
 * Downloads an update package from UpdateInfo.url to UpdateInfo.target asynchronously with OkHttp.
 * An optional listener gets progress through a wrapped response body, and an optional
 * RequestCallBack gets the outcome. updateApp builds a new client for each call and enqueues a GET
 * that skips the cache. The callback then streams the body into the file in 1 KB chunks. The
 * canceled flag is shared between the caller and the download thread, and it is checked before and
 * during writing.
 */
package com.sytenia.kehouxing.http

import com.sytenia.kehouxing.http.progress.ProgressResponse
import com.sytenia.kehouxing.http.progress.ProgressResponseListener
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class UpdateAppManager {

    interface RequestCallBack {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * Read on OkHttp's callback thread; updateApp never clears it, so once it is true, later
     * downloads on this instance also stop.
     */
    var canceled: Boolean = false

    fun updateApp(info: UpdateInfo, requestCallBack: RequestCallBack?, progressListener: ProgressResponseListener?) {
        try {
            val clientbuilder = OkHttpClient.Builder().connectTimeout(15000, TimeUnit.MILLISECONDS)
                    .readTimeout(60000, TimeUnit.MILLISECONDS)

            val client = if (progressListener != null) {
                // Wraps each response body in ProgressResponse with the listener; without a
                // listener the plain client is used.
                clientbuilder.addInterceptor(object : Interceptor {
                    @Throws(IOException::class)
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val originalResponse = chain.proceed(chain.request())
                        return originalResponse.newBuilder()
                                .body(ProgressResponse(originalResponse.body()!!, progressListener)).build()
                    }
                }).build()
            } else {
                clientbuilder.build()
            }

            // FORCE_NETWORK makes OkHttp ignore any cached copy and fetch from the server.
            val cacheControl = CacheControl.FORCE_NETWORK
            var request: Request

            val builder = Request.Builder().url(info.url)
            if (cacheControl != null) {
                //cacheControl不为空，就使用自定义的Cache Control
                builder.cacheControl(cacheControl)
            }

            //创建Request 默认是get请求
            request = builder.build()

            //创建call
            val call = client.newCall(request)
            // enqueue returns at once; the callbacks below run on an OkHttp worker thread.
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    requestCallBack?.onFailure()
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    // A cancellation stops the transfer without calling onSuccess or onFailure.
                    if (canceled) {
                        call.cancel()
                        response.close()
                        return
                    }
                    // A non-2xx status reports failure; the body is closed to release the
                    // connection.
                    if (!response.isSuccessful) {
                        requestCallBack?.onFailure()
                        response.close()
                        return
                    }

                    val input = response.body()!!.byteStream()
                    val file = File(info.target)
                    var fos: FileOutputStream? = null
                    try {
                        // Any existing file at the target is removed so the download starts from
                        // empty.
                        if (file.exists()) {
                            file.delete()
                        }
                        if (!file.exists() && input != null) {
                            // Creates missing parent directories before the output stream opens
                            // the file.
                            File(file.parent).mkdirs()
                            val buffer = ByteArray(1024)
                            var count = -1
                            fos = FileOutputStream(file)
                            count = input.read(buffer)
                            // read returns -1 at end of stream; for example, a 2500-byte body
                            // could be written as 1024, 1024 and 452 bytes.
                            while (count != -1) {
                                if (canceled) {
                                    call.cancel()
                                    return
                                }
                                fos.write(buffer, 0, count)
                                count = input.read(buffer)
                            }
                        }
                    } catch (e: Exception) {
                        // I/O errors while reading or writing report failure; finally still closes
                        // both streams.
                        requestCallBack?.onFailure()
                        return
                    } finally {
                        if (fos != null) {
                            fos.close()
                        }
                        input?.close()
                    }
                    // Reached only when the copy loop finishes without cancellation or an
                    // exception.
                    requestCallBack?.onSuccess()
                }
            })
        } catch (e: Exception) {
            // Errors raised before enqueue, such as an invalid URL, report failure on the caller's
            // thread.
            e.printStackTrace()
            requestCallBack?.onFailure()
        }

    }
}

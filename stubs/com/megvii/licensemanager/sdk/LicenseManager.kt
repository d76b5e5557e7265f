// Stands in for the Megvii licence manager (com.megvii.licensemanager.sdk), which is not served. The Face++ licence
// check stays in force: there is no licence server and no key here, so taking a licence always fails (onFailed,
// on the main thread).
package com.megvii.licensemanager.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

class LicenseManager(context: Context) {

    interface TakeLicenseCallback {
        fun onSuccess()
        fun onFailed(code: Int, response: ByteArray?)
    }

    /** Margin before a licence's expiry; with no licence to take it changes nothing. */
    fun setAuthTimeBufferMillis(millis: Long) {}

    fun takeLicenseFromNetwork(url: String?, uuid: String?, apiKey: String?, apiSecret: String?, apiName: String?,
                               duration: Int, sdkType: String?, durationTime: String?, callback: TakeLicenseCallback) {
        Handler(Looper.getMainLooper()).post {
            callback.onFailed(-1, "no licence can be taken: there is no licence server".toByteArray())
        }
    }
}

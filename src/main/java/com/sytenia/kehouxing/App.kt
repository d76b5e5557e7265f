/*
 * Sets up the process-wide application object: the constructor stores it in the companion
 * `instance`, and `onCreate` starts crash handling, logging, Bugly and Umeng (both tagged with the
 * PackerNg channel) and then the server selection. It also keeps two in-memory maps for the rest
 * of the app. One caches string values read through the `getString` extension. The other tracks
 * activities registered via `addAty`, so that `logout` can clear cached and stored user data and
 * finish every tracked screen except the main one.
 */
package com.sytenia.kehouxing

import android.app.Activity
import android.support.multidex.MultiDexApplication
import com.sytenia.kehouxing.common.CrashHandler
import com.sytenia.kehouxing.common.L
import com.sytenia.kehouxing.extension.clear
import com.sytenia.kehouxing.extension.endsWithAny
import com.sytenia.kehouxing.extension.getBoolean
import com.sytenia.kehouxing.extension.getString
import com.sytenia.kehouxing.extension.save
import com.sytenia.kehouxing.http.ServerInfo
import com.sytenia.kehouxing.http.ServerManager
import com.mcxiaoke.packer.helper.PackerNg
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.commonsdk.UMConfigure

class App : MultiDexApplication() {
    companion object {
        lateinit var instance: App
    }

    init {
        instance = this
    }

    private val stringCacheMap = mutableMapOf<String, String>()
    private val activityMap = mutableMapOf<String, Activity>()

    override fun onCreate() {
        super.onCreate()
        CrashHandler.init(false)
        initLog()

        val strategy = CrashReport.UserStrategy(applicationContext)
        strategy.setAppChannel(PackerNg.getChannel(applicationContext))

        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false, strategy)
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", PackerNg.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, null)

        if ("RetryServer".getBoolean(true)) {
            ServerManager.changeServer(ServerInfo())
            "RetryServer".save(false)
        }

        ServerManager.changeServer(ServerInfo())
    }

    private fun initLog() {
        L.init(false)
        L.addFilter("com.sytenia.kehouxing.common.L")
    }

    fun getStringValueByKey(key: String): String {
        return if (stringCacheMap.containsKey(key)) stringCacheMap[key] ?: throw NullPointerException()
        else {
            // On a miss, the persisted value is read once and cached. Later changes to the stored
            // value stay unseen until `setStringValueByKey` overwrites the entry or `logout`
            // clears the cache.
            key.getString().apply { stringCacheMap.put(key, this) }
        }
    }

    fun setStringValueByKey(key: String, value: String) {
        stringCacheMap.put(key, value)
    }

    fun addAty(aty: Activity?) {
        aty?.let {
            // Keyed by `localClassName`, so a second instance of the same activity class replaces
            // the first entry; a null activity is ignored.
            activityMap[it.localClassName] = aty
        }

    }

    fun removeAty(aty: Activity?) {
        aty?.let {
            // Only the entry of this very instance goes; a newer one of the same class stays.
            if (activityMap[it.localClassName] === it) {
                activityMap.remove(it.localClassName)
            }
        }
    }

    /**
     * Skips activities already finishing, and any whose `localClassName` ends with one of the
     * given suffixes.
     */
    private fun finishAty(aty: Activity?, vararg excludes: String) {
        aty?.let {
            if (!aty.isFinishing) {
                if (!it.localClassName.endsWithAny(*excludes)) {
                    it.finish()
                }
            }
        }
    }

    fun containsAty(atyLocalClassName: String): Boolean {
        // An empty name returns false without a map lookup.
        return atyLocalClassName.isNotEmpty() && activityMap.keys.contains(atyLocalClassName)
    }

    fun logout() {
        // Clears the string cache first so no lookup returns the old user's values; the extension
        // `clear` calls then drop the persisted login fields.
        stringCacheMap.clear()
        "login_id".clear()
        "user_school_id".clear()
        "user_teacher_name".clear()
        "user_login_name".clear()
        "user_auth_token".clear()

        // Finish every tracked activity except those whose local class name ends with ".MainActivity"
        activityMap.keys.forEach {
            finishAty(activityMap[it], ".MainActivity")
        }
    }
}

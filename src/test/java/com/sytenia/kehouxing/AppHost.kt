package com.sytenia.kehouxing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.sytenia.kehouxing.extension.save
import com.sytenia.kehouxing.http.ServerInfo
import com.sytenia.kehouxing.http.ServerManager
import com.sytenia.kehouxing.main.login.LoginInterActor
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer
import java.io.File
import java.time.Duration

/** What the device and the user do around the app under Robolectric: the server, the login, the screens. */
object AppHost {
    val app: App get() = App.instance

    /** starts the server stand-in and points the app at it, as the switch-server dialog does */
    fun startServer() {
        val port = StandInServer.start()
        ServerManager.changeServer(ServerInfo().apply {
            // API paths live under /platform-app/, and image paths at the root of the same port.
            apiUrl = "http://127.0.0.1:$port/platform-app/"
            imgUrl = "http://127.0.0.1:$port"
        })
    }

    /** logs in against the stand-in and stores the login keys as LoginPresenter does (the licence refuses the screen's own login) */
    fun login() {
        val interActor = LoginInterActor()
        val phone = StandInServer.phone
        val sessionId = interActor.requestVerifyCode(phone).blockingFirst().data.sessionId!!
        val data = interActor.login(phone, StandInServer.lastCode(phone)!!, sessionId).blockingFirst().data
        save("login_id", data.id!!)
        save("user_school_id", data.schoolId!!)
        save("user_teacher_name", data.teacherName!!)
        save("user_login_name", data.loginName!!)
        save("user_auth_token", data.authToken!!)
        // The name and token are kept both in saved values and on the App instance.
        app.setStringValueByKey("user_login_name", data.loginName!!)
        app.setStringValueByKey("user_auth_token", data.authToken!!)
        save("isFirstRun", false)
    }

    /** runs the main looper, letting background requests come back, until [done] or the time is up */
    fun idle(millis: Long = 3000, done: () -> Boolean = { false }): Boolean {
        val end = System.currentTimeMillis() + millis
        // Loops on wall-clock time, because background threads run in real time; the sleep gives
        // them a turn between looper passes.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        // One more looper pass after time runs out, so a late answer is still handled before the
        // final check.
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** [idle] with the main looper's clock moving too, so throttled clicks, delayed frames and timers come due */
    fun run(millis: Long = 1500, done: () -> Boolean = { false }) = idle(millis) {
        // Each pass also moves the paused looper's clock 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // A condition that reads a lateinit field not yet set counts as not done.
        try { done() } catch (e: UninitializedPropertyAccessException) { false }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
            Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get()

    /** the launcher start: SplashActivity, then each screen the app starts in turn, until none follows */
    fun startFromLauncher(): Activity {
        var activity: Activity = launch(Class.forName("com.sytenia.kehouxing.splash.SplashActivity") as Class<Activity>,
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        while (true) {
            // Waits up to 2 s for the current screen to start another.
            idle(2000) { shadowOf(app).peekNextStartedActivity() != null }
            // Started activities may be recorded on the application or on the activity. When
            // neither has one, the chain ends with the current screen.
            val next = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity ?: return activity
            @Suppress("UNCHECKED_CAST")
            activity = launch(Class.forName(next.component!!.className) as Class<Activity>, next)
        }
    }

    /** draws the screen into a PNG (NATIVE graphics mode) */
    fun screenshot(activity: Activity, file: File) {
        val view: View = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        // Measured exactly at display size, because the decor view may not have been laid out yet.
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The target folder may not exist yet.
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

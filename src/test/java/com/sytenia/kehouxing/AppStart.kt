package com.sytenia.kehouxing

import android.Manifest
import android.view.ViewGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README), not a test: starts the server stand-in and the app under Robolectric, launches
 * SplashActivity as the launcher does, lets the screens run, prints which activity shows and saves it as a PNG.
 * With -Dlogin=true it first logs in against the stand-in (behind the licence, see README); -Dtab=N then taps
 * the main screen's tab N as the user would (0: the sign tab).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // Granted before launch, as the app reads and writes storage from its first screens.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AppHost.startServer()
        // Logging in before launch means the stored keys are already present when the splash
        // screen starts.
        if (System.getProperty("login") == "true") AppHost.login()
        val activity = AppHost.startFromLauncher()
        // N counts children of the bar view. A missing bar or child does nothing.
        System.getProperty("tab")?.let { activity.findViewById<ViewGroup>(R.id.mnt_aty_main)?.getChildAt(it.toInt())?.performClick() }
        AppHost.idle(3000)
        // Named after the shown activity, so each screen gets its own file. The path is relative
        // to the working directory.
        val png = File("target/start-${activity.javaClass.simpleName}.png")
        AppHost.screenshot(activity, png)
        println("Showing: ${activity.javaClass.name} -> ${png.path}")
    }
}

/*
 * Drives the app through Robolectric against StandInServer, checking start-up routing, maintenance
 * and update dialogs, phone-and-code login, server switching, log-out, kick-out, and how HTTP
 * failures reach the user as toasts. Each test starts from cleared preferences, granted storage
 * permissions and a running server, all set in setUp, and tearDown stops the server and
 * unregisters from EventBus every screen the test opened. Screens are started through start or
 * open so they are recorded in seen, and taps go through tap so the app's click throttle lets the
 * next one through. Results are read from the latest dialog or toast, the next started intent, and
 * the login keys left in preferences.
 */
package com.sytenia.kehouxing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.sytenia.kehouxing.common.Preferences
import com.sytenia.kehouxing.extension.getString
import com.sytenia.kehouxing.http.Http
import com.sytenia.kehouxing.http.ServerInfo
import com.sytenia.kehouxing.http.ServerManager
import com.sytenia.kehouxing.main.LoginActivity
import com.sytenia.kehouxing.main.MainActivity
import com.sytenia.kehouxing.main.PersonalMoneyActivity
import com.sytenia.kehouxing.tools.FilePathU
import com.sytenia.kehouxing.view.dialog.SwitchServerDialog
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer

/** Start-up, maintenance and update, login, switch server, log out and kick-out, and their error paths. */
@RunWith(RobolectricTestRunner::class)
class StartLoginTest {
    /**
     * The preference keys a login stores; storedLoginKeys reports which of them are present, and
     * an empty list is how the tests assert the user is logged out or was never logged in.
     */
    private val loginKeys = listOf("login_id", "user_school_id", "user_teacher_name", "user_login_name", "user_auth_token")
    /**
     * Every activity created by start or open, kept so tearDown can unregister the ones still
     * registered on EventBus.
     */
    private val seen = mutableListOf<Activity>()

    @Before
    fun setUp() {
        // Preferences.pref is created once per class loader, so the previous test's values would still be there
        Preferences.pref.edit().clear().commit()
        // Granted before any activity starts, so the flows run as if the user had already allowed
        // storage access.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A new server for each test; tearDown stops it, and httpErrorsBecomeReadableTips also
        // stops it partway through.
        AppHost.startServer()
    }

    @After
    fun tearDown() {
        StandInServer.stop()
        // screens of this test must not receive the next test's KickOut
        seen.filter { EventBus.getDefault().isRegistered(it) }.forEach { EventBus.getDefault().unregister(it) }
    }

    /**
     * Launches as the launcher would and records whatever screen the app routes to; callers cast
     * the result to the class they expect.
     */
    private fun start(): Activity = AppHost.startFromLauncher().also { seen += it }
    /**
     * Unlike start, this idles 500 ms after launch so the screen's start-up work settles before
     * the test touches it.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T = AppHost.launch(cls, intent).also { seen += it; AppHost.idle(500) }
    /**
     * Checks the application's started-activity queue first and falls back to the activity's own;
     * each call takes the entry it returns, so a second call can give null or a later intent.
     */
    private fun nextStarted(a: Activity): Intent? = shadowOf(AppHost.app).nextStartedActivity ?: shadowOf(a).nextStartedActivity
    private fun storedLoginKeys() = loginKeys.filter { Preferences.pref.contains(it) }
    /**
     * Fails if no dialog has been shown yet or if the latest one is not a MaterialDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog
    /**
     * Collects title and content from every MaterialDialog shown so far, so a progress dialog that
     * has already closed still counts; a missing content view contributes the text "null".
     */
    private fun shownTexts() = ShadowDialog.getShownDialogs().mapNotNull { it as? MaterialDialog }
            .flatMap { listOf(it.titleView.text.toString(), it.contentView?.text.toString()) }

    /** a click as the user makes it; the app's clicks let one through per 500 ms */
    private fun tap(v: View) {
        v.performClick()
        // 600 ms is just past the 500 ms window, so consecutive taps are never swallowed as
        // repeated clicks.
        AppHost.idle(600)
    }

    private fun type(field: EditText, text: String) {
        // Clearing and then appending one character at a time feeds the text watchers as typing
        // would, e.g. the phone field turns 13800138000 into 138-0013-8000.
        field.setText("")
        text.forEach { field.append(it.toString()) }
    }

    /**
     * Polls up to 10 s for the latest toast to equal text; on failure the message shows the toast
     * that was actually seen.
     */
    private fun assertTip(text: String) =
            assertTrue("tip \"$text\", shown: ${ShadowToast.getTextOfLatestToast()}",
                    AppHost.idle(10000) { ShadowToast.getTextOfLatestToast() == text })

    /**
     * Generic so that the caller's expected type, or the parameter type of type and tap, picks T.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    @Test
    fun startUp_goesToLoginThenToMainOnceLoggedIn() {
        // With no login keys after setUp the launcher routes to LoginActivity; after AppHost.login
        // the same start lands on MainActivity.
        assertEquals(LoginActivity::class.java, start().javaClass)
        AppHost.login()
        assertEquals(MainActivity::class.java, start().javaClass)
    }

    @Test
    fun maintenanceNoticeAndRequiredUpdate_unsignedApkRefused() {
        StandInServer.setOnlineParameter("systemUpgrading", "true")
        val maintained = start()
        assertTrue(AppHost.idle(5000) { ShadowDialog.getLatestDialog()?.isShowing == true })
        val notice = dialog()
        assertEquals("系统维护中", notice.titleView.text.toString())
        assertEquals("系统升级维护中，请稍后再试", notice.contentView?.text.toString())
        tap(notice.getActionButton(DialogAction.POSITIVE))
        // Confirming the maintenance notice finishes the splash without starting any other screen.
        assertTrue(maintained.isFinishing)
        assertNull(nextStarted(maintained))

        // a required update: the server gives the download address absolute (root + "/download/kehouxing_")
        StandInServer.setOnlineParameter("systemUpgrading", "false")
        // The oldest-version parameter together with forceAndroidUpgrade produces an update dialog
        // that has no visible negative button.
        StandInServer.setOnlineParameter("oldestAndroidUpgradeVersion", "14")
        StandInServer.setOnlineParameter("forceAndroidUpgrade", "true")
        val splash = start()
        assertTrue(AppHost.idle(5000) { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.titleView?.text == "发现新版本" })
        val update = dialog()
        assertEquals("当前版本过低，必须强制升级！", update.contentView?.text.toString())
        assertFalse(update.getActionButton(DialogAction.NEGATIVE).visibility == View.VISIBLE)
        update.onBackPressed() // Back does not dismiss a required update
        assertTrue(update.isShowing)
        tap(update.getActionButton(DialogAction.POSITIVE))
        // downloads with progress, then the signature check refuses the APK: deleted, no installer, the forced update closes
        assertTrue("finished after download, shown: ${shownTexts()}",
                AppHost.idle(20000) { splash.isFinishing && "正在更新..." in shownTexts() })
        // Half a second more, so any installer intent started around the finish is already queued
        // before nextStarted is checked.
        AppHost.idle(500)
        assertNull(nextStarted(splash))
        assertFalse(FilePathU.getUpdateApkPath().exists())
    }

    @Test
    fun onlineParameterRules_malformedGoesStraightOn_optionalUpdateCanBeCancelled() {
        // a key the app cannot read (getValue/toInt throw) skips the checks and enters the app
        StandInServer.setOnlineParameter("oldestAndroidUpgradeVersion", "")
        assertEquals(LoginActivity::class.java, start().javaClass)

        // forceAndroidUpgrade is not set on this test's server, so the same version parameter
        // gives an optional update whose negative button continues to LoginActivity and finishes
        // the splash.
        StandInServer.setOnlineParameter("oldestAndroidUpgradeVersion", "14")
        val splash = start()
        assertTrue(AppHost.idle(5000) { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.titleView?.text == "发现新版本" })
        tap(dialog().getActionButton(DialogAction.NEGATIVE))
        assertEquals(LoginActivity::class.java.name, nextStarted(splash)?.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun loginByPhoneAndSmsCode_endsAtLicenceRefusal() {
        val login = start() as LoginActivity
        // lastCode reads the code the server issued for StandInServer.phone, so the !! fails the
        // test if no code was sent.
        type(login.view(R.id.et_login_mobile), StandInServer.phone)
        tap(login.view(R.id.tv_login_verify_code))
        assertTip("验证码已发送")
        val code = StandInServer.lastCode(StandInServer.phone)!!
        type(login.view(R.id.et_login_verify_code), code)
        tap(login.view(R.id.tv_login))
        // The flow ends at this failure tip: no login key is stored, and the login screen stays
        // open with nothing started.
        assertTip("人脸识别初始化失败")
        assertEquals(emptyList<String>(), storedLoginKeys())
        assertFalse(login.isFinishing)
        assertNull(nextStarted(login))
    }

    @Test
    fun loginRules_phoneFormatAndChecks_wrongCodeShowsServerText() {
        val login = start() as LoginActivity
        val phone = login.view<EditText>(R.id.et_login_mobile)
        val getCode = login.view<TextView>(R.id.tv_login_verify_code)
        type(phone, "13800138000")
        assertEquals("138-0013-8000", phone.text.toString())

        type(phone, "")
        tap(getCode)
        assertTip("手机号不能为空")
        type(phone, "12345678901")
        tap(getCode)
        assertTip("手机号格式不正确")

        type(phone, StandInServer.phone)
        // A valid number but an empty code field is refused with its own tip.
        tap(login.view(R.id.tv_login))
        assertTip("请输入验证码")
        tap(getCode)
        assertTip("验证码已发送")
        // A code the server did not issue; the resulting tip is checked, and nothing is stored.
        type(login.view(R.id.et_login_verify_code), "000000")
        tap(login.view(R.id.tv_login))
        assertTip("验证码错误")
        assertEquals(emptyList<String>(), storedLoginKeys())
    }

    @Test
    fun switchServer_savesChoiceAndLogsOut() {
        AppHost.login()
        val login = open(LoginActivity::class.java)
        // Shown over a login screen while logged in, so the switch's log-out effect can be checked
        // through storedLoginKeys.
        SwitchServerDialog().show(login)
        AppHost.idle(500)
        val choose = dialog()
        assertEquals(listOf("正式服务器", "测试服务器", "内网服务器"), choose.items!!.map { it.toString() })
        // Position 1 is the second listed item, and the positive button confirms it.
        tap(choose.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView)
        tap(choose.getActionButton(DialogAction.POSITIVE))
        // no request goes to the chosen host: it is only saved and Retrofit rebuilt on it
        assertEquals("test", ServerManager.serverInfo.alias)
        // The choice is persisted as the ServerInfo string, and Http's base URL now points at the
        // same host.
        assertTrue(getString("ServerInfo").contains("http://www.appserver.example:82/platform-app/"))
        assertEquals("http://www.appserver.example:82/platform-app/", Http.getInstance().baseUrl().toString())
        assertEquals(emptyList<String>(), storedLoginKeys())
        assertTrue(login.isFinishing)
    }

    @Test
    fun logoutFromPersonalPage_clearsKeysAndFinishesScreens() {
        AppHost.login()
        val main = start() as MainActivity
        // Child 4 of the main tab container opens the personal page, whose balance is then polled
        // until the server's value appears.
        tap(main.view<ViewGroup>(R.id.mnt_aty_main).getChildAt(4))
        assertTrue(AppHost.idle(10000) { main.view<TextView>(R.id.tv_personal_teacher_money).text.toString() == "268.50元" })
        tap(main.view(R.id.ll_person_money))
        // Robolectric records started activities without creating them, so the intent from the
        // balance tap is launched by hand; that screen must also finish on log-out.
        val money = open(PersonalMoneyActivity::class.java, nextStarted(main)!!)
        tap(main.view(R.id.tv_logout))
        val confirm = dialog()
        assertEquals("确定要退出登录吗？", confirm.contentView?.text.toString())
        tap(confirm.getActionButton(DialogAction.POSITIVE))
        assertEquals(emptyList<String>(), storedLoginKeys())
        assertEquals(LoginActivity::class.java.name, nextStarted(main)?.component?.className)
        assertTrue(main.isFinishing)
        // Both screens finish, so log-out reaches activities beyond the one that confirmed it.
        assertTrue(money.isFinishing)
    }

    @Test
    fun kickOutOnInvalidLogin() {
        AppHost.login()
        // Replaces the stored token so that the next authenticated request is rejected.
        AppHost.app.setStringValueByKey("user_auth_token", "no-longer-valid")
        val main = start() as MainActivity
        // Opening the personal page sends such a request; the tip, the finishing of main and the
        // cleared keys follow from it.
        tap(main.view<ViewGroup>(R.id.mnt_aty_main).getChildAt(4))
        assertTip("登录已失效，请重新登录")
        // Finishing is polled for up to 5 s rather than checked once.
        assertTrue(AppHost.idle(5000) { main.isFinishing })
        assertEquals(emptyList<String>(), storedLoginKeys())
        assertEquals(LoginActivity::class.java.name, nextStarted(main)?.component?.className)
    }

    @Test
    fun httpErrorsBecomeReadableTips() {
        val login = start() as LoginActivity
        val getCode = login.view<TextView>(R.id.tv_login_verify_code)
        type(login.view(R.id.et_login_mobile), StandInServer.phone)
        // an HTTP status other than 2xx (the API is not at this address)
        ServerManager.changeServer(ServerInfo().apply { apiUrl = StandInServer.root + "/elsewhere/" })
        tap(getCode)
        assertTip("网络错误")
        // the server is down
        StandInServer.stop()
        tap(getCode)
        assertTip("网络连接失败，请检查网络")
    }
}

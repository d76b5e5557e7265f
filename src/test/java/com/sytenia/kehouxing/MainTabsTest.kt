/*
 * Drives the app's main screen under Robolectric against a local HTTP server. Each test grants
 * storage permissions, starts the server, logs in and launches MainActivity through main(). It
 * then switches tabs by clicking children of the bottom bar and finds each tab's fragment by a tag
 * equal to its class name. Web tabs are checked three ways: by the URL their WebView last loaded,
 * by fetching that URL directly, and by calling the JavaScript bridge registered as "android".
 * Figures on the clock tab are compared both with literal values from the seeded data and with
 * what ClockInterActor fetches from the same server, so the screen and the server's answers must
 * agree.
 */
package com.sytenia.kehouxing

import android.Manifest
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.sytenia.kehouxing.event.GetSignInfo
import com.sytenia.kehouxing.extension.getString
import com.sytenia.kehouxing.growth.GrowthInterActor
import com.sytenia.kehouxing.http.ServerInfo
import com.sytenia.kehouxing.http.ServerManager
import com.sytenia.kehouxing.main.ContactFragment
import com.sytenia.kehouxing.main.HomeFragment
import com.sytenia.kehouxing.main.MainActivity
import com.sytenia.kehouxing.main.MainInterActor
import com.sytenia.kehouxing.main.PersonalFragment
import com.sytenia.kehouxing.main.PersonalInterActor
import com.sytenia.kehouxing.main.PersonalMoneyActivity
import com.sytenia.kehouxing.main.StudentListActivity
import com.sytenia.kehouxing.model.SignDetailItem
import com.sytenia.kehouxing.sign.CameraActivity
import com.sytenia.kehouxing.sign.ClassSignInfoActivity
import com.sytenia.kehouxing.sign.ClockFragment
import com.sytenia.kehouxing.sign.ClockInterActor
import com.sytenia.kehouxing.sign.FaceEditActivity
import com.sytenia.kehouxing.sign.SignConfirmActivity
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer
import java.net.URL
import java.time.LocalDate
import kotlin.concurrent.thread

/** The main shell and its tabs, and the sign counts they rest on. */
@RunWith(RobolectricTestRunner::class)
class MainTabsTest {
    /**
     * Evaluated on every access, so each test reads the application of its own run through
     * AppHost.
     */
    private val app get() = AppHost.app


    /** screens of earlier tests are never destroyed here, so their subscribers would still get this test's events */
    @Before
    fun freshEventBus() {
        // Nulling the private static instance makes the next EventBus.getDefault() build a new
        // bus. It must run before main() creates this test's subscribers, or they would land on
        // the old bus.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Permissions are granted before the launch so the activity starts with storage access already
     * held. The server is started before login runs, and the 500 ms run lets the first tab's work
     * proceed before callers look at it.
     */
    private fun main(): MainActivity {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AppHost.startServer()
        AppHost.login()
        val main = AppHost.startFromLauncher() as MainActivity
        AppHost.run(500)
        return main
    }

    /**
     * i is the child position in the bar: 0 clock, 1 growth home, 2 publish slot, 3 contacts, 4
     * personal, as the classes list in the first test maps them. The run afterwards lets the
     * fragment switch and its loads go through.
     */
    private fun tab(main: MainActivity, i: Int) {
        main.findViewById<ViewGroup>(R.id.mnt_aty_main).getChildAt(i).performClick()
        AppHost.run()
    }

    /**
     * Null means the fragment for that class has not been added yet. The cast is unchecked, so a
     * wrong type would only show where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Fragment> frag(main: MainActivity, cls: Class<T>) = main.supportFragmentManager.findFragmentByTag(cls.name) as T?

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Scrolls first because a view holder for pos exists only once that row is laid out. After
     * waiting up to 500 ms, the !! fails the test if the row never appeared, and the 700 ms run
     * after the click lets the started work finish.
     */
    private fun tapItem(rv: RecyclerView, pos: Int) {
        rv.scrollToPosition(pos)
        AppHost.run(500) { rv.findViewHolderForAdapterPosition(pos) != null }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        AppHost.run(700)
    }

    /**
     * Pops the next started activity from the application shadow, so each call consumes one
     * recorded intent. The !! fails the test if none was started.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity!!

    /**
     * Builds the exact URL the web tabs must load: the login's phone, the token stored under
     * user_auth_token, fixed schoolId 1 and teacherId 7, and extra appended as is. For example,
     * pageUrl("phoneIndex.html", "&classId=102") ends in teacherId=7&classId=102.
     */
    private fun pageUrl(page: String, extra: String = "") = "${StandInServer.root}/appGrowtList/$page?phone=${StandInServer.phone}" +
            "&authToken=${getString("user_auth_token")}&schoolId=1&teacherId=7$extra"

    private fun lastUrl(web: WebView) = shadowOf(web).lastLoadedUrl

    /**
     * Order is unsigned, signed, leave, total, the same order in which schoolSign's fields are
     * compared below, e.g. 5, 5, 2, 12 from the seeded data.
     */
    private fun counts(v: View) = listOf(R.id.tv_signno, R.id.tv_sign, R.id.tv_leave, R.id.tv_total_person).map { text(v, it) }

    /**
     * Opens tab 0 and waits up to 6 s for the class list to fill, so callers can read the
     * fragment's adapter and counts at once.
     */
    private fun clock(main: MainActivity): ClockFragment {
        tab(main, 0)
        val c = frag(main, ClockFragment::class.java)!!
        assertTrue(AppHost.run(6000) { c.adapter.data.isNotEmpty() })
        return c
    }

    /** today's sign-outs of a student, as the server's history answers them */
    private fun signedOutToday(studentId: Int) = ClockInterActor().getHistoryListByStudentId(studentId, false,
            lastDate = "${LocalDate.now().plusDays(1)} 00:00:00").blockingFirst().data.signHistoryList!!
            .filter { it.dateGroup == LocalDate.now().toString() }.flatMap { it.signList!! }.any { it.signType == 3 }

    /**
     * The five bar children include the publish slot at index 2, which has no fragment. The growth
     * tab at index 1 is shown after launch, which is why shown starts at 1.
     */
    @Test
    fun tabBarSwitchesFragmentsAndGrowthPageCarriesTheLogin() {
        val main = main()
        val bar = main.findViewById<ViewGroup>(R.id.mnt_aty_main)
        assertEquals(5, bar.childCount)
        // Right after launch the publish button is visible and enabled; the last test shows it
        // disabled once everyone is signed.
        main.findViewById<View>(R.id.iv_main_publish).let { assertTrue(it.isShown && it.isEnabled) }
        val home = frag(main, HomeFragment::class.java)!!
        val web = home.requireView().findViewById<WebView>(R.id.webView)
        assertEquals(pageUrl("recordIndex.html"), lastUrl(web))
        // Page script reaches the fragment only through the object registered under the name
        // "android".
        assertTrue(shadowOf(web).getJavascriptInterface("android") is HomeFragment.WebApp)
        // the stand-in answers the page for this login (a wrong token gives "登录已失效")
        assertTrue(URL(lastUrl(web)).readText().contains("成长记录（1）"))

        // Ordered like the bar's children; null marks the publish slot.
        val classes = listOf(ClockFragment::class.java, HomeFragment::class.java, null, ContactFragment::class.java, PersonalFragment::class.java)
        var shown = 1
        // The order 3, 4, 0, 2, 1 passes through the publish slot and ends on the growth tab. For
        // example, after tab 2 the clock fragment, shown by the step before, must still be the
        // only visible one.
        for (i in listOf(3, 4, 0, 2, 1)) {
            tab(main, i)
            if (classes[i] != null) shown = i // the publish slot has no fragment: the shown tab stays
            assertNotNull(frag(main, classes[shown]!!))
            // Only the shown fragment may be visible. Fragments not yet added give null and are
            // skipped by the safe calls.
            classes.forEachIndexed { j, c -> c?.let { frag(main, it) }?.let { assertEquals("tab $i -> $j", j == shown, !it.isHidden) } }
        }
        // coming back to the growth tab reloads its page
        assertEquals(1, shadowOf(web).reloadInvocations)
    }

    /**
     * Drives each contact bridge method. phone opens a confirm dialog whose positive button dials;
     * newFace and face start activities for result with codes 883 and 884; record either toasts or
     * offers a choice list, depending on the server's hour.
     */
    @Test
    fun contactsPageAndItsBridge() {
        val main = main()
        tab(main, 3)
        val web = frag(main, ContactFragment::class.java)!!.requireView().findViewById<WebView>(R.id.webView)
        assertEquals(pageUrl("phoneIndex.html"), lastUrl(web))
        // The fetched page itself contains the bridge call with this number, so the call below
        // uses a number the page offers.
        assertTrue(URL(lastUrl(web)).readText().contains("android.phone('13900001001')"))
        val bridge = shadowOf(web).getJavascriptInterface("android") as ContactFragment.WebApp

        thread { bridge.phone("13900001001") }.join() // page script calls in on a background thread
        AppHost.run(500)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("13900001001", dialog.contentView!!.text.toString())
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        AppHost.run(500)
        // ACTION_DIAL with a tel: URI only opens the dialer with the number filled in.
        started().let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:13900001001", it.dataString) }

        bridge.newFace(1004, "陈思远", 0, 0)
        AppHost.run(500)
        shadowOf(main).nextStartedActivityForResult.let {
            assertEquals(883, it.requestCode)
            assertEquals(FaceEditActivity::class.java.name, it.intent.component!!.className)
            assertEquals(1004, (it.intent.getSerializableExtra("student") as SignDetailItem).studentId)
        }

        // Camera and location are granted just before face(), and the start is then polled for up
        // to 3 s instead of read at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        bridge.face(1004, "陈思远")
        AppHost.run(3000) { shadowOf(app).peekNextStartedActivity() != null }
        shadowOf(main).nextStartedActivityForResult.let {
            assertEquals(884, it.requestCode)
            assertEquals(CameraActivity::class.java.name, it.intent.component!!.className)
            assertEquals(1004, it.intent.getIntExtra("studentId", 0))
            assertEquals("陈思远", it.intent.getStringExtra("studentName"))
        }

        // record: the server's clock decides (publishing closes after 18:59)
        val hour = DateTime.parse(MainInterActor().getServerTime().blockingFirst().data.currentDate,
                DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")).hourOfDay
        // Kept so the wait below can tell a new choice dialog apart from the phone dialog, which
        // is still recorded as the latest.
        val before = ShadowDialog.getLatestDialog()
        bridge.record(101, 1001, "张子涵")
        // Waits for either outcome, since which one appears depends on the hour read above.
        AppHost.run(5000) { ShadowToast.getTextOfLatestToast() == "请在18点之前发布成长记录" || ShadowDialog.getLatestDialog().let { it != before && (it as MaterialDialog).items != null } }
        // In both branches, record sets the chosen student and its class on the activity.
        assertEquals(1001, main.student!!.studentId)
        assertEquals(101, main.student!!.classId)
        // hour > 18 means 19:00 or later. At 18:59 the hour is 18, so the choice dialog with two
        // items is expected.
        if (hour > 18) {
            assertEquals("请在18点之前发布成长记录", ShadowToast.getTextOfLatestToast())
        } else {
            val choose = ShadowDialog.getLatestDialog() as MaterialDialog
            assertTrue(choose.isShowing)
            assertEquals(listOf("拍摄", "从相册选择"), choose.items!!.map { it.toString() })
        }
    }

    /**
     * Checks the profile against getTeacherInformation(1, 7) and against literal seeded values,
     * then opens a class roster from the list, then drives the money row by switching the API
     * server.
     */
    @Test
    fun personalPageClassRosterAndRedPacket() {
        val main = main()
        tab(main, 4)
        val p = frag(main, PersonalFragment::class.java)!!
        val v = p.requireView()
        // The class list filling shows that the profile answer has arrived.
        assertTrue(AppHost.run(6000) { p.adapter.data.isNotEmpty() })
        val info = PersonalInterActor().getTeacherInformation(1, 7).blockingFirst().data
        assertEquals("王丽", text(v, R.id.tv_personal_teacher_name))
        assertEquals("教龄${info.seniority}年", text(v, R.id.tv_personal_teaching_age))
        assertEquals("教龄6年", text(v, R.id.tv_personal_teaching_age))
        assertEquals("268.50元", text(v, R.id.tv_personal_teacher_money))
        assertEquals(info.classData!!.map { it.className }, p.adapter.data.map { it.className })
        assertEquals(3, p.adapter.data.size)

        // Position 1 is the second class, id 102, as the extras below confirm.
        tapItem(v.findViewById(R.id.lv_personal_class), 1)
        val roster = started()
        assertEquals(StudentListActivity::class.java.name, roster.component!!.className)
        assertEquals(102, roster.getIntExtra("class_id", 0))
        assertEquals("二年级托管班", roster.getStringExtra("class_name"))
        // Robolectric only records the start, so the roster is launched from the recorded intent.
        val list = AppHost.launch(StudentListActivity::class.java, roster)
        assertEquals("二年级托管班", text(list.window.decorView, R.id.tv_header_title))
        val rosterUrl = lastUrl(list.findViewById(R.id.webView))
        // The roster reuses phoneIndex.html with the class id appended, and the page's content
        // names only that class.
        assertEquals(pageUrl("phoneIndex.html", "&classId=102"), rosterUrl)
        URL(rosterUrl).readText().let { assertTrue(it.contains("二年级托管班") && !it.contains("一年级托管班")) }
        val rosterBridge = shadowOf(list.findViewById<WebView>(R.id.webView)).getJavascriptInterface("android") as StudentListActivity.WebApp
        // Called off the main thread as page script would call it; join waits before the main
        // looper runs.
        thread { rosterBridge.phone("13900001002") }.join()
        AppHost.run(500)
        assertEquals("13900001002", (ShadowDialog.getLatestDialog() as MaterialDialog).contentView!!.text.toString())

        // a failed refresh hides the money row; the next one that brings the profit shows it again
        val server = ServerManager.serverInfo
        // The original ServerInfo is kept so it can be restored. Pointing the API at a path the
        // server does not answer makes this refresh fail.
        ServerManager.changeServer(ServerInfo().apply { apiUrl = StandInServer.root + "/elsewhere/" })
        p.initData()
        assertTrue(AppHost.run(3000) { v.findViewById<View>(R.id.ll_person_money).visibility == View.GONE })
        // The original server is restored before the second refresh, so that refresh brings the
        // profit back.
        ServerManager.changeServer(server)
        p.initData()
        assertTrue(AppHost.run(3000) { v.findViewById<View>(R.id.ll_person_money).visibility == View.VISIBLE })

        v.findViewById<View>(R.id.ll_person_money).performClick()
        AppHost.run(700)
        val money = AppHost.launch(PersonalMoneyActivity::class.java, started())
        // The balance page loads without the login query that pageUrl adds.
        assertEquals("${StandInServer.root}/appGrowtList/balance.html", lastUrl(money.findViewById(R.id.webView)))
    }

    /**
     * The counts, title and class rows must equal getSchoolSignNum(1) field by field; the literal
     * figures pin down the seeded data as well.
     */
    @Test
    fun signHomeShowsTodaysCountsAndLinksToDetails() {
        val main = main()
        val c = clock(main)
        val v = c.requireView()
        val sign = ClockInterActor().getSchoolSignNum(1).blockingFirst().data
        val s = sign.schoolSign!!
        assertEquals(listOf(s.noSiginStuNum, s.siginStuNum, s.leaveStuNum, s.stuNum).map { "$it" }, counts(v))
        assertEquals(listOf("5", "5", "2", "12"), counts(v)) // data.json: 5 signed, 2 on leave, of 12
        assertEquals(s.schoolName, text(v, R.id.tv_header_title))
        assertEquals(sign.classSign!!.map { "${it.classId} ${it.className} ${it.siginStuNum}/${it.stuNum}" },
                c.adapter.data.map { "${it.classId} ${it.className} ${it.siginStuNum}/${it.stuNum}" })

        val rv = v.findViewById<RecyclerView>(R.id.recyclerView)
        // Row 0 is class 101. Its label shows signed over total, 2/4, and tapping it opens that
        // class's details.
        tapItem(rv, 0)
        assertEquals("2/4", text(rv.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tv_signnum))
        started().let {
            assertEquals(ClassSignInfoActivity::class.java.name, it.component!!.className)
            assertEquals(101, it.getIntExtra("classId", 0))
            assertEquals("一年级托管班", it.getStringExtra("className"))
        }
        // Each arc opens the details with a type: unsigned 0, signed 1, leave 2. The default of -9
        // is outside that range, so a missing extra fails the check.
        for ((arc, type) in listOf(R.id.progress_signno to 0, R.id.progress_signin to 1, R.id.progress_leave to 2)) {
            v.findViewById<View>(arc).performClick()
            AppHost.run(700)
            started().let {
                assertEquals(ClassSignInfoActivity::class.java.name, it.component!!.className)
                assertEquals(type, it.getIntExtra("type", -9))
            }
        }
    }

    /**
     * Signs out classes 101 and 103 through the picker, then checks the server per student: 1001,
     * 1002 and 1009 are signed out, 1005 is not.
     */
    @Test
    fun classSignOutThroughThePicker() {
        val main = main()
        val c = clock(main)
        c.requireView().findViewById<View>(R.id.tv_signout).performClick()
        AppHost.run(700)
        // The confirm button and class list belong to the picker's dialog, so views are looked up
        // on that dialog.
        val dialog = c.classPicker.dialog
        assertTrue(dialog.isShowing)
        val makeSure = dialog.findViewById<View>(R.id.tv_makesure)
        // nothing ticked: no request, the picker stays
        makeSure.performClick()
        AppHost.run(500)
        assertEquals("请选择要签退的班级", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        val rv = dialog.findViewById<RecyclerView>(R.id.lv_class)
        // Rows 0 and 2 are ticked. The selection shows up on the clock fragment's adapter items,
        // which the next line reads, so the picker and that adapter share the flags.
        tapItem(rv, 0)
        tapItem(rv, 2)
        assertEquals(listOf(true, false, true), c.adapter.data.map { it.isSelectFlag })
        // Checked beforehand, so the true result later comes from this sign-out and not from
        // earlier data.
        assertFalse(signedOutToday(1001))
        makeSure.performClick()
        assertTrue(AppHost.run(5000) { ShadowToast.getTextOfLatestToast() == "班级签退成功！" })
        // Closed after the success toast; in the nothing-ticked case above it stayed open.
        assertFalse(dialog.isShowing)
        // classes 101 and 103 signed out on the server; class 102 not
        assertTrue(signedOutToday(1001) && signedOutToday(1002) && signedOutToday(1009))
        assertFalse(signedOutToday(1005))
    }

    /**
     * Follows the counts through three server changes: one confirmation (4 unsigned, 6 signed),
     * everyone signed (0, 10), and one sign-in deleted (1 unsigned). Each refresh is driven by a
     * GetSignInfo event.
     */
    @Test
    fun signCountsFollowConfirmationAndAllSignedSwitchesOffSigning() {
        val main = main()
        val c = clock(main)
        val v = c.requireView()
        assertEquals(listOf("5", "5", "2", "12"), counts(v))
        val clock = ClockInterActor()
        // The screen still shows 5 signed until it refreshes. After the confirmation it shows 6,
        // not 7, so 1006, who was waiting for confirmation, was already counted as signed, and
        // only 1004 moves from unsigned to signed.
        clock.oneKeySigned(7, "1004").blockingFirst() // signed in elsewhere

        // confirming the pending face sign-in posts GetSignInfo, which refreshes the counts
        val confirm = AppHost.launch(SignConfirmActivity::class.java)
        assertTrue(AppHost.run(4000) { confirm.adapter.data.isNotEmpty() })
        assertEquals(listOf(1006), confirm.adapter.data.map { it.appStudentId })
        confirm.findViewById<View>(R.id.btn_sign_confirm).performClick()
        // Both conditions are needed: the screen finishing does not by itself mean the counts have
        // been reloaded.
        assertTrue(AppHost.run(6000) { confirm.isFinishing && text(v, R.id.tv_sign) == "6" })
        assertEquals(listOf("4", "6", "2", "12"), counts(v))
        // Confirmation empties the server's pending list for id 7.
        assertTrue(GrowthInterActor().getSigninConfirmList(7).blockingFirst().data.isEmpty())
        assertTrue(v.findViewById<View>(R.id.ll_layout_sign).isEnabled)

        // everyone signed: leaving the (empty) confirm screen refreshes too; quick sign-in and publishing switch off
        clock.oneKeySigned(7, "1007,1008,1011,1012").blockingFirst()
        val again = AppHost.launch(SignConfirmActivity::class.java)
        AppHost.run(1500)
        // Confirming an empty list still closes the screen and brings the refresh.
        again.findViewById<View>(R.id.btn_sign_confirm).performClick()
        assertTrue(AppHost.run(6000) { again.isFinishing && text(v, R.id.tv_signno) == "0" })
        assertEquals(listOf("0", "10", "2", "12"), counts(v))
        assertEquals("全部签到", text(v, R.id.tv_clock_sign))
        // With nobody unsigned, both the quick sign-in row and the main publish button are
        // disabled.
        assertFalse(v.findViewById<View>(R.id.ll_layout_sign).isEnabled)
        assertFalse(main.findViewById<View>(R.id.iv_main_publish).isEnabled)

        // a sign-in denied on the confirm screen: someone is unsigned again and quick sign-in comes back
        clock.deleteSignin(7, 1012).blockingFirst()
        // Posted by hand because deleteSignin went straight to the server. Thanks to the @Before
        // reset, only this test's subscribers receive it.
        EventBus.getDefault().post(GetSignInfo())
        // One student is unsigned again, so the quick sign-in label returns and its row is enabled
        // again.
        assertTrue(AppHost.run(6000) { text(v, R.id.tv_signno) == "1" })
        assertEquals("快速签到", text(v, R.id.tv_clock_sign))
        assertTrue(v.findViewById<View>(R.id.ll_layout_sign).isEnabled)
    }
}

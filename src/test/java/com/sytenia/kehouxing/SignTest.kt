/*
 * Exercises the sign-in screens under Robolectric with native graphics. Each test grants storage,
 * camera and location permissions, starts the server, logs in and launches a screen through
 * AppHost with the intent the app would send. Results are checked both on screen and against the
 * server through ClockInterActor, GrowthInterActor and PersonalInterActor, so a screen change must
 * match what the server reports afterwards. Camera screens receive pictures through the
 * CameraView's registered callbacks, called directly with JPEG bytes built here, and face matching
 * is fed photo files downloaded from the server. Several tests change server state, such as
 * sign-ins and face photos, and later checks in the same test read those changes back.
 */
package com.sytenia.kehouxing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.location.LocationManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.chad.library.adapter.base.BaseViewHolder
import com.afollestad.materialdialogs.MaterialDialog
import com.flyco.tablayout.CommonTabLayout
import com.google.android.cameraview.CameraView
import com.sytenia.kehouxing.growth.GrowthInterActor
import com.sytenia.kehouxing.main.BigImagePagerActivity
import com.sytenia.kehouxing.http.ServerInfo
import com.sytenia.kehouxing.http.ServerManager
import com.sytenia.kehouxing.main.PersonalInterActor
import com.sytenia.kehouxing.model.SignDetailData
import com.sytenia.kehouxing.model.SignDetailItem
import com.sytenia.kehouxing.model.SignHistory
import com.sytenia.kehouxing.model.SignHistoryEntity
import com.sytenia.kehouxing.model.SignHistoryItem
import com.sytenia.kehouxing.sign.CameraActivity
import com.sytenia.kehouxing.sign.ClassSignInfoActivity
import com.sytenia.kehouxing.sign.ClockInterActor
import com.sytenia.kehouxing.sign.FaceEditActivity
import com.sytenia.kehouxing.sign.FacePlusActivity
import com.sytenia.kehouxing.sign.PersonalSignHistoryActivity
import com.sytenia.kehouxing.sign.SignConfirmActivity
import com.sytenia.kehouxing.sign.StudentActivity
import com.sytenia.kehouxing.view.scroll.IndexBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.time.LocalDate

/** Class sign-in details, face sign-in after recognition, confirmation, history, face photo, manual check-in, class students. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // photos are real JPEGs, decoded and saved by the screens
class SignTest {
    private val app get() = AppHost.app
    /**
     * Used for direct server reads and writes alongside the screens, e.g. to prepare sign-ins or
     * to check what a screen sent.
     */
    private val clock = ClockInterActor()


    /**
     * Every test gets camera and location as well, not only the camera tests. The server is
     * started before login.
     */
    private fun login() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        AppHost.startServer()
        AppHost.login()
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun text(a: Activity, id: Int) = text(a.window.decorView, id)

    /** the row shown at [pos], scrolled into view and bound (its click handlers subscribed) */
    private fun row(rv: RecyclerView, pos: Int): View {
        rv.scrollToPosition(pos)
        // Fails the test if the row has not appeared within 1.5 s; the extra 300 ms lets binding
        // finish before the caller clicks.
        assertTrue(AppHost.run(1500) { rv.findViewHolderForAdapterPosition(pos) != null })
        AppHost.run(300)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * The 700 ms run after the click lets started activities and requests be recorded before the
     * caller checks them.
     */
    private fun click(v: View, id: Int) {
        v.findViewById<View>(id).performClick()
        AppHost.run(700)
    }

    private fun names(list: List<SignDetailItem>) = list.map { it.studentName }

    /** student ids the server lists today as unsigned (0), signed (1) or on leave (-1) */
    private fun onServer(type: Int, classId: Int? = null) =
            clock.getSchoolSignDetail(1, type, classId).blockingFirst().data.flatMap { it.studentList }.map { it.studentId }

    /**
     * Reads each tab's title, a label followed by its count in parentheses, which the counts
     * helper rebuilds from the server.
     */
    private fun tabs(a: ClassSignInfoActivity) = a.findViewById<CommonTabLayout>(R.id.ctl_class_sign_info)
            .let { t -> (0 until t.tabCount).map { t.getTitleView(it).text.toString() } }

    /**
     * Formats the server's counts, optionally for one public school id, in the tabs' exact label
     * form and order: unsigned, signed, leave.
     */
    private fun counts(pubSchoolId: Int?) = clock.getSchoolSignDetailNum(1, null, pubSchoolId).blockingFirst().data
            .let { listOf("未签到(${it.noSiginStuNum})", "已签到(${it.siginStuNum})", "已请假(${it.leaveStuNum})") }

    /**
     * Waits for all three tabs and a non-empty unsigned list, so callers may read unsignFragment
     * at once. A class with nobody unsigned would time out this wait.
     */
    private fun classSignInfo(extras: Intent): ClassSignInfoActivity {
        val a = AppHost.launch(ClassSignInfoActivity::class.java, extras)
        assertTrue(AppHost.run(6000) { tabs(a).size == 3 && a.unsignFragment.adapter.data.isNotEmpty() })
        return a
    }

    /**
     * Produces a 480×640 bitmap of one solid colour, compressed as JPEG at quality 90. Different
     * colours give different images, e.g. grey for a face that matches nobody.
     */
    private fun jpeg(color: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /** the camera delivers a picture: the CameraView hands the JPEG to the callbacks the screen registered
     *  (Robolectric's camera would hand over 0 bytes, so the shutter button is not pressed) */
    private fun takePicture(cam: CameraActivity, bytes: ByteArray): View {
        val view = cam.findViewById<CameraView>(R.id.camera_view)
        @Suppress("UNCHECKED_CAST")
        val callbacks = CameraView::class.java.getDeclaredField("callbacks").apply { isAccessible = true }.get(view) as List<CameraView.Callback>
        // Exactly one registered callback, so the picture is delivered to the screen once.
        assertEquals(1, callbacks.size)
        callbacks.forEach { it.onPictureTaken(view, bytes) }
        AppHost.run(700)
        // After a picture the screen shows a fragment in fl_photo_container; its view holds the
        // title, the name and the save button.
        return cam.supportFragmentManager.findFragmentById(R.id.fl_photo_container)!!.view!!
    }

    /** a student's stored face photo, fetched from the server as any client would */
    private fun facePhoto(pic: String) = File(app.cacheDir, "face_${pic.hashCode()}.png").apply { writeBytes(URL(StandInServer.root + pic).readBytes()) }

    /**
     * Covers the all-schools view opened with type 0, the header's school filter narrowing to
     * public school 11, and the header's right button starting face sign-in.
     */
    @Test
    fun classSignInfoTabsSchoolFilterIndexAndLinks() {
        login()
        val a = classSignInfo(Intent().putExtra("type", 0)) // as the "unsigned" arc opens it
        assertEquals(counts(null), tabs(a))
        assertEquals(listOf("未签到(5)", "已签到(5)", "已请假(2)"), tabs(a)) // data.json today
        assertEquals("全部学校", text(a, R.id.tv_header_title))
        // unsigned list in pinyin order, the index bar holds the letters
        val unsigned = a.unsignFragment
        // Compared sorted, because the screen orders by pinyin while the server answers in its own
        // order.
        assertEquals(onServer(0).sorted(), unsigned.adapter.data.map { it.studentId }.sorted())
        assertEquals(listOf("陈思远", "黄诗涵", "孙可馨", "杨俊杰", "周子轩"), names(unsigned.adapter.data))
        // One letter per group: C, H, S, Y, Z for the five unsigned names.
        assertEquals(listOf("C", "H", "S", "Y", "Z"), unsigned.requireView().findViewById<IndexBar>(R.id.indexBar).letters)
        // The leave tab loads on its own, so it is polled rather than read at once.
        assertTrue(AppHost.run(3000) { a.leaveFragment.adapter.data.map { it.studentId }.sorted() == listOf(1003, 1010) })

        // a row opens the student's history
        row(unsigned.requireView().findViewById(R.id.rv_class_sign_detail), 0).performClick()
        AppHost.run(700)
        // Row 0 is student 1004, the first in pinyin order.
        shadowOf(app).nextStartedActivity.let {
            assertEquals(PersonalSignHistoryActivity::class.java.name, it.component!!.className)
            assertEquals(1004, it.getIntExtra("studentId", 0))
        }

        // school filter: the header opens the grid of public schools, picking one re-requests the counts
        a.findViewById<View>(R.id.tv_header_title).performClick()
        val grid = a.findViewById<AdapterView<*>>(R.id.gv_class)
        // The grid fills after a request. It must be visible and hold three entries, the first
        // being all classes.
        assertTrue(AppHost.run(4000) { grid.visibility == View.VISIBLE && grid.childCount == 3 })
        assertEquals(listOf("全部班级", "实验小学", "育才小学"), (0 until grid.childCount).map { (grid.getChildAt(it) as TextView).text.toString() })
        // Child 1 is the first public school, the one counts(11) asks the server about.
        grid.getChildAt(1).performClick()
        // Filtering replaces the unsign fragment, so the old reference must differ from the
        // current one before the new data is read.
        assertTrue(AppHost.run(5000) { tabs(a) == counts(11) && a.unsignFragment !== unsigned && a.unsignFragment.adapter.data.isNotEmpty() })
        // In school 11 there is 1 unsigned, 5 signed and 0 on leave.
        assertEquals(listOf("未签到(1)", "已签到(5)", "已请假(0)"), tabs(a))
        assertEquals("实验小学", text(a, R.id.tv_header_title))
        assertEquals(View.GONE, grid.visibility)
        assertEquals(listOf("黄诗涵"), names(a.unsignFragment.adapter.data))
        // nobody on leave there: the list shows its empty view
        assertTrue(AppHost.run(3000) { a.leaveFragment.adapter.data.isEmpty() && a.leaveFragment.adapter.itemCount == 1 })

        // 智能签到 opens face sign-in (GPS on, camera and location granted)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        a.findViewById<View>(R.id.tv_header_right).performClick()
        // The start is polled for up to 3 s instead of read at once.
        assertTrue(AppHost.run(3000) { shadowOf(app).peekNextStartedActivity() != null })
        assertEquals(FacePlusActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    /**
     * The face engine's licence check fails when the screen is created, so it finishes with 101.
     * The test then keeps driving the same finishing activity through its presenter to cover the
     * recognised-face path.
     */
    @Test
    fun faceSignInEndsAtTheLicenceThenRecognisedFacesUpdateTheScreen() {
        login()
        // A back camera with orientation 90 is registered, so the screen finds a camera to open.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        val a = AppHost.launch(FacePlusActivity::class.java)
        // the licence refuses the engine: the screen ends with 101 and the engine's error
        assertEquals(101, shadowOf(a).resultCode)
        assertTrue(shadowOf(a).resultIntent.getStringExtra("errorcode")!!.isNotEmpty())
        assertTrue(a.isFinishing)

        // from the recognised-face step on, as handlerImage hands each face to the presenter
        assertTrue(AppHost.run(5000) { a.isLoadStudentInfo && a.uncheckedAdapter.data.isNotEmpty() && text(a, R.id.confirm_count) == "1" })
        // Only a student with a stored picture can be matched, so one with a non-empty studentPic
        // is chosen.
        val student = a.uncheckedAdapter.data.first { it.studentPic.isNotEmpty() }
        val photo = facePhoto(student.studentPic)
        // searchFace takes a file path, so the camera is bypassed.
        a.presener.searchFace(photo.path, "课后星托管中心")
        assertTrue(AppHost.run(5000) { a.successAdapter.data.any { it.studentName == student.studentName } })
        assertEquals("识别成功", text(a, R.id.result_popup_tag_text))
        assertEquals(student.studentName, text(a, R.id.result_popup_name))
        // Recognition raises confirm_count by one, from 1 to 2, and moves the student from the
        // unchecked list to the already-signed list.
        assertEquals("2", text(a, R.id.confirm_count))
        assertEquals(student.studentName, a.alreadyAdapter.data[0].studentName)
        assertTrue(a.uncheckedAdapter.data.none { it.id == student.id })
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.recycler_view_successful).visibility)
        // the server holds the sign-in, waiting for confirmation
        assertTrue(student.id in onServer(1))
        assertTrue(GrowthInterActor().getSigninConfirmList(7).blockingFirst().data.any { it.appStudentId == student.id })

        // the same face again: already signed, nothing counted
        a.presener.searchFace(photo.path, "课后星托管中心")
        assertTrue(AppHost.run(5000) { text(a, R.id.result_popup_tag_text) == "已签到" })
        assertEquals(student.studentName, text(a, R.id.result_popup_name))
        // The count stays at 2: the repeat face adds no second pending sign-in.
        assertEquals("2", text(a, R.id.confirm_count))

        // a face that matches nobody: the failed grid
        val stranger = File(app.cacheDir, "stranger.jpg").apply { writeBytes(jpeg(Color.GRAY)) }
        a.presener.searchFace(stranger.path, "课后星托管中心")
        // The failed grid holds the path of the picture that matched nobody.
        assertTrue(AppHost.run(5000) { a.failedAdapter.data.contains(stranger.path) })
        assertEquals("识别失败", text(a, R.id.result_popup_tag_text))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_face_fail).visibility)
        assertEquals("2", text(a, R.id.confirm_count))
    }

    /**
     * Adds a second pending face sign-in for 1008 from that student's stored photo, then denies
     * 1006 and confirms. The server ends with 1008 signed and 1006 unsigned.
     */
    @Test
    fun signConfirmationDeniesOneAndConfirmsTheRest() {
        login()
        // a second face sign-in waiting beside the seeded one (1006): 周子轩's face, sent as FacePlusActivity sends it
        val face = facePhoto(clock.getFaceUsersPic(1008, 1).blockingFirst().data[0])
        clock.faceSearch(7, 1, "课后星托管中心", listOf(face)).blockingFirst()
        val a = AppHost.launch(SignConfirmActivity::class.java)
        // Two rows: the seeded 1006 and the new 1008.
        assertTrue(AppHost.run(4000) { a.adapter.data.size == 2 })
        assertEquals(listOf(1006, 1008), a.adapter.data.map { it.appStudentId }.sorted())
        val rv = a.findViewById<RecyclerView>(R.id.rv_sign_confirm)
        // The position of 1006 is looked up, because the test does not fix the row order.
        val denied = a.adapter.data.indexOfFirst { it.appStudentId == 1006 }

        // Deny acts on the server at once, before the final confirm.
        click(row(rv, denied), R.id.str_btn_deny_holder)
        assertTrue(AppHost.run(4000) { a.adapter.data[denied].isDeny })
        row(rv, denied).let {
            assertEquals(View.VISIBLE, it.findViewById<View>(R.id.str_layout_deny_holder).visibility)
            assertEquals(View.GONE, it.findViewById<View>(R.id.str_btn_deny_holder).visibility)
        }
        assertTrue(1006 in onServer(0)) // the sign-in is deleted: unsigned again
        // the denied row's view reused for the other sign-in shows its time again
        val other = 1 - denied
        // Binds the other item into the denied row's holder, as a recycled view would be, so the
        // deny state must not carry over.
        rv.findViewHolderForAdapterPosition(denied)!!.let { a.adapter.onBindViewHolder(it as BaseViewHolder, other) }
        row(rv, denied).findViewById<TextView>(R.id.str_text_confirm_time_holder).let {
            assertEquals(View.VISIBLE, it.visibility)
            assertEquals(a.adapter.data[other].signinTime, it.text.toString())
        }

        a.findViewById<View>(R.id.btn_sign_confirm).performClick()
        assertTrue(AppHost.run(5000) { a.isFinishing })
        // Confirming handles the remaining sign-in and finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertTrue(GrowthInterActor().getSigninConfirmList(7).blockingFirst().data.isEmpty())
        assertTrue(1008 in onServer(1))
        // The denied sign-in stays deleted after the confirm.
        assertTrue(1006 in onServer(0))
    }

    @Test
    fun signHistoryPagesByTheLastItemsDateAndOpensThePicture() {
        login()
        Thread.sleep(1000) // today's seeded times still to come are stamped with the seeding second; the screen asks for what is older than its now
        val a = AppHost.launch(PersonalSignHistoryActivity::class.java, Intent().putExtra("studentId", 1001))
        assertTrue(AppHost.run(5000) { a.adapter.data.isNotEmpty() })
        assertEquals("张子涵", text(a, R.id.tv_history_name))
        // lastDate is the paging cursor: the signin_datetime of the last item shown.
        assertEquals(a.adapter.data.last().signin_datetime, a.lastDate)
        // a pull-to-refresh that fails leaves the list and its paging as they were
        val rv = a.findViewById<RecyclerView>(R.id.rv_sign_history)
        val server = ServerManager.serverInfo
        ServerManager.changeServer(ServerInfo().apply { apiUrl = StandInServer.root + "/elsewhere/" })
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called the way a swipe would call it.
        val srl = a.findViewById<SwipeRefreshLayout>(R.id.srf_sign_history)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        AppHost.run(1500)
        // Restored before paging, so the loop below gets real pages.
        ServerManager.changeServer(server)
        // scrolling to the end asks for the next page from the last item's date, until none comes
        var shown: Int
        // Each pass scrolls to the last shown item to ask for the next page, and the loop stops
        // once 2 s pass without growth. If two more pages arrive, the loop runs three times, and
        // the last pass finds nothing new.
        do {
            shown = a.adapter.data.size
            rv.scrollToPosition(shown - 1)
        } while (AppHost.run(2000) { a.adapter.data.size > shown })
        // Asks the server directly, from tomorrow's midnight, for every item up to now, flattened
        // across date groups, to compare with what paging collected.
        val all = clock.getHistoryListByStudentId(1001, false, 100, "${LocalDate.now().plusDays(1)} 00:00:00").blockingFirst().data
                .signHistoryList!!.flatMap { it.signList!! }
        assertEquals(9, all.size) // data.json: today's sign-in and four days of sign-in and sign-out
        // The same ids in the same order: paging neither skipped nor repeated items, even after
        // the failed refresh.
        assertEquals(all.map { it.id }, a.adapter.data.map { it.id })
        assertEquals(all.last().signin_datetime, a.lastDate)
        // a page whose date groups hold no sign-ins keeps the cursor
        a.showSignHistory(SignHistory().apply { signHistoryList = arrayListOf(SignHistoryEntity().apply { dateGroup = "2020-01-01"; signList = arrayListOf() }) }, false)
        assertEquals(all.last().signin_datetime, a.lastDate)

        // a class type with a percent sign is shown as it is; an absence bound where a leave was shows its own comment
        a.adapter.addData(listOf(SignHistoryItem().apply { signType = 1; classType = "100%"; signStr = "签到" },
                SignHistoryItem().apply { signType = -1; signComment = "病假" }, SignHistoryItem().apply { signType = 2 }))
        // Three rows are appended: a sign-in with a percent class type, a leave with a comment,
        // and a type-2 item with none. n − 3 is the first of them.
        val n = a.adapter.data.size
        assertEquals("100%签到", text(row(rv, n - 3), R.id.tv_history_type))
        // The leave row's holder at n − 2 is rebound with the item at n − 1, which has no comment,
        // so the field must come out empty.
        val leave = rv.getChildViewHolder(row(rv, n - 2)) as BaseViewHolder
        a.adapter.onBindViewHolder(leave, n - 1)
        assertEquals("", text(leave.itemView, R.id.tv_history_content))

        // a sign-in's picture opens the big picture pager
        val pos = a.adapter.data.indexOfFirst { it.signType == 1 }
        // pos is the first sign-in, type 1, the kind whose row carries a picture.
        click(row(rv, pos), R.id.iv_history_pic)
        val pager = shadowOf(app).nextStartedActivity
        assertEquals(BigImagePagerActivity::class.java.name, pager.component!!.className)
        // The pager gets one absolute URL: the server root followed by the item's relative
        // signPic.
        assertEquals(listOf(StandInServer.root + a.adapter.data[pos].signPic), pager.getStringArrayListExtra("urls"))
        val big = AppHost.launch(BigImagePagerActivity::class.java, pager)
        assertEquals(1, big.findViewById<android.support.v4.view.ViewPager>(R.id.vp_big_image).adapter!!.count)
    }

    @Test
    fun facePhotoEntryTakesSavesAndUploads() {
        login()
        // Student 1004's entry in class 101's list is passed as the student extra.
        val item = PersonalInterActor().getStudentLetterListByClassId(101).blockingFirst().data
                .flatMap { it.studentList }.first { it.studentId == 1004 } // 陈思远 has no face photo
        // No face picture beforehand, so the single picture afterwards is this test's upload.
        assertTrue(clock.getFaceUsersPic(1004, 1).blockingFirst().data.isEmpty())
        val edit = AppHost.launch(FaceEditActivity::class.java, Intent().putExtra("student", item))
        // One slot for a student without photos.
        assertTrue(AppHost.run(4000) { edit.adapter.data.size == 1 })
        val slot = row(edit.findViewById(R.id.rv_face_edit), 0)
        assertEquals("未传图片", text(slot, R.id.tv_pic))
        slot.findViewById<View>(R.id.tv_pic).performClick()
        assertTrue(AppHost.run(3000) { shadowOf(app).peekNextStartedActivity() != null })
        val request = shadowOf(edit).nextStartedActivityForResult
        // The slot starts CameraActivity for result with code 884 and classId 0 in the intent.
        assertEquals(884, request.requestCode)
        assertEquals(0, request.intent.getIntExtra("classId", -1))

        // Launched from the recorded intent, since Robolectric only records the start.
        val cam = AppHost.launch(CameraActivity::class.java, request.intent)
        assertEquals("人脸录入", text(cam, R.id.tv_header_title))
        val photo = takePicture(cam, jpeg(Color.rgb(200, 160, 120)))
        assertEquals("人脸录入", text(photo, R.id.tv_title))
        assertEquals("陈思远", text(photo, R.id.tv_name))
        // Face entry hides the address line; manual check-in shows it, as the next test checks.
        assertEquals(View.GONE, photo.findViewById<View>(R.id.tv_addr).visibility)
        photo.findViewById<View>(R.id.save_photo).performClick()
        assertTrue(AppHost.run(5000) { cam.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(cam).resultCode)
        // the student now has a face photo on the server, a JPEG
        val faces = clock.getFaceUsersPic(1004, 1).blockingFirst().data
        assertEquals(1, faces.size)
        // 0xFF 0xD8 opens every JPEG file, so the upload kept the format.
        URL(StandInServer.root + faces[0]).readBytes().let { assertTrue(it[0] == 0xFF.toByte() && it[1] == 0xD8.toByte()) }

        // Hands the camera's result back to the edit screen, which then finishes with RESULT_OK
        // itself.
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(edit.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
    }

    @Test
    fun manualCheckInFromAClassRowSignsTheStudent() {
        login()
        // Opened for class 102 alone, through classId and className extras instead of a type.
        val a = classSignInfo(Intent().putExtra("classId", 102).putExtra("className", "二年级托管班"))
        val unsigned = a.unsignFragment
        // Two unsigned students in class 102; row 1 is student 1008.
        assertEquals(listOf("孙可馨", "周子轩"), names(unsigned.adapter.data))
        assertFalse(1008 in onServer(1, 102))
        // The row's camera icon starts the camera for result with that student and class.
        click(row(unsigned.requireView().findViewById(R.id.rv_class_sign_detail), 1), R.id.iv_item_class_sign_detail_camera)
        assertTrue(AppHost.run(3000) { shadowOf(app).peekNextStartedActivity() != null })
        val request = shadowOf(a).nextStartedActivityForResult
        assertEquals(884, request.requestCode)
        assertEquals(102, request.intent.getIntExtra("classId", 0))
        assertEquals(1008, request.intent.getIntExtra("studentId", 0))

        val cam = AppHost.launch(CameraActivity::class.java, request.intent)
        assertEquals("手动签到", text(cam, R.id.tv_header_title))
        val photo = takePicture(cam, jpeg(Color.rgb(90, 140, 200)))
        assertEquals("手动签到", text(photo, R.id.tv_title))
        assertEquals("周子轩", text(photo, R.id.tv_name))
        // The address line is shown here, unlike in face entry.
        assertEquals(View.VISIBLE, photo.findViewById<View>(R.id.tv_addr).visibility)
        photo.findViewById<View>(R.id.save_photo).performClick()
        assertTrue(AppHost.run(6000) { cam.isFinishing })
        assertEquals("手动签到:签到成功", ShadowToast.getTextOfLatestToast())
        assertTrue(1008 in onServer(1, 102))
        // the uploaded photo is the sign-in's picture in the student's history
        val today = clock.getHistoryListByStudentId(1008, false, 3, "${LocalDate.now().plusDays(1)} 00:00:00").blockingFirst().data
                .signHistoryList!!.first().signList!!.first()
        // Uploaded sign pictures are served under /upload/sign/.
        assertTrue(today.signPic!!.startsWith("/upload/sign/"))
    }

    @Test
    fun classStudentsWithLetterIndexFaceEntryAndDial() {
        login()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get() // nothing in the app starts it: called from a screen
        // startAction starts the screen from the host; the host's shadow records the intent, and
        // the screen is launched from that.
        StudentActivity.startAction(host, 101, "一年级托管班")
        val s = AppHost.launch(StudentActivity::class.java, shadowOf(host).nextStartedActivity)
        assertTrue(AppHost.run(4000) { s.adapter.data.isNotEmpty() })
        assertEquals("一年级托管班", text(s, R.id.tv_header_title))
        // Names in pinyin order, with the letters C, L, W, Z in the index.
        assertEquals(listOf("陈思远", "李浩然", "王雨桐", "张子涵"), names(s.adapter.data))
        assertEquals(listOf("C", "L", "W", "Z"), s.findViewById<IndexBar>(R.id.index_bar).letters)
        val rv = s.findViewById<RecyclerView>(R.id.rv_student_list)
        val first = row(rv, 0)
        // The first row shows its letter as a header.
        assertEquals("C", text(first, R.id.tv_item_contact_detail_header))

        // Tapping the info area expands the action row that holds face entry and contact.
        click(first, R.id.ll_item_contact_info)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.ll_item_contact_action).visibility)
        click(first, R.id.ll_item_contact_action_entry)
        // As from the contacts bridge, face entry starts FaceEditActivity for result with code 883
        // and the student as a serializable extra.
        shadowOf(s).nextStartedActivityForResult.let {
            assertEquals(883, it.requestCode)
            assertEquals(FaceEditActivity::class.java.name, it.intent.component!!.className)
            assertEquals(1004, (it.intent.getSerializableExtra("student") as SignDetailItem).studentId)
        }

        // A null class name gives the generic directory title.
        StudentActivity.startAction(host, 101, null)
        assertEquals("学生通讯录", text(AppHost.launch(StudentActivity::class.java, shadowOf(host).nextStartedActivity), R.id.tv_header_title))

        // first still belongs to the first StudentActivity, so this click acts on that screen, not
        // on the one just launched.
        click(first, R.id.ll_item_contact_action_contact)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals("13900001004", dialog.contentView!!.text.toString())
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        AppHost.run(500)
        shadowOf(app).nextStartedActivity.let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("tel:13900001004", it.dataString)
        }
    }

    @Test
    fun letterIndexSortsByPinyinAndHeadsEachLetterOnce() {
        login()
        val a = classSignInfo(Intent().putExtra("type", 0))
        val f = a.unsignFragment
        // Builds one letter group; each student gets class 101, the id and name from the pair, and
        // the same fixed remaining arguments.
        fun group(letter: String, vararg names: Pair<Int, String>) = SignDetailData().apply {
            this.letter = letter
            studentList = names.map { (id, name) -> SignDetailItem(101, "一年级托管班", 1, "139", id, name) }
        }
        // groups and students out of order, as a server may send them; Unicode order would differ from pinyin order
        f.showDetail(listOf(group("Z", 1 to "周子轩", 2 to "张子涵"), group("L", 3 to "刘欣怡", 4 to "李浩然"), group("C", 5 to "陈思远")))
        // Sorted across groups by pinyin into C, L, L, Z, Z; inside the L and Z groups the names
        // are reordered too.
        assertEquals(listOf("陈思远", "李浩然", "刘欣怡", "张子涵", "周子轩"), names(f.adapter.data))
        assertEquals(listOf("C", "L", "Z"), f.requireView().findViewById<IndexBar>(R.id.indexBar).letters)
        val rv = f.requireView().findViewById<RecyclerView>(R.id.rv_class_sign_detail)
        // Collects each row's letter label, or an empty string where it is hidden.
        val heads = (0 until 5).map { row(rv, it).findViewById<TextView>(R.id.tv_item_class_sign_detail_letter) }
                .map { if (it.visibility == View.VISIBLE) it.text.toString() else "" }
        // A header appears only on the first row of each letter: rows 0, 1 and 3.
        assertEquals(listOf("C", "L", "", "Z", ""), heads)
        // touching the last letter, Z, scrolls to its first student
        val bar = f.requireView().findViewById<IndexBar>(R.id.indexBar)
        // A touch at the bar's bottom edge, height − 1, lands on the last letter, Z.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, bar.height - 1f, 0))
        // The layout manager's private pending position holds the requested target, 3, the first Z
        // row, before any layout runs.
        assertEquals(3, LinearLayoutManager::class.java.getDeclaredField("mPendingScrollPosition").apply { isAccessible = true }.get(f.mLayoutManager))
        // an empty reload clears the students and letters
        f.showDetail(emptyList())
        assertEquals(0, f.adapter.data.size)
        assertEquals(emptyList<String>(), f.requireView().findViewById<IndexBar>(R.id.indexBar).letters)
    }
}

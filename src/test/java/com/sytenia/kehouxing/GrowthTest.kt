/*
 * Robolectric tests that run the real screens against the local test server from AppHost.
 * publishGrowthRecord follows one record from the publish button through photo picking, child and
 * badge choice and a voice note to the upload, then reads the server's page to check the stored
 * files. nextNeedsAPhoto checks the photo rule. libraryPieces checks the camera lifecycle, a
 * popup, the watermark transform and stripEmoji. The helpers drive the main looper: idle moves its
 * clock in 16 ms steps, tap waits out the click throttle, and tip catches the next toast.
 * serverHour changes the JVM's default time zone, and restoreZone resets it after each test.
 */
package com.sytenia.kehouxing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.hardware.Camera
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.google.android.cameraview.CameraView
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.entity.LocalMedia
import com.seldevel.registrationlib.utils.WaterMaskTransformation
import com.sytenia.kehouxing.extension.stripEmoji
import com.sytenia.kehouxing.growth.PublishGrowthRecordActivity
import com.sytenia.kehouxing.growth.PublishGrowthRecordBadgeActivity
import com.sytenia.kehouxing.main.MainActivity
import com.sytenia.kehouxing.sign.ManualCheckInActivity
import com.sytenia.kehouxing.view.popwindow.SelectPicPopupWindow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.time.Duration
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone

/** Publishing a growth record and its rules, and the library pieces nothing calls. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GrowthTest {
    private val app get() = AppHost.app
    /**
     * Captured when the instance is built, before any test moves the zone, so restoreZone can put
     * it back.
     */
    private val zone = TimeZone.getDefault()
    /**
     * Numbers the content URIs handed out by pick; the first is .../media/1.
     */
    private var picks = 0

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun publishGrowthRecord() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        AppHost.startServer()
        AppHost.login()
        // Logging in first lets the launcher chain end on MainActivity; any other screen fails
        // this cast.
        val main = AppHost.startFromLauncher() as MainActivity
        val publishButton = main.findViewById<View>(R.id.iv_main_publish)

        // the server's clock decides: after 18 o'clock nothing opens
        serverHour(20)
        // At 20 o'clock the tap only shows this tip; the next line checks that no chooser dialog
        // opened.
        assertEquals("请在18点之前发布成长记录", tip { tap(publishButton) })
        assertNull(openDialog("从相册选择"))
        serverHour(10)
        tap(publishButton)
        // At 10 o'clock the same tap opens the chooser dialog.
        assertTrue(idle { openDialog("从相册选择") != null })
        // The text view itself may not be clickable, so clickText climbs to the nearest ancestor
        // with a listener.
        clickText(openDialog("从相册选择")!!.window!!.decorView, "从相册选择")
        val imageA = png(Color.RED)
        pick(main, imageA)

        // pick has already taken the picker's start from the queue, so this is the publish screen
        // that main starts with code 810.
        val toPublish = shadowOf(main).nextStartedActivityForResult
        assertEquals(810, toPublish.requestCode)
        // Built from that intent, so it carries the picked photo.
        val publish = Robolectric.buildActivity(PublishGrowthRecordActivity::class.java, toPublish.intent).setup().get()
        val photos = publish.findViewById<RecyclerView>(R.id.rv_public_growth_record)
        assertTrue(idle { photos.childCount == 2 }) // the chosen photo and the add tile
        val next = publish.findViewById<View>(R.id.tv_header_right)
        assertEquals("请选择至少一个班级", tip { tap(next) })
        // Switching the audience to people changes the requirement from a class to a child.
        tap(publish.findViewById(R.id.tv_destination_person))
        assertEquals("请选择至少一个孩子", tip { tap(next) })
        val children = publish.findViewById<RecyclerView>(R.id.rv_growth_record_send_person)
        // The child list fills from the server, so the test waits for a known name before tapping.
        assertTrue(idle { find(children, "李浩然") != null })
        pickRow(children, "张子涵")
        pickRow(children, "李浩然")
        // The label lists the chosen children, each prefixed with @.
        assertEquals("@张子涵 @李浩然", publish.findViewById<TextView>(R.id.tv_growth_record_send_to).text.toString())

        // the add tile asks the picker again; the answer holds the earlier photo and the new one
        photos.getChildAt(1).findViewById<View>(R.id.fiv).performClick()
        val imageB = png(Color.BLUE)
        pick(publish, imageB)
        // Two photos plus the add tile.
        assertTrue(idle { photos.childCount == 3 })

        tap(next)
        val toBadge = shadowOf(publish).nextStartedActivityForResult
        assertEquals(803, toBadge.requestCode)
        // The chosen children's IDs, joined by commas.
        assertEquals("1001,1002", toBadge.intent.getStringExtra("ids"))
        // One path per photo, joined by commas.
        assertEquals(2, toBadge.intent.getStringExtra("path").split(",").size)
        val badge = Robolectric.buildActivity(PublishGrowthRecordBadgeActivity::class.java, toBadge.intent).setup().get()
        val types = badge.findViewById<RecyclerView>(R.id.rl_growth_record_badge_type)
        val badges = badge.findViewById<RecyclerView>(R.id.rl_growth_record_badge_image)
        // Badge rows load from the server; three rows mean the first type's badges are shown.
        assertTrue(idle { badges.childCount == 3 })
        // the children's badge types, the first chosen and its badges shown
        assertEquals(listOf("学习习惯", "品德表现"), texts(types, R.id.tv_item_badge_type))
        assertEquals(listOf("认真听讲", "按时完成作业", "作业潦草"), texts(badges, R.id.tv_item_badge_list_name))
        val save = badge.findViewById<View>(R.id.tv_header_right)
        // Saving with no badge chosen only shows a tip.
        assertEquals("请选择徽章后再发布!", tip { tap(save) })
        pickRow(types, "品德表现")
        // Choosing the second type replaces the badge list with that type's two badges.
        assertTrue(idle { texts(badges, R.id.tv_item_badge_list_name) == listOf("乐于助人", "礼貌待人") })
        pickRow(badges, "乐于助人")
        // The chosen row shows its score label.
        assertTrue(idle { row(badges, "乐于助人").findViewById<View>(R.id.tv_item_badge_list_score).visibility == View.VISIBLE })

        // a voice note: held a second, played to its end, deleted, then recorded again
        val record = badge.findViewById<View>(R.id.btn_badge_voice_record)
        val playButton = badge.findViewById<TextView>(R.id.btn_badge_voice_play)
        val playIcon = badge.findViewById<ImageView>(R.id.iv_badge_voice_play)
        // A 1100 ms hold is shown as 1S.
        val first = record(badge, record, 1100)
        assertEquals("1S", playButton.text.toString())
        assertEquals(View.VISIBLE, badge.findViewById<View>(R.id.fl_play_voice).visibility)
        // Gives the player an 800 ms duration and no preparation delay for this path, so playback
        // can start and complete.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(badge.voicePath), ShadowMediaPlayer.MediaInfo(800, 0))
        tap(playButton)
        // The icon animates while playing, and the animation is replaced once the 800 ms have run
        // on the looper clock.
        assertTrue(idle { (playIcon.drawable as? AnimationDrawable)?.isRunning == true })
        assertTrue(idle { playIcon.drawable !is AnimationDrawable })
        tap(badge.findViewById(R.id.ib_badge_voice_delete))
        assertTrue(idle { openDialog("删除") != null })
        openDialog("删除")!!.getActionButton(DialogAction.POSITIVE).performClick()
        assertTrue(idle { record.visibility == View.VISIBLE && badge.voicePath.isEmpty() })
        assertFalse(first.exists())
        assertEquals(View.GONE, badge.findViewById<View>(R.id.fl_play_voice).visibility)
        // Recorded again with no hold; its bytes are kept to compare with what the server stores.
        val voice = record(badge, record, 0).readBytes()

        tap(save)
        // The upload takes longer, so the test allows up to 15 s for the screen to finish.
        assertTrue(idle(15000) { badge.isFinishing })
        assertEquals("成长日志上传成功!", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(badge).resultCode)

        // the server now shows the record on the growth page the app opens, with the uploaded files
        val web = main.recordFragment!!.requireView().findViewById<WebView>(R.id.webView)
        // Fetches the same URL the WebView loaded, so the HTML can be searched as text.
        val page = URL(shadowOf(web).lastLoadedUrl).readText()
        assertTrue(page.contains("成长记录（2）"))
        // Rows are split on their opening div; the newest is the one naming the chosen badge.
        val newest = page.split("<div class=\"row\">").first { it.contains("乐于助人") }
        // Passes the row itself as the failure message.
        assertTrue(newest, newest.contains("乐于助人 积分+3") && newest.contains("学生：张子涵,李浩然"))
        // Non-greedy, so the match stops at the first closing div after the pictures.
        val pics = Regex("<div class=\"pics\">(.*?)</div>").find(newest)!!.groupValues[1]
        // Downloads each image the row links to and compares its bytes with the red and blue PNGs,
        // in that order.
        assertEquals(listOf(imageA, imageB).map { it.toList() }, Regex("src=\"([^\"]+)\"").findAll(pics).map { URL(it.groupValues[1]).readBytes().toList() }.toList())
        // The audio must be the second recording; the nanoTime tail written in record makes it
        // differ from the first.
        assertEquals(voice.toList(), URL(Regex("<audio controls src=\"([^\"]+)\"").find(newest)!!.groupValues[1]).readBytes().toList())

        // RESULT_OK closes the publish screen and reloads the growth tab
        shadowOf(publish).receiveResult(toBadge.intent, shadowOf(badge).resultCode, null)
        assertTrue(publish.isFinishing)
        val reloads = shadowOf(web).reloadInvocations
        // Main then gets the publish screen's result; it must reload the growth page and keep that
        // tab visible.
        shadowOf(main).receiveResult(toPublish.intent, shadowOf(publish).resultCode, null)
        assertTrue(shadowOf(web).reloadInvocations > reloads)
        assertTrue(main.recordFragment!!.isVisible)
    }

    @Test
    fun nextNeedsAPhoto() {
        AppHost.startServer()
        AppHost.login()
        // An empty selection, so once a class is chosen the only thing lacking is a photo.
        val intent = Intent().putExtra("selectList", ArrayList<LocalMedia>())
        val publish = Robolectric.buildActivity(PublishGrowthRecordActivity::class.java, intent).setup().get()
        val classes = publish.findViewById<RecyclerView>(R.id.rv_growth_record_send_class)
        assertTrue(idle { find(classes, "一年级托管班") != null })
        pickRow(classes, "一年级托管班")
        assertEquals("@一年级托管班", publish.findViewById<TextView>(R.id.tv_growth_record_send_to).text.toString())
        assertEquals("请选择至少一张图片", tip { tap(publish.findViewById(R.id.tv_header_right)) })
        // The rule stops the flow before any screen starts.
        assertNull(shadowOf(publish).nextStartedActivity)
    }

    @Test
    fun libraryPieces() {
        // ManualCheckInActivity holds the camera only while it is in front
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        // Camera 0 is registered with the shadow just above, so CameraView has a camera to open.
        val controller = Robolectric.buildActivity(ManualCheckInActivity::class.java).setup()
        val screen = controller.get()
        val cameraView = screen.findViewById<CameraView>(R.id.mCameraView)
        // The opened Camera is private to CameraView, so the test reads it by reflection.
        val field = CameraView::class.java.getDeclaredField("camera").apply { isAccessible = true }
        val camera = field.get(cameraView) as Camera
        assertFalse(shadowOf(camera).isReleased)
        // Pausing must release the camera and clear the field; resuming opens one again.
        controller.pause()
        assertNull(field.get(cameraView))
        assertTrue(shadowOf(camera).isReleased)
        controller.resume()
        assertTrue(field.get(cameraView) != null)

        // SelectPicPopupWindow: its cancel button closes it
        val popup = SelectPicPopupWindow(screen)
        popup.showAtLocation(screen.window.decorView, Gravity.BOTTOM, 0, 0)
        assertTrue(popup.isShowing)
        tap(popup.contentView.findViewById(R.id.cancel_popupwindow))
        assertTrue(idle { !popup.isShowing })

        // WaterMaskTransformation draws the mask bottom-right, 20 px in, over the picture
        val source = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // Runs the transform on a white 200x150 bitmap taken through Glide's bitmap pool.
        val out = WaterMaskTransformation(app, R.mipmap.ic_launcher)
                .transform(app, BitmapResource.obtain(source, Glide.get(app).bitmapPool)!!, 200, 150).get()
        val mask = BitmapFactory.decodeResource(app.resources, R.mipmap.ic_launcher)
        val maskColor = mask.getPixel(mask.width / 2, mask.height / 2)
        // The mask's centre must differ from white, or the pixel check below would prove nothing.
        assertNotEquals(Color.WHITE, maskColor)
        // The mask ends 20 px from the right and bottom edges; for a 48 px mask, its centre is at
        // (156, 106).
        assertEquals(maskColor, out.getPixel(200 - 20 - mask.width / 2, 150 - 20 - mask.height / 2))
        assertEquals(Color.WHITE, out.getPixel(5, 5))
        // (190, 140) lies inside the 20 px margin, so it stays white.
        assertEquals(Color.WHITE, out.getPixel(200 - 10, 150 - 10))

        // stripEmoji keeps the characters written as surrogate pairs, wherever they stand
        assertEquals("\uD83D\uDE00\uD83D\uDE03", "\uD83D\uDE00a\uD83D\uDE03".stripEmoji())
    }

    /** the server stand-in's clock (the JVM's) shows [hour] o'clock */
    private fun serverHour(hour: Int) {
        // Hours to add to UTC so that local time shows the wanted hour.
        var offset = hour - LocalTime.now(ZoneOffset.UTC).hour
        // Kept within -12..+14, the span of real offsets: wanting 20 at 03 UTC gives 17, then -7,
        // and 03 minus 7 wraps to 20 on the day before.
        if (offset > 14) offset -= 24
        // Wanting 10 at 23 UTC gives -13, then 11, and 23 plus 11 is 10 on the next day.
        if (offset < -12) offset += 24
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)))
    }

    /** the picker stand-in [caller] started for 188 asks the system picker, which answers one image */
    private fun pick(caller: Activity, image: ByteArray) {
        // Takes the caller's next started activity, which must be the picker with request code
        // 188.
        val request = shadowOf(caller).nextStartedActivityForResult
        assertEquals(PictureSelectorActivity::class.java.name, request.intent.component!!.className)
        assertEquals(188, request.requestCode)
        val picker = Robolectric.buildActivity(PictureSelectorActivity::class.java, request.intent).setup().get()
        // The picker in turn asks the system for content.
        val system = shadowOf(picker).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, system.intent.action)
        val uri = Uri.parse("content://media/external/images/media/${++picks}")
        // Serves the PNG bytes for a fresh URI, so each pick resolves to its own image.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(image))
        // The system's answer goes to the picker, which then finishes with its own result.
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertTrue(picker.isFinishing)
        // That result is forwarded to the caller's onActivityResult.
        shadowOf(caller).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** holds the record button [millis] ms; the recorder makes no file here, so the test writes what it would */
    private fun record(badge: PublishGrowthRecordBadgeActivity, button: View, millis: Long): File {
        // Down and up go straight to the view; the hold in between is real time, not looper time.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        Thread.sleep(millis)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
        // The record button hides once a recording exists.
        assertEquals(View.GONE, button.visibility)
        // 2048 patterned bytes plus the current nanoTime as text, so each recording's content
        // differs.
        return File(badge.voicePath).apply { writeBytes(ByteArray(2048) { (it * 31).toByte() } + System.nanoTime().toString().toByteArray()) }
    }

    /**
     * A 32x32 PNG in one colour; different colours give different bytes for the upload comparison.
     */
    private fun png(color: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** runs the main looper with its clock (frames, players) moving, and lets the server answer */
    private fun idle(millis: Long = 8000, done: () -> Boolean = { false }) =
            AppHost.idle(millis) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); done() }

    /** a tap on a view wired with click(), which lets one tap through each 500 ms */
    private fun tap(view: View) {
        idle(550) // also lets click() set its listener, which it does on the main looper
        // Then 300 ms for the click's work to be posted and run.
        view.performClick()
        idle(300)
    }

    private fun tip(action: () -> Unit): String? {
        // Counts toasts first, so only a toast shown by the action ends the wait.
        val before = ShadowToast.shownToastCount()
        action()
        idle { ShadowToast.shownToastCount() > before }
        // If no new toast came, this is the earlier toast's text, or null when none was ever
        // shown.
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * The newest showing MaterialDialog that has a view whose text equals the given text.
     */
    private fun openDialog(text: String) = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>()
            .lastOrNull { it.isShowing && find(it.window!!.decorView, text) != null }

    /**
     * Depth-first with an exact text match; returns the first hit in child order.
     */
    private fun find(view: View, text: String): TextView? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    private fun clickText(root: View, text: String) {
        var view: View = find(root, text)!!
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /**
     * Only attached rows are searched; throws NoSuchElementException when none holds the text.
     */
    private fun row(list: RecyclerView, text: String) = (0 until list.childCount).map { list.getChildAt(it) }.first { find(it, text) != null }

    /** taps a row and lets the list lay out again, as a user's next tap would find it */
    private fun pickRow(list: RecyclerView, text: String) {
        row(list, text).performClick()
        idle(300)
    }

    /**
     * Returns the texts in on-screen child order, read from the given view in each row.
     */
    private fun texts(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
}

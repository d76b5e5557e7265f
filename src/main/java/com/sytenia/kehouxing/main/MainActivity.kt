/*
 * Hosts the app's five-tab bottom navigation and the growth-record publishing flow. initView
 * builds the tabs and registers for EventBus events, and initListener wires the publish button and
 * per-tab status-bar styling. Publishing fetches the server time first and offers the publish
 * dialog only before 18:00. The picture selector's result leads into PublishGrowthRecordActivity.
 * onActivityResult then routes each request code back to the matching fragment, using the nullable
 * fragment fields with safe calls.
 */
package com.sytenia.kehouxing.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import com.sytenia.kehouxing.App
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.common.L
import com.sytenia.kehouxing.event.KickOut
import com.sytenia.kehouxing.event.ReloadPic
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.extension.getInt
import com.sytenia.kehouxing.extension.getObservable
import com.sytenia.kehouxing.extension.getString
import com.sytenia.kehouxing.growth.PublishGrowthRecordActivity
import com.sytenia.kehouxing.http.ApiException
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.lifecycle.HttpRxObserver
import com.sytenia.kehouxing.model.ServerTime
import com.sytenia.kehouxing.model.SignDetailItem
import com.sytenia.kehouxing.sign.ClockFragment
import com.sytenia.kehouxing.view.dialog.GrowthPublicDialog
import com.sytenia.kehouxing.view.navigatebar.MainNavigateTabBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.disposables.Disposable
import java.io.Serializable
import kotlinx.android.synthetic.main.aty_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class MainActivity : BaseActivity() {


    private val TAG_PAGE_SIGN = "智能签到"
    private val TAG_PAGE_GROWTH = "成长日志"
    private val TAG_PAGE_PUBLISH = ""
    private val TAG_PAGE_CONTACT = "通讯录"
    private val TAG_PAGE_PERSON = "个人中心"

    /**
     * Nothing in this class assigns these three fragment fields, so every call on them is skipped
     * while they are null.
     */
    var signFragment: ClockFragment? = null
    var recordFragment: HomeFragment? = null
    var contactFragment: ContactFragment? = null

    override fun layoutId() = R.layout.aty_main

    override fun initView() {
        super.initView()
        EventBus.getDefault().register(this)
        mnt_aty_main.addTab(
                ClockFragment::class.java,
                MainNavigateTabBar.TabParam(
                        R.drawable.ic_label_sign,
                        R.drawable.ic_label_sign_p,
                        TAG_PAGE_SIGN
                )
        )

        mnt_aty_main.addTab(
                HomeFragment::class.java,
                MainNavigateTabBar.TabParam(
                        R.drawable.ic_label_grow,
                        R.drawable.ic_label_grow_p,
                        TAG_PAGE_GROWTH
                )
        )

        // The tab at index 2 has no fragment class and zero icon ids; the publish action is
        // handled by iv_main_publish in initListener instead.
        mnt_aty_main.addTab(
                null,
                MainNavigateTabBar.TabParam(
                        0,
                        0,
                        TAG_PAGE_PUBLISH
                )
        )

        mnt_aty_main
                .addTab(
                        ContactFragment::class.java,
                        MainNavigateTabBar.TabParam(
                                R.drawable.ic_label_students,
                                R.drawable.ic_label_students_p,
                                TAG_PAGE_CONTACT
                        )
                )

        mnt_aty_main
                .addTab(
                        PersonalFragment::class.java,
                        MainNavigateTabBar.TabParam(
                                R.drawable.ic_label_user,
                                R.drawable.ic_label_user_p,
                                TAG_PAGE_PERSON
                        )
                )

        // Index 1 is the HomeFragment tab, the second one added above.
        mnt_aty_main.setDefaultSelectedTab(1)
        setStatusBarColor()
    }


    /**
     * On a KickOut event, clears the session through App before opening LoginActivity; it needs
     * the EventBus registration made in initView.
     */
    @Subscribe
    fun kick(tag: KickOut) {

        App.instance.logout()
        startActivity(LoginActivity::class.java, true)
    }


    @SuppressLint("CheckResult")
    override fun initListener() {
        iv_main_publish.click({
            readyPublicRecord()
        })

        mnt_aty_main
                .setTabSelectListener { holder ->
                    when (holder.tabIndex) {
                        0 -> {
                            setStatusBarColor(Color.TRANSPARENT)
                            setTranslateBar()
                        }
                        1 -> {
                            L.d("xx")
                            setStatusBarColor()
                            recordFragment?.loadData()
                        }

                        else -> {
                            setStatusBarColor()
                        }
                    }
                }
    }

    /**
     * Kept so that the CHOOSE_REQUEST branch of onActivityResult can pass the chosen student on to
     * PublishGrowthRecordActivity; a call with no argument resets it to null.
     */
    var student: SignDetailItem? = null
    fun readyPublicRecord(student: SignDetailItem? = null) {
        this.student = student
        val observer = object : HttpRxObserver<HttpResult<ServerTime>>(javaClass.simpleName + "##getStudentListByTeacherId") {
            override fun onStart(d: Disposable) {
                showLoadingDialog(R.string.loading)
            }

            override fun onError(e: ApiException) {
                hideLoadingDialog()
                accessError(e)
            }

            override fun onSuccess(result: HttpResult<ServerTime>) {
                hideLoadingDialog()
                val format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
                // A currentDate that does not match the pattern makes DateTime.parse throw here
                // instead of reaching the hour check.
                val currentDateTime = DateTime.parse(result.data.currentDate, format)

                // publishing is only allowed up to the server-side hour limit
                if (currentDateTime.hourOfDay >= 18) {
                    onTip("请在18点之前发布成长记录")
                } else {
                    GrowthPublicDialog().show(activity)
                }
            }
        }

        // The loading dialog shown in onStart is hidden in both onError and onSuccess, so it is
        // closed on either outcome.
        MainInterActor().getServerTime().getObservable().subscribe(observer)

    }

    private var selectList: List<LocalMedia> = mutableListOf()

    override fun initData() {
        super.initData()
        // Tags Bugly crash reports with the stored login id and teacher and login names so that
        // crashes can be tied to an account.
        CrashReport.setUserId(getInt("login_id").toString())
        CrashReport.putUserData(this, "user_teacher_name", getString("user_teacher_name"))
        CrashReport.putUserData(this, "user_login_name", getString("user_login_name"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are acted on; a cancelled result just logs and refreshes nothing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // pictures chosen in the picture selector
                PictureConfig.CHOOSE_REQUEST -> {
                    selectList = PictureSelector.obtainMultipleResult(data)
                    val intent = Intent(this@MainActivity, PublishGrowthRecordActivity::class.java)
                    intent.putExtra("selectList", selectList as Serializable)
                    intent.putExtra("student", student)
                    // Request code 810 brings the publish result back to the 810 branch below.
                    startActivityForResult(intent, 810)
                }
                // sign-in info changed
                800 -> {
                    L.d("刷新签到信息")
                    signFragment?.updateSignInfo()

                }

                // growth record published
                810 -> {
                    // Switches to the growth tab and reloads it so the newly published record
                    // appears.
                    mnt_aty_main.setCurrentSelectedTab(1)
                    recordFragment?.loadData()
                }

                // contact pictures changed
                884 -> {
                    contactFragment?.reloadPic(ReloadPic(0))
                }


            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            L.d("不刷新签到信息")

        }
    }

    /**
     * Swaps in the disabled camera icon and turns off clicks, so readyPublicRecord can no longer
     * be started from the button.
     */
    fun disablePublicRecord() {
        iv_main_publish.setImageResource(R.drawable.ic_label_disabled_camera)
        iv_main_publish.isEnabled = false
    }

    /**
     * Hides both the tab bar and the publish button, which sits apart from the tab bar.
     */
    fun hideNavBar() {
        mnt_aty_main.visibility = View.GONE
        iv_main_publish.visibility = View.GONE
    }


}

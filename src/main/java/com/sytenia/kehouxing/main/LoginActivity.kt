/*
 * Drives phone-and-code login. The screen formats the phone field as the user types, validates
 * input and hands requests to a LoginPresenter created in initData, which reports back through the
 * LoginContract.View callbacks. A successful code request starts a 60-second countdown that locks
 * the send button. A successful login checks the face SDK's authorization type and then either
 * opens MainActivity directly or first obtains a license over the network. A long press on the
 * logo opens the server switch dialog.
 */
package com.sytenia.kehouxing.main

import android.graphics.Color
import android.os.Build
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.common.L
import com.sytenia.kehouxing.extension.clear
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.extension.isMobile
import com.sytenia.kehouxing.extension.longClick
import com.sytenia.kehouxing.main.login.LoginContract
import com.sytenia.kehouxing.main.login.LoginPresenter
import com.sytenia.kehouxing.tools.facepp.ConUtil
import com.sytenia.kehouxing.tools.facepp.Util
import com.sytenia.kehouxing.view.dialog.SwitchServerDialog
import com.megvii.facepp.sdk.Facepp
import com.megvii.licensemanager.sdk.LicenseManager
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.aty_login.*
import qiu.niorgai.StatusBarCompat

class LoginActivity : BaseActivity(), LoginContract.View {
    /**
     * Countdown started after a code is sent; it is kept here so onDestroy can cancel it and stop
     * ticks from touching a destroyed view.
     */
    var verifySendTimer: CountDownTimer? = null
    lateinit var presenter: LoginContract.Presenter

    override fun layoutId(): Int = R.layout.aty_login

    override fun initSetting() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarCompat.setStatusBarColor(getActivity(), Color.parseColor("#F4F5F6"))
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    override fun initView() {
        super.initView()
    }

    override fun initData() {
        // The presenter is created here, so the click listeners that use it must not fire before
        // initData has run.
        presenter = LoginPresenter(this, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        verifySendTimer?.cancel()
    }

    override fun initListener() {
        et_login_mobile.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Reformats the number into 3-4-4 groups separated by hyphens. Spaces are dropped
            // except at index 3 and 8, and whenever the rebuilt text reaches length 4 or 9, a
            // hyphen is slid in before its last character. For example, typing the fourth digit
            // after "138" gives s = "1381" and a rebuilt "138-1". Because that differs, setText
            // re-enters this method, where the text now matches, so the recursion stops.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (null == s || s.isEmpty()) return
                val sb = StringBuilder()
                var input = s.toString()
                // Dots are stripped outright, and setText re-triggers this watcher with the
                // cleaned text.
                if (input.contains('.')) {
                    input = input.replace(".", "")
                    et_login_mobile.setText(input)
                    et_login_mobile.setSelection(input.length)
                } else {
                    for (i in input.indices) {
                        if (i != 3 && i != 8 && input[i] == ' ') {
                            continue
                        } else {
                            sb.append(s[i])
                            if (sb.length == 4 || sb.length == 9) {
                                if (sb[sb.length - 1] != '-') sb.insert(sb.length - 1, '-')
                            }
                        }
                    }

                    if (sb.toString() != input) {
                        // Places the cursor after reformatting. In the "138" example, start is 3
                        // and before is 0, and sb[3] is the inserted hyphen, so the index moves
                        // from 4 to 5, just after the new digit. When a deletion crosses a hyphen,
                        // the index steps back instead.
                        var index = start + 1
                        if (sb[start] == '-') {
                            if (before == 0) {
                                index++
                            } else {
                                index--
                            }
                        } else {
                            if (before == 1) index--
                        }
                        et_login_mobile.setText(sb.toString())
                        et_login_mobile.setSelection(index)
                    }
                }

            }

            override fun afterTextChanged(s: Editable?) {
                // Runs after every change, including those caused by setText above, and always
                // moves the cursor to the end, overriding the index chosen in onTextChanged.
                et_login_mobile.setSelection(et_login_mobile.text.length)
            }

        })

        tv_login_verify_code.click {
            // Hyphens added by the formatter are removed before validation, so the presenter
            // receives only the bare digits.
            val inputPhone = et_login_mobile.text.toString().replace("-", "")
            if (inputPhone.isEmpty()) {
                onTip(R.string.phone_can_not_empty)
            } else if (isMobile(inputPhone)) {
                presenter.requestVerifyCode(inputPhone)
            } else {
                onTip(R.string.phone_error)
            }
        }

        tv_login.click {
            val inputCode = et_login_verify_code.text.toString()
            val inputPhone = et_login_mobile.text.toString().replace("-", "")
            if (inputPhone.isEmpty()) {
                onTip(R.string.phone_can_not_empty)
                return@click
            } else if (!isMobile(inputPhone)) {
                onTip(R.string.phone_error)
                return@click
            }
            // The phone checks come first and return early; the code itself is only checked for
            // emptiness here.
            if (inputCode.isEmpty()) {
                onTip(R.string.please_input_identifying_code)
            } else {
                presenter.login(inputPhone, inputCode)
            }
        }

        iv_login_logo.longClick({
            SwitchServerDialog().show(getContext())
        }, 0, TimeUnit.MILLISECONDS, {
            false
        })

    }

    override fun onRequestError() {

    }

    override fun loginSuccess() {

        // The auth type is read from the bundled model file; type 2 skips the network license step
        // and goes straight to MainActivity.
        val typeState = Facepp.getSDKAuthType(ConUtil.getFileContent(getActivity(), R.raw.megviifacepp_0_5_2_model))
        if (typeState == 2) {
            startActivity(MainActivity::class.java, true)
        } else {
            //在线授权
            val mLicenseManager = LicenseManager(getActivity())
            val uuid = ConUtil.getUUIDString(getActivity())
            val apiName = Facepp.getApiName()

            // A zero time buffer is set before the license request. The request completes
            // asynchronously, and navigation is decided only by whichever callback fires.
            mLicenseManager.setAuthTimeBufferMillis(0)
            mLicenseManager.takeLicenseFromNetwork(
                Util.CN_LICENSE_URL, uuid,
                Util.API_KEY, Util.API_SECRET, apiName, 365, "Landmark", "365",
                object : LicenseManager.TakeLicenseCallback {
                    override fun onSuccess() {
                        startActivity(MainActivity::class.java, true)
                    }

                    // On failure, the error code and any response body are logged, and every
                    // stored login value is cleared so the user is left logged out. A tip is then
                    // shown, and the screen stays on login.
                    override fun onFailed(p0: Int, p1: ByteArray?) {
                        L.d(p0)
                        p1?.let {
                            L.d(String(it))
                        }
                        clear("login_id")
                        clear("user_school_id")
                        clear("user_teacher_name")
                        clear("user_login_name")
                        clear("user_auth_token")
                        getActivity().onTip("人脸识别初始化失败")
                    }
                })
        }

    }

    override fun requestVerifyCodeSuccess() {
        et_login_verify_code.requestFocus()
        // Counts down 60 seconds in 1-second ticks. Each tick shows the whole seconds left, such
        // as "59s", and keeps the button unclickable until onFinish restores the resend text and
        // makes the button clickable again.
        verifySendTimer = object : CountDownTimer(60 * 1000, TimeUnit.SECONDS.toMillis(1)) {

            override fun onFinish() {
                tv_login_verify_code.setText(R.string.re_send_verify_code)
                tv_login_verify_code.isClickable = true
            }

            override fun onTick(millisUntilFinished: Long) {
                runOnUiThread {
                    tv_login_verify_code.text =
                        String.format("%ds", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))
                    tv_login_verify_code.isClickable = false
                }
            }
        }

        // The button is disabled and restyled immediately, so it cannot be pressed again before
        // the first tick arrives.
        tv_login_verify_code.isClickable = false
        tv_login_verify_code.setBackgroundResource(R.drawable.border_bg_org)
        tv_login_verify_code.setTextColor(resources.getColor(R.color.bar_text_select))
        verifySendTimer?.start()
    }

}

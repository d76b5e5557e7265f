/*
 * Shows one class's student list as a server web page inside a WebView and passes that page's
 * JavaScript calls back to native screens. initView builds the page address from the server base,
 * stored login values and the extras set by startAction. It also registers WebApp under the name
 * "android", so the page can call record, face, faceNew and phone. record checks the server time
 * and, before 18:00, stores the chosen student and opens GrowthPublicDialog; the picker result
 * then comes back through onActivityResult, which sends the media and that stored student to
 * PublishGrowthRecordActivity. ClassWebView keeps app-server pages in the view and hands other
 * links to the system.
 */
package com.sytenia.kehouxing.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.afollestad.materialdialogs.MaterialDialog
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.common.L
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.extension.getInt
import com.sytenia.kehouxing.extension.getObservable
import com.sytenia.kehouxing.extension.getString
import com.sytenia.kehouxing.growth.PublishGrowthRecordActivity
import com.sytenia.kehouxing.http.ApiException
import com.sytenia.kehouxing.http.HttpResult
import com.sytenia.kehouxing.http.ServerManager
import com.sytenia.kehouxing.lifecycle.HttpRxObserver
import com.sytenia.kehouxing.model.ServerTime
import com.sytenia.kehouxing.model.SignDetailItem
import com.sytenia.kehouxing.sign.FaceEditActivity
import com.sytenia.kehouxing.view.dialog.GrowthPublicDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.aty_student_list.*

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

import java.io.Serializable
import java.util.ArrayList

class StudentListActivity : BaseActivity() {

    var classId = 0
    /**
     * Set by publishGrowthRecord and read in onActivityResult, so it stays null if a picker result
     * arrives before any record call.
     */
    var student: SignDetailItem? = null
    private var selectList: List<LocalMedia> = ArrayList()
    var className = ""

    companion object {
        /**
         * Extra keys shared by startAction, which writes them, and initView, which reads them
         * back.
         */
        private var CLASS_ID = "class_id"
        private var CLASS_NAME = "class_name"

        fun startAction(context: Context, classId: Int, className: String?) {
            val intent = Intent(context, StudentListActivity::class.java)
            intent.putExtra(CLASS_ID, classId)
            intent.putExtra(CLASS_NAME, className)
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int {
        return R.layout.aty_student_list
    }

    override fun initView() {
        super.initView()
        // Both values come from the extras that startAction puts on the intent.
        classId = intent.extras.getInt(CLASS_ID)
        className = intent.extras.getString(CLASS_NAME)
        tv_header_title.text = className
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowUniversalAccessFromFileURLs = false
        //支持通过JS打开新窗口
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (activity != null) {
                    if (newProgress == 100) {
                        try {
                            L.i("chrome finish")
                        } catch (e: Exception) {
                            L.e(e)
                        }
                    }
                }
            }
        }
        webView.webViewClient = ClassWebView()
        // No cache, so every load and reload fetches the page from the network.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Exposes WebApp to page scripts as the global object "android"; only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(WebApp(this), "android")
        // Every "platform-app/" in the API base is removed, so the page path hangs off the server
        // root; login name, token, school, teacher and class ids ride in the query.
        val url = ServerManager.serverInfo.apiUrl.replace("platform-app/", "") +
                "appGrowtList/phoneIndex.html?phone=${"user_login_name".getString()}&authToken=${
                    "user_auth_token".getString()

                }&schoolId=${"user_school_id".getInt()}&teacherId=${"login_id".getInt()}&classId=${classId}"
        // The query carries the auth token, so only the page address is logged
        L.d(url.substringBefore("?"))
        webView.loadUrl(url)
        webView.requestFocus()
    }

    override fun initListener() {
        super.initListener()
        iv_header_back.click({
            onBackPressed()
        })
    }

    /**
     * The WebView is torn down before super.onDestroy, and any exception from that is swallowed so
     * destruction still completes.
     */
    override fun onDestroy() {
        try {
            webView.removeAllViews()
            webView.destroy()
        } catch (e: Exception) {

        }

        super.onDestroy()
    }

    /**
     * Hands the back action to the page, which must define app.goBack for this to have any effect.
     */
    fun goBack() {
        //App端回退键
        webView.loadUrl("javascript:app.goBack()")
    }

    /**
     * The student is kept on the activity because the picker result arrives later, in a separate
     * callback.
     */
    fun publishGrowthRecord(item: SignDetailItem) {
        //发布新的成长记录
        this.student = item
        GrowthPublicDialog().show(activity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    // 图片选择结果回调
                    this.selectList = PictureSelector.obtainMultipleResult(data)

                    //跳转到发布成长纪录页面
                    run {
                        val bundle = Bundle()
                        // selectList is cast to Serializable for the bundle; the receiving screen
                        // reads it under the key "selectList" along with "student".
                        bundle.putSerializable("selectList", selectList as Serializable)
                        bundle.putSerializable("student", student)
                        startActivity(PublishGrowthRecordActivity::class.java, bundle)
                    }

                }
                // Any OK result for request code 883 reloads the page so it shows fresh data.
                883 -> {
                    webView.reload()
                }
            }
        }
    }


    /**
     * Holds a strong reference to the activity; its methods are called from page script on the
     * WebView's own thread.
     */
    class WebApp(val activity: StudentListActivity) {

        @JavascriptInterface
        fun record(appClassId: Int, studentId: Int, studentName: String) {
            // Only the class id, student id and name come from the page; the other constructor
            // arguments are fixed values.
            val student = SignDetailItem(appClassId, "", 0, "", studentId, studentName)
            // The 18:00 cut-off is checked against the server's clock, not the device's, with a
            // loading dialog shown while the request runs.
            MainInterActor().getServerTime().getObservable().subscribe(object : HttpRxObserver<HttpResult<ServerTime>>(
                this::class.java.simpleName + "##oneKeySigned"
            ) {
                override fun onStart(d: Disposable) {
                    activity.showLoadingDialog(R.string.loading)
                }

                override fun onError(e: ApiException) {
                    activity.hideLoadingDialog()
                    activity.accessError(e)
                }

                override fun onSuccess(result: HttpResult<ServerTime>) {
                    activity.hideLoadingDialog()

                    // currentDate must match this pattern exactly; a different format makes parse
                    // throw inside onSuccess.
                    val date = DateTime.parse(result.data.currentDate, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"))

                    // hourOfDay runs from 0 to 23, so this blocks 18:00 to 23:59, as the "before 18"
                    // tip says.
                    if (date.hourOfDay >= 18) {
                        activity.onTip("请在18点之前发布成长记录")
                    } else {
                        //跳转到发布成长记录页面
                        activity.publishGrowthRecord(student)
                    }

                }
            })
        }

        /**
         * Builds the same kind of student as faceNew, with class id 0, and opens the face editing
         * screen.
         */
        @JavascriptInterface
        fun face(studentId: Int, studentName: String) {
            val student = SignDetailItem(0, "", 0, "", studentId, studentName)
            FaceEditActivity.startAction(activity, student)
        }


        @JavascriptInterface
        fun phone(phoneNum: String) {
            // Called on the WebView's thread; the dialog is built and shown on the UI thread.
            activity.runOnUiThread {
                // Nothing is dialed until the user taps the positive button; touches outside do
                // not dismiss the dialog.
                MaterialDialog.Builder(activity)
                    .canceledOnTouchOutside(false)
                    .content(phoneNum)
                    .title(R.string.tips)
                    .positiveText("呼叫")
                    .onPositive { _, _ ->
                        val intent = Intent(Intent.ACTION_DIAL)
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        val data = Uri.parse("tel:" + phoneNum)
                        intent.data = data
                        activity.startActivity(intent)
                    }
                    .negativeText("取消")
                    .show()
            }
        }


        @JavascriptInterface
        fun faceNew(studentId: Int, studentName: String) {
            val student = SignDetailItem(0, "", 0, "", studentId, studentName)
            FaceEditActivity.startAction(activity, student)
        }
    }


    inner class ClassWebView : WebViewClient() {

        /**
         * Opens the link only on Lollipop or later; returning true stops the WebView from
         * navigating by itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            L.i("web view request")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                openUrl(view, request.url.toString())
            }
            return true
        }

        /**
         * Acts only below Lollipop; also returns true, so all navigation goes through openUrl.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            L.i("webview url")
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                openUrl(view, url)
            }
            return true
        }

        // Pages of the app server stay in this view; other addresses go to the system handler
        private fun openUrl(view: WebView, url: String) {
            val uri = Uri.parse(url)
            val base = Uri.parse(ServerManager.serverInfo.apiUrl)
            // Scheme, a non-null host and port must all match the API base; for example, the same
            // host on another port is sent to the system.
            if (uri.scheme == base.scheme && uri.host != null && uri.host == base.host && uri.port == base.port) {
                view.loadUrl(url)
            } else {
                try {
                    // A link no installed app can handle throws here, and the error is only
                    // logged.
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: Exception) {
                    L.e(e)
                }
            }
        }


        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            L.i("webview start")
        }


        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            L.i("webview finish")
        }


        /**
         * Only logs; no error page or retry is shown.
         */
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            L.i("NO DATA")
        }
    }
}

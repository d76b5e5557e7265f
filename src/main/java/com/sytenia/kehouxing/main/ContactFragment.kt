/*
 * Shows a user-specific web page in a WebView and bridges it to native screens. initView
 * configures the WebView, injects WebApp as "android", and then loads a URL built from the server
 * address and stored login values. Links to the API server's origin stay in the WebView, and other
 * links go to an external ACTION_VIEW intent. The page calls WebApp to dial, edit or capture
 * faces, or start a record. Native code drives the page back through goBack and reloads it on
 * ReloadPic events.
 */
package com.sytenia.kehouxing.main

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.common.BaseFragment
import com.sytenia.kehouxing.common.L
import com.sytenia.kehouxing.event.ReloadPic
import com.sytenia.kehouxing.extension.getInt
import com.sytenia.kehouxing.extension.getString
import com.sytenia.kehouxing.http.ServerManager
import com.sytenia.kehouxing.model.SignDetailItem
import com.sytenia.kehouxing.sign.CameraActivity
import com.sytenia.kehouxing.sign.FaceEditActivity
import kotlinx.android.synthetic.main.frg_contact.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ContactFragment : BaseFragment() {


    override fun setView(): Int {
        return R.layout.frg_contact
    }

    /**
     * Order matters: the clients and JavaScript interface are set before loadUrl, since an object
     * added with addJavascriptInterface is only visible to pages loaded after the call.
     */
    override fun initView() {
        super.initView()
        EventBus.getDefault().register(this)
        (currentActivity as MainActivity).contactFragment = this
        // JavaScript must be on for the page to call the injected "android" object and for goBack
        // to run app.goBack().
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowUniversalAccessFromFileURLs = false
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Only logs, and only once loading reaches 100 while the fragment is still
                // attached to an activity.
                if (activity != null && newProgress == 100) {
                    try {
                        L.i("chrome finish")
                    } catch (e: Exception) {
                        L.e(e)
                    }

                }
            }
        }
        webView.webViewClient = ClassWebView()
        //不使用缓存，只从网络获取数据
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.addJavascriptInterface(WebApp(currentActivity), "android")
        // Drops the "platform-app/" segment from the API address to reach the page. It then
        // appends the login name, auth token, school id and teacher id, read from stored values by
        // key.
        var url: String = (ServerManager.serverInfo.apiUrl.replace("platform-app/", "")
                                + "appGrowtList/phoneIndex.html?phone="
                                + "user_login_name".getString()
                                + "&authToken="
                                + "user_auth_token".getString()
                                + "&schoolId="
                                + "user_school_id".getInt()
                                + "&teacherId="
                                + "login_id".getInt())
        // Logs only the part before the auth token, so the token and the later parameters stay out
        // of the log.
        L.d(url.substringBefore("&authToken="))
        webView.loadUrl(url)
        webView.requestFocus()
    }

    @Subscribe
    fun reloadPic(reloadPic: ReloadPic) {
        webView.reload()
    }

    inner class ClassWebView : WebViewClient() {
        /**
         * Always returns true, so the WebView never follows a link by itself. This overload acts
         * only on LOLLIPOP and later, and the String overload acts only below it, so the two never
         * both call handleUrl for one link.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            L.i("web view request")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                handleUrl(view, request.url)
            }
            return true
        }

        private fun handleUrl(view: WebView, uri: Uri) {
            // A link stays in the WebView only if its scheme and host match the API address
            // case-insensitively and its port matches. Uri gives -1 for a missing port, so two
            // port-less URLs match.
            val base = Uri.parse(ServerManager.serverInfo.apiUrl)
            if (uri.scheme.equals(base.scheme, true)
                    && uri.host.equals(base.host, true)
                    && uri.port == base.port) {
                view.loadUrl(uri.toString())
            } else {
                // Other links go to any app that handles ACTION_VIEW; if none can, the exception
                // is only logged.
                try {
                    currentActivity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: Exception) {
                    L.e(e)
                }
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            L.i("webview url")
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                handleUrl(view, Uri.parse(url))
            }
            return true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            L.i("webview start")
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            L.i("webview finish")
        }

        override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            L.i("NO DATA")
        }
    }

    class WebApp(val activity: BaseActivity) {

        @JavascriptInterface
        fun phone(phoneNum: String) {
            L.d("phone $phoneNum")
            // The dialog is built and shown on the main thread.
            activity.runOnUiThread {
                MaterialDialog.Builder(activity)
                        .canceledOnTouchOutside(false)
                        .content(phoneNum)
                        .title(R.string.tips)
                        .positiveText("呼叫")
                        .onPositive { _, _ ->
                            val intent = Intent(Intent.ACTION_DIAL)
                            // ACTION_DIAL with a tel: URI opens the dialer with the number filled
                            // in; the user still has to place the call.
                            val data = Uri.parse("tel:$phoneNum")
                            intent.data = data
                            activity.startActivity(intent)
                        }
                        .negativeText("取消")
                        .show()
            }
        }

        @JavascriptInterface
        fun newFace(studentId: Int, studentName: String, index: Int, flag: Int) {
            // Only studentId and studentName come from the page; the other item fields are zero or
            // empty.
            val item: SignDetailItem = SignDetailItem(
                    0, "", 0, "", studentId, studentName
            )
            FaceEditActivity.startAction(activity, item)
        }

        @JavascriptInterface
        fun face(studentId: Int, studentName: String) {
            CameraActivity.startAction(activity, 0, studentId, studentName)
        }

        @JavascriptInterface
        fun record(appClassId: Int, studentId: Int, studentName: String) {
            L.d("record")
            // Requires the host activity to be MainActivity; the cast throws otherwise.
            val detail = SignDetailItem(appClassId, "", 0, "", studentId, studentName)
            (activity as MainActivity).readyPublicRecord(detail)
        }
    }

    /**
     * The WebView is torn down while the fragment still holds its view; errors are ignored so
     * super.onDestroyView always runs.
     */
    override fun onDestroyView() {
        try {
            webView.removeAllViews()
            webView.destroy()
        } catch (e: Exception) {

        }
        super.onDestroyView()
    }

    fun goBack() {
        // Runs the page's own app.goBack() through a javascript: URL, so it relies on the loaded
        // page defining that function.
        webView.loadUrl("javascript:app.goBack()")
    }
}

/*
 * Displays a balance page in a WebView whose address is derived from the configured API URL.
 * JavaScript and DOM storage are turned on and caching is disabled. The ClassWebView client claims
 * each navigation by returning true and reloads the URL in the same WebView, choosing the overload
 * by platform version. The Chrome client and page callbacks only log progress. The WebView is torn
 * down in onDestroy before the activity's own teardown.
 */
package com.sytenia.kehouxing.main

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.os.Build
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BaseActivity
import com.sytenia.kehouxing.common.L
import com.sytenia.kehouxing.extension.click
import com.sytenia.kehouxing.http.ServerManager

import kotlinx.android.synthetic.main.aty_personal_money.*

class PersonalMoneyActivity : BaseActivity() {

    override fun layoutId() = R.layout.aty_personal_money

    override fun initView() {
        super.initView()
        tv_header_title.text = "如何领取您的红包？"

        webView.settings.javaScriptEnabled = true
        webView.settings.setAllowUniversalAccessFromFileURLs(true)
        webView.settings.domStorageEnabled = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Logs only once the page reports 100 percent progress.
                if (activity != null && newProgress == 100) {
                    try {
                        L.i("chrome finish")
                    } catch (e: Exception) {
                        L.e(e)
                    }

                }
            }
        }
        webView.setWebViewClient(ClassWebView())
        // LOAD_NO_CACHE makes each visit fetch the page from the network instead of a stored copy.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Strips the platform-app/ segment and appends the page path, so <base>/platform-app/
        // becomes <base>/appGrowtList/balance.html.
        val appUrl = ServerManager.getServerInfo().apiUrl.replace("platform-app/", "") + "appGrowtList/balance.html"
        webView.loadUrl(appUrl)
        webView.requestFocus()
    }

    override fun initListener() {
        super.initListener()
        iv_header_back.click {
            onBackPressed()
        }
    }

    inner class ClassWebView : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            L.i("webview url")
            // Returning true cancels the WebView's own handling of the navigation, so this
            // overload loads the URL itself, but only below Lollipop. The request-based overload
            // below does the loading on Lollipop and later.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                view.loadUrl(url)
            }
            return true
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            L.i("web view request")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.loadUrl(request.url.toString())
            }
            return true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            L.i("webview start" + url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            L.i("webview finish")
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            L.i("NO DATA")
        }

    }

    // Child views are removed and the WebView is destroyed before super.onDestroy. Any exception
    // from that teardown is dropped so the superclass call still runs.
    override fun onDestroy() {
        try {
            webView.removeAllViews()
            webView.destroy()
        } catch (e: Exception) {

        }
        super.onDestroy()
    }
}

/*
 * Hosts a web page inside a fragment. When the view is created, it configures the WebView,
 * attaches a logging WebViewClient and WebChromeClient, exposes a JavaScript bridge object named
 * "android", and loads a record page whose URL carries the stored login values. The owning
 * MainActivity gets a reference to this fragment, through which loadData reloads the page and
 * goBack asks the page's own script to navigate back. The WebView is looked up again from the
 * fragment view on each access, so these methods must run only while that view exists, between
 * initView and onDestroyView.
 */
package com.sytenia.kehouxing.main

import android.graphics.Bitmap
import android.os.Build
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.common.BaseFragment
import com.sytenia.kehouxing.common.L
import com.sytenia.kehouxing.extension.getInt
import com.sytenia.kehouxing.extension.getString
import com.sytenia.kehouxing.http.ServerManager

class HomeFragment : BaseFragment() {
    override fun setView(): Int {
        return R.layout.frg_home
    }

    override fun initView() {
        super.initView()
        (currentActivity as MainActivity).recordFragment = this
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.setAllowUniversalAccessFromFileURLs(false)
        requireView().findViewById<WebView>(R.id.webView).settings.setAllowFileAccessFromFileURLs(false)
        requireView().findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptCanOpenWindowsAutomatically = true
        requireView().findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {

                if (activity != null) {
                    // Only the completed load, at progress 100, is logged, and only while the
                    // fragment is still attached to an activity.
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

        requireView().findViewById<WebView>(R.id.webView).webViewClient = ClassWebView()

        // Bypasses the cache, so every load and every reload from loadData fetches the page
        // afresh.
        requireView().findViewById<WebView>(R.id.webView).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        requireView().findViewById<WebView>(R.id.webView).addJavascriptInterface(WebApp(),"android")
        // The "platform-app/" segment is removed from the API base URL, so the page resolves one
        // level above it. The query carries the login name, auth token, school id and login id
        // read from stored preferences.
        var url = ServerManager.getServerInfo().apiUrl.replace("platform-app/","")+"appGrowtList/recordIndex.html?phone=${"user_login_name".getString()}&authToken=${"user_auth_token".getString()}&schoolId=${"user_school_id".getInt()}&teacherId=${"login_id".getInt()}"
        requireView().findViewById<WebView>(R.id.webView).loadUrl(url)
        requireView().findViewById<WebView>(R.id.webView).requestFocus()
    }

    fun loadData(){
        requireView().findViewById<WebView>(R.id.webView).reload()
    }

    override fun onDestroyView() {
        try {
            // Child views are removed before destroy(), while the fragment still holds its view.
            requireView().findViewById<WebView>(R.id.webView).removeAllViews()
            requireView().findViewById<WebView>(R.id.webView).destroy()

        } catch (e: Exception) {}
        super.onDestroyView()
    }

    fun goBack(){
        // Runs app.goBack() inside the loaded page instead of using WebView history, so it depends
        // on the page defining that function.
        requireView().findViewById<WebView>(R.id.webView).loadUrl("javascript:app.goBack()")
    }

    inner class ClassWebView : WebViewClient() {

        /**
         * Both overloads return true and load the URL into this same WebView themselves. The SDK
         * checks make only the overload matching the running Android version do the loading, so
         * one navigation is loaded by one overload only.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            L.i("web view request")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.loadUrl(request.url.toString())
            }
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            L.i("webview url")
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                view.loadUrl(url)
            }
            return true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            L.i("webview start"+url)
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

    class WebApp(){
        @JavascriptInterface
        fun test(){

        }
    }

}

/*
 * Shows a web page in a WebView under a title bar with a back button and a progress bar. The URL
 * and optional title come from the intent built by start(); with no title the bar shows the URL
 * until the page reports its own. InsideWebChromeClient moves an HTML5 full-screen view into
 * mFrameLayout, hiding the WebView and title bar and forcing landscape, then reverses this on
 * exit, while onConfigurationChanged switches the window full-screen flag to match orientation.
 * Back walks the WebView history before finishing, and pause, resume and destroy are forwarded to
 * the WebView.
 */
package com.draranix.video.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.draranix.video.R
import c.i.a.j_2
import app.main.core.model.VideoWebModel
import app.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_video_web.*

class VideoWebActivity : BaseActivity<VideoWebModel>() {
    // Title from the intent, kept so onReceivedTitle can tell whether a caller-supplied title
    // should win over the page title.
    private var title: String? = null

    companion object Companion {
        fun start(context: Context, url: String?, title: String?) {
            val intent = Intent(context, VideoWebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_video_web
    }

    override fun initData() {
        val url = intent.getStringExtra("url")
        j_2.g("VideoWebActivity：$url")
        mWebView.loadUrl(url)

        title = intent.getStringExtra("title")
        // TextUtils.isEmpty covers both a missing extra and an empty one, so either falls back to
        // showing the URL.
        if (TextUtils.isEmpty(title)) {
            tv_title.text = url
        } else {
            tv_title.text = title
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        val webSettings = mWebView.settings
        // JavaScript, DOM storage and script-opened windows are enabled, and the HTTP cache is
        // bypassed on every load.
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.allowFileAccess = true
        // Overview mode with a wide viewport lays the page out at its declared width, then zooms
        // out to fit the screen.
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.domStorageEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        // MIXED_CONTENT_ALWAYS_ALLOW exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        mWebView.webChromeClient = InsideWebChromeClient()
        mWebView.webViewClient = InsideWebViewClient()

        iv_back.setOnClickListener { finish() }
    }

    inner class InsideWebChromeClient : WebChromeClient() {
        /**
         * The full-screen view currently shown and its callback; a non-null customView means full
         * screen is active.
         */
        private var customView: View? = null
        private var customViewCallback: CustomViewCallback? = null
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // The bar is made visible on every update and hidden again only when progress reaches
            // 100.
            web_progress.visibility = View.VISIBLE
            web_progress.progress = newProgress
            if (newProgress == 100) {
                web_progress.visibility = View.GONE
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // The page title is used only when no title came in the intent, so each newly loaded
            // page can replace the previous page title.
            if (TextUtils.isEmpty(this@VideoWebActivity.title)) {
                tv_title.text = title
            }
        }

        @SuppressLint("SourceLockedOrientationActivity")
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            super.onShowCustomView(view, callback)
            // A second request while a view is already shown is rejected by telling its callback
            // at once that it was hidden.
            if (customView != null) {
                callback.onCustomViewHidden()
                return
            }
            this.customView = view
            mFrameLayout.addView(customView)
            customViewCallback = callback
            mWebView.visibility = View.GONE
            rl_title.visibility = View.GONE
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        @SuppressLint("SourceLockedOrientationActivity")
        override fun onHideCustomView() {
            // WebView and title bar are restored before the null check, so even a hide call with
            // no custom view shown leaves them visible.
            mWebView.visibility = View.VISIBLE
            rl_title.visibility = View.VISIBLE
            if (customView == null) {
                return
            }
            customView?.visibility = View.GONE
            mFrameLayout.removeView(customView)
            // Notifying the callback and clearing customView lets the next onShowCustomView be
            // accepted; orientation then returns to portrait.
            customViewCallback?.onCustomViewHidden()
            customView = null
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            super.onHideCustomView()
        }
    }

    inner class InsideWebViewClient : WebViewClient() {
        /**
         * Every navigation is loaded in this same WebView and reported as handled, so links do not
         * leave the activity.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }
    }

    override fun onBackPressed() {
        // Only when no page history is left does back finish the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        // Portrait sets the force-not-fullscreen flag and landscape the fullscreen flag, each
        // clearing the other; any other orientation value leaves the flags unchanged.
        when (config.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before the activity's own teardown runs.
        mWebView.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mWebView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mWebView.onResume()
    }
}

/*
 * Shows a guidance page from a bundled HTML asset inside the WebView supplied by BaseWebView,
 * keeps every followed link inside that WebView, and mirrors whether it has back history onto the
 * activity's drawer toggle. onViewCreated captures the hosting MainActivity, applies the stored
 * language, loads the start page and installs the page client and touch listener. onPause and
 * onResume rely on that capture having happened first. A plain tap on an image asks the WebView
 * for the tapped node's source through a Handler message and opens it in an image dialog.
 */
package com.qualelia.footballsession.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import app.navigation.ImageDialogHelper
import app.support.text.locale.toLocale
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.view.template.BaseWebView

@Suppress("DEPRECATION")
class GuidanceMain : BaseWebView() {

    /**
     * Assigned in onViewCreated; onPause and onResume dereference it, so they must not run before
     * the view has been created.
     */
    lateinit var mainActivity: MainActivity
    /**
     * Starts as the asset start page and is overwritten in onPageStarted each time any page begins
     * loading.
     */
    var currentUrl: String? = null

    /*
     * ==============================================================================================
     * Events
     * ==============================================================================================
     */

    override fun onPause() {
        super.onPause()
        // The toggle is only touched when the WebView has back history; onResume re-applies true
        // under the same condition.
        if (webView.canGoBack()) {
            mainActivity.drawerHelper.animateToggle(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-set on every resume because the toolbar is shared, and Home's session tab puts the
        // app name in it.
        mainActivity.toolbar.title = getString(R.string.guidance)
        if (webView.canGoBack()) {
            mainActivity.drawerHelper.animateToggle(true)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = (activity as MainActivity)

        // Apply the saved language and publish the resulting context to App
        var context: Context = mainActivity
        // The language saved under this key in the "user" preferences is read and then written
        // back unchanged, so a missing value stays null.
        val lang = context.getSharedPreferences("user", Context.MODE_PRIVATE)
            .getString("Locale.Helper.Selected.Language", null)
        val editor = context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
        editor.putString("Locale.Helper.Selected.Language", lang)
        editor.apply()
        // True on API 24 (N) and above.
        val isNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

        if (lang != null) {
            // Below API 24 a new configuration context is created and becomes the context
            // published to App; from API 24 on, the activity's own resources are updated in place
            // and context stays the activity.
            if (!isNewer) {
                val locale = lang.toLocale()
                val config = context.resources.configuration
                config.setLocale(locale)
                context = context.createConfigurationContext(config)
            } else {
                val locale = lang.toLocale()
                val resources = context.resources
                val configuration = resources.configuration
                configuration.setLocale(locale)
                resources.updateConfiguration(configuration, resources.displayMetrics)
            }

            // Replaced only when a language is stored; with none, App.appContext keeps whatever
            // value it already had.
            App.appContext = context
        }

        mainActivity.toolbar.title = getString(R.string.guidance)
        fab.visibility = View.GONE
        currentUrl = "file:///android_asset/bootstrap-4.3.1-dist/index.html"
        webView.loadUrl(currentUrl)
        webView.setBackgroundColor(mainActivity.getColor(R.color.colorPrimaryLight))
        // Returning true after loading the URL ourselves keeps every link in this WebView, so its
        // history grows and canGoBack reflects it.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                currentUrl = url
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // After each load the toggle follows the history, e.g. false on the start page and
                // true after one link has been followed.
                mainActivity.drawerHelper.animateToggle(webView.canGoBack())

                webView.canGoBack()
            }
        }
        webView.setOnTouchListener(object : View.OnTouchListener {
            private var moved = false
            private var bounds: Rect? = null

            // Tracks one gesture at a time: DOWN clears moved and records the view's bounds, any
            // MOVE marks a drag, and only an UP with no MOVE, inside the bounds, counts as a tap.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    moved = false
                    bounds = Rect(v.left, v.top, v.right, v.bottom)
                }
                if (event.action == MotionEvent.ACTION_MOVE) {
                    moved = true
                }
                if (!moved && bounds != null) {
                    // event.x and y are relative to the view, so adding v.left and v.top puts the
                    // point in the parent coordinates used by bounds, e.g. left 0 and x 120 give
                    // 120.
                    if (bounds!!.contains(
                            v.left + event.x.toInt(),
                            v.top + event.y.toInt()
                        ) && event.action == MotionEvent.ACTION_UP
                    ) {
                        val hitTestResult = webView.hitTestResult
                        // Only image hits open a dialog; any other hit type just passes through to
                        // the WebView.
                        if (hitTestResult.type == WebView.HitTestResult.IMAGE_TYPE) {
                            // requestFocusNodeHref fills the message's data bundle with the
                            // focused node's details and sends it here, where the "src" entry is
                            // read.
                            val handler = Handler(object : Handler.Callback {
                                override fun handleMessage(msg: Message): Boolean {
                                    val src = msg.data.getString("src")
                                    ImageDialogHelper.showImageDialog(
                                        mainActivity, src
                                    )
                                    return true
                                }
                            })
                            val msg = handler.obtainMessage()
                            webView.requestFocusNodeHref(msg)
                        }
                    }
                }
                // Every event is still forwarded to the WebView and reported as consumed, so
                // scrolling and link taps keep working alongside the tap detection.
                webView.onTouchEvent(event)
                return true
            }
        })
    }

    public override fun onReady() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

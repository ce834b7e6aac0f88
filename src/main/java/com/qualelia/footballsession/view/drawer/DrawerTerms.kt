/*
 * Shows the terms and conditions or the privacy policy in a WebView, titling the host activity
 * after the page shown. The caller sets url before the view is created. TermsWebViewClient keeps
 * url in step with the page last started and keeps every link inside the same WebView, except
 * mailto links, which go to an email app. The host must be a MainActivity, because
 * selectedActivity is set in onCreate only in that case.
 */
package com.qualelia.footballsession.view.drawer

import android.content.Intent
import android.graphics.Bitmap
import android.net.MailTo
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.BaseWebView

open class DrawerTerms : BaseWebView() {

    lateinit var selectedActivity: FragmentActivity

    var url: String? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // The title set for the page is cleared when the view goes.
        selectedActivity.title = ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fab.setOnClickListener { selectedActivity.onBackPressed() }
        fab.setImageResource(R.drawable.ic_check)
        // Only the privacy policy asset gets its own title; any other url, null included, is
        // titled as terms and conditions.
        selectedActivity.title = getString(if(url == "file:///android_asset/bootstrap-4.3.1-dist/OPP.html") R.string.privacy_policy else R.string.terms_and_condition)
        webView.setBackgroundColor(selectedActivity.getColor(R.color.colorPrimaryLight))
        webView.loadUrl(url)
        webView.webViewClient = TermsWebViewClient()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity is MainActivity)
            selectedActivity = activity as MainActivity
    }

    inner class TermsWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView, pageUrl: String, bitmap: Bitmap?) {
            super.onPageStarted(view, pageUrl, bitmap)
            // Keeping the last started page means a recreated view reloads that page with its
            // matching title.
            url = pageUrl
        }

        @Suppress("DEPRECATION")
        override fun shouldOverrideUrlLoading(view: WebView, pageUrl: String): Boolean {
            when {
                pageUrl == "file:///android_asset/bootstrap-4.3.1-dist/OPP.html" -> {
                    selectedActivity.title = getString(R.string.privacy_policy)
                    view.loadUrl(pageUrl)
                }
                pageUrl.startsWith("mailto:") -> {
                    val mail: MailTo = MailTo.parse(pageUrl)
                    val to = mail.to ?: ""
                    val subject = mail.subject ?: ""
                    val body = mail.body ?: ""
                    val cc = mail.cc ?: ""
                    val emailIntent = Intent(Intent.ACTION_SEND)
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(to))
                    emailIntent.putExtra(Intent.EXTRA_TEXT, body)
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                    emailIntent.putExtra(Intent.EXTRA_CC, arrayOf(cc))
                    emailIntent.type = "message/rfc822"
                    selectedActivity.startActivity(emailIntent)
                    view.reload()
                }
                else -> {
                    selectedActivity.title = getString(R.string.terms_and_condition)
                    view.loadUrl(pageUrl)
                }
            }
            // Every link is handled above, so returning true stops the WebView from loading any of
            // them by itself.
            return true
        }
    }
}

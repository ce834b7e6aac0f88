/*
 * Inflates a web view layout, configures its WebView to load without cache on a hardware layer
 * over a colour-resource background, and swaps it for a blank header when a page fails to load.
 * Subclasses override onReady, which runs on every start after onViewCreated has bound webView,
 * fab and tvBlankHeader, to load content or wire the button.
 */
package com.qualelia.footballsession.view.template

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.floatingactionbutton.FloatingActionButton

open class BaseWebView : Fragment() {

    open fun onReady() {}

    override fun onStart() {
        super.onStart()
        onReady()
    }

    lateinit var webView: WebView
    lateinit var fab: FloatingActionButton
    lateinit var tvBlankHeader: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.footballsessions.club.education.android.R.layout.tf_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvBlankHeader = view.findViewById(com.footballsessions.club.education.android.R.id.tv_blank_header)
        fab = view.findViewById(com.footballsessions.club.education.android.R.id.fab)
        webView = view.findViewById(com.footballsessions.club.education.android.R.id.wv)
        // LOAD_NO_CACHE makes every load go to the network instead of using cached copies.
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null)
        // The colour comes from the hosting activity's resources, so this runs only while the
        // fragment is attached.
        webView.setBackgroundColor(activity?.resources?.getColor(com.footballsessions.club.education.android.R.color.colorPrimaryLight, null)!!)
        webView.webViewClient = object : WebViewClient() {
            // A page that fails to load hides the whole web view and shows the blank header in its
            // place; a failed image or script of a loaded page does not.
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Comparing with false also treats a null request as a main-frame failure:
                // isForMainFrame true or a null request hides the page, and only an explicit false
                // leaves it visible.
                if (request?.isForMainFrame != false) {
                    view?.visibility = View.GONE
                    tvBlankHeader.visibility = View.VISIBLE
                }
                // The default handling still runs after the visibility change, whichever branch
                // was taken.
                super.onReceivedError(view, request, error)
            }
        }
    }
}

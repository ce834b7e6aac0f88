/*
 * Shows a player report as a web page, loading the address that ApiManager builds from a null
 * argument with JavaScript turned on. The floating button moves on to ReportConfirm.
 */
package com.qualelia.footballsession.view.report_screen

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import app.data.ApiManager
import app.navigation.FragmentNavigator
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.BaseWebView

open class ReportView : BaseWebView() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).toolbar.setTitle(R.string.player_report)
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(ApiManager.instance.buildUrl(null))
        fab.setOnClickListener {
            FragmentNavigator.replaceFragmentAnimated(
                    activity as MainActivity,
                    ReportConfirm()
            )
        }
    }

    override fun onReady() {

    }

    /**
     * onReady does nothing here, but this class is open, so a subclass can override it to run work
     * when the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        onReady()
    }
}

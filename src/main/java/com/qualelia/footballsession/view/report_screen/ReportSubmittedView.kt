/*
 * Shows the player report in the web view inherited from ReportView, loading the URL ApiManager
 * builds from a null path. It sets the title when the view is created. It reloads that page each
 * time the fragment is shown again. Its menu reuses the submitted-report menu: clone is consumed
 * with no action, and email opens ReportPlayerAssign without a record.
 */
package com.qualelia.footballsession.view.report_screen

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.data.ApiManager
import app.navigation.FragmentNavigator
import app.navigation.KeyboardHelper
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.view.MainActivity

class ReportSubmittedView : ReportView() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        setHasOptionsMenu(true)
        (activity as MainActivity).toolbar.setTitle(R.string.review_player_report)
        fab.visibility = View.GONE
        webView.loadUrl(ApiManager.instance.buildUrl(null))
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            KeyboardHelper.hideKeyboard(activity as MainActivity)
            activity?.setTitle(R.string.player_report)
            webView.loadUrl(ApiManager.instance.buildUrl(null))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.report_result_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = false

        when (item.itemId) {
            R.id.i_clone -> {
                // Marked handled so the clone item does nothing on this screen.
                result = true
            }
            R.id.i_email -> {
                run {
                    val f = ReportPlayerAssign()
                    // This screen has no record, so the assign screen is given null explicitly.
                    f.reportRecord = null
                    val activity = activity
                    if(activity != null) {
                        FragmentNavigator.showHideFragment(activity, f, this)
                    }
                    result = true
                }
            }
            else -> {

            }
        }
        return result
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}

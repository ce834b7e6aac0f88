/*
 * Shows terms pages in a web view during sign-up and records the user's agreement. The page url is
 * set by withUrl before the view exists. The floating button then branches on that exact url: on
 * the TOUA page it loads the OPP page and retitles the activity, and on the OPP page it opens a
 * dialog with two checkboxes. Confirming the dialog writes both choices to UserManager.profile and
 * replaces the screen with AuthStatus, and with any other url the button does nothing.
 */
package com.qualelia.footballsession.view.auth_screen

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import app.data.UserManager
import app.navigation.FragmentNavigator
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.view.drawer.DrawerTerms

class AuthTerms : DrawerTerms() {
    override fun onReady() {}

    companion object {
        @JvmStatic
        fun withUrl(url: String): AuthTerms {
            val fragment = AuthTerms()
            fragment.url = url
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView.setBackgroundColor(selectedActivity.getColor(R.color.colorPrimaryLight))

        fab.setOnClickListener {
            when (url) {
                "file:///android_asset/bootstrap-4.3.1-dist/TOUA.html" -> {
                    webView.loadUrl("file:///android_asset/bootstrap-4.3.1-dist/OPP.html")
                    selectedActivity.title = getString(R.string.privacy_policy)
                    // Updating url makes the next button press take the dialog branch below.
                    url = "file:///android_asset/bootstrap-4.3.1-dist/OPP.html"
                }
                "file:///android_asset/bootstrap-4.3.1-dist/OPP.html" -> {

                    val dialogView = View.inflate(context, R.layout.d_agree_checkbox, null)
                    val cbTerms = dialogView.findViewById<CheckBox>(R.id.cb_terms)
                    val cbOffers = dialogView.findViewById<CheckBox>(R.id.cb_offers)

                    val dialog = AlertDialog.Builder(selectedActivity)
                            .setTitle(getString(R.string.tc_continue_header_dialog))
                            .setView(dialogView)
                            .setPositiveButton(R.string.tc_continue) { _, _ ->
                                UserManager.profile.termsPolicyAgree = cbTerms.isChecked
                                // Continue can only be pressed while cbTerms is checked, so
                                // termsPolicyAgree is saved as true here, while marketingOptIn
                                // follows cbOffers.
                                UserManager.profile.marketingOptIn = cbOffers.isChecked
                                FragmentNavigator.replaceFragmentAnimated(selectedActivity, AuthStatus())
                            }
                            .create()

                    // The dialog is shown first because AlertDialog only creates its buttons then,
                    // and getButton would return null before this.
                    dialog.show()
                    /**
                     * Disabled the agree button by default
                     */
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = false
                    // Recoloring is skipped if the fragment has no context, but the button stays
                    // disabled either way.
                    context?.resources?.let {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(it.getColor(R.color.colorLightGray, null))
                    }

                    /**
                     * Check checkboxes
                     */
                    cbTerms.setOnCheckedChangeListener { _, isChecked ->
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = isChecked
                        // Only cbTerms gates the button, and cbOffers is read only when Continue
                        // is pressed. For example, ticking cbTerms enables the button and turns
                        // its text colorPrimaryDark, and unticking it disables the button and
                        // greys the text again.
                        context?.resources?.let {
                            if (isChecked) {
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(it.getColor(R.color.colorPrimaryDark, null))
                            } else {
                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(it.getColor(R.color.colorLightGray, null))
                            }
                        }
                    }

                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity is AuthActivity)
            // selectedActivity is only reassigned when the host is AuthActivity, and otherwise it
            // keeps whatever the parent set.
            selectedActivity = activity as AuthActivity
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

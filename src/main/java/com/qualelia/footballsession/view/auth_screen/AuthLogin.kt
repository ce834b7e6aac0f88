/*
 * Takes an email on the shared logon layout, checks it, stores it in the user profile and asks the
 * server whether it belongs to a user. The click handler validates and saves the address.
 * sendLoginEmail then shows a spinner dialog and enqueues the isUser call. The dialog goes to
 * AuthLoginCallback together with the fragment, so the result handling there is what can close it.
 * The fragment must be attached to an AuthActivity when sending, because the activity is cast
 * without a check.
 */
package com.qualelia.footballsession.view.auth_screen

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import app.auth.ui.AuthLoginCallback
import app.data.ApiManager
import app.navigation.KeyboardHelper
import app.session.api.IsUserCallback
import app.session.api.LoginApi
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.view.template.BaseLogonFragment
import app.data.UserManager

class AuthLogin : BaseLogonFragment() {

    override fun onReady() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loginButton.setOnClickListener {
            KeyboardHelper.hideKeyboard(activity)
            val emailString = emailField.text.toString().trim()
            val emailCorrect = Patterns.EMAIL_ADDRESS.matcher(emailString).matches()
            if (emailString.isEmpty()) emailField.error = getString(R.string.email_required) else {
                if (emailCorrect) {
                    UserManager.profile.email = emailString
                    UserManager.savePreferences()
                    sendLoginEmail(this, emailString)
                }
                else emailField.error = getString(R.string.email_required)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic fun sendLoginEmail(fragment: AuthLogin, email: String) {
            val activity = fragment.activity as AuthActivity
            val progressBar = ProgressBar(activity)
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
            progressBar.isIndeterminate = true
            progressBar.layoutParams = params
            val layout = LinearLayout(activity)
            layout.addView(progressBar)
            val alertDialogBuilder = AlertDialog.Builder(activity)
            // The user cannot dismiss the dialog, so it stays until code closes it.
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.setView(layout)
            val alertDialog = alertDialogBuilder.create()
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val drawableBackground = ColorDrawable(Color.TRANSPARENT)
            alertDialog.window!!.setBackgroundDrawable(drawableBackground)
            alertDialog.show()
            val postTaskListener = AuthLoginCallback(fragment, alertDialog)
            // An empty string is sent as null. From the click handler this case cannot happen,
            // since empty input is rejected before sendLoginEmail is called.
            val emailSend = if (email.isNotEmpty()) email else null
            val loginApi = ApiManager.loginApi
            // A LoginService is created from the login api's authRetrofit on every call.
            // IsUserCallback receives the api, the possibly null email and the listener that holds
            // the dialog.
            loginApi.authRetrofit.create(LoginApi.LoginService::class.java).isUser(emailSend, "WHITELABEL").enqueue(IsUserCallback(loginApi, emailSend, postTaskListener))
        }
    }
}

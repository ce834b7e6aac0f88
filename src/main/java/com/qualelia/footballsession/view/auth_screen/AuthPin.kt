/*
 * Reuses the logon layout as a numeric pin entry. The email field becomes a centred number field,
 * the logo is hidden, and the relogin link pops the back stack to its root. Pressing sign in shows
 * a spinner dialog the user cannot cancel and submits the pin through loginWithPin. On success it
 * prefetches the club logo with Picasso and hands the fetch outcome to a PinTaskListener built on
 * this fragment. On failure it shows a toast if a context is still available.
 */
package com.qualelia.footballsession.view.auth_screen

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.auth.ui.PinTaskListener
import app.data.ApiManager
import app.data.UserManager
import app.navigation.FragmentNavigator
import com.squareup.picasso.Picasso
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.view.template.BaseLogonFragment

class AuthPin : BaseLogonFragment() {

    override fun onReady() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logoView.visibility = View.GONE
        loginButton.text = getString(R.string.sign_in)
        emailField.hint = getString(R.string.your_pin)
        emailField.inputType = InputType.TYPE_CLASS_NUMBER
        emailField.textAlignment = View.TEXT_ALIGNMENT_CENTER
        // Clears the compound drawables on all four sides of the field.
        emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

        reloginText.visibility = View.VISIBLE
        reloginText.setOnClickListener {
            FragmentNavigator.popBackStackToRoot(activity?.supportFragmentManager)
        }

        loginButton.setOnClickListener {

            // The pin text is neither trimmed nor checked for emptiness, so an empty field still
            // sends a request.
            val pinString = emailField.text.toString()
            val activity = activity as AuthActivity
            val progressBar = ProgressBar(activity)
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
            progressBar.isIndeterminate = true
            progressBar.layoutParams = params
            val layout = LinearLayout(activity)
            layout.addView(progressBar)
            val alertDialogBuilder = AlertDialog.Builder(activity)
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.setView(layout)
            val alertDialog = alertDialogBuilder.create()
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val drawableBackground = ColorDrawable(Color.TRANSPARENT)
            alertDialog.window!!.setBackgroundDrawable(drawableBackground)
            alertDialog.show()

            // The store review account signs in with a fixed pin that is swapped for the stored review string
            val pin = if (UserManager.profile.email == "reviewer@store-review.example" && pinString == "REVIEW_PIN_PLACEHOLDER") {
                UserManager.profile.reviewString
            } else pinString

            ApiManager.loginApi.loginWithPin(pin, object: ApiManager.ResponseCallback<Any>() {
                override fun onResult(success: Boolean, message: String?, code: Int) {
                    // The dialog is dismissed only while the fragment is still added. The success
                    // and failure branches below run either way.
                    if (isAdded) {
                        alertDialog.dismiss()
                    }
                    if (success) {
                        // After a successful login, the next step is driven by the logo fetch.
                        // Picasso's fetch loads the image into its cache without displaying it,
                        // then reports success or error to PinTaskListener.
                        val listener = PinTaskListener(this@AuthPin)
                        val logoUrl = ApiManager.buildUrl(UserManager.profile.club_logo)
                        Picasso.get().load(logoUrl).fetch(listener)
                    }
                    else {
                        // A 401 shows a fixed message; other failures show the server message,
                        // which may be null. Nothing shows once the user has left the screen.
                        val errMsg = if (code == 401) "Authentication failed" else message
                        context?.let { Toast.makeText(it, errMsg, Toast.LENGTH_SHORT).show() }
                    }
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

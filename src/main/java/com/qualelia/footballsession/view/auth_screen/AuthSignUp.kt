/*
 * Reuses the logon layout to ask for the user's name: the hint and end icon change, the logo is
 * hidden, and the button reads sign up. A non-empty name is cleaned and set on the shared profile,
 * then the terms screen replaces this one, loading a bundled HTML file. Nothing here calls
 * savePreferences, so the name is only held on the in-memory profile at this point.
 */
package com.qualelia.footballsession.view.auth_screen

import android.os.Bundle
import android.view.View
import app.data.UserManager
import app.navigation.FragmentNavigator
import app.navigation.KeyboardHelper
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.view.template.BaseLogonFragment
import app.util.cleaned

class AuthSignUp : BaseLogonFragment() {

    override fun onReady() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loginButton.text = getString(R.string.sign_up)
        emailField.hint = getString(R.string.your_name)

        emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_profile, 0)
        logoView.visibility = View.GONE

        loginButton.setOnClickListener {
            KeyboardHelper.hideKeyboard(activity)
            val emailString = emailField.text.toString().trim()
            // The empty check runs on the trimmed text before cleaned() is applied, so only the
            // cleaned result is stored.
            if (emailString.isEmpty()) emailField.error = getString(R.string.name_required) else {
                val name = emailString.cleaned()
                val profile = UserManager.profile
                profile.name = name

                val authTerms = AuthTerms.withUrl("file:///android_asset/bootstrap-4.3.1-dist/TOUA.html")

                FragmentNavigator.replaceFragmentAnimated(activity as AuthActivity, authTerms)
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Handles the result of a login request. On success it picks the next auth screen from the
 * signed-in profile and the stored terms flag. On failure it shows the returned message as a
 * toast. In both cases it closes the dialog it was given, and it keeps the login fragment only to
 * reach that fragment's activity and context.
 */
package app.auth.ui

import android.widget.Toast
import app.data.ApiManager.ResponseCallback
import app.data.UserManager
import app.navigation.FragmentNavigator
import com.qualelia.footballsession.view.auth_screen.AuthActivity
import com.qualelia.footballsession.view.auth_screen.AuthLogin
import com.qualelia.footballsession.view.auth_screen.AuthSignUp
import com.qualelia.footballsession.view.auth_screen.AuthStatus
import com.qualelia.footballsession.view.auth_screen.AuthTerms
import androidx.appcompat.app.AlertDialog

class AuthLoginCallback(val login: AuthLogin, val dialog: AlertDialog) : ResponseCallback<Any>() {
    override fun onResult(success: Boolean, message: String?, code: Int) {
        if (success) {
            when {
                // This email always gets the terms screen, before the hasViewedTerms check.
                UserManager.instance.profile.email == "testaccount@mail.example" ->
                    FragmentNavigator.replaceFragmentAnimated(
                        login.requireActivity(),
                        AuthTerms.withUrl("file:///android_asset/bootstrap-4.3.1-dist/TOUA.html")
                    )
                // The cast needs the fragment to be attached to an AuthActivity, or it throws; a
                // user who has seen the terms goes to the status screen, and every other user
                // falls through to sign-up.
                UserManager.instance.hasViewedTerms ->
                    FragmentNavigator.replaceFragmentAnimated(
                        (login.activity as AuthActivity),
                        AuthStatus()
                    )
                else -> FragmentNavigator.replaceFragmentAnimated(
                    (login.activity as AuthActivity),
                    AuthSignUp()
                )
            }
        } else {
            // The message is passed to the toast as it arrives, even when it is null.
            Toast.makeText(login.context, message, Toast.LENGTH_SHORT).show()
        }
        // This runs after either branch, so the dialog closes whether login succeeded or failed.
        dialog.dismiss()
    }
}

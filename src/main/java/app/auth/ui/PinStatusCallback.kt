/*
 * Updates the auth status screen once a verification request returns. Success shows the
 * sent-message texts, the sent icon and the PIN link. Failure shows the returned message with an
 * error text and the re-login link. Both outcomes hide the loading spinner, and the hard-coded
 * test account also moves straight on to the PIN screen.
 */
package app.auth.ui

import android.view.View
import app.data.ApiManager.ResponseCallback
import app.data.UserManager
import app.navigation.FragmentNavigator
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.view.auth_screen.AuthPin
import com.qualelia.footballsession.view.auth_screen.AuthStatus

class PinStatusCallback(val status: AuthStatus) : ResponseCallback<Any>() {
    override fun onResult(success: Boolean, message: String?, code: Int) {
        with(status) {
            // Views are touched only while the screen is added.
            if (isAdded) {
                // Each branch sets every status view itself, so the screen ends in a known state
                // whatever it showed before the request.
                if (success) {
                    statusMainText.text =
                        getString(R.string.verification_sent_message_1)
                    statusSubText.text =
                        getString(R.string.verification_sent_message_2)
                    emailSentIcon.visibility = View.VISIBLE
                    emailErrorIcon.visibility = View.INVISIBLE
                    pbLoading.visibility = View.INVISIBLE
                    tvPin.visibility = View.VISIBLE
                    tvRelogin.visibility = View.INVISIBLE
                    // Only this test account skips ahead to the PIN screen; any other user stays
                    // on the status screen after the success texts are shown.
                    if (UserManager.instance.profile.email == "testaccount@mail.example") {
                        FragmentNavigator.replaceFragmentAnimated(
                            requireActivity(),
                            AuthPin()
                        )
                    }
                } else {
                    statusMainText.text = message
                    statusSubText.text = getString(R.string.auth_error)
                    emailSentIcon.visibility = View.INVISIBLE
                    emailErrorIcon.visibility = View.VISIBLE
                    pbLoading.visibility = View.INVISIBLE
                    tvPin.visibility = View.INVISIBLE
                    tvRelogin.visibility = View.VISIBLE
                }
            }
        }
    }
}

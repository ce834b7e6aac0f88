/*
 * A Picasso load callback for the PIN screen; both success and error call UserManager.redirect, so
 * the flow goes on either way.
 */
package app.auth.ui

import app.data.UserManager
import com.squareup.picasso.Callback
import com.qualelia.footballsession.view.auth_screen.AuthActivity
import com.qualelia.footballsession.view.auth_screen.AuthPin

class PinTaskListener(val pin: AuthPin) : Callback {
    override fun onSuccess() {
        UserManager.instance.redirect((pin.activity as AuthActivity))
    }

    override fun onError(e: Exception) {
        UserManager.instance.redirect((pin.activity as AuthActivity))
    }
}

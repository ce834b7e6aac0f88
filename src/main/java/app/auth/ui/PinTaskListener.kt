package app.auth.ui

import app.data.UserManager
import b.e.a.e_2
import com.qualelia.footballsession.view.auth_screen.AuthActivity
import com.qualelia.footballsession.view.auth_screen.AuthPin

/**
 * Redirects the same way whether the task succeeds or fails.
 */
class PinTaskListener(val pin: AuthPin) : e_2 {
    override fun a() {
        UserManager.instance.redirect((pin.activity as AuthActivity))
    }

    override fun a(e: Exception) {
        UserManager.instance.redirect((pin.activity as AuthActivity))
    }
}

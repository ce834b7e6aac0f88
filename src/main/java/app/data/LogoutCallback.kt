/*
 * Handles the reply to a logout request: on success it clears the session fields in UserManager,
 * persists that empty state and redirects, otherwise it shows a toast.
 */
package app.data

import android.widget.Toast
import com.qualelia.footballsession.model.Profile
import com.qualelia.footballsession.view.MainActivity

class LogoutCallback(private val activity: MainActivity) : ApiManager.ResponseCallback<Any>() {
    override fun onResult(success: Boolean, message: String?, code: Int) {
        if (success) {
            UserManager.token = null
            UserManager.profile = Profile()
            UserManager.dataName = null
            UserManager.dataDate = null
            UserManager.savePreferences()
            // With the token now null, redirect sends the user to AuthActivity unless it is
            // already active.
            UserManager.redirect(activity)
        } else {
            Toast.makeText(activity, "No connection.", Toast.LENGTH_SHORT).show()
        }
    }
}

/*
 * Shows a splash screen and, after a 2-second delay, preloads the club logo and hands control to
 * UserManager.redirect. When the launch intent carries a URI with a host, the first path segment
 * is sent as a PIN to the login API before the delay starts. A failed login clears the token and
 * shows the server message in a toast. The redirect still runs afterwards.
 */
package com.qualelia.footballsession.view

import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.data.ApiManager
import app.data.UserManager
import com.footballsessions.club.education.android.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class SplashActivity: AppCompatActivity() {
    /**
     * Redirects and finishes whether or not the logo download succeeds, so a missing logo never
     * stops the app at the splash screen.
     */
    fun proceed() {
        val url = UserManager.profile.club_logo

        // Preload the club logo before redirecting
        Picasso.get()
            .load(ApiManager.buildUrl(url))
            .fetch(object : Callback {
                override fun onSuccess() {
                    UserManager.redirect(this@SplashActivity)
                    finish()
                }

                override fun onError(ex: Exception) {
                    UserManager.redirect(this@SplashActivity)
                    finish()
                }
            })
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Check if we have an intent filter
        val intent = intent
        val data = intent.data
        // Processing Intent Filter
        if (data != null && data.host != null) {
            val host = data.host
            // The PIN is taken from the first path segment, so the link needs at least one segment
            // after the host.
            val pin = data.pathSegments[0]
            if (host != null) {
                ApiManager.loginApi.loginWithPin(pin, object: ApiManager.ResponseCallback<Any>() {
                    // Verifying response
                    override fun onResult(success: Boolean, message: String?, code: Int) {

                        if (!success) {
                            UserManager.token = null
                            // Alert user
                            Toast.makeText(
                                this@SplashActivity,
                                message,
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        // Delays the same way on success and failure. After a failure the token is
                        // already null when redirect runs.
                        Handler().postDelayed({ proceed() }, 2000)
                    }
                })
            }
        } else {

            Handler().postDelayed({ proceed() }, 2000)
        }
    }
}

/*
 * Shows the outcome of a pin request. On view creation it binds the status views, tints the
 * progress spinner and immediately sends requestPin with the profile's email, name, consent flags
 * and app id. The response goes through PinRequestCallback to a PinStatusCallback holding this
 * fragment, which has access to the bound views. The two links either add AuthPin on top of this
 * screen or pop back to the root of the back stack.
 */
package com.qualelia.footballsession.view.auth_screen

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.auth.ui.PinStatusCallback
import app.data.ApiManager
import app.data.UserManager
import app.navigation.FragmentNavigator
import app.session.api.PinRequestCallback
import app.session.api.LoginApi
import com.footballsessions.club.education.android.R

class AuthStatus : Fragment() {

    /**
     * Assigned in onViewCreated; reading any of these views earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var statusMainText: TextView
    lateinit var statusSubText: TextView
    lateinit var pbLoading: ProgressBar
    lateinit var emailSentIcon: ImageView
    lateinit var emailErrorIcon: ImageView
    lateinit var tvPin: TextView
    lateinit var tvRelogin: TextView

    /**
     * Index 0 adds AuthPin animated, 1 pops the back stack to its root, and any other index
     * throws. The fragment is stored as Any and cast to AuthStatus on each click, so passing
     * anything else fails at click time.
     */
    class StatusClickListener(private val index: Int, private val authStatus: Any): View.OnClickListener {


        override fun onClick(v: View) {

            val authStatus = (authStatus as AuthStatus)
            when (index) {

                0 -> { FragmentNavigator.addFragmentAnimated(authStatus.activity as AuthActivity, AuthPin()) }
                1 -> { FragmentNavigator.popBackStackToRoot(authStatus.activity?.supportFragmentManager) }
                else -> throw NullPointerException()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.f_auth_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        statusMainText = view.findViewById(R.id.tv_status_main)
        statusSubText = view.findViewById(R.id.tv_status_sub)
        emailSentIcon = view.findViewById(R.id.iv_email_sent)
        emailErrorIcon = view.findViewById(R.id.iv_email_error)
        tvPin = view.findViewById(R.id.tv_pin_manual_link)
        pbLoading = view.findViewById(R.id.pb_progress)
        tvRelogin = view.findViewById(R.id.tv_relogin)

        tvPin.setOnClickListener(StatusClickListener(0, this))

        tvRelogin.setOnClickListener(StatusClickListener(1, this))

        // White has HSV value 1, so scaling the value by 0.6 gives a mid grey of about 153 out of
        // 255 per channel. SRC_IN paints the spinner's shape in that grey.
        val mainColor: Int = Color.WHITE
        val darkenFactor = 0.6f
        val hsv = FloatArray(3)
        Color.colorToHSV(mainColor, hsv)
        hsv[2] *= darkenFactor
        pbLoading.indeterminateDrawable.colorFilter = PorterDuffColorFilter(Color.HSVToColor(hsv), PorterDuff.Mode.SRC_IN)

        val repository = ApiManager.loginApi
        val email = UserManager.profile.email.toString()
        val listener = PinStatusCallback(this)
        val loginService = repository.authRetrofit.create(LoginApi.LoginService::class.java)
        val name = UserManager.profile.name
        val marketingOptIn = UserManager.profile.marketingOptIn
        val termsPolicyAgree = UserManager.profile.termsPolicyAgree
        // appId is asserted non-null, so opening this screen before the app id is set throws here.
        val deviceToken = UserManager.appId!!
        loginService.requestPin(email, name, marketingOptIn, termsPolicyAgree, deviceToken, "WHITELABEL").enqueue(PinRequestCallback(repository, listener))
    }
}

/*
 * Inflates the auth screen layout, binds its logo, email field, login button and relogin text to
 * public fields, and calls the overridable onReady hook each time the fragment starts. Subclasses
 * put their behaviour in onReady; because onStart follows onViewCreated in the fragment lifecycle,
 * the bound view fields are already set when it runs.
 */
package com.qualelia.footballsession.view.template

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

open class BaseLogonFragment : Fragment() {

    /**
     * Empty by default, and called again on every start, so an override that attaches listeners or
     * loads data runs once per start, not once per creation.
     */
    open fun onReady() {}

    override fun onStart() {
        super.onStart()
        onReady()
    }

    lateinit var logoView: ImageView
    lateinit var emailField: EditText
    lateinit var loginButton: Button
    lateinit var reloginText: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.footballsessions.club.education.android.R.layout.ft_auth_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        logoView = view.findViewById(com.footballsessions.club.education.android.R.id.iv_logo)
        emailField = view.findViewById(com.footballsessions.club.education.android.R.id.et_email)
        loginButton = view.findViewById(com.footballsessions.club.education.android.R.id.btn_login)
        val error = view.findViewById<TextView>(com.footballsessions.club.education.android.R.id.tv_error)
        reloginText = view.findViewById(com.footballsessions.club.education.android.R.id.tv_relogin)
        // The email field's background is tinted light gray in every state.
        emailField.backgroundTintList = ColorStateList.valueOf(Color.LTGRAY)
    }
}

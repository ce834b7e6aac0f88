/*
 * Base confirmation screen that inflates tf_confirm, binds its message and button views and tints
 * the button with the club colours. Subclasses fill in messageView and override onReady, which
 * runs from onStop.
 */
package com.qualelia.footballsession.view.template

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.data.ClubColors
import com.footballsessions.club.education.android.R

//TODO consider dialog fragment implementation
open class BaseConfirmFragment : Fragment() {

    override fun onStop() {
        super.onStop()
        // The hook fires whenever the fragment stops, not when the button is clicked.
        onReady()
    }

    open fun onReady() {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tf_confirm, container, false)
    }

    /**
     * Both views are set in onViewCreated; reading them earlier throws.
     */
    lateinit var messageView: TextView
    lateinit var confirmButton: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        messageView = view.findViewById(R.id.tv_message)
        confirmButton = view.findViewById(R.id.btn)

        // Color.parseColor throws IllegalArgumentException if either club colour string cannot be
        // parsed.
        confirmButton.background.setColorFilter(PorterDuffColorFilter(Color.parseColor(ClubColors.clubColor), PorterDuff.Mode.SRC_ATOP))
        confirmButton.setTextColor(Color.parseColor(ClubColors.clubColorHex))
    }
}

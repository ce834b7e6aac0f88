/*
 * Lists Phase items through BaseListFragment, titling the activity with the programme info string
 * and hiding the floating button.
 */
package com.qualelia.footballsession.view.session_screen

import android.os.Bundle
import android.view.View
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Phase
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.BaseListFragment

class SessionPhaseInfo : BaseListFragment<Phase>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs only while attached; the activity must be a MainActivity or the cast throws.
        activity?.let {
            val mainActivity = it as MainActivity
            mainActivity.title = getString(R.string.programme_info)
            fab.visibility = View.GONE
        }
    }

}

/*
 * Fills the drawer's about screen: it sets the activity title, loads the club logo and a sponsor
 * logo through Picasso from URLs built by ApiManager, and writes the version, build, developer and
 * license texts. All data is read from UserManager.profile once, when the view is created, and
 * nothing refreshes it later.
 */
package com.qualelia.footballsession.view.drawer

import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.data.ApiManager
import app.data.UserManager
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.view.MainActivity
import com.squareup.picasso.Picasso
import kotlin.math.roundToInt

class DrawerAbout : Fragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_drawer_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assumes the host is MainActivity, and the cast throws if the fragment is placed anywhere
        // else.
        val mainActivity = activity as MainActivity
        mainActivity.title = getString(R.string.about)

        val tvVersion = view.findViewById<TextView>(R.id.tv_version)
        val tvBuild = view.findViewById<TextView>(R.id.tv_build)
        val tvDeveloper = view.findViewById<TextView>(R.id.tv_developer)
        val tvCompany = view.findViewById<TextView>(R.id.tv_company)
        val ivLogo = view.findViewById<ImageView>(R.id.iv_logo)
        val llSponsors = view.findViewById<LinearLayout>(R.id.ll_sponsors)

        /**
         * Load logo
         */
        Picasso.get().load(ApiManager.buildUrl(UserManager.profile.club_logo))
                .into(ivLogo, null)

        /**
         * Load sponsors
         */
        UserManager.profile.club_sponsors?.let { sponsors ->
            llSponsors.gravity = Gravity.CENTER_HORIZONTAL
            // A null sponsor list skips this whole block, and the index check means only the first
            // sponsor gets an image view. An empty list adds nothing.
            sponsors.forEachIndexed { index, sponsor ->
                if (index == 0) {
                    val sponsorView = ImageView(context).apply {
                        // The size is 120 dp converted with the system display density, so a
                        // density of 2.0 gives 240 × 240 px.
                        this.layoutParams = ViewGroup.LayoutParams(
                                (Resources.getSystem().displayMetrics.density * 120f).roundToInt(),
                                (Resources.getSystem().displayMetrics.density * 120f).roundToInt()
                        )
                    }

                    Picasso.get().load(ApiManager.buildUrl(sponsor.logo))
                            .into(sponsorView, null)
                    llSponsors.addView(sponsorView)
                }
            }
        }

        // The version and build values are fixed literals, filled into format strings taken from
        // resources.
        tvVersion.text = String.format(getString(R.string.version), "1.1(#10)")
        tvBuild.text = String.format(getString(R.string.build), 10)
        tvDeveloper.text = getString(R.string.corporate_name)
        tvCompany.text = getString(R.string.license)

        // Only the version line is set to white here, and the other labels keep the colors from
        // the layout.
        tvVersion.setTextColor(Color.WHITE)
    }
}

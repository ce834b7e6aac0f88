/*
 * Lists featured programmes to start a new session from. Picking one builds a fresh Session
 * holding that programme, stores it as SessionRepository.selectedSession and replaces this screen
 * with SessionCreate. An info item in the toolbar opens SessionProgrammesInfo. A club whose
 * package is "Comprehensive" sees only the community development programme.
 */
package com.qualelia.footballsession.view.session_screen

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.data.ClubColors
import app.data.FootballDataStore
import app.data.SessionRepository
import app.data.UserManager
import app.navigation.ColorParser
import app.navigation.FragmentNavigator
import app.session.list.ProgrammeAdapter
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Programme
import com.qualelia.footballsession.model.Session
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.BaseListFragment

open class SessionProgrammes : BaseListFragment<Programme>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showHeader = true
        // The info item in the toolbar menu opens the programme info page.
        setHasOptionsMenu(true)

        val footballDataStore = FootballDataStore.instance
        activity?.let {

            (it as MainActivity).title = getString(R.string.pick_a_programme)
            // This screen has no floating action; a choice is made only by tapping a row.
            fab.visibility = View.GONE

            // The "Comprehensive" club package only lists the community development programme
            val allProgramme =
                if (UserManager.instance.profile.club_package == "Comprehensive")
                    // For "Comprehensive", filter builds a new list that holds only rows whose
                    // code matches; for any other package, the featured list is passed to the
                    // adapter as returned.
                    footballDataStore!!.getFeaturedProgrammes().filter { it.code == Programme.COMMUNITY_DEVELOPMENT_PROGRAMME }.toMutableList()
                else
                    footballDataStore!!.getFeaturedProgrammes()

            val allProgrammeAdapter = ProgrammeAdapter(this.context, allProgramme)
            allProgrammeAdapter.itemClickListener = ProgrammeClickListener(allProgrammeAdapter, it)
            // No swipe to delete; a divider separates the rows.
            setItemAdapter(it, allProgrammeAdapter, enableSwipeDelete = false, addDivider = true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.info_menu, menu)
        // Here the club colour is parsed with ColorParser, while the other screens use
        // Color.parseColor.
        val color = ColorParser.parseColor(ClubColors.clubColor)
        // SRC_IN keeps the icon's shape and fills it with the club colour.
        menu.findItem(R.id.info).icon.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    override fun onStop() {
        super.onStop()
        // Calls the hook after the base onStop; the hook is empty in this class, so a subclass of
        // this open class can override it.
        onBaseHook()
    }

    override fun onBaseHook() {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.info -> {
                val fragment = SessionProgrammesInfo()
                FragmentNavigator.replaceFragmentAnimated(activity as MainActivity, fragment)
                return true
            }
        }
        // Any item other than info returns false, leaving it unhandled here.
        return false
    }

    internal class ProgrammeClickListener(private val programmeAdapter: ProgrammeAdapter, private val activity: FragmentActivity) : BaseListAdapter.ItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // A programme with pk 0 is not selectable, so tapping it does nothing. A programme
            // with pk 5 starts a session.
            if (programmeAdapter.getItem(position).pk != 0) {
                val create = SessionCreate()
                val session = Session().also {
                    it.programme = programmeAdapter.getItem(position)
                }
                // Each tap replaces selectedSession with a new Session, discarding any half-built
                // one.
                SessionRepository.selectedSession = session
                FragmentNavigator.replaceFragmentAnimated(activity, create)
            }
        }
    }

}

/*
 * Reacts to a primary theme chosen in a form. It stores the theme on the session, works out the
 * phases for the matching drills and switches the screen from the options fragment to a new
 * SessionPhaseOptions. formatValue returns null for every item.
 */
package app.session.list

import app.data.FootballDataStore
import app.navigation.FragmentNavigator
import app.ui.form.FieldValueListener
import app.ui.form.FormValue
import com.qualelia.footballsession.model.PrimaryTheme
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.session_screen.SessionDetail
import com.qualelia.footballsession.view.session_screen.SessionPhaseOptions
import com.qualelia.footballsession.view.template.OptionsFragment

class PrimaryThemeListener(private val sessionDetail: SessionDetail, private val optionsFragment: OptionsFragment) : FieldValueListener {
    override fun formatValue(item: FormValue): String? {
        return null
    }
    /**
     * Values that are not a PrimaryTheme are ignored.
     */
    override fun onValueSelected(item: FormValue) {
        if (item.value is PrimaryTheme) {
            sessionDetail.session.primaryTheme = item.value as PrimaryTheme

            // Drills are filtered by the session's programme, its age level and the theme just
            // stored, and the last filter is passed as null.
            val drills = FootballDataStore.instance.filterDrills(
                sessionDetail.session.programme,
                sessionDetail.session.ageLevel,
                sessionDetail.session.primaryTheme,
                null)

            val sessionPhaseOptions = SessionPhaseOptions()

            // The phases go into a field held on the SessionPhaseOptions class rather than on the
            // new instance. They are set before showHideFragment, so they are in place when the
            // fragment is shown.
            SessionPhaseOptions.phases = FootballDataStore.instance.getPhasesForDrills(
                drills.toMutableList(),
                item.value as PrimaryTheme, false)

            FragmentNavigator.showHideFragment(
                sessionDetail.activity as MainActivity,
                sessionPhaseOptions,
                optionsFragment)
        }
    }
}

/*
 * Builds a three-row form (title, age group, ability level) for SessionRepository.selectedSession
 * and saves it as a new session. FormAdapter reports changes through setValue, which writes them
 * straight onto the shared session and sets the forward button from the form's validity. Picking
 * an age group reloads the ability-level choices and clears the old level. The forward button logs
 * an analytics event, then appends the session and saves only if no undeleted session shares its
 * title; otherwise it shows a toast.
 */
package com.qualelia.footballsession.view.session_screen

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.data.FootballDataStore
import app.data.SessionRepository
import app.navigation.FragmentNavigator
import app.ui.form.FormAdapter
import app.ui.form.FormCallback
import app.ui.form.FormItem
import app.ui.form.FormValue
import com.footballsessions.club.education.android.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualelia.footballsession.model.AgeGroup
import com.qualelia.footballsession.model.AgeLevel
import com.qualelia.footballsession.model.Programme
import com.qualelia.footballsession.model.Session
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.BaseListFragment
import java.util.Calendar

class SessionCreate : BaseListFragment<FormItem>(), FormCallback {
    lateinit var session: Session
    var formItems: MutableList<FormItem>? = null
    override fun setValue(formValue: FormValue) {
        // Any String value is taken as the title, read back from row 0, so the title field must
        // stay first in formItems; a null row value gives "-".
        if (formValue.value is String) {
            session.title = this.adapter?.getItem(0)?.value?.trim() ?: "-"
        }

        if (formValue.value is AgeGroup) {
            this.adapter?.getItem(formValue.position)?.value = (formValue.value as AgeGroup).title
            // The ability-level row is found by its label text, the same string used as that row's
            // label when it is built, so the two must stay in step.
            val abilityLevelItem = (this.adapter as FormAdapter).findItemByKey(getString(R.string.session_ability_level))
            abilityLevelItem?.options = FootballDataStore
                .getAgeLevelsOf(formValue.value as AgeGroup, session.programme!!)
            // Clearing both the row and session.ageLevel stops a level from the previous age group
            // surviving: switching groups after picking a level forces a new pick.
            abilityLevelItem?.value = ""
            session.ageLevel = null
        }

        if (formValue.value is AgeLevel) {
            this.adapter?.getItem(formValue.position)?.value = (formValue.value as AgeLevel).title
            session.ageLevel = (formValue.value) as AgeLevel
        }

        fab.isEnabled = (this.adapter as FormAdapter).isValid
    }

    override fun formatValue(formValue: FormValue): String? {
        // Only AgeLevel values get a formatted title, which is also written into the row; a null
        // title becomes an empty string, and every other value type returns null.
        if (formValue.value is AgeLevel) {
            val formattedValue = (formValue.value as AgeLevel).title
            this.adapter?.getItem(formValue.position)?.value = formattedValue

            return formattedValue ?: ""
        }

        return null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // The title is reset each time the fragment becomes visible again, since onViewCreated
        // sets it only when the view is built.
        if (!hidden) {
            (activity as MainActivity).toolbar.title = getString(R.string.start_new_session)
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        (activity as MainActivity).setTitle(getString(R.string.start_new_session))

        // The form edits this shared object in place, so changes show through SessionRepository
        // before anything is saved.
        session = SessionRepository.selectedSession
        fab.setImageResource(R.drawable.ic_arrow_forward)
        val sessionTitle = getString(R.string.session_title)
        val sessionTitleHint = getString(R.string.session_title_hint)
        val ageGroup = getString(R.string.age_group)
        val ageGroupHint = getString(R.string.select_an_age_group)
        // Help text appears only for the advanced professional pathway; other programmes get an
        // empty string.
        val ageGroupHelp = if ((session.programme?.code == Programme.ADVANCED_PROFESSIONAL_PATHWAY)) (
                getString(R.string.age_group_advanced_help_text)) else ""
        val ageGroups: List<AgeGroup> = session.programme?.let { programme ->
            FootballDataStore.getAgeGroupsOf(programme)
        } ?: ArrayList()

        val abilityLevel = getString(R.string.session_ability_level)
        val abilityLevelHint = getString(R.string.select_an_age_level)

        this.formItems = (mutableListOf<FormItem>(
            FormItem(FormItem.TEXT_FIELD, null, sessionTitle, false, null, sessionTitleHint, null, null, null, false, null, null, null, null),
            FormItem(FormItem.SPINNER, ageGroupHint, ageGroup, false, null, null, ageGroups, ageGroupHelp, null, false, null, null, null, null),
            FormItem(
                FormItem.SPINNER,
                abilityLevelHint,
                abilityLevel,
                false,
                null,
                null,
                null,
                null,
                null,
                true,
                ageGroup,
                null,
                null,
                null)
        ))

        activity?.let { fragmentActivity ->
            this.setItemAdapter(
                fragmentActivity,
                FormAdapter(
                    fragmentActivity,
                    (this.formItems!!),
                    this,
                    true
                ),
                false,
                false
            )
            // With a pool size of zero for view type 0, row views of that type that scroll off are
            // dropped instead of being reused for another row.
            this.recyclerView.recycledViewPool.setMaxRecycledViews(0, 0)
            fab.setOnClickListener(SaveClickListener((activity as MainActivity), session))
        }

        // The starting button state comes from the form before any input; later changes arrive
        // through setValue and setValid.
        setFabEnabled((this.adapter as FormAdapter).isValid)
    }

    override fun setValid(valid: Boolean) {
        setFabEnabled(valid)
    }

    override fun showFragment(fragment: Fragment) {
        FragmentNavigator.showHideFragment((activity as MainActivity), fragment, this)
    }

    class SaveClickListener(private val activity: Activity, private val session: Session) :
        View.OnClickListener {
        override fun onClick(view: View) {
            // The analytics event uses the session captured when the listener was attached, while
            // the save below uses whatever SessionRepository.selectedSession holds at click time.
            val bundle = session.onCreateAnalyticsBundle()
            Log.d("ANALYTIC-byClick", "session_report")
            FirebaseAnalytics.getInstance(activity).logEvent("session_report", bundle)
            val sessions = SessionRepository.sessions
            val selectedSession = SessionRepository.selectedSession
            // A session is only created when no undeleted session already has the same title
            val filterTitle = sessions.filter { session -> selectedSession.title == session.title }
            // Deleted sessions don't block a title: with "Drills" marked deleted and no other
            // "Drills", the save goes ahead, while one undeleted "Drills" shows the toast instead.
            val filterTitleAndNotDelete = filterTitle.filter { session -> !session.delete }
            if(!filterTitleAndNotDelete.any()) {
                sessions.add(selectedSession)
                selectedSession.createdDate = Calendar.getInstance().time
                SessionRepository.selectedSession = selectedSession
                SessionRepository.save()
                FragmentNavigator.replaceFragmentAnimated((activity as MainActivity), SessionDetail())
            } else {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.session_has_been_created),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}

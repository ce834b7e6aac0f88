/*
 * Builds a four-spinner form (age group, ability level, theme, phase) whose shown values and
 * option lists come from PracticeManager.filter and FootballDataStore. Each pick goes to setValue,
 * which writes it into the shared filter, resets the fields after it, reloads their option lists
 * from the updated filter and redraws the form. The floating button is enabled only while
 * FormAdapter.isValid holds, checked at start, through setValid and after every pick. Pressing it
 * logs a "filter_practice" analytics event with the filter's bundle and replaces this screen with
 * a PracticeListing of the matching drills.
 */
package com.qualelia.footballsession.view.practice_screen

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import app.data.FootballDataStore
import app.data.PracticeManager
import app.navigation.FragmentNavigator
import app.ui.form.FormAdapter
import app.ui.form.FormCallback
import app.ui.form.FormItem
import app.ui.form.FormValue
import com.footballsessions.club.education.android.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualelia.footballsession.model.AgeGroup
import com.qualelia.footballsession.model.AgeLevel
import com.qualelia.footballsession.model.Phase
import com.qualelia.footballsession.model.PrimaryTheme
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.BaseListFragment

/**
 * Filter form for practices. Each choice is written straight into PracticeManager.filter, so
 * the form and the shared filter stay in step.
 */
class PracticeFilter : BaseListFragment<FormItem>(), FormCallback {
    /**
     * The row list handed to FormAdapter; it stays null until onViewCreated builds it.
     */
    var formItems: MutableList<FormItem>? = null
    /**
     * Both strings start empty and get their real values in onViewCreated.
     */
    var unselectedTitle: String? = ""
    var allText: String? = ""

    /**
     * Only AgeLevel values get custom text: their title is also copied into the row at
     * formValue.position, and a null title shows as an empty string; every other type returns
     * null.
     */
    override fun formatValue(formValue: FormValue): String? {
        val value = formValue.value
        if (value is AgeLevel) {
            val formItem = adapter?.getItem(formValue.position)
            if (formItem != null) {
                formItem.value = value.title
            }
            return value.title ?: ""
        }
        return null
    }

    /**
     * The form reports its validity here, and the result drives the floating button.
     */
    override fun setValid(isValid: Boolean) {
        setFabEnabled(isValid)
    }

    override fun showFragment(fragment: Fragment) {
        FragmentNavigator.showHideFragment(activity as MainActivity, fragment, this)
    }

    /**
     * showFragment passes this fragment to showHideFragment, so when it becomes visible again the
     * toolbar title is put back.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden)
            (activity as MainActivity).toolbar.title = getString(R.string.practice_filter_title)
    }

    /**
     * The four type checks are independent and at most one matches. For example, picking a Phase
     * titled "Select all" shows allText in its row and sets filter.phase to null.
     */
    override fun setValue(formValue: FormValue) {
        val value = formValue.value
        val filter = PracticeManager.filter
        if (value is AgeGroup) {
            filter.ageGroup = value
            val item = adapter?.getItem(formValue.position)
            item?.value = value.title
        }
        if (value is AgeLevel) {
            val item = adapter?.getItem(formValue.position)
            item?.value = value.title
            filter.ageLevel = value
        }
        if (value is PrimaryTheme) {
            val item = adapter?.getItem(formValue.position)
            item?.value = if (value.title == unselectedTitle) allText else value.title
            filter.theme = if (value.title == unselectedTitle) null else value
        }
        if (value is Phase) {
            val item = adapter?.getItem(formValue.position)
            item?.value = if (value.title == unselectedTitle) allText else value.title
            filter.phase = if (value.title == unselectedTitle) null else value
        }
        // These flags pick which dependent fields are reset below; a Phase pick resets nothing.
        val isAgeGroupSelected = value is AgeGroup
        val isAgeLevelSelected = value is AgeLevel
        val isPrimaryThemeSelected = value is PrimaryTheme
        val formAdapter = adapter as FormAdapter
        // Rows are found by the same string resources passed as their labels in onViewCreated; a
        // missing row gives null, which the ?. calls skip.
        val ageLevelItem = formAdapter.findItemByKey(getString(R.string.session_ability_level))
        val primaryThemeItem = formAdapter.findItemByKey(getString(R.string.practice_filter_theme))
        val phaseItem = formAdapter.findItemByKey(getString(R.string.method_of_practice))
        // Changing a field clears the fields that depend on it
        if (isAgeGroupSelected) {
            ageLevelItem?.value = ""
            primaryThemeItem?.value = ""
            phaseItem?.value = ""
            filter.ageLevel = null
            filter.theme = null
            filter.phase = null
        }
        // A new ability level leaves theme and phase unrestricted, so those rows show allText,
        // matching how a "Select all" pick is displayed.
        if (isAgeLevelSelected) {
            primaryThemeItem?.value = allText
            phaseItem?.value = allText
            filter.theme = null
            filter.phase = null
        }
        if (isPrimaryThemeSelected) {
            phaseItem?.value = allText
            filter.phase = null
        }
        // Option lists are rebuilt from the filter after every pick, so they reflect the resets
        // above; ageGroup and programme must be non-null at this point.
        ageLevelItem?.options = FootballDataStore.getAgeLevelsOf(filter.ageGroup!!, filter.programme!!)
        primaryThemeItem?.options = FootballDataStore.getPrimaryThemesFor(filter.ageLevel, filter.programme, true)
        // Phase is the last field, so picking one leaves its own option list unchanged.
        if (value !is Phase)
            phaseItem?.options = FootballDataStore.getPhasesFor(filter, true)


        // Several rows may have changed, so the whole list is redrawn.
        adapter?.notifyDataSetChanged()
        fab.isEnabled = formAdapter.isValid
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = context
        val activity = activity
        (getActivity() as MainActivity).setTitle(getString(R.string.practice_filter_title))
        fab.setImageResource(R.drawable.ic_arrow_forward)
        // These strings are read once here. setValue compares titles against them, so they must be
        // set before any value is chosen.
        // The title FootballDataStore gives the "Select all" theme and phase options.
        unselectedTitle = "Select all"
        allText = context?.getString(R.string.practice_filter_all)

        // Each row takes a type, prompt, label (also its lookup key in setValue), the current
        // filter value as text and its options; the last three rows also take true and an earlier
        // row's label. Theme and phase show "All" when an ability level is set but no theme or
        // phase is.
        formItems = mutableListOf(FormItem(FormItem.SPINNER, getString(R.string.select_an_age_group),
                getString(R.string.age_group),
                false,
                PracticeManager.filter.ageGroup?.title ?: "", null,
                FootballDataStore.getAgeGroupsOf(PracticeManager.filter.programme!!), null, null),
                FormItem(FormItem.SPINNER, getString(R.string.select_an_age_level),
                        getString(R.string.session_ability_level),
                        false,
                        PracticeManager.filter.ageLevel?.title ?: "", null,
                        if (PracticeManager.filter.ageGroup != null) FootballDataStore.getAgeLevelsOf(PracticeManager.filter.ageGroup!!, PracticeManager.filter.programme!!) else null, null, null,true, getString(R.string.age_group)),
                FormItem(FormItem.SPINNER, getString(R.string.select_a_theme),
                        getString(R.string.practice_filter_theme),
                        false,
                        PracticeManager.filter.theme?.title ?: if (PracticeManager.filter.ageLevel == null) "" else "All", null,
                        FootballDataStore.getPrimaryThemesFor(PracticeManager.filter.ageLevel, PracticeManager.filter.programme, true), null, null,true, getString(R.string.session_ability_level)),
                FormItem(FormItem.SPINNER, getString(R.string.select_phase),
                        getString(R.string.method_of_practice),
                        false,
                        PracticeManager.filter.phase?.title ?: if (PracticeManager.filter.ageLevel == null) "" else "All", null,
                        FootballDataStore.getPhasesFor(PracticeManager.filter, true), null, null,true, getString(R.string.session_ability_level)))

        if (activity != null) {
            setItemAdapter(activity, FormAdapter(activity, formItems!!, this, true), false, false)
            // No view holders of type 0 are kept in the pool, so rows are rebuilt rather than
            // reused.
            recyclerView.recycledViewPool.setMaxRecycledViews(0, 0)
            fab.setOnClickListener {
                val clickActivity = getActivity()
                if (clickActivity != null) {
                    val bundle = PracticeManager.filter.onCreateAnalyticsBundle()
                    Log.d("ANALYTIC-byClick", "filter_practice")
                    FirebaseAnalytics.getInstance(clickActivity).logEvent("filter_practice", bundle)
                }

                // drills is set before the listing is shown; the listing reloads it from the same
                // filter when its view is created.
                val activity = getActivity() as MainActivity
                val listing = PracticeListing()
                listing.drills = FootballDataStore.getDrillsFor(PracticeManager.filter)
                FragmentNavigator.replaceFragmentAnimated(activity, listing)
            }
        }
        // Sets the button's starting state from the values loaded out of the filter.
        setFabEnabled((adapter as FormAdapter).isValid)
    }
}

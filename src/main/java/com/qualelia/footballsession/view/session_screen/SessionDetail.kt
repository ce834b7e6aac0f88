/*
 * Shows the selected session as a coloured header plus a phase-grouped list of its drills, with a
 * floating button that opens a primary-theme picker, an optional notes button and a toolbar delete
 * action. onViewCreated reads the session from SessionRepository.selectedSession, builds the
 * PracticeAdapter and wires the listeners. The drill, note and theme screens are opened with
 * showHideFragment over this fragment, so onHiddenChanged rebuilds the list when it becomes
 * visible again. readOnly and showNoteButton are read in onViewCreated, so they must be set before
 * the view is created. refreshBlankVisibility also tints the notes button by whether the session's
 * note has text.
 */
package com.qualelia.footballsession.view.session_screen

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.data.ClubColors
import app.data.FootballDataStore
import app.data.PracticeManager
import app.data.SessionRepository
import app.navigation.FragmentNavigator
import app.ui.form.BaseListAdapter
import app.session.list.PracticeAdapter
import app.session.list.PrimaryThemeListener
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.ListItem
import com.qualelia.footballsession.model.Note
import com.qualelia.footballsession.model.Phase
import com.qualelia.footballsession.model.Session
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.practice_screen.PracticeDetail
import com.qualelia.footballsession.view.practice_screen.PracticeSessionDetail
import com.qualelia.footballsession.view.template.BaseListFragment
import com.qualelia.footballsession.view.template.NoteFragment
import com.qualelia.footballsession.view.template.OptionsFragment

class SessionDetail : BaseListFragment<ListItem<Phase, Drill>>() {

    /**
     * Assigned only inside onViewCreated when a host activity exists; onHiddenChanged and
     * DrillItemClickListener read it and rely on that assignment having happened.
     */
    lateinit var sessionAdapter: PracticeAdapter
    lateinit var session: Session

    /**
     * Read only in onViewCreated, so changing it afterwards does not show or hide the notes
     * button.
     */
    var showNoteButton = false

    /**
     * Hides the fab, turns off the delete menu, skips updating last-used items and is passed on to
     * NoteFragment so the note is opened read-only too.
     */
    var readOnly = false

    /**
     * Screens opened from here hide this fragment rather than replace it, so returning only
     * unhides it; the title and list are rebuilt here so drill changes made elsewhere appear.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            activity?.let { (it as MainActivity).setTitle(getString(R.string.session_detail)) }

            // The whole item list is replaced with a fresh grouping, so notifyDataSetChanged is
            // needed rather than a per-item update.
            sessionAdapter.items = FootballDataStore.instance.groupDrillsByPhase(session)
            sessionAdapter.notifyDataSetChanged()

            refreshBlankVisibility()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // dont show if readonly
        showFab(!readOnly)
        // The delete item in the toolbar menu is offered only for sessions the user may change.
        setHasOptionsMenu(!readOnly)

        // load data
        session = SessionRepository.selectedSession

        val noDrills: String = getString(R.string.no_drills_sessiondetail)
        val description: String = getString(R.string.no_drills_sessiondetail_description)
        configBlankView(noDrills, description)
        // Any of these may be null, for example a session without a programme, and a null leaves
        // that header line empty.
        val title: String? = session.title
        val programme: String? = session.programme?.title
        val ageGroup: String? = session.ageLevel?.ageGroup_?.title
        val ageText : String? = session.ageLevel?.title

        headerLayout.visibility = View.VISIBLE
        nameText.text = title
        detailOneText.text = programme
        detailTwoText.text = ageGroup
        detailThreeText.text = ageText

        // The header uses fixed resource colours, unlike the notes button, which takes the club
        // colour.
        headerLayout.setBackgroundColor(resources.getColor(R.color.colorSplash, null))
        nameText.setTextColor(resources.getColor(R.color.colorTitleText, null))
        detailOneText.setTextColor(resources.getColor(R.color.colorTitleText, null))
        detailTwoText.setTextColor(resources.getColor(R.color.colorTitleText, null))
        detailThreeText.setTextColor(resources.getColor(R.color.colorTitleText, null))

        if (showNoteButton) {
            noteButton.visibility = View.VISIBLE
            // Kind 1 selects the note branch of ButtonClickListener.
            noteButton.setOnClickListener(ButtonClickListener(1, this))
        }

        val hostActivity = activity
        // Everything that needs the host activity is done here; without it the adapter, item
        // listener and fab click handler are never set up.
        if (hostActivity != null) {
            // Setup list
            (hostActivity as MainActivity).setTitle(getString(R.string.session_detail))

            // create adapter
            sessionAdapter = PracticeAdapter(activity, session)
            // The listener keeps this fragment so it can read the adapter's current items by
            // clicked position.
            sessionAdapter.itemClickListener = DrillItemClickListener(hostActivity, this)

            // set adapter
            setItemAdapter(
                hostActivity,
                sessionAdapter,
                true,
                deleteTitle = getString(R.string.delete_drills),
                deleteMessage = getString(R.string.delete_drill_message)
            )

            // set fab
            fab.setOnClickListener(ButtonClickListener(0, this))
        }

        // Runs after the adapter is set so the blank view matches the loaded drills; it also tints
        // the notes button.
        refreshBlankVisibility()

        if (readOnly) {
            fab.visibility = View.GONE
        } else {
            fab.visibility = View.VISIBLE

            // Update last used items
            // Last-used items are updated only when the session is opened editable.
            SessionRepository.updateLastUsed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.delete_menu, menu)
    }

    /**
     * Returns true only for the delete item, which shows a confirmation dialog; every other item
     * is left to default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.delete -> {
            val context = requireActivity()

            val message = getString(R.string.delete_session)
            val detail = getString(R.string.deleted_session_cannot_be_restored)

            // Converts 16 dp to pixels for the text padding; at a density of 2.75 this rounds 44.0
            // to 44.
            val dp = Math.round(16 * context.resources.displayMetrics.density)

            // message
            val tvMessage = TextView(context)
            tvMessage.text = message
            tvMessage.textSize = 20f
            tvMessage.setTypeface(tvMessage.typeface, Typeface.BOLD_ITALIC)
            tvMessage.setPadding(dp, dp, dp, dp)

            // detail
            val tvDetail = TextView(context)
            tvDetail.text = detail
            tvDetail.textSize = 16f
            tvDetail.setPadding(dp, dp, dp, dp)

            // layout
            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.VERTICAL
            layout.addView(tvMessage)
            layout.addView(tvDetail)

            // dialog
            val builder = AlertDialog.Builder(context)
            builder.setCancelable(true)
            builder.setView(layout)

            builder.setPositiveButton("OK", null)
            builder.setCancelable(false)

            // Deletes the session through the repository, pops the back stack to its root fragment
            // and then dismisses the dialog.
            builder.setPositiveButton(R.string.delete) { dialog, _ ->
                // delete
                SessionRepository.deleteSession(session)

                // back to root
                FragmentNavigator.popBackStackToRoot(activity?.supportFragmentManager)

                // dismiss dialog
                dialog.dismiss()
            }
            // A stateless singleton, so the same listener instance serves every dialog.
            builder.setNegativeButton(R.string.cancel, CancelClickListener)
            builder.show()

            true
        }

        else -> false
    }

    /**
     * After the base class updates the blank view, the notes button is tinted with the club colour
     * when the note has non-blank text and white otherwise; a note of only spaces counts as empty.
     */
    override fun refreshBlankVisibility() {
        super.refreshBlankVisibility()

        val notes: Note? = session.noteObject
        val text: String? = notes?.text
        val enabled = !text.isNullOrBlank()

        // context is null when the fragment is detached, and then the tint is left unchanged.
        val context = context

        if (context != null) {
            // Color.parseColor throws IllegalArgumentException if the stored club colour string
            // cannot be parsed.
            val clubColor = Color.parseColor(ClubColors.clubColor)
            val themeColor = when {
                enabled -> clubColor
                else -> context.getColor(R.color.white)
            }

            noteButton.compoundDrawableTintList = ColorStateList.valueOf(themeColor)
            noteButton.setTextColor(themeColor)
        }
    }

    private object CancelClickListener : DialogInterface.OnClickListener{
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }
    }

    /**
     * Selects the clicked drill in PracticeManager and shows the practice detail screen over this
     * fragment; the cast assumes the item at that position holds a Drill as obj2.
     */
    private class DrillItemClickListener(private val activity: FragmentActivity, private val source: SessionDetail) : BaseListAdapter.ItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            val detail: PracticeDetail = PracticeSessionDetail()
            PracticeManager.instance.selectDrill(source.sessionAdapter.items[position].obj2 as Drill)
            // Set before showing the screen; the drill to display has just been selected through
            // PracticeManager.
            detail.shouldLoad = false
            FragmentNavigator.showHideFragment(activity, detail, source)
        }
    }

    /**
     * kind 0 opens the theme picker and kind 1 opens the session's note; any other value throws
     * NullPointerException.
     */
    private class ButtonClickListener(private val kind: Int, private val source: SessionDetail) : View.OnClickListener {
        override fun onClick(view: View) {
            when (kind) {
                0 -> showThemePicker(source)
                1 -> {
                    val note = source.session.noteObject
                    // With no note object the click does nothing.
                    if (note != null) {
                        val fragment = NoteFragment.newInstance(note)
                        fragment.readOnly = source.readOnly
                        FragmentNavigator.showHideFragment(source.requireActivity(), fragment, source)
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }

    override fun onBaseHook() {

    }

    override fun onStop() {
        super.onStop()
    }

    companion object {
        /**
         * Offers primary themes filtered by the session's age level and programme, and
         * PrimaryThemeListener receives both this fragment and the picker; the cast requires an
         * attached MainActivity.
         */
        private fun showThemePicker(source: SessionDetail) {
            val fragment = OptionsFragment.newInstance(source.getString(R.string.select_a_theme))

            // filter theme
            fragment.items = FootballDataStore.instance.getPrimaryThemesFor(source.session.ageLevel, source.session.programme, false)

            fragment.listener = PrimaryThemeListener(source, fragment)
            FragmentNavigator.showHideFragment(source.activity as MainActivity, fragment, source)
        }
    }
}

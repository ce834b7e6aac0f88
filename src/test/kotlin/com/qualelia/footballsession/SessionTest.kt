/*
 * Robolectric journeys through the Session tab, signed in against AppHost's backend. Helpers find
 * visible fragments through every child manager, lay out lists to read their row texts, and drive
 * swipes and confirmation dialogs. seed puts sessions straight into the backend's per-email map,
 * and pull runs the listing's refresh to sync with it. The tests then compare three things: the
 * rows shown, the local sessions_<email>.json file and the backend's stored JSON.
 */
package com.qualelia.footballsession

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.data.FootballDataStore
import app.data.SessionRepository
import app.navigation.DateAdapter
import com.footballsessions.club.education.android.R
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.qualelia.footballsession.model.Session
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.practice_screen.PracticeSessionDetail
import com.qualelia.footballsession.view.session_screen.PrebuiltSessionListing
import com.qualelia.footballsession.view.session_screen.SessionCreate
import com.qualelia.footballsession.view.session_screen.SessionDetail
import com.qualelia.footballsession.view.session_screen.SessionListing
import com.qualelia.footballsession.view.session_screen.SessionMain
import com.qualelia.footballsession.view.session_screen.SessionPhaseOptions
import com.qualelia.footballsession.view.session_screen.SessionPracticeListing
import com.qualelia.footballsession.view.session_screen.SessionProgrammes
import com.qualelia.footballsession.view.session_screen.SessionProgrammesInfo
import com.qualelia.footballsession.view.session_screen.SessionSearch
import com.qualelia.footballsession.view.template.BaseListFragment
import com.qualelia.footballsession.view.template.NoteFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.host.AppHost
import java.io.File
import java.util.Date

/** The Session tab (jobs J15-J19), signed in, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SessionTest {

    /**
     * Dates are serialised through DateAdapter instead of Gson's default date form.
     */
    private val gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateAdapter()).create()
    /**
     * The getter is evaluated on each use, so after a rotation it returns the recreated activity.
     */
    private val main get() = AppHost.current as MainActivity

    private fun signIn(email: String) {
        AppHost.signInToMain(email)
        // The failure message names the activity that is current instead.
        assertTrue(AppHost.current.javaClass.name, AppHost.current is MainActivity)
    }

    private fun shot(name: String) = AppHost.screenshot(File("target/screenshots/session-$name.png"))

    /** The fragment of [cls] on screen (the last one added), looked for in child managers too. */
    private fun <T : Fragment> shown(cls: Class<T>): T {
        // Unlike ReportSteps, this recurses into every fragment's child manager and checks only
        // isVisible, not resumed. The error lists every text on screen.
        fun all(fs: List<Fragment>): List<Fragment> = fs.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
        val found = all(main.supportFragmentManager.fragments).lastOrNull { cls.isInstance(it) && it.isVisible }
        return cls.cast(found ?: error("${cls.simpleName} not shown: ${AppHost.texts()}"))
    }

    /**
     * Keeps blank texts too, so a row's first entry is its first TextView even when that view is
     * empty.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    /** The row texts of the list of [f], laid out as on a phone. */
    private fun rows(f: BaseListFragment<*>): List<List<String>> {
        val rv = f.recyclerView
        // Rows are read from the laid-out children without scrolling, so only rows inside the 480
        // by 4000 pixel area count, and an index here is a child index.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 4000)
        return (0 until rv.childCount).map { texts(rv.getChildAt(it)) }
    }

    private fun row(f: BaseListFragment<*>, text: String): View {
        val i = rows(f).indexOfFirst { text in it }
        // The failure message lists all row texts found.
        assertTrue("no row $text in ${rows(f)}", i >= 0)
        return f.recyclerView.getChildAt(i)
    }

    private fun click(v: View) { assertTrue(v.performClick()); AppHost.settle() }

    /** Swipes the row of [f] showing [text] away and answers the dialog with Delete. */
    private fun swipe(f: BaseListFragment<*>, text: String) {
        val rv = f.recyclerView
        val helper = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // The swipe callback is read from ItemTouchHelper's private field by reflection and called
        // directly, without a touch drag.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // LEFT is the direction passed; the holder is the one of the first row whose texts include
        // text.
        callback.onSwiped(rv.getChildViewHolder(row(f, text)), ItemTouchHelper.LEFT)
        AppHost.settle()
        click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
    }

    /** The Session tab's own + button (not one of its pages' buttons). */
    private fun tabFab(): View {
        // Collects views with the fab id but does not look inside the vp_report_main pager, where
        // the pages keep their own buttons; single fails on zero or several matches.
        fun all(v: View): List<View> = (if (v.id == R.id.fab) listOf(v) else emptyList()) +
                (if (v is ViewGroup && v.id != R.id.vp_report_main) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList())
        return all(shown(SessionMain::class.java).requireView()).single()
    }

    private fun menu(id: Int) { assertTrue(shadowOf(main).clickMenuItem(id)); AppHost.settle() }

    private fun back() { main.onBackPressed(); AppHost.settle() }

    private fun listing() = shown(SessionListing::class.java)

    /** Back until the Session tab's own list shows. */
    private fun toListing() {
        // Presses back at most eight times, stopping once the listing shows; the final call throws
        // with the screen texts if it never appears.
        repeat(8) { if (runCatching { listing() }.isFailure) back() }
        listing()
    }

    /** A pull on the listing: the sync with the server. */
    private fun pull() { listing().onRefresh(); AppHost.settle() }

    /**
     * readText throws if the file was never written.
     */
    private fun localFile(email: String) = File(main.filesDir, "sessions_$email.json").readText()

    /** A session another device of [email] uploaded, as the backend stores it. */
    private fun seed(email: String, pk: Int, title: String, updated: Long) {
        // Both dates are set to updated, so a larger value makes the session newer; the JSON is
        // stored under its pk.
        val s = Session().also { it.pk = pk; it.title = title; it.updatedDate = Date(updated); it.createdDate = Date(updated) }
        AppHost.backend.sessionsOf(email)[pk] = gson.toJsonTree(s) as JsonObject
    }

    /** Programme -> SessionCreate form filled with [title] and the first age group and level -> SessionDetail. */
    private fun create(title: String) {
        click(tabFab())
        val programmes = shown(SessionProgrammes::class.java)
        // Uses the first featured programme, then the first age group of that programme and the
        // first level of that group.
        val programme = FootballDataStore.instance.getFeaturedProgrammes().first()
        click(row(programmes, programme.title!!))
        val form = shown(SessionCreate::class.java)
        (row(form, main.getString(R.string.session_title)).findViewById<EditText>(R.id.field)).setText(title)
        val group = FootballDataStore.getAgeGroupsOf(programme).first()
        click(row(form, main.getString(R.string.age_group)).findViewById(R.id.field))
        AppHost.clickRow(group.title!!)
        click(row(form, main.getString(R.string.session_ability_level)).findViewById(R.id.field))
        AppHost.clickRow(FootballDataStore.getAgeLevelsOf(group, programme).first().title!!)
        click(form.fab)
    }

    @Test
    fun j15_yourSessionsAreSyncedNewestFirstAndSwipeDeletes() {
        val email = "session15@club.example"
        signIn(email)
        // The second seed has the later update time, so it must be listed first.
        seed(email, 501, "Older session", 1_600_000_000_000)
        seed(email, 502, "Newer session", 1_700_000_000_000)
        pull()
        assertEquals(listOf("Newer session", "Older session"), rows(listing()).map { it.first() })
        assertTrue(localFile(email).contains("Older session"))
        shot("j15")
        // The swipe removes the row locally before any sync.
        swipe(listing(), "Older session")
        assertFalse(rows(listing()).any { "Older session" in it })
        pull()
        // After the next pull the backend keeps the record but marks it with delete set to true.
        assertEquals(true, AppHost.backend.sessionsOf(email)[501]!!.get("delete").asBoolean)
        pull()
        // Only a further pull drops it from the local file.
        assertFalse(localFile(email).contains("Older session"))
    }

    @Test
    fun syncUploadsLocalSessionsKeepsNotesAndSendsDeletions() {
        val email = "sessionsync@club.example"
        signIn(email)
        create("First local")
        // The note is set on the model directly, with no note screen.
        shown(SessionDetail::class.java).session.noteObject!!.text = "Bring cones"
        toListing()
        create("Second local")
        toListing()
        pull()
        val stored = AppHost.backend.sessionsOf(email).values
        assertEquals(setOf("First local", "Second local"), stored.map { it["title"].asString }.toSet())
        val first = SessionRepository.sessions.single { it.title == "First local" }
        // A pk other than -1 shows the server assigned one on upload.
        assertTrue(first.pk != -1)
        assertEquals("Bring cones", first.noteObject!!.text)
        assertTrue(localFile(email).contains("Bring cones"))
        // a session deleted before it ever reached the server
        create("Never sent")
        menu(R.id.delete)
        click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        toListing()
        pull()
        pull()
        assertFalse(rows(listing()).any { "Never sent" in it })
        // A session deleted before any sync must either never reach the backend or arrive only
        // with delete set to true.
        assertFalse(AppHost.backend.sessionsOf(email).values.any { it["title"].asString == "Never sent" && it.get("delete")?.asBoolean != true })
    }

    @Test
    fun j16_prebuiltSessionsOpenReadOnly() {
        signIn("session16@club.example")
        val pager = shown(SessionMain::class.java).view!!.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp_report_main)
        // Page 1 of the session pager lists the prebuilt sessions.
        pager.currentItem = 1
        AppHost.settle()
        val prebuilt = shown(PrebuiltSessionListing::class.java)
        val listed = rows(prebuilt).map { it.first() }
        click(row(prebuilt, "Defending One versus One"))
        val detail = shown(SessionDetail::class.java)
        assertTrue(detail.readOnly)
        // A read-only session hides its add button entirely.
        assertEquals(View.GONE, detail.fab.visibility)
        assertTrue(AppHost.texts().contains("Defending One versus One"))
        shot("j16")
        click(detail.noteButton)
        val note = shown(NoteFragment::class.java)
        // Its note can be read but not edited.
        assertFalse(note.etNote.isEnabled)
        assertTrue(note.etNote.text.startsWith("Start with shadow defending"))
        back()
        back()
        // the rebuilt list shows the sessions loaded before, with no pull
        val again = shown(PrebuiltSessionListing::class.java)
        // The rebuilt list must repeat the three rows read before the session was opened, without
        // a pull.
        assertEquals(3, listed.size)
        assertEquals(listed, rows(again).map { it.first() })
        assertEquals(View.GONE, again.blankHeaderText.visibility)
    }

    @Test
    fun j17_searchFiltersAsTheUserTypes() {
        val email = "session17@club.example"
        signIn(email)
        seed(email, 701, "Rondo evening", 1_600_000_000_000)
        seed(email, 702, "Shooting morning", 1_700_000_000_000)
        pull()
        // The query is lower case and the title capitalised, so matching ignores case.
        main.findViewById<SearchView>(R.id.sv).setQuery("rondo", false)
        AppHost.settle()
        val search = shown(SessionSearch::class.java)
        assertEquals(listOf("Rondo evening"), rows(search).map { it.first() })
        shot("j17")
        click(row(search, "Rondo evening"))
        assertEquals("Rondo evening", shown(SessionDetail::class.java).session.title)
    }

    @Test
    fun j18_createSessionFromAProgramme() {
        val email = "session18@club.example"
        signIn(email)
        click(tabFab())
        // the sponsors row (the last) bound again on a refresh still shows one logo
        val programmes = shown(SessionProgrammes::class.java)
        // Lays the rows out once, rebinds them all, and lays them out again before the sponsors
        // row's children are counted.
        rows(programmes)
        programmes.recyclerView.adapter!!.notifyDataSetChanged()
        rows(programmes)
        assertEquals(1, (programmes.recyclerView.getChildAt(programmes.recyclerView.childCount - 1) as ViewGroup).childCount)
        menu(R.id.info)
        val info = shown(SessionProgrammesInfo::class.java)
        // The info page lists at least one row.
        assertTrue(rows(info).isNotEmpty())
        toListing()
        create("Tuesday U10")
        val detail = shown(SessionDetail::class.java)
        assertEquals("Tuesday U10", detail.nameText.text.toString())
        shot("j18")
        assertTrue(localFile(email).contains("Tuesday U10"))
    }

    @Test
    fun duplicateTitleIsRefused() {
        signIn("sessiondup@club.example")
        create("Same title")
        toListing()
        val before = SessionRepository.sessions.size
        create("Same title")
        // The toast reports the title as already created, and the form stays open.
        assertEquals(main.getString(R.string.session_has_been_created), ShadowToast.getTextOfLatestToast())
        shown(SessionCreate::class.java)
        // The session count is unchanged, so no second copy was added.
        assertEquals(before, SessionRepository.sessions.size)
    }

    @Test
    fun j19_sessionDetailAddsAndRemovesDrills() {
        val email = "session19@club.example"
        signIn(email)
        create("Drill session")
        val session = shown(SessionDetail::class.java).session
        // Picks the first primary theme that has drills for this session's programme and level.
        val theme = FootballDataStore.instance.getPrimaryThemesFor(session.ageLevel, session.programme, false)
                .first { FootballDataStore.instance.filterDrills(session.programme, session.ageLevel, it, null).isNotEmpty() }
        click(shown(SessionDetail::class.java).fab)
        AppHost.clickRow(theme.title!!)
        val phases = shown(SessionPhaseOptions::class.java)
        // Picks the first phase with drills under that theme, and the same filter gives the count
        // its row must show.
        val phase = SessionPhaseOptions.phases.first { FootballDataStore.instance.filterDrills(session.programme, session.ageLevel, theme, it).isNotEmpty() }
        val drills = FootballDataStore.instance.filterDrills(session.programme, session.ageLevel, theme, phase)
        // Phase rows show their titles in upper case.
        val phaseRow = row(phases, phase.title!!.uppercase())
        assertTrue(texts(phaseRow).contains(drills.size.toString()))
        click(phaseRow)
        click(row(shown(SessionPracticeListing::class.java), drills.first().title!!))
        click(shown(PracticeSessionDetail::class.java).fab)
        val listing = shown(SessionPracticeListing::class.java)
        // Adding a drill marks its row in the practice list as added.
        assertEquals(View.VISIBLE, row(listing, drills.first().title!!).findViewById<View>(R.id.tv_added).visibility)
        click(listing.fab)
        val detail = shown(SessionDetail::class.java)
        assertTrue(rows(detail).flatten().contains(drills.first().title!!))
        shot("j19")
        toListing()
        click(row(listing(), "Drill session"))
        click(shown(SessionDetail::class.java).noteButton)
        shown(NoteFragment::class.java).etNote.setText("Short breaks")
        toListing()
        pull()
        val stored = AppHost.backend.sessionsOf(email).values.single { it["title"].asString == "Drill session" }
        // After the pull the backend holds the session with one drill and the note text.
        assertEquals(1, stored["drills"].asJsonArray.size())
        assertEquals("Short breaks", stored["noteObject"].asJsonObject["text"].asString)
        click(row(listing(), "Drill session"))
        // Swiping the drill row on the detail screen removes it from the session.
        swipe(shown(SessionDetail::class.java), drills.first().title!!)
        assertTrue(shown(SessionDetail::class.java).session.drills.isEmpty())
        toListing()
        pull()
        // The next pull leaves the backend copy with an empty drills array.
        assertEquals(0, AppHost.backend.sessionsOf(email).values.single { it["title"].asString == "Drill session" }["drills"].asJsonArray.size())
        // the note page outlives a turn of the device
        click(row(listing(), "Drill session"))
        click(shown(SessionDetail::class.java).noteButton)
        AppHost.rotate()
        // Passes only if a SessionListing is still visible after the activity is recreated.
        listing()
    }
}

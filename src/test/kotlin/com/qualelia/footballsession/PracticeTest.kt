package com.qualelia.footballsession

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.practice_screen.PracticeMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.host.AppHost
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PracticeTest {
    /**
     * A run can set the screenshot.dir system property; without it, shots go to
     * target/screenshots.
     */
    private val shots = File(System.getProperty("screenshot.dir") ?: "target/screenshots")
    private val main get() = AppHost.current as MainActivity

    /** Signs [email] in, with [localBookmarks] (JSON) as this device's practices file, and opens the Practice tab. */
    private fun openPractice(email: String, localBookmarks: String? = null) {
        // The file is written before sign-in, so the app finds it on its first load. Null leaves
        // the file alone, but an empty string writes an empty file.
        localBookmarks?.let { practicesFile(email).writeText(it) }
        AppHost.signInToMain(email)
        main.findViewById<View>(R.id.navigation_practice).performClick()
        AppHost.settle()
    }

    private fun practicesFile(email: String) = File(RuntimeEnvironment.getApplication().filesDir, "practices_$email.json")

    /** The drill pks saved in this device's practices file. */
    private fun saved(email: String) = Regex("\"drill_pk\":(\\d+)").findAll(practicesFile(email).readText())
        .map { it.groupValues[1].toInt() }.toSet()

    /**
     * isShown alone is true for a view that is clipped or off screen. The visible-rect check also
     * drops views with no pixel showing.
     */
    private fun onScreen(v: View) = v.isShown && v.getGlobalVisibleRect(android.graphics.Rect())

    /**
     * Visible texts are collected depth first in child order, so the first one is the row's top
     * text.
     */
    private fun textsOf(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { textsOf(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The rows of the list on screen (the shown RecyclerView that is drawn last). */
    private fun rows(): List<View> {
        // Only lists that are on screen count, so lists of pages or fragments hidden behind are
        // skipped.
        fun lists(v: View): List<RecyclerView> = when {
            !onScreen(v) -> emptyList()
            v is RecyclerView -> listOf(v)
            v is ViewGroup -> (0 until v.childCount).flatMap { lists(v.getChildAt(it)) }
            else -> emptyList()
        }
        // Children draw in index order, so the last list found is the one drawn on top. This
        // throws if no list is on screen.
        val list = lists(main.findViewById(R.id.container)).last()
        // These are only the rows attached now, not every item of the adapter.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * A row without visible text gives "".
     */
    private fun rowTitles() = rows().map { textsOf(it).firstOrNull() ?: "" }

    /** Taps the row that shows [text] (on its view [id], if given), as a finger would. */
    private fun tapRow(text: String, id: Int = 0) {
        // This throws if no row on screen shows the text. An id of 0 taps the row itself.
        val row = rows().first { text in textsOf(it) }
        (if (id == 0) row else row.findViewById<View>(id)).performClick()
        AppHost.settle()
    }

    /** What the bookmarks list's SwipeRefreshLayout calls on a pull. */
    private fun pullToRefresh() {
        (main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .first { it is PracticeMain } as PracticeMain).onRefresh()
        AppHost.settle()
    }

    private fun tapMenu(id: Int) {
        main.toolbar.menu.performIdentifierAction(id, 0)
        AppHost.settle()
    }

    private fun back() {
        main.onBackPressed()
        AppHost.settle()
    }

    /** On PracticeFilter: opens the row [field] and picks [option]. */
    private fun choose(field: String, option: String) {
        tapRow(field, R.id.field)
        AppHost.clickRow(option)
    }

    /** From the Practice tab: programme, then the filter's four choices, then the listing. */
    private fun findPractices(programme: String, group: String, level: String, theme: String, phase: String) {
        // Of several FABs on screen, the last found belongs to the topmost screen.
        fabs(main.window.decorView).last().performClick()
        AppHost.settle()
        tapRow(programme)
        choose("Age group", group)
        choose("Ability level", level)
        choose("Theme", theme)
        choose("Method of practice", phase)
        fabs(main.window.decorView).last().performClick()
        AppHost.settle()
    }

    private fun fabs(v: View): List<View> = when {
        !onScreen(v) -> emptyList()
        v.id == R.id.fab -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { fabs(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun j12_bookmarksAreListedAndSyncedWithTheServer() {
        val email = "bookmarks@club.example"
        // a bookmark made on this device before it was ever synced
        openPractice(email, """[{"drill_pk":5,"date":"2024-05-01T10:00:00.000Z","delete":false,"new":true}]""")
        assertEquals(setOf(5), AppHost.backend.favouritesOf(email).keys)
        // another device bookmarks drill 3; pull-to-refresh brings it here
        AppHost.backend.favouritesOf(email)[3] = java.util.Date()
        pullToRefresh()
        AppHost.screenshot(File(shots, "j12_bookmarks.png"))
        assertEquals(listOf("Shadow defending 1", "1v1 channel 1"), rowTitles())
        assertEquals(setOf(3, 5), saved(email))
        assertEquals(setOf(3, 5), AppHost.backend.favouritesOf(email).keys)
    }

    @Test
    fun j13_findPracticesByFilterAndSearch() {
        openPractice("finder@club.example")
        findPractices("Community development programme", "Age 6-8", "Foundation", "Dribbling", "Select all")
        assertEquals("3 " + main.getString(R.string.practice_found), main.title.toString())
        assertEquals(listOf("Gate dribble 1", "Passing square 1", "Gate dribble 2"), rowTitles())
        val search = main.findViewById<SearchView>(R.id.sv)
        // The query is set twice: first without submitting (text change), then submitted.
        search.setQuery("gate", false)
        AppHost.settle()
        search.setQuery("gate", true)
        AppHost.settle()
        AppHost.screenshot(File(shots, "j13_search.png"))
        assertEquals(listOf("Gate dribble 1", "Gate dribble 2"), rowTitles())
    }

    @Test
    fun j14_detailSectionsDiagramAndBookmark() {
        val email = "detail@club.example"
        openPractice(email)
        findPractices("Community development programme", "Age 6-8", "Foundation", "Dribbling", "Select all")
        tapRow("Passing square 1")
        assertEquals("Passing square 1", main.title.toString())
        assertTrue(listOf("Dribbling", "OBJECTIVE", "Play").all { it in AppHost.texts() })
        AppHost.screenshot(File(shots, "j14_detail.png"))
        val objective = rows().first { "OBJECTIVE" in textsOf(it) }
        objective.findViewById<View>(R.id.iv_photo).performClick()
        AppHost.settle()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.dismiss()
        // a section header folds its section away
        tapRow("OBJECTIVE", R.id.rl_header)
        // A folded section's content is laid out with zero height.
        assertEquals(0, objective.findViewById<View>(R.id.ll_content).height)
        tapMenu(R.id.fav_action)
        assertEquals(setOf(4), saved(email))
        // back on the bookmarks the bookmark reaches the server
        back()
        fabs(main.window.decorView).last().performClick()   // the listing's confirm: back to the tabs
        AppHost.settle()
        assertEquals(setOf(4), AppHost.backend.favouritesOf(email).keys)
        assertTrue("Passing square 1" in rowTitles())
        // and taking it off again removes it there too, also when the first upload fails
        tapRow("Passing square 1")
        tapMenu(R.id.fav_action)
        assertEquals(emptySet<Int>(), saved(email))
        // Only the favourite upload fails. It is cleared in finally, so a failing back() does not
        // leave the server faulty.
        AppHost.backend.faulty += "POST /api/rv2/favourite/"
        try {
            back()
        } finally {
            AppHost.backend.faulty.clear()
        }
        // The failed upload left the server unchanged. The next pull must send the removal again.
        assertEquals(setOf(4), AppHost.backend.favouritesOf(email).keys)
        pullToRefresh()
        assertEquals(emptySet<Int>(), AppHost.backend.favouritesOf(email).keys)
        assertEquals(emptySet<Int>(), saved(email))
    }

    @Test
    fun anEmptyBookmarksFileLoadsAsNoBookmarks() {
        // a save that was cut off left the file empty
        openPractice("emptyfile@club.example", "")
        assertTrue(main.getString(R.string.no_favourite_drills) in AppHost.texts())
    }

    @Test
    fun filterRules_clubPackageNarrowsProgrammesAndSelectAllLeavesAPartOpen() {
        // The package only needs to hold while signing in. The later checks still see its effect
        // after the reset.
        AppHost.backend.club.clubPackage = "Comprehensive"
        try {
            openPractice("comprehensive@club.example")
        } finally {
            AppHost.backend.club.clubPackage = "Standard"
        }
        fabs(main.window.decorView).last().performClick()
        AppHost.settle()
        assertTrue("Community development programme" in rowTitles())
        assertTrue("Advanced professional pathway" !in rowTitles())
        tapRow("Community development programme")
        choose("Age group", "Age 9-10")
        choose("Ability level", "Developing")
        choose("Theme", "Select all")
        // Picking "Select all" shows "All" on the Theme row.
        assertTrue("All" in textsOf(rows().first { "Theme" in textsOf(it) }))
        choose("Method of practice", "Warm up")
        fabs(main.window.decorView).last().performClick()
        AppHost.settle()
        // every theme, only the warm-ups of that programme and level
        assertEquals(listOf("Gate dribble 1", "Shadow defending 1"), rowTitles())
        assertEquals("2 " + main.getString(R.string.practice_found), main.title.toString())
    }

    @Test
    fun favouritesMerge_staleBookmarksGoNewOnesGoUpAndNoneShowsTheBlankText() {
        val email = "merge@club.example"
        // drill 2 was synced before and is gone from the server; drill 6 was bookmarked here since
        openPractice(email, """[{"drill_pk":2,"date":"2024-05-01T10:00:00.000Z","new":false},""" +
                """{"drill_pk":6,"date":"2024-05-02T10:00:00.000Z","new":true}]""")
        assertEquals(listOf("Box to box run 1"), rowTitles())
        assertEquals(setOf(6), saved(email))
        assertEquals(setOf(6), AppHost.backend.favouritesOf(email).keys)
        // another device takes drill 6 off: the next pull drops it here too
        AppHost.backend.favouritesOf(email).clear()
        pullToRefresh()
        assertEquals(emptySet<Int>(), saved(email))
        assertTrue(main.getString(R.string.no_favourite_drills) in AppHost.texts())
    }
}

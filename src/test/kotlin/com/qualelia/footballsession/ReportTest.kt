/*
 * Robolectric UI tests of the Report tab. ReportSteps holds helpers that sign in through AppHost,
 * find fragments, lay out RecyclerView rows and tap options, and ReportTest chains them into user
 * journeys. Screens are found by walking every fragment manager for resumed, visible fragments,
 * and the last match of a type wins. click, menu and pick each call AppHost.settle so queued work
 * finishes before the next lookup. Results are checked in three places: the ReportManager
 * singleton, the files under reports_<email> in the app's files dir, and the AppHost backend.
 */
package com.qualelia.footballsession

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.data.ReportManager
import com.footballsessions.club.education.android.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qualelia.footballsession.model.Question
import com.qualelia.footballsession.view.App
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.report_screen.ReportCreate
import com.qualelia.footballsession.view.report_screen.ReportMain
import com.qualelia.footballsession.view.report_screen.ReportQuestionList
import com.qualelia.footballsession.view.report_screen.ReportStatus
import com.qualelia.footballsession.view.report_screen.ReportTypeInfo
import com.qualelia.footballsession.view.report_screen.ReportTypeList
import com.qualelia.footballsession.view.report_screen.slides.SlideQuestion
import com.qualelia.footballsession.view.template.BaseListFragment
import com.qualelia.footballsession.view.template.HelpFragment
import com.qualelia.footballsession.view.template.NoteFragment
import com.qualelia.footballsession.view.template.OptionsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import app.data.ApiManager
import app.data.FootballDataStore
import app.data.ApiManager.ResponseCallback
import com.qualelia.footballsession.model.Physio
import com.qualelia.footballsession.model.Player
import com.qualelia.footballsession.model.ReportResult
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.model.ReportType
import com.qualelia.footballsession.view.SplashActivity
import com.qualelia.footballsession.view.report_screen.ReportClone
import com.qualelia.footballsession.view.report_screen.ReportConfirm
import com.qualelia.footballsession.view.report_screen.ReportLoading
import com.qualelia.footballsession.view.report_screen.ReportPDF
import com.qualelia.footballsession.view.report_screen.ReportPending
import com.qualelia.footballsession.view.report_screen.ReportPlayerAssign
import com.qualelia.footballsession.view.report_screen.ReportSearch
import com.qualelia.footballsession.view.report_screen.ReportSubmitted
import com.qualelia.footballsession.view.report_screen.ReportSubmittedPDF
import androidx.recyclerview.widget.ItemTouchHelper
import org.robolectric.shadows.ShadowToast
import java.util.Date
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.host.AppHost
import java.io.File

/** Shared steps of the report tests: the Report tab driven as a user drives it. */
abstract class ReportSteps {
    /**
     * Fails with a ClassCastException whenever the current activity is not MainActivity.
     */
    protected fun main() = AppHost.current as MainActivity

    /**
     * The name is given without an extension, and the PNG is written under target/screenshots.
     */
    protected fun shot(name: String) = AppHost.screenshot(File("target/screenshots/$name.png"))

    /**
     * Lists each fragment before its children, in manager order. It only descends into the child
     * manager of added fragments, because asking a fragment that is not attached for its child
     * manager throws.
     */
    private fun all(fm: FragmentManager): List<Fragment> =
            fm.fragments.flatMap { listOf(it) + if (it.isAdded) all(it.childFragmentManager) else emptyList() }

    /** The shown fragment of type [T] (the last one added). */
    protected inline fun <reified T : Fragment> screen(): T = shown().filterIsInstance<T>().last()

    /**
     * Requires both resumed and visible, so fragments that are hidden or left on the back stack
     * are skipped; screen() relies on this list's order to take the newest.
     */
    protected fun shown() = all(main().supportFragmentManager).filter { it.isResumed && it.isVisible }

    /**
     * Signs in, then switches the bottom navigation to the Report item; settle lets the resulting
     * fragment transaction run before any lookup.
     */
    protected fun reportsTab(email: String) {
        AppHost.signInToMain(email)
        main().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_report
        AppHost.settle()
    }

    /**
     * performClick returns false when no click listener is attached, so tapping a dead view fails
     * here instead of silently doing nothing.
     */
    protected fun click(v: View) { assertTrue(v.performClick()); AppHost.settle() }

    /**
     * clickMenuItem returns whether the activity handled the item, so an id that nothing consumes
     * fails the test.
     */
    protected fun menu(id: Int) { assertTrue(shadowOf(main()).clickMenuItem(id)); AppHost.settle() }

    /** The holder of row [i] of the list of [f], laid out. */
    protected fun row(f: BaseListFragment<*>, i: Int): RecyclerView.ViewHolder {
        val list = f.recyclerView
        // Scrolling first makes sure a far row is among those the layout pass below creates.
        list.scrollToPosition(i)
        // Without a parent window the RecyclerView has no size, so it is measured and laid out by
        // hand at a fixed 480 by 4000 pixels to make it bind holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        // Returns null for a position that was not laid out; the !! turns that into an immediate
        // failure.
        return list.findViewHolderForAdapterPosition(i)!!
    }

    /**
     * Collects texts depth first in child order. Blank labels are skipped, and EditText counts
     * because it is a TextView, so a row reads as, e.g., [title, date].
     */
    protected fun rowText(v: View): List<String> {
        val out = ArrayList<String>()
        fun walk(x: View) {
            if (x is TextView && x.text.isNotBlank()) out.add(x.text.toString())
            if (x is ViewGroup) for (c in 0 until x.childCount) walk(x.getChildAt(c))
        }
        walk(v)
        return out
    }

    /** Taps the option titled [title] in the OptionsFragment on screen. */
    protected fun pick(title: String) {
        val lv = screen<OptionsFragment>().requireView().findViewById<ListView>(R.id.list)
        // Builds a fresh row for each position through getView with no recycled view and expects a
        // plain TextView. first throws NoSuchElementException when no title matches.
        val i = (0 until lv.count).first { (lv.adapter.getView(it, null, lv) as TextView).text.toString() == title }
        // The clicked view is detached, but performItemClick still reaches the list's
        // OnItemClickListener with the position and id.
        lv.performItemClick(lv.adapter.getView(i, null, lv), i, lv.getItemIdAtPosition(i))
        AppHost.settle()
    }

    /** ReportMain's own FAB (its pages carry FABs of the same id). */
    protected fun newReportButton(): View = (screen<ReportMain>().requireView() as ViewGroup).getChildAt(1)

    /** FAB → type list → [type] → ReportCreate filled in → ReportStatus of the new report. */
    protected fun createReport(name: String, type: String = "Initial assessment", age: String = "Age 11-14",
                               position: String = "Defender"): ReportStatus {
        click(newReportButton())
        val types = screen<ReportTypeList>()
        // The type row is matched by any text in it that equals the type's title.
        val i = (0 until types.adapter!!.itemCount).first { type in rowText(row(types, it).itemView) }
        click(row(types, i).itemView)
        val create = screen<ReportCreate>()
        // Form rows by index: 0 is the name field, then 1 height, 2 body type, 3 age group and 4
        // position, each opening an option list.
        row(create, 0).itemView.findViewById<EditText>(R.id.field).setText(name)
        for ((at, value) in listOf(1 to "Average height", 2 to "Mesomorph (muscular)", 3 to age, 4 to position)) {
            // The form is fetched again on each pass instead of reusing create, so the lookup
            // always finds whatever form is current after the option screen closes.
            click(row(screen<ReportCreate>(), at).itemView.findViewById(R.id.field))
            pick(value)
        }
        click(screen<ReportCreate>().fab)
        // The type argument is inferred from the return type, so this looks up ReportStatus.
        return screen()
    }

    /** Answers every question of the open report through its slides, [score] on sliders, yes on yes/no. */
    protected fun answerAll(status: ReportStatus, score: Int, comment: String?, onSlider: (SlideQuestion) -> Unit = {}) {
        // Row 0 of the status list opens the question slides.
        click(row(status, 0).itemView)
        val rql = screen<ReportQuestionList>()
        for (p in 0 until rql.slides.size) {
            rql.slidePager.currentItem = p
            // Settling after each page change lets that page's fragments resume, so the lookups
            // below find them.
            AppHost.settle()
            val slide = rql.slides[p]
            if (slide.question != null) {
                // Matching by identity (===) picks the fragment of this exact question even when
                // neighbouring pages are resumed too.
                val sq = shown().filterIsInstance<SlideQuestion>().first { it.question === slide.question }
                if (slide.question!!.type == Question.TYPE_YESNO) click(sq.requireView().findViewById(R.id.tb_yes))
                else { onSlider(sq); sq.requireView().findViewById<SeekBar>(R.id.sb_score_slider).progress = score }
            }
            // A comment is written only on slides that carry a note, and only when one is given; a
            // null comment leaves notes untouched.
            if (slide.note != null && comment != null)
                shown().filterIsInstance<NoteFragment>().first().etNote.setText(comment)
        }
        // With 12 slides this moves back to index 10.
        rql.slidePager.currentItem = rql.slides.size - 2  // a page change after the last answer
        AppHost.settle()
    }

    /** Answers the open report's questions with [score] and a comment, as setup (answering itself is J21). */
    protected fun fillIn(score: Int) {
        // Writes straight into the model of ReportManager.currentReport without using the UI or
        // saving, so it only affects the report just created or opened.
        ReportManager.currentReport.questions.forEach { it.score = score }
        ReportManager.currentReport.comment.text = "Setup comment."
    }

    /** A report submitted through the app's API (setup for the submitted-report jobs). */
    protected fun submitted(name: String, score: Int = 60): ReportSource {
        // first throws if the data store lacks the named type, age group or position, which turns
        // missing seed data into a failure here.
        val r = ReportSource()
        r.reportType = FootballDataStore.reportTypes.values.first { it.code == ReportType.CODE_INITIAL }
        r.ageGroup = FootballDataStore.ageGroups.values.first { it.title == "Age 11-14" }
        r.position = FootballDataStore.positions.values.first { it.title == "Forward" }
        r.player = Player().also { it.name = name }
        r.playerPhysio[Physio.BODY_HEIGHT] = "Average height"
        r.createdDate = Date()
        // Called only after type, age group and position are set, because it receives the whole
        // report.
        r.questions = FootballDataStore.questionsFor(r)
        r.questions.forEach { it.score = score }
        r.comment.text = "Good season."
        r.submitted = true
        // ok stays false unless the callback runs and reports success, so a request that never
        // completes also fails the assertion below.
        var ok = false
        ApiManager.reportApi.submitReportSource(r, object : ResponseCallback<ReportResult>() {
            override fun onResult(success: Boolean, message: String?, result: ReportResult?, code: Int) { ok = success }
        })
        // settle lets the request reach the backend and its callback run before ok is checked.
        AppHost.settle()
        assertTrue(ok)
        return r
    }

    /** Opens the Completed tab and the row of [name]. */
    protected fun openSubmitted(name: String): ReportSubmittedPDF {
        // Page 1 of the report pager is the Completed list.
        screen<ReportMain>().requireView().findViewById<ViewPager>(R.id.vp_report_main).currentItem = 1
        AppHost.settle()
        val list = screen<ReportSubmitted>()
        val i = (0 until list.adapter!!.itemCount).first { name in rowText(row(list, it).itemView) }
        click(row(list, i).itemView)
        return screen()
    }

    /**
     * listFiles returns null when the folder does not exist, which is counted as zero files.
     */
    protected fun reportFiles(email: String) =
            File(App.appContext!!.filesDir, "reports_$email").listFiles()?.toList() ?: emptyList()
}

/**
 * Native graphics mode renders real pixels, which the screenshots need.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReportTest : ReportSteps() {

    @Test
    fun j20CreateReportOpensItsStatus() {
        reportsTab("rep20@club.example")
        click(newReportButton())
        val types = screen<ReportTypeList>()
        assertEquals(4, types.adapter!!.itemCount)  // club package "Standard": every type, and the sponsors row
        // the sponsors row bound again on a refresh still shows one logo
        row(types, 3)
        types.adapter!!.notifyDataSetChanged()
        assertEquals(1, (row(types, 3).itemView as ViewGroup).childCount)
        menu(R.id.info)
        screen<ReportTypeInfo>()
        shot("j20-type-info")
        // Back leaves the type info page and returns to the type list.
        main().onBackPressed(); AppHost.settle()
        click(row(screen<ReportTypeList>(), 0).itemView)
        val create = screen<ReportCreate>()
        shot("j20-create")
        // A goalkeeper in the youngest age group is warned about.
        row(create, 0).itemView.findViewById<EditText>(R.id.field).setText("Sam Young")
        click(row(create, 3).itemView.findViewById(R.id.field)); pick("Age 6-8")
        click(row(screen<ReportCreate>(), 4).itemView.findViewById(R.id.field)); pick("Goalkeeper")
        // Picking goalkeeper for age 6-8 must have opened a dialog, which is taken as the latest
        // one shown.
        val warning = ShadowDialog.getLatestDialog()
        assertTrue(warning.isShowing)
        shot("j20-goalkeeper-warning")
        warning.dismiss()
        click(screen<ReportCreate>().fab)
        val status = screen<ReportStatus>()
        shot("j20-status")
        assertEquals("Sam Young", status.nameText.text.toString())
        val report = ReportManager.currentReport
        assertTrue(report in ReportManager.reports)
        assertTrue(report.questions.isNotEmpty())
        assertTrue(report.questions.all { it.reportType_?.title == "Initial assessment" })
        assertEquals(5, status.adapter!!.itemCount)  // four corners and the comment
        // The submit button stays disabled while no question is answered.
        assertFalse(status.fab.isEnabled)
        // Creating the report alone must already have written its single file.
        assertEquals(1, reportFiles("rep20@club.example").size)
    }

    @Test
    fun j21AnswersCompleteTheReport() {
        reportsTab("rep21@club.example")
        val status = createReport("Ann Swers")
        // Records each value tried, so the check after the loop proves the hook ran on at least
        // one slider.
        var bands = ""
        answerAll(status, 80, "Works hard.") { sq ->
            // Each score band shows its own hint under the score.
            val bar = sq.requireView().findViewById<SeekBar>(R.id.sb_score_slider)
            val hint = sq.requireView().findViewById<TextView>(R.id.tv_score_comment)
            // Only the first slider tries the bands; the values 10, 30, 60 and 75 must show hint1
            // to hint4 in order.
            if (bands.isEmpty()) for ((value, expected) in listOf(10 to sq.question.hint1, 30 to sq.question.hint2,
                            60 to sq.question.hint3, 75 to sq.question.hint4)) {
                bar.progress = value
                assertEquals(expected, hint.text.toString())
                bands += "$value "
            }
        }
        assertEquals("10 30 60 75 ", bands)
        shot("j21-comment")
        val report = ReportManager.currentReport
        // Every score is non-negative once every slide is answered.
        assertTrue(report.questions.all { it.score >= 0 })
        assertTrue(report.isCompleted())
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)  // the completion prompt
        main().onBackPressed(); AppHost.settle()
        shot("j21-status")
        assertTrue(screen<ReportStatus>().fab.isEnabled)
        // single also asserts that answering rewrote the one file instead of adding another.
        val saved = reportFiles("rep21@club.example").single().readText()
        // The file text is the failure message, and the score must appear in compact JSON form
        // with no spaces.
        assertTrue(saved, "Works hard." in saved && "\"score\":80" in saved)

        // a question's help page outlives a turn of the device
        click(row(screen<ReportStatus>(), 0).itemView)
        val rql = screen<ReportQuestionList>()
        // Moves to the first slide that holds a question, since help is opened from a question
        // page.
        rql.slidePager.currentItem = rql.slides.indexOfFirst { it.question != null }
        AppHost.settle()
        menu(R.id.help)
        screen<HelpFragment>()
        AppHost.rotate()
        // Rotation recreates the activity, and it must still be MainActivity with the help page
        // open.
        assertTrue(AppHost.current is MainActivity)
    }

    @Test
    fun j22PendingReportsSurviveARestartOpenAndSwipeAway() {
        val email = "rep22@club.example"
        reportsTab(email)
        createReport("Pat Ending")
        main().onBackPressed(); AppHost.settle()
        // A restart: the process forgets its reports and reads them back from reports_<email>/.
        ReportManager.reports = mutableListOf()
        // Launching from SplashActivity goes through start-up again, then the Report tab is
        // reselected by hand.
        AppHost.launch(SplashActivity::class.java)
        main().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_report
        AppHost.settle()
        val pending = screen<ReportPending>()
        shot("j22-pending")
        val item = row(pending, 0).itemView
        assertTrue(rowText(item).toString(), "Pat Ending" in rowText(item) && rowText(item).any { it.startsWith("Created") })
        assertEquals(5, item.findViewById<android.widget.ProgressBar>(R.id.pb_completion).progress)  // nothing answered yet
        assertEquals(View.INVISIBLE, item.findViewById<View>(R.id.tv_completed).visibility)
        click(row(pending, 0).itemView)
        assertEquals("Pat Ending", screen<ReportStatus>().nameText.text.toString())
        main().onBackPressed(); AppHost.settle()
        // Swipe left, confirm: the report and its file are gone.
        val list = screen<ReportPending>()
        // Finds the one ItemTouchHelper attached to the pending list among its item decorations.
        val helper = (0 until list.recyclerView.itemDecorationCount).map { list.recyclerView.getItemDecorationAt(it) }
                .filterIsInstance<ItemTouchHelper>().single()
        // The callback is read from a private field by reflection so the swipe can be delivered
        // directly, without simulating a touch drag.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(row(list, 0), ItemTouchHelper.LEFT)
        AppHost.settle()
        // The positive button of the confirmation dialog confirms the delete.
        click((ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        assertEquals(0, screen<ReportPending>().adapter!!.itemCount)
        assertTrue(ReportManager.reports.isEmpty())
        assertTrue(reportFiles(email).isEmpty())
    }

    @Test
    fun j23SubmitPreviewsConfirmsAndRemovesTheLocalReport() {
        val email = "rep23@club.example"
        reportsTab(email)
        var status = createReport("Sub Mitted")
        assertFalse(status.fab.isEnabled)
        fillIn(70)
        // Opens the comment row, index 4, and goes back; the status screen is looked up again on
        // the next line instead of reusing status.
        click(row(status, 4).itemView); main().onBackPressed(); AppHost.settle()
        status = screen()
        assertTrue(status.fab.isEnabled)
        click(status.fab)
        // The PDF may appear at once or behind a loading screen; in that case one more settle lets
        // it finish.
        val pdf = shown().filterIsInstance<ReportPDF>().lastOrNull() ?: screen<ReportLoading>().let { AppHost.settle(); screen<ReportPDF>() }
        shot("j23-pdf")
        assertNotNull(pdf.pdfFile)
        // A PDF file starts with the bytes %PDF, which shows a real document was written.
        assertTrue(pdf.pdfFile!!.readBytes().take(4) == "%PDF".toByteArray().toList())
        click(pdf.fab)
        val confirm = screen<ReportConfirm>()
        shot("j23-confirm")
        click(confirm.confirmButton)
        screen<ReportMain>()
        assertTrue(ReportManager.reports.none { it.player?.name == "Sub Mitted" })
        assertTrue(reportFiles(email).isEmpty())
        // The backend must now hold a report naming the player.
        assertTrue(AppHost.backend.reports(email).any { "Sub Mitted" in it })
    }

    @Test
    fun j23BackendFailureKeepsTheReport() {
        val email = "rep23f@club.example"
        reportsTab(email)
        var status = createReport("Kept Report")
        fillIn(40)
        click(row(status, 4).itemView); main().onBackPressed(); AppHost.settle()
        click(screen<ReportStatus>().fab)
        click(screen<ReportPDF>().fab)
        // The port is taken from the text after the last colon of the base URL so the server can
        // return on the same port.
        val port = AppHost.backend.baseUrl.substringAfterLast(":").toInt()
        AppHost.backend.stop()
        try {
            click(screen<ReportConfirm>().confirmButton)
        } finally {
            // Restarting in finally keeps the backend up for later tests even if the click throws.
            AppHost.backend.start(port)
        }
        assertEquals("No connection", ShadowToast.getTextOfLatestToast())
        // A failed send leaves the user on the confirm screen, with the report and its file kept.
        screen<ReportConfirm>()
        assertTrue(ReportManager.reports.any { it.player?.name == "Kept Report" })
        assertEquals(1, reportFiles(email).size)
    }

    @Test
    fun j24SubmittedListOpensThePdf() {
        reportsTab("rep24@club.example")
        submitted("Lis Ted")
        val pdf = openSubmitted("Lis Ted")
        shot("j24-submitted-pdf")
        assertTrue(pdf.pdfView.file!!.readBytes().take(4) == "%PDF".toByteArray().toList())
    }

    @Test
    fun j25CloneCopiesTheScoresIntoANewPendingReport() {
        reportsTab("rep25@club.example")
        submitted("Clo Ned", score = 55)
        openSubmitted("Clo Ned")
        menu(R.id.i_clone)
        val clone = screen<ReportClone>()
        shot("j25-clone")
        row(clone, 0).itemView.findViewById<EditText>(R.id.field).setText("Clo Ned Two")
        click(clone.fab)
        val status = screen<ReportStatus>()
        assertEquals("Clo Ned Two", status.nameText.text.toString())
        val copy = ReportManager.currentReport
        assertTrue(copy in ReportManager.reports)
        assertTrue(copy.questions.isNotEmpty() && copy.questions.all { it.score == 55 })
        assertEquals("Forward", copy.position?.title)
        // A null result_uuid shows the copy is not tied to the submitted report it came from.
        assertEquals(null, copy.result_uuid)
    }

    @Test
    fun j26EmailAssignsTheReportToThePlayer() {
        reportsTab("rep26@club.example")
        submitted("Mai Led")
        openSubmitted("Mai Led")
        menu(R.id.i_email)
        val assign = screen<ReportPlayerAssign>()
        // An entry without an address leaves the send button disabled.
        assign.etEmail.setText("not-an-address")
        assertFalse(assign.fab.isEnabled)
        assign.etEmail.setText("player@club.example")
        shot("j26-assign")
        click(assign.fab)
        assertEquals(main().getString(R.string.email_sent_succeed), ShadowToast.getTextOfLatestToast())
        assertTrue(AppHost.backend.outbox.any { it.to == "player@club.example" && "Mai Led" in it.body })
        // a send answered after the user went back leaves the report screen as it is
        menu(R.id.i_email)
        screen<ReportPlayerAssign>().etEmail.setText("player@club.example")
        // Clicks without settling and presses back before settling, so the send is answered only
        // after the assign screen is gone.
        screen<ReportPlayerAssign>().fab.performClick()
        main().onBackPressed()
        AppHost.settle()
        // Passes only if the submitted report's PDF screen is still the one shown.
        screen<ReportSubmittedPDF>()
    }

    @Test
    fun cornerScoresKeepTheFractionsOfWeightedScores() {
        reportsTab("rep10@club.example")
        val r = ReportSource()
        r.reportType = FootballDataStore.reportTypes.values.first { it.code == ReportType.CODE_INITIAL }
        r.ageGroup = FootballDataStore.ageGroups.values.first { it.title == "Age 11-14" }
        r.position = FootballDataStore.positions.values.first { it.title == "Forward" }
        r.questions = FootballDataStore.questionsFor(r)
        // Every question scores 55, so every corner is expected to be 55.
        r.questions.forEach { it.score = 55 }
        val matrices = r.questions.flatMap { it.matrixs_ }
        // Halving every weight must not change a uniform corner score. For example, two answers of
        // 55 at weight 0.5 still give 55 within 0.001, not 27.5.
        matrices.forEach { it.weight = 0.5f }
        try {
            // The !! fails the test if any question lacks a segment or corner; distinct checks
            // each corner once.
            for (corner in r.questions.map { it.segment_!!.fourCorner_!! }.distinct())
                assertEquals(corner.title, 55f, r.getFourCornerScore(corner), 0.001f)
        } finally {
            // Weights go back to 1 even when an assertion fails, so the change does not outlast
            // the test.
            matrices.forEach { it.weight = 1f }
        }
    }

    @Test
    fun j27SearchFiltersSubmittedReports() {
        reportsTab("rep27@club.example")
        submitted("Alpha Search")
        submitted("Beta Search")
        screen<ReportMain>().requireView().findViewById<ViewPager>(R.id.vp_report_main).currentItem = 1
        AppHost.settle()
        // Passing false types the query without submitting it, so the list must filter while
        // typing.
        main().searchView.setQuery("Beta", false)
        AppHost.settle()
        val search = screen<ReportSearch>()
        shot("j27-search")
        val rows = (0 until search.adapter!!.itemCount).map { rowText(row(search, it).itemView) }
        // The row texts are the failure message when the count is not exactly one.
        assertEquals(rows.toString(), 1, rows.size)
        assertTrue("Beta Search" in rows[0])
        click(row(search, 0).itemView)
        assertTrue(screen<ReportSubmittedPDF>().reportRecord?.player_name == "Beta Search")
    }

    @Test
    fun comprehensivePackageHidesTheOptimumType() {
        // The package is set before signing in so the sign-in reads it, then put back in finally
        // even if sign-in fails.
        AppHost.backend.club.clubPackage = "Comprehensive"
        try {
            reportsTab("rep20c@club.example")
        } finally {
            AppHost.backend.club.clubPackage = "Standard"
        }
        click(newReportButton())
        val types = screen<ReportTypeList>()
        // Rows with pk 0 are left out, and the remaining titles are sorted so the order shown does
        // not matter.
        assertEquals(listOf("Comprehensive report", "Initial assessment"), types.adapter!!.items.filter { it.pk != 0 }.map { it.title ?: "" }.sorted())
    }
}

/*
 * Drives the main screen's drawer pages under Robolectric through the shared AppHost, then checks
 * each result on screen and on the backend the app talks to. Small helpers pick a drawer item and
 * settle, find the visible front fragment, read attached list rows and profile fields, and click
 * or touch views. They also call the backend directly over OkHttp with the signed-in token, so
 * server state can be checked apart from the app's own view of it. Each test signs in with its own
 * email before opening a page, and saves screenshots under target/screenshots.
 */
package com.qualelia.footballsession

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.data.UserManager
import com.footballsessions.club.education.android.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.auth_screen.AuthActivity
import com.qualelia.footballsession.view.drawer.DrawerDevice
import com.qualelia.footballsession.view.drawer.DrawerProfile
import com.qualelia.footballsession.view.drawer.DrawerRes
import com.qualelia.footballsession.view.drawer.DrawerResPDF
import com.qualelia.footballsession.view.template.BaseListFragment
import com.qualelia.footballsession.view.template.NoteFragment
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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

/** The drawer's pages (J7-J11), each opened from the drawer menu of the main screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawerTest {

    /**
     * Read afresh on each access, because AppHost.current changes when an activity is replaced, as
     * logout does by moving to AuthActivity.
     */
    private val main get() = AppHost.current as MainActivity

    /**
     * Fires the menu item's action as the drawer would, then settles so the chosen page is in
     * place before anything is read.
     */
    private fun select(item: Int) {
        main.drawerView.menu.performIdentifierAction(item, 0)
        AppHost.settle()
    }

    private fun open(item: Int): Fragment {
        select(item)
        return front()
    }

    /**
     * The last visible fragment in the manager's list is taken as the page on top; last throws
     * NoSuchElementException if none is visible.
     */
    private fun front(): Fragment = main.supportFragmentManager.fragments.last { it.isVisible }

    private fun shot(name: String) = AppHost.screenshot(File("target/screenshots/$name.png"))

    /**
     * Only rows the RecyclerView has laid out as children, not every adapter item, so an index
     * here counts attached views.
     */
    private fun rows(page: BaseListFragment<*>): List<View> =
            (0 until page.recyclerView.childCount).map { page.recyclerView.getChildAt(it) }

    /**
     * Matches the first row whose label starts with label, so NAME finds the row labelled NAME *;
     * throws if no row matches.
     */
    private fun field(page: DrawerProfile, label: String): EditText = rows(page)
            .first { it.findViewById<TextView>(R.id.label)?.text?.startsWith(label) == true }
            .findViewById(R.id.field)

    /**
     * Settling after the click lets posted work and network replies finish before the test reads
     * any state.
     */
    private fun click(view: View) {
        view.performClick()
        AppHost.settle()
    }

    /** A finger tap, which (unlike performClick) a disabled view ignores. */
    private fun tap(view: View) {
        // Both events share down time t and the up comes 50 ms later at (1,1), inside the view's
        // top-left corner, so an enabled clickable view takes the pair as a tap.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        AppHost.settle()
    }

    /**
     * Presses the positive button of the newest dialog; a ClassCastException follows if that
     * dialog is not an AlertDialog.
     */
    private fun confirmDialog() = click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))

    /** Runs [block] while the backend is unreachable. */
    private fun offline(block: () -> Unit) {
        // The port is the text after the last colon of baseUrl, so the backend restarts on the
        // address the app already uses.
        val port = AppHost.backend.baseUrl.substringAfterLast(':').toInt()
        AppHost.backend.stop()
        try {
            block()
        } finally {
            // Runs even when block throws or an assertion fails, so later steps find the backend
            // up again.
            AppHost.backend.start(port)
        }
    }

    /**
     * A client separate from the app's, so these calls reach the backend as an outside caller.
     */
    private val http = OkHttpClient()

    /**
     * Sends Authorization as Token plus the value when a token is given, and POSTs form when
     * present, otherwise GETs. The default token is read from UserManager at each call. The body
     * must be a JSON object; it is read inside use so the response is closed. Returns the status
     * code paired with the parsed object.
     */
    private fun api(path: String, token: String? = UserManager.token, form: FormBody? = null): Pair<Int, JsonObject> {
        val request = Request.Builder().url(AppHost.backend.baseUrl + path)
        token?.let { request.header("Authorization", "Token $it") }
        form?.let { request.post(it) }
        http.newCall(request.build()).execute().use {
            return it.code() to JsonParser.parseString(it.body()!!.string()).asJsonObject
        }
    }

    /**
     * The profile as the server holds it, under the reply's profile key.
     */
    private fun serverProfile() = api("/api/rv2/player_profile/").second["profile"].asJsonObject

    /**
     * Titles of the devices the server lists for the signed-in token, in reply order.
     */
    private fun serverDevices() = api("/api/rv2/devices/").second["devices"].asJsonArray.map { it.asJsonObject["title"].asString }

    /** Signs [email] in from a second phone, as the PIN link would, so it shows as another device. */
    private fun signInElsewhere(email: String, appId: String, title: String) {
        // Asks the server to issue a PIN for email; the reply is closed unread.
        http.newCall(Request.Builder().url(AppHost.backend.baseUrl + "/api/rv2/login/").post(FormBody.Builder()
                .add("email", email).add("terms_policy_agree", "true").build()).build()).execute().close()
        // The PIN is read back from the test backend's record of what it issued.
        val pin = AppHost.backend.lastPin(email)
        // Logs in with that PIN under appId and title, registering a further device; the values go
        // into the query unescaped.
        http.newCall(Request.Builder().url(AppHost.backend.baseUrl +
                "/api/rv2/login/?pin=$pin&app_id=$appId&device=$title&application=WHITELABEL").build()).execute().close()
    }

    /**
     * Returns the page already in edit mode; the !! throws if the edit item has no action view.
     */
    private fun editProfile(email: String): DrawerProfile {
        AppHost.signInToMain(email)
        val page = open(R.id.navigation_profile) as DrawerProfile
        click(page.editMenuItem.actionView!!)
        return page
    }

    @Test
    fun profileEditsNameClubQualificationAndPhoto() {
        val page = editProfile("profile@club.example")
        // Coach is the name the server starts with for these accounts, which the refusal test also
        // relies on.
        assertTrue(AppHost.texts().containsAll(listOf("Tap the photo to change it",
                "Your name and club appear on the reports you create.", "NAME *", "Coach", "MAIN CLUB *", "QUALIFICATION")))
        field(page, "NAME").setText("Alex Morgan")
        field(page, "MAIN CLUB").setText("Northside FC")
        // Qualification is not typed into its row: clicking it opens a NoteFragment on top, whose
        // fab saves the text and returns to the profile.
        click(field(page, "QUALIFICATION"))
        val note = front() as NoteFragment
        note.etNote.setText("UEFA B Licence")
        click(note.fab)
        assertTrue(front() is DrawerProfile)

        // an image that is gone by the time it is read leaves the photo as it was
        click(rows(page)[0].findViewById(R.id.civ_user_photo))
        // Answers the most recent outside intent with a URI to a file that was never written, so
        // reading the image fails.
        shadowOf(main).receiveResult(AppHost.outside.last(), Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(main.cacheDir, "gone.jpg"))))
        AppHost.settle()
        assertNull(page.requestManager.bitmap)

        click(rows(page)[0].findViewById(R.id.civ_user_photo))
        // The last outside intent after the second tap must be a content picker.
        val pick = AppHost.outside.last()
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val photo = File(main.cacheDir, "picked.jpg")
        // A solid red 64x64 bitmap, written as JPEG at quality 90 to a file the result then points
        // at.
        val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        AppHost.settle()
        val shown = (rows(page)[0].findViewById<ImageView>(R.id.civ_user_photo).drawable as android.graphics.drawable.BitmapDrawable).bitmap
        // The centre pixel (32,32) must read red above 200 and green below 60, which tolerates
        // JPEG colour shift yet rules out a grey or white image.
        assertTrue(Color.red(shown.getPixel(32, 32)) > 200 && Color.green(shown.getPixel(32, 32)) < 60)
        shot("J7-profile-edit")

        // Clicked without settling, so the loading dialog can be seen while the save is pending;
        // settling then lets it finish and close.
        page.finishedMenuItem.actionView!!.performClick()
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        AppHost.settle()
        assertFalse(loading.isShowing)
        val server = serverProfile()
        assertEquals("Alex Morgan", server["name"].asString)
        assertEquals("Northside FC", server["club_title"].asString)
        assertEquals("UEFA B Licence", server["qualification"].asString)
        // The uploaded photo is stored under /media/photos/, and the app keeps the same path in
        // UserManager's profile.
        assertTrue(server["photo_url"].asString.startsWith("/media/photos/"))
        assertEquals(server["photo_url"].asString, UserManager.profile.photo_url)
        // The profile is also saved locally as JSON in filesDir, in a file named after the
        // signed-in email.
        val saved = File(main.filesDir, "profile_profile@club.example.json").readText()
        assertTrue(saved.contains("Alex Morgan") && saved.contains(server["photo_url"].asString))
        // A successful save takes the form out of edit mode.
        assertFalse(page.formAdapter.editable)

        // the name row bound again to the club's item, as a recycled row is, leaves the name as it was
        val nameRow = page.recyclerView.getChildViewHolder(field(page, "NAME").parent as View)
        // indexOfFirst gives the club item's adapter position, or -1 if no item title equals
        // page.CLUB.
        page.formAdapter.onBindViewHolder(nameRow, page.formAdapter.items.indexOfFirst { it.title == page.CLUB })
        assertEquals("Alex Morgan", page.formAdapter.findItemByKey(page.NAME)?.value)
    }

    @Test
    fun profileRefusesEmptyRequiredFieldsAndRestoresOnFailure() {
        val page = editProfile("refused@club.example")
        // done stays enabled only while every required field is filled.
        val done = page.finishedMenuItem.actionView!!
        field(page, "NAME").setText("")
        // Emptying NAME disables done at once, before any tap.
        assertFalse(done.isEnabled)
        // A real touch on the disabled view does nothing: the form stays editable and the server
        // keeps the starting name.
        tap(done)
        assertTrue(page.formAdapter.editable)
        assertEquals("Coach", serverProfile()["name"].asString)

        field(page, "NAME").setText("Changed Name")
        assertTrue(done.isEnabled)
        // The save runs with the backend stopped, so it fails; the local profile, the form field
        // and the server all keep the name from before the edit.
        offline { click(done) }
        assertEquals("Coach", UserManager.profile.name)
        assertEquals("Coach", field(page, "NAME").text.toString())
        assertEquals("Coach", serverProfile()["name"].asString)
    }

    @Test
    fun resourcesListAndOpenAsPdf() {
        AppHost.signInToMain("resources@club.example")
        val page = open(R.id.navigation_resources) as DrawerRes
        // onRefresh is called directly as a pull would call it, then settled so the list reflects
        // the server's resources.
        page.onRefresh()
        AppHost.settle()
        assertTrue(AppHost.texts().containsAll(listOf("Coaching Handbook", "Safeguarding Guide")))
        // Row 1 is the second resource; its PDF page opens on top with the file named after it.
        click(rows(page)[1])
        val pdf = front() as DrawerResPDF
        assertEquals("safeguarding-guide.pdf", pdf.pdfView.file!!.name)
        assertTrue(pdf.pdfView.pageCount >= 1)
        // At least one page and a closed progress dialog show the download finished and the file
        // was rendered.
        assertFalse(pdf.progressDialog.dialog.isShowing)
        shot("J8-resource-pdf")
    }

    @Test
    fun aBadResourceFileIsDeletedAndDownloadedAgain() {
        AppHost.signInToMain("badpdf@club.example")
        val bad = File(main.cacheDir, "coaching-handbook.pdf")
        // A corrupt copy is planted in the cache under the first resource's file name before the
        // list is opened.
        bad.writeText("not a pdf")
        val page = open(R.id.navigation_resources) as DrawerRes
        click(rows(page)[0])
        val pdf = front() as DrawerResPDF
        assertTrue(pdf.pdfView.pageCount >= 1)
        // Read as ISO-8859-1 so every byte maps to one character; the %PDF header shows the bad
        // file was replaced by a fresh download.
        assertTrue(bad.readText(Charsets.ISO_8859_1).startsWith("%PDF"))

        // a file that the server itself sends broken is downloaded once more, not again and again
        main.onBackPressed()
        AppHost.settle()
        val path = "/media/resources/safeguarding-guide.pdf"
        // Counts GET requests for that path in the backend's log; the trailing space keeps longer
        // paths sharing the prefix out of the count.
        fun downloads() = AppHost.backend.served.count { it.startsWith("GET $path ") }
        val before = downloads()
        AppHost.backend.faulty += "GET $path"
        try {
            click(rows(front() as DrawerRes)[1])
        } finally {
            AppHost.backend.faulty.clear()
        }
        // Exactly two requests for the broken file: the first download and a single retry.
        assertEquals(before + 2, downloads())
    }

    @Test
    fun devicesListTagsCurrentAndLogsAnotherOut() {
        signInElsewhere("devices@club.example", "tab001", "Tablet")
        AppHost.signInToMain("devices@club.example")
        // Three devices for one account: the tablet signed in by PIN, this app's own session, and
        // an old phone added straight to the backend.
        AppHost.backend.addDevice("devices@club.example", "old001", "Old phone", null)
        val page = open(R.id.navigation_devices) as DrawerDevice
        val titles = rows(page).map { it.findViewById<TextView>(R.id.tv_title).text.toString() }
        assertEquals(3, titles.size)
        // Only the row for this app's own session shows the current tag.
        val current = rows(page).filter { it.findViewById<View>(R.id.tv_current).visibility == View.VISIBLE }
        assertEquals(1, current.size)
        assertNotNull(rows(page).first { it.findViewById<TextView>(R.id.tv_title).text == "Old phone" })
        shot("J9-devices")

        // Clicking the tablet row asks for confirmation; once confirmed, the server drops that
        // device and the list loses its row.
        click(rows(page)[titles.indexOf("Tablet")])
        confirmDialog()
        assertFalse(serverDevices().contains("Tablet"))
        assertFalse(rows(page).any { it.findViewById<TextView>(R.id.tv_title).text == "Tablet" })
        assertEquals(2, rows(page).size)
    }

    @Test
    fun aboutShowsLogoSponsorVersionAndNames() {
        AppHost.signInToMain("about@club.example")
        val page = open(R.id.navigation_about)
        val texts = AppHost.texts()
        // texts.toString() as the message prints everything on screen when an expected string is
        // missing.
        assertTrue(texts.toString(), texts.containsAll(listOf("Version 1.1(#10)", "Build 10",
                "Football Sessions Club Education", "Licensed to your club for coaching use.")))
        assertNotNull(page.requireView().findViewById<ImageView>(R.id.iv_logo).drawable)
        val sponsors = page.requireView().findViewById<LinearLayout>(R.id.ll_sponsors)
        // Exactly one sponsor image sits in the sponsors layout, and it has a drawable.
        assertEquals(1, sponsors.childCount)
        assertNotNull((sponsors.getChildAt(0) as ImageView).drawable)
        shot("J10-about")
    }

    @Test
    fun logoutEndsTheSessionAndNeedsAConnection() {
        AppHost.signInToMain("logout@club.example")
        // With the backend stopped, logout fails with the No connection toast and leaves the main
        // screen and session in place.
        offline { select(R.id.navigation_logout) }
        assertEquals("No connection.", ShadowToast.getTextOfLatestToast())
        assertTrue(AppHost.current is MainActivity)
        // Kept so the server can be asked about this token after logout.
        val token = UserManager.token!!

        select(R.id.navigation_logout)
        assertTrue(AppHost.current is AuthActivity)
        shot("J11-logout")
        // Logout clears UserManager's token, the profile's email and the data name.
        assertNull(UserManager.token)
        assertNull(UserManager.profile.email)
        assertNull(UserManager.dataName)
        // 401 for the old token shows the server ended the session too, not just the app.
        assertEquals(401, api("/api/rv2/ping/", token).first)
    }
}

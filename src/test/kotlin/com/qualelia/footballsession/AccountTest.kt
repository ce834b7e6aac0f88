/*
 * Robolectric tests that drive the app through launch, sign-in, PIN, language choice and token
 * checks against the backend that AppHost provides. Helpers reset the saved user preferences,
 * reach the fragment in front of the AuthActivity, click views and let the app settle, and count
 * the request lines the backend served for a path. Tests take request and activity counts before
 * an action so that their assertions measure only what that action caused. Screenshots go under
 * target/screenshots, named by test step.
 */
package com.qualelia.footballsession

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.data.FootballDataStore
import app.data.UserManager
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.view.ClubSplashActivity
import com.qualelia.footballsession.view.Home
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.SplashActivity
import com.qualelia.footballsession.view.auth_screen.AuthActivity
import com.qualelia.footballsession.view.auth_screen.AuthLogin
import com.qualelia.footballsession.view.auth_screen.AuthPin
import com.qualelia.footballsession.view.auth_screen.AuthSignUp
import com.qualelia.footballsession.view.auth_screen.AuthStatus
import com.qualelia.footballsession.view.auth_screen.AuthTerms
import com.qualelia.footballsession.view.template.BaseLogonFragment
import com.qualelia.footballsession.view.template.LanguageActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.host.AppHost
import java.io.File
import java.util.concurrent.TimeUnit

/** Start and account (J1-J6): launcher, PIN link, sign-in by e-mail, PIN, language, session check. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountTest {

    private val backend get() = AppHost.backend

    /** Each test runs in a new application, where no sign-in screen has been started yet. */
    @Before
    fun newProcess() {
        AuthActivity.sActive = false
    }

    /** A fresh install: no saved language, and no session left in memory by an earlier test. */
    private fun freshInstall() {
        UserManager.token = null
        // commit writes the cleared preferences at once, so the launch that follows reads an empty
        // store.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit()
    }

    /**
     * The language picked on the language screen; null until one has been chosen.
     */
    private fun language() = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
            .getString("Locale.Helper.Selected.Language", null)

    private fun shot(name: String) = AppHost.screenshot(File("target/screenshots/$name.png"))

    /**
     * The last fragment of the sign-in activity is taken as the one in front; this fails with a
     * cast error if another activity is current.
     */
    private fun front(): Fragment = (AppHost.current as AuthActivity).supportFragmentManager.fragments.last()

    private fun click(view: View) {
        view.performClick()
        // Settling after the click lets the app handle it before the caller asserts.
        AppHost.settle()
    }

    /** Types [text] into the logon field of the screen in front and presses its button. */
    private fun submit(text: String): BaseLogonFragment {
        val screen = front() as BaseLogonFragment
        screen.emailField.setText(text)
        click(screen.loginButton)
        return screen
    }

    /**
     * The spaces on both sides match the whole path in a served line such as "GET /api/rv2/ping/
     * 200", so a longer path that only starts the same way is not counted.
     */
    private fun served(path: String) = backend.served.count { it.contains(" $path ") }

    private fun openSignIn(): AuthLogin {
        freshInstall()
        // With no token, the launcher must land on the sign-in screen.
        assertTrue(AppHost.launch(SplashActivity::class.java) is AuthActivity)
        return front() as AuthLogin
    }

    @Test
    fun launcherWithTokenShowsClubSplashThenHome() {
        AppHost.signInToMain("start@club.example")
        val profiles = served("/api/rv2/player_profile/")
        val opened = AppHost.started.size
        val main = AppHost.launch(SplashActivity::class.java) as MainActivity

        // single() fails if this launch started no club splash or started more than one.
        val splash = AppHost.started.drop(opened).filterIsInstance<ClubSplashActivity>().single()
        assertEquals(backend.club.title, splash.findViewById<TextView>(R.id.tv_title).text.toString())
        val background = splash.findViewById<View>(R.id.layout).background as ColorDrawable
        // The splash background must equal the club's colour string as parsed by Color.
        assertEquals(Color.parseColor(backend.club.color), background.color)
        assertTrue(served("/api/rv2/player_profile/") > profiles)
        assertTrue(main.supportFragmentManager.fragments.any { it is Home && it.isResumed })
        assertEquals("Age 6-8", FootballDataStore.ageGroups[1]?.title)
        shot("J1-home")

        // a club splash left with Back before its delay ends opens nothing more
        val left = Robolectric.buildActivity(ClubSplashActivity::class.java).setup()
        left.get().onBackPressed()
        left.pause().stop().destroy()
        // Moves the main looper three seconds on, past the splash delay, before checking that
        // nothing was started.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertNull(shadowOf(left.get()).nextStartedActivity)
    }

    @Test
    fun badPinLinkShowsServerMessageAndGoesToSignIn() {
        AppHost.signInToMain("badpin@club.example")
        val link = android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("footballsession://login/000000"))
        // A link carrying a PIN the backend refuses still ends on the sign-in screen.
        assertTrue(AppHost.launch(SplashActivity::class.java, link) is AuthActivity)
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast())
        // The refused link also clears the token left by the earlier sign-in.
        assertNull(UserManager.token)
        shot("J2-bad-pin")
    }

    @Test
    fun emailMustBeGivenAndWellFormed() {
        openSignIn()
        val asked = served("/api/rv2/user/")
        val required = RuntimeEnvironment.getApplication().getString(R.string.email_required)
        // Empty, blank, missing "@", missing domain and a domain without a dot all get the same
        // required-field error.
        for (typed in listOf("", "   ", "coach", "coach@", "coach@club")) {
            val screen = submit(typed)
            assertEquals(typed, required, screen.emailField.error?.toString())
            assertTrue(front() is AuthLogin)
        }
        // None of the rejected addresses may reach the user endpoint.
        assertEquals(asked, served("/api/rv2/user/"))
    }

    @Test
    fun newUserGivesNameAgreesToTermsAndGetsThePinMail() {
        openSignIn()
        submit("new.coach@club.example")
        // An unknown address leads to a second logon screen, where the name is typed.
        submit("Jamie Fox")
        val terms = front() as AuthTerms
        assertEquals("file:///android_asset/bootstrap-4.3.1-dist/TOUA.html", terms.url)
        // The first press opens the privacy policy; the second, on the terms screen, asks for
        // agreement.
        click(terms.fab)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.privacy_policy), AppHost.current.title)
        click(terms.fab)
        val agree = ShadowDialog.getLatestDialog() as AlertDialog
        val proceed = agree.getButton(AlertDialog.BUTTON_POSITIVE)
        assertFalse(proceed.isEnabled)
        agree.findViewById<CheckBox>(R.id.cb_offers)!!.isChecked = true
        // Ticking the offers box alone must not enable the button; only the terms box does.
        assertFalse(proceed.isEnabled)
        agree.findViewById<CheckBox>(R.id.cb_terms)!!.isChecked = true
        assertTrue(proceed.isEnabled)
        click(proceed)

        val status = front() as AuthStatus
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.verification_sent_message_1), status.statusMainText.text.toString())
        assertEquals(View.VISIBLE, status.tvPin.visibility)
        // The PIN mail goes to the new address and greets the user by the name typed.
        val mail = backend.outbox.last()
        assertEquals("new.coach@club.example", mail.to)
        assertTrue(mail.body.contains("Hello Jamie Fox"))
        // Both ticked boxes must be stored on the profile.
        assertTrue(UserManager.profile.termsPolicyAgree && UserManager.profile.marketingOptIn)
        shot("J3-pin-mail-sent")

        click(status.tvPin)
        // From the PIN screen, the relogin text leads back to the sign-in screen.
        click((front() as AuthPin).reloginText)
        assertTrue(front() is AuthLogin)
    }

    /** Makes [email] a known user who has read the terms. */
    private fun register(email: String) {
        // Calls the backend's login endpoint directly, outside the app, so the address is already
        // known with the terms agreed before the app asks about it.
        OkHttpClient().newCall(Request.Builder().url(backend.baseUrl + "/api/rv2/login/").post(FormBody.Builder()
                .add("email", email).add("terms_policy_agree", "true").build()).build()).execute().close()
    }

    @Test
    fun knownUserGoesToPinWhereAWrongPinFailsAndTheMailedPinSignsIn() {
        val email = "known@club.example"
        register(email)
        openSignIn()
        submit(email)
        val status = front() as AuthStatus
        assertEquals(View.VISIBLE, status.tvPin.visibility)
        click(status.tvPin)
        assertTrue(front() is AuthPin)

        submit("000000")
        assertEquals("Authentication failed", ShadowToast.getTextOfLatestToast())
        assertTrue(AppHost.current is AuthActivity)
        shot("J4-wrong-pin")

        // the answer to a wrong PIN that comes after the device turned is dropped quietly
        (front() as AuthPin).emailField.setText("000000")
        (front() as AuthPin).loginButton.performClick()
        // Rotation rebuilds the screens, so the test walks the e-mail and PIN steps again before
        // sending the mailed PIN.
        AppHost.rotate()
        submit(email)
        click((front() as AuthStatus).tvPin)

        // The backend's record of the PIN it mailed; the assertion fails if it has none for this
        // address.
        submit(backend.lastPin(email)!!)
        // The language screen may come before the main screen; English is picked to get past it.
        if (AppHost.current is LanguageActivity) AppHost.clickRow("English")
        assertTrue(AppHost.current is MainActivity)
        assertEquals(email, UserManager.profile.email)
        assertTrue(!UserManager.token.isNullOrEmpty())
    }

    @Test
    fun storeReviewAccountSignsInWithTheFixedPin() {
        val email = "reviewer@store-review.example"
        register(email)
        openSignIn()
        submit(email)
        click((front() as AuthStatus).tvPin)
        // The review address signs in with its fixed PIN instead of a mailed one.
        submit("REVIEW_PIN_PLACEHOLDER")
        if (AppHost.current is LanguageActivity) AppHost.clickRow("English")
        assertTrue(AppHost.current is MainActivity)
        assertEquals(email, UserManager.profile.email)
    }

    @Test
    fun clubLanguagesArePickedAtStartAndSwitchedFromTheDrawer() {
        freshInstall()
        AppHost.signIn("language@club.example")
        val picker = AppHost.current as LanguageActivity
        // Both club languages must be offered.
        assertTrue(AppHost.texts().containsAll(listOf("English", "中文")))
        shot("J5-language")
        val main = AppHost.clickRow("中文") as MainActivity
        // Choosing Chinese saves "zh" and reloads the data, so the age group titles and the app
        // name come back translated.
        assertEquals("zh", language())
        assertFalse(picker.loadingDialog!!.isShowing)
        assertEquals("6-8岁", FootballDataStore.ageGroups[1]?.title)
        assertEquals("足球训练课", main.getString(R.string.app_name))

        main.drawerView.menu.performIdentifierAction(R.id.navigation_language, 0)
        AppHost.settle()
        // Confirming the switch restarts the main activity: a new instance opens, the old one
        // finishes, and both data and strings return to English.
        click((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        val restarted = AppHost.current as MainActivity
        assertTrue(restarted !== main && main.isFinishing)
        assertEquals("en", language())
        assertEquals("Age 6-8", FootballDataStore.ageGroups[1]?.title)
        assertEquals("Football Sessions", restarted.getString(R.string.app_name))
    }

    @Test
    fun everyHomeResumePingsTheTokenAndRegistersTheDevice() {
        AppHost.signInToMain("resume@club.example")
        val pings = served("/api/rv2/ping/")
        val registrations = served("/api/rv2/devices/")
        AppHost.leaveAndReturn()
        assertTrue(AppHost.current is MainActivity)
        // Each return to the main screen must send exactly one ping and one device registration.
        assertEquals(pings + 1, served("/api/rv2/ping/"))
        assertEquals(registrations + 1, served("/api/rv2/devices/"))
        // The last device registration must have been a PUT that the backend answered with 200.
        assertTrue(backend.served.last { it.startsWith("PUT /api/rv2/devices/") }.endsWith("200"))
        assertTrue(!UserManager.token.isNullOrEmpty())
    }

    @Test
    fun tokenRefusedByTheBackendLogsOutToSignIn() {
        AppHost.signInToMain("refused@club.example")
        // This phone is logged out from elsewhere, so the backend no longer takes its token.
        OkHttpClient().newCall(Request.Builder().url(backend.baseUrl + "/api/rv2/devices/")
                .header("Authorization", "Token " + UserManager.token)
                .post(FormBody.Builder().add("app_id", UserManager.appId!!).build()).build()).execute().close()
        // On return, the checks from the previous test meet the refused token: the app goes to
        // sign-in, clears the token and shows the server's message.
        AppHost.leaveAndReturn()
        assertTrue(AppHost.current is AuthActivity)
        assertNull(UserManager.token)
        assertEquals("Invalid token.", ShadowToast.getTextOfLatestToast())
        shot("J6-token-refused")
    }
}

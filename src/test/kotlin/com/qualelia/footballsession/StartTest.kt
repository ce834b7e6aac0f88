package com.qualelia.footballsession

import app.data.UserManager
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.SplashActivity
import com.qualelia.footballsession.view.auth_screen.AuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.host.AppHost

/** The launcher as a first start meets it (J1 without a token, J2 with the PIN link). */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun withoutTokenTheLauncherOpensSignIn() {
        // A fresh install: the session held in memory by an earlier test of this JVM goes.
        UserManager.token = null
        assertTrue(AppHost.launch(SplashActivity::class.java) is AuthActivity)
    }

    @Test
    fun pinLinkSignsInAndOpensTheMainScreen() {
        val screen = AppHost.signInToMain("coach1@club.example")
        assertTrue(screen.javaClass.name, screen is MainActivity)
        // Signing in leaves a non-empty token in UserManager.
        assertTrue(!UserManager.token.isNullOrEmpty())
        assertEquals("coach1@club.example", UserManager.profile.email)
        // The new account has no club title of its own, so the profile carries the club's title.
        assertEquals(AppHost.backend.club.title, UserManager.profile.club_title)
    }
}

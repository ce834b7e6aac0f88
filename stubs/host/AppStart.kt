// The README's start command: does the host's part and no more. Starts the backend replacement on
// a local port, points the app at it, opens the launcher under Robolectric, runs until the app
// settles, then prints the screen it reached with its visible texts and saves a screenshot.
package stubs.host

import com.qualelia.footballsession.view.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        try {
            val screen = AppHost.launch(SplashActivity::class.java)
            val shot = File(System.getProperty("basedir") ?: ".", "target/screenshots/start.png")
            AppHost.screenshot(shot)
            println("Screen: " + screen.javaClass.name)
            AppHost.texts().forEach { println("  | $it") }
            println("Screenshot: $shot")
        } finally {
            AppHost.backend.stop()
        }
    }
}

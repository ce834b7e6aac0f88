// Stand-in for the Android device that hosts the app: under Robolectric it opens the launcher
// activity, follows every activity the app starts, lets the main looper and the network settle,
// and reports what is on screen. Used by the README's start command (AppStart) and by the tests.
package stubs.host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.backend.Backend
import java.io.File
import java.util.concurrent.TimeUnit

object AppHost {

    init {
        // A device's VM: Retrofit and OkHttp tell Android by it, and so deliver the app's network
        // callbacks on the main thread as they do on a phone.
        System.setProperty("java.vm.name", "Dalvik")
    }

    /**
     * The backend replacement, one per JVM on a local port: the app reads its base URL once, from
     * the system property "backend.url".
     */
    val backend: Backend by lazy { Backend().also { System.setProperty("backend.url", it.start()) } }

    /** The activity in front, as the app last started it. */
    lateinit var current: Activity

    /**
     * Signs [email] in the way a person does who got the PIN link by e-mail: asks the backend for a
     * PIN (as AuthStatus does), then opens the launcher with the link footballsession://login/<PIN>.
     */
    fun signIn(email: String): Activity {
        backend
        val form = okhttp3.FormBody.Builder().add("email", email).add("name", "Coach")
                .add("terms_policy_agree", "true").add("application", "WHITELABEL").build()
        okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder()
                .url(System.getProperty("backend.url") + "/api/rv2/login/").post(form).build()).execute().close()
        val link = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("footballsession://login/" + backend.lastPin(email)))
        return launch(com.qualelia.footballsession.view.SplashActivity::class.java, link)
    }

    /** Opens [activity] (the launcher by default) with [intent] and settles. */
    fun launch(activity: Class<out Activity>, intent: Intent? = null): Activity {
        backend
        current = Robolectric.buildActivity(activity, intent).setup().get()
        return settle()
    }

    /**
     * Runs the main looper, with the clock moving, until nothing new happens for about a second of
     * real time or [timeoutMs] passes, following the activities the app starts on the way.
     */
    fun settle(timeoutMs: Long = 15000): Activity {
        val deadline = System.currentTimeMillis() + timeoutMs
        var quiet = 0
        while (System.currentTimeMillis() < deadline && quiet < 40) {
            val looper = shadowOf(Looper.getMainLooper())
            val busy = !looper.isIdle || looper.nextScheduledTaskTime.toMillis() > 0
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            val next = shadowOf(current).nextStartedActivity
            if (next != null) {
                val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                current = Robolectric.buildActivity(cls, next).setup().get()
                quiet = 0
            } else if (busy) quiet = 0 else quiet++
            Thread.sleep(25)
        }
        return current
    }

    /** The texts of the visible text views of [activity], in layout order. */
    fun texts(activity: Activity = current): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** Draws [activity] at 480x800 into a PNG [file]. */
    fun screenshot(file: File, activity: Activity = current) {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

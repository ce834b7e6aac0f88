// Stand-in for the Android device that hosts the app: under Robolectric it opens the launcher
// activity, follows every activity the app starts, lets the main looper and the network settle,
// and reports what is on screen. Used by the README's start command (AppStart) and by the tests.
package stubs.host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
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

    /** Intents the app sent to other apps (e.g. an image picker), oldest first; a test answers them. */
    val outside = ArrayList<Intent>()

    /** The activity in front, as the app last started it. */
    lateinit var current: Activity

    /** Every activity opened since the JVM started, oldest first (finished ones included). */
    val started = ArrayList<Activity>()

    private var controller: org.robolectric.android.controller.ActivityController<out Activity>? = null

    private fun open(activity: Class<out Activity>, intent: Intent?) {
        // (An activity of an earlier test belongs to another application and is left alone.)
        val before = controller?.takeIf { it.get().application === org.robolectric.RuntimeEnvironment.getApplication() }
        before?.pause()
        controller = Robolectric.buildActivity(activity, intent).setup()
        current = controller!!.get()
        started.add(current)
        // As on a device, the activity left behind stops, and is destroyed if it has finished.
        before?.stop()?.let { if (it.get().isFinishing) it.destroy() }
    }

    /** The device rotates: [current] is made again from its saved state, as Android does, then settles. */
    fun rotate(): Activity {
        current = controller!!.recreate().get()
        started.add(current)
        return settle()
    }

    /** The user leaves the app (home button) and comes back to [current], then settles. */
    fun leaveAndReturn(): Activity {
        controller!!.pause().stop().restart().start().resume()
        return settle()
    }

    /**
     * Signs [email] in the way a person does who got the PIN link by e-mail: asks the backend for a
     * PIN (as AuthStatus does), then opens the link footballsession://login/<PIN> that the mail holds.
     */
    fun signIn(email: String): Activity {
        backend
        val form = okhttp3.FormBody.Builder().add("email", email).add("name", "Coach")
                .add("terms_policy_agree", "true").add("application", "WHITELABEL").build()
        okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder()
                .url(System.getProperty("backend.url") + "/api/rv2/login/").post(form).build()).execute().close()
        val mail = backend.outbox.last { it.to.equals(email, true) && it.pin != null }
        val link = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(Regex("footballsession://login/\\S+").find(mail.body)!!.value))
        return launch(com.qualelia.footballsession.view.SplashActivity::class.java, link)
    }

    /**
     * Signs [email] in as [signIn] does and, where the club's LanguageActivity asks, picks
     * [language] (the title of its row) there, so it ends on the main screen.
     */
    fun signInToMain(email: String, language: String = "English"): Activity {
        signIn(email)
        if (current is com.qualelia.footballsession.view.template.LanguageActivity) clickRow(language)
        return current
    }

    /** Clicks the first row of a visible list in [current] whose text is [text], and settles. */
    fun clickRow(text: String): Activity {
        fun find(v: View): android.widget.AdapterView<*>? {
            if (v.visibility != View.VISIBLE) return null
            if (v is android.widget.AdapterView<*>) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        val list = find(current.window.decorView) ?: error("no list on ${current.javaClass.simpleName}")
        val position = (0 until list.count).firstOrNull { list.getItemAtPosition(it)?.toString() == text }
                ?: error("no row \"$text\" on ${current.javaClass.simpleName}")
        list.performItemClick(list.getChildAt(position - list.firstVisiblePosition), position, list.getItemIdAtPosition(position))
        return settle()
    }

    /** Opens [activity] (the launcher by default) with [intent] and settles. */
    fun launch(activity: Class<out Activity>, intent: Intent? = null): Activity {
        backend
        open(activity, intent)
        return settle()
    }

    /**
     * Runs the main looper, its clock moving 100 ms a step, until no activity opens and the backend
     * gets no request for three seconds of that clock, or [timeoutMs] of real time passes,
     * following the activities the app starts on the way.
     */
    fun settle(timeoutMs: Long = 15000): Activity {
        val deadline = System.currentTimeMillis() + timeoutMs
        var quiet = 0
        var served = backend.served.size
        while (System.currentTimeMillis() < deadline && quiet < 30) {
            // The app's clock moves only here, 100 ms a step, not with real time as on a device;
            // the sleep lets the backend's threads run between steps.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            val next = shadowOf(current).nextStartedActivity
            // A device would hand an intent with no component to a matching app, or throw
            // ActivityNotFoundException when none matches; here it is only recorded in outside,
            // and the app stays on current until a test answers it.
            if (next != null && next.component == null) {
                outside.add(next)
            } else if (next != null) {
                val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                open(cls, next)
                quiet = 0
            } else if (backend.busy.get() > 0 || backend.served.size != served) quiet = 0 else quiet++
            served = backend.served.size
            Thread.sleep(10)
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

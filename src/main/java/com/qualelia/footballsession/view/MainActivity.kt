/*
 * Hosts the app's main screen: on creation it loads the football data file that matches the saved
 * language, then restores the current user's profile, reports, sessions and practices from
 * per-email files, installs the Home fragment and builds the drawer and search helpers. The
 * toolbar is tinted with the club colour, and its overflow icon is set to black or white depending
 * on how bright that colour is. Back presses pass through a chain of fragment checks before the
 * default behaviour runs. Tags recorded in FragmentNavigator are popped on resume, and sessions
 * and practices are saved on stop while a token is set.
 */
package com.qualelia.footballsession.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.PracticeId
import com.qualelia.footballsession.model.ReportSource
import com.qualelia.footballsession.model.Session
import com.qualelia.footballsession.view.custom_view.CustomToolbar
import com.qualelia.footballsession.view.practice_screen.PracticeListing
import com.qualelia.footballsession.view.report_screen.ReportLoading
import com.qualelia.footballsession.view.report_screen.ReportPDF
import com.qualelia.footballsession.view.report_screen.ReportStatus
import com.qualelia.footballsession.view.report_screen.ReportView
import com.qualelia.footballsession.view.session_screen.SessionDetail
import com.qualelia.footballsession.view.session_screen.SessionSearch
import com.qualelia.footballsession.view.template.BaseWebView
import app.data.ClubColors
import app.data.DataLoader
import app.data.FootballDataStore
import app.data.ReportManager
import app.data.PracticeManager
import app.data.SessionRepository
import app.data.UserManager
import app.navigation.DateAdapter
import app.navigation.DelegateHolder
import app.navigation.FragmentNavigator
import app.navigation.SearchHelper
import app.navigation.NavigationDrawerController
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.Date
import java.util.Locale

class MainActivity : AppCompatActivity() {
    lateinit var drawerView: NavigationView
    lateinit var drawerLayout: DrawerLayout

    lateinit var toolbar: CustomToolbar
    lateinit var searchView: SearchView
    lateinit var drawerHelper: NavigationDrawerController
    lateinit var searchHelper: SearchHelper

    /**
     * Applies the language stored under "Locale.Helper.Selected.Language" before any resources are
     * read. When nothing is stored, App.appContext is left unchanged here.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)

        val sharedPrefs = getSharedPreferences("user", Context.MODE_PRIVATE)
        val currentLanguage = sharedPrefs.getString("Locale.Helper.Selected.Language", null)

        if (currentLanguage != null) {
            val prefs = getSharedPreferences("user", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString("Locale.Helper.Selected.Language", currentLanguage)
            editor.apply()

            // App.appContext receives this activity, after its resources have been updated in
            // place, or a new configuration context, depending on the API level.
            App.appContext = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val locale = Locale(currentLanguage)
                val resources = resources
                val configuration = resources.configuration
                configuration.setLocale(locale)
                resources.updateConfiguration(configuration, resources.displayMetrics)
                this
            } else {
                val locale = Locale(currentLanguage)
                val configuration = resources.configuration
                configuration.setLocale(locale)
                createConfigurationContext(configuration)
            }
        }
    }

    /**
     * Sends the toolbar's up arrow through the same back-handling chain as the system back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed() // Calls the overridden method
        return true // Indicate that the event was handled
    }

    override fun onBackPressed() {
        val fragmentManager = drawerHelper.mainActivity.supportFragmentManager
        // The checks run in order, and the first visible fragment that matches wins. A true result
        // means the press was consumed, and the default back behaviour is skipped.
        val backNav: Boolean = when {
            FragmentNavigator.isFragmentVisible(drawerHelper.mainActivity, ReportStatus::class.java.name) -> {
                FragmentNavigator.popFragment(fragmentManager)
                // Resets the report page index so the report list opens at page 0 next time.
                drawerHelper.home.reportFragment.pendingPage = 0
                true
            }
            FragmentNavigator.isFragmentVisible(drawerHelper.mainActivity, ReportView::class.java.name) -> {
                // Report view and PDF screens go back past the loading screen: the stack is popped
                // down to and including its entry.
                FragmentNavigator.popBackStackInclusive(fragmentManager, ReportLoading::class.java.name)
                true
            }
            FragmentNavigator.isFragmentVisible(drawerHelper.mainActivity, ReportPDF::class.java.name) -> {
                FragmentNavigator.popBackStackInclusive(fragmentManager, ReportLoading::class.java.name)
                true
            }
            // A session detail opened from search returns to the still-open results. Otherwise
            // FragmentNavigator.popFragment handles it.
            FragmentNavigator.isFragmentVisible(drawerHelper.mainActivity, SessionDetail::class.java.name) -> {
                val searchName = SessionSearch::class.java.name
                // Go back to the search results when they are still open
                if (fragmentManager.fragments.any { it.javaClass.name == searchName }) {
                    fragmentManager.popBackStack()
                } else {
                    FragmentNavigator.popFragment(fragmentManager)
                }
                true
            }
            FragmentNavigator.isFragmentVisible(drawerHelper.mainActivity, PracticeListing::class.java.name) -> {
                drawerHelper.mainActivity.supportFragmentManager.popBackStack()
                true
            }
            drawerHelper.home.isVisible -> {
                // The guidance tab navigates back inside its web view while it has history
                if (drawerHelper.home.pager.currentItem == 3) {
                    val view: BaseWebView = drawerHelper.home.pagerAdapter.getItem(3) as GuidanceMain
                    if (view.webView.canGoBack()) {
                        view.webView.goBack()
                        true
                    } else false
                } else {
                    false
                }
            }
            else -> false
        }

        if (backNav) return

        // if not find in back stack then back normally
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Load data
        val prefs = getSharedPreferences("user", Context.MODE_PRIVATE)
        val currentCode = prefs.getString("Locale.Helper.Selected.Language", null)
        // "zh" selects the Chinese data file. Any other code, or null when no language is saved,
        // selects the default file.
        when (currentCode) {
            "zh" -> {
                // 中文内容
                DataLoader.loadData("datas_v002_cn.json", FootballDataStore)
            }

            else -> {
                // English and default
                DataLoader.loadData("datas_v002.json", FootballDataStore)

            }
        }

        // Load user's profile
        UserManager.apply {
            // Profile, report, session and practice files are all keyed by
            // UserManager.profile.email. That email must already be set before this point, since
            // it picks which user's files are read.
            profileFileName = "profile_" + UserManager.profile.email + ".json"
            // Load from local
            loadProfile()?.let {
                UserManager.profile = it
            }
        }

        ReportManager.apply {
            cacheDirName = "reports_" + UserManager.profile.email
            val result = mutableListOf<ReportSource>()

            // Retrieve the directory containing the reports
            val dirPath = App.appContext?.filesDir?.path
            val dir = File(dirPath, cacheDirName)
            // Create directory if it does not exist
            if (!dir.exists()) {
                dir.mkdirs()
            }

            // listFiles returns null when the path cannot be listed. In that case no files are
            // read and reports becomes an empty list.
            val files = dir.listFiles()
            files?.let {
                for (file in it) {
                    var reader: BufferedReader? = null
                    // Each file is parsed on its own. An IOException or JsonSyntaxException only
                    // skips that file, and the reader is closed in finally either way. Any other
                    // exception leaves onCreate.
                    try {
                        reader = BufferedReader(
                            FileReader(file)
                        )

                        val gson = GsonBuilder()
                            .registerTypeAdapter(Date::class.java, DateAdapter())
                            .create()

                        result.add(gson.fromJson<ReportSource>(reader, ReportSource::class.java))
                        Log.d(diskCache.logTag, "~~" + diskCache.tag + " item loading Ok" + result)

                    } catch (ex: IOException) {
                        ex.printStackTrace()
                        Log.d(diskCache.logTag, "~~" + diskCache.tag + " item loading NOT Ok")
                    } catch (ev: JsonSyntaxException) {
                        ev.printStackTrace()
                        Log.d(diskCache.logTag, "~~" + diskCache.tag + " item loading NOT Ok")
                    } finally {
                        // Close the file stream
                        reader?.close()
                    }
                }
            }

            // Replaces the whole report list with the files that parsed successfully.
            reports = result
        }

        SessionRepository.apply {
            sessionFileName = "sessions_" + UserManager.profile.email + ".json"
            // Converting to a set merges sessions that are equal by Session equality.
            sessions = diskCache.load(Array<Session>::class.java, sessionFileName).toMutableSet()

        }

        PracticeManager.apply {
            saveKey = "practices_" + UserManager.profile.email + ".json"
            practiceIds = diskCache.load(Array<PracticeId>::class.java, saveKey).toMutableSet()
        }

        toolbar = findViewById(R.id.toolbar)
        searchView = findViewById(R.id.sv)
        drawerView = findViewById(R.id.drawer_view)
        drawerLayout = findViewById(R.id.drawer_layout)

        // Load UI
        val home = Home()
        // Home must exist before the drawer controller is built, because onBackPressed reaches it
        // through drawerHelper.home.
        FragmentNavigator.replaceAndClearBackStack(this, home)

        // Build drawer
        drawerHelper = NavigationDrawerController(this, home, drawerView, drawerLayout, toolbar)



        // Initialize the SearchHelper
        searchHelper = SearchHelper(this, searchView)

        toolbar.setBackgroundColor(Color.parseColor(ClubColors.clubColor))
        toolbar.setTitleTextColor(Color.parseColor(ClubColors.clubColorHex))

        // Change the overflow icon color if needed

        val backgroundColor = Color.parseColor(ClubColors.clubColor)
        // Computes perceived brightness from 0 to 1 using weights 0.299, 0.587 and 0.114 for red,
        // green and blue. For example, #808080 gives 128/255 ≈ 0.502.
        val brightness = (0.299 * Color.red(backgroundColor) +
                0.587 * Color.green(backgroundColor) +
                0.114 * Color.blue(backgroundColor)) / 255

        // The colour counts as light when brightness exceeds 0.5. #808080 gives 1 − 0.502 = 0.498
        // < 0.5, so the icons are black. #000000 gives 1 < 0.5, which is false, so the icons are
        // white.
        val isLightTheme = 1 - brightness < 0.5

        // Set the appropriate color for icons
        val iconColor = if (isLightTheme) Color.BLACK else Color.WHITE

        val overflowIcon = toolbar.overflowIcon
        if (overflowIcon != null) {
            // SRC_IN keeps the icon's shape and replaces its pixels with iconColor.
            overflowIcon.colorFilter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        }

        val delegateHolder = DelegateHolder(this)
        // A DelegateHolder is registered for this activity's fragment lifecycle events. Passing
        // false limits it to fragments directly in supportFragmentManager, not nested child
        // fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(delegateHolder, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Remove the custom listener from getSupportFragmentManager()
        val delegateHolder = DelegateHolder(this)
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(delegateHolder)
    }


    override fun onResume() {
        super.onResume()

        // add visible fragment
        for (tag in FragmentNavigator.backStackTags) {
            FragmentNavigator.popBackStackInclusive(supportFragmentManager, tag)
        }

        // clear visible fragment
        FragmentNavigator.backStackTags.clear()

    }

    override fun onStop() {
        super.onStop()

        // Sessions and practices are only written while a login token is set.
        if (UserManager.token != null) {
            // Save sessions and practices
            SessionRepository.saveSessions()
            PracticeManager.savePractices()
        }
    }
}

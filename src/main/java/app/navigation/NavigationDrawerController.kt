package app.navigation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import app.data.ApiManager
import app.data.ClubColors
import app.data.DismissListener
import app.data.LanguageSwitchListener
import app.data.MainConnectCallback
import app.data.UserManager
import com.footballsessions.club.education.android.R
import com.google.android.material.navigation.NavigationView
import com.qualelia.footballsession.view.Home
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.custom_view.CustomToolbar
import com.qualelia.footballsession.view.drawer.DrawerAbout
import com.qualelia.footballsession.view.drawer.DrawerDevice
import com.qualelia.footballsession.view.drawer.DrawerProfile
import com.qualelia.footballsession.view.drawer.DrawerRes
import d.b.k.h_2
import d.b.k.v
import d.v.t

class NavigationDrawerController (private val activity: MainActivity, private val home: Home, private val navigationView: NavigationView,
                                  private val drawerLayout: DrawerLayout, private val toolbar: CustomToolbar
) : d.l.d.q.g_2, NavigationView.b_2 {
    private val toggle: d.b.k.c_2
    private var backArrow: Drawable? = null

    init {
        // Use the toolbar as the action bar
        val delegate = activity.i() as d.b.k.l
        // Toolbar setup is applied only when the delegate's host is an Activity; otherwise the
        // action bar is left as it is.
        if (delegate.d_4 is Activity) {
            delegate.k()
            val currentActionBar = delegate.i
            // A window-decor action bar cannot be replaced by the toolbar, so this fails fast
            // instead of showing two bars.
            if (currentActionBar is v) {
                throw IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.")
            }
            // The cached menu inflater is cleared so the next lookup rebuilds it against the new
            // action bar.
            delegate.j = null
            currentActionBar?.f()
            if (toolbar != null) {
                val host = delegate.d_4
                val toolbarActionBar = d.b.k.s(toolbar, if (host is Activity) host.title else delegate.k, delegate.g)
                delegate.i = toolbarActionBar
                // The window callback must point at the toolbar bar's wrapper, or menu and panel
                // events keep going to the old bar.
                delegate.f.setCallback(toolbarActionBar.c)
            } else {
                delegate.i = null
                delegate.f.setCallback(delegate.g)
            }
            // Invalidates the options menu so it is rebuilt for the newly installed bar.
            delegate.b()
        }
        activity.j()?.c(true)
        toggle = d.b.k.c_2(activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        // Sync the toggle with the current drawer state
        if (toggle.b.d(Gravity.START)) {
            toggle.a(1.0F)
        } else {
            toggle.a(0.0F)
        }
        if (toggle.f) {
            // The open/close description has to match the drawer state the toggle was just synced
            // to.
            toggle.a(toggle.c, if (toggle.b.d(Gravity.START)) toggle.h else toggle.g)
        }
        val logo = b.e.a.v.a().a(ApiManager.getInstance().buildUrl(UserManager.getInstance().profile.club_logo))
        // Load the club logo into the drawer header image view
        logo.a(navigationView.h.c.getChildAt(0) as ImageView, null)

        // Colour the hamburger menu to match the club colour
        val colour = ColorParser.parse(ClubColors.clubColor)
        // The toggle's icon is tinted with the same club colour as the back arrow.
        toggle.c.a(colour)

        // Colour the back arrow
        backArrow = activity.resources.getDrawable(R.drawable.ic_arrow_back, null)
        // SRC_ATOP keeps the arrow's alpha shape and replaces its colour with the club colour.
        backArrow?.colorFilter = PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP)


        // With no back arrow available, the toggle falls back to its default up indicator.
        if (backArrow == null) {
            toggle.e = toggle.a.c()
        } else {
            toggle.e = backArrow
        }
        // The indicator is applied immediately only while the drawer toggle is switched off.
        if (!toggle.f) {
            toggle.a(toggle.e, 0)
        }
        navigationView.setNavigationItemSelectedListener(this)

        val fm = activity.g()
        // The listener list is created lazily, so it may still be null the first time this runs.
        if (fm.j == null) {
            fm.j = ArrayList()
        }
        // Registered as a back stack listener so a() runs on every push and pop.
        fm.j.add(this)

        // Disable secondary language if unavailable
        val languageMenuItem = navigationView.menu.findItem(R.id.navigation_language)
        val languages = UserManager.getInstance().profile.club_languages
        if (languages == null || languages.isEmpty()) {
            languageMenuItem.isVisible = false
        }
        // The language item stays visible only when at least two languages exist; null, empty or
        // single lists hide it.
        if (languages != null) {
            if (languages.size < 2) {
                languageMenuItem.isVisible = false
            } else {
                languageMenuItem.isVisible = true
                // Determine which language is enabled
                val prefs = activity.getSharedPreferences("user", Context.MODE_PRIVATE)
                val code = prefs.getString("Locale.Helper.Selected.Language", null)
                // The title offers the language that is not currently selected: "zh" offers
                // English, and anything else, including unset, offers Chinese.
                if (code == "zh") {
                    languageMenuItem.title = """切换: English   ${t.d("GB")}"""
                } else {
                    languageMenuItem.title = """Switch to: 简体中文   ${t.d("CN")}"""
                }
            }
        }
    }



    /**
     * Switches to the arrow while any fragment is on the back stack and back to the hamburger once
     * it is empty.
     */
    override fun a() {
        val fm = activity.g()
        val count = fm.g()

        animateToggle(count > 0)
    }

    fun animateToggle(enter: Boolean) {
        // Going back to the hamburger is skipped while the drawer toggle is disabled; entering
        // always animates.
        if (enter || !toggle.f) {
            if (enter) {
                val drawerOpen = drawerLayout.d(Gravity.START)
                if (drawerOpen) {
                    // The drawer indicator is turned off so taps reach the click listener below
                    // instead of the drawer.
                    toggle.a(false)
                }
                // While showing the arrow, a toolbar tap acts like the system back button.
                toggle.i = object : View.OnClickListener {
                    override fun onClick(v: View) {
                        activity.onBackPressed()
                    }
                }
            } else {
                toggle.i = toggle.i
            }
            // 0 means hamburger and 1 means arrow, so entering animates 0 to 1 over 400 ms and
            // leaving animates 1 to 0.
            val from = if (enter) 0F else 1F
            val to = if (enter) 1F else 0F
            val anim = ValueAnimator.ofFloat(from, to)
            anim.setInterpolator(DecelerateInterpolator())
            anim.setDuration(400)
            anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    val slideOffset = valueAnimator.animatedValue as Float
                    toggle.a(drawerLayout, slideOffset)

                    if (!enter) {
                        // When leaving, the drawer indicator is turned back on as soon as the
                        // animation starts.
                        toggle.a(true)
                    }
                }
            })

            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // When entering, the indicator is turned off again at the end, because the
                    // update callbacks may have changed it mid-run.
                    if (enter) {
                        toggle.a(false)

                    }
                }
            })

            anim.start()
        }
    }

    override fun a(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.navigation_profile -> FragmentNavigator.addFragmentAnimated(
                activity,
                DrawerProfile()
            )
            R.id.navigation_resources -> {
                FragmentNavigator.addFragmentAnimated(activity, DrawerRes())
            }
            R.id.navigation_language -> {

                val json = UserManager.getInstance().profile
                val languages = json.club_languages
                // With null languages the item does nothing apart from closing the drawer.
                if (languages != null) {
                    if (languages.size > 1) {
                        h_2.a(activity).apply {
                            a.h = "切换语言吗?\nProceed?"
                            a.i = "好的\nOkay"
                            a.j = LanguageSwitchListener(activity)
                            a.m = "取消\nCancel"
                            a.n = DismissListener
                            a.o = true
                        }.a().show()
                    } else {
                        val title = activity.getString(R.string.no_secondary_language_header)
                        val message = activity.getString(R.string.no_secondary_language_message)
                        val okay = activity.getString(R.string.okay)
                        val scale = activity.resources.displayMetrics.density
                        // 16 dp converted to pixels; for example a density of 2.75 gives
                        // round(44.0) = 44 px.
                        val padding = Math.round(16 * scale)

                        val headerView = TextView(activity).apply {
                            text = title
                            textSize = 20F
                            setTypeface(typeface, Typeface.BOLD_ITALIC)
                            setPadding(padding, padding, padding, padding)
                        }
                        val messageView = TextView(activity).apply {
                            text = message
                            textSize = 16F
                            setPadding(padding, padding, padding, padding)
                        }
                        val linearLayout = LinearLayout(activity).apply {
                            orientation = LinearLayout.VERTICAL
                            addView(headerView)
                            addView(messageView)
                        }
                        h_2.a(activity).apply {
                            a.o = true
                            a.w = linearLayout
                            a.v = 0
                            a.x = false
                            a(okay, null)
                        }.b()
                    }
                }
            }
            R.id.navigation_devices -> {
                FragmentNavigator.addFragmentAnimated(activity, DrawerDevice())
            }
            R.id.navigation_about -> {
                FragmentNavigator.addFragmentAnimated(activity, DrawerAbout())
            }
            R.id.navigation_logout -> {
                val manager = UserManager.getInstance()
                // Throws if appId is null when logout is chosen.
                manager.logout(activity, ApiManager.getInstance().loginApi, manager.appId!!, MainConnectCallback(activity))
            }
        }
        // The drawer is closed after every selection, including unmatched ids.
        drawerLayout.a(Gravity.START)
        // Returning false means the tapped item is not shown as the selected item.
        return false

    }


}

/*
 * Sets up the activity's toolbar and navigation drawer and keeps the toolbar icon in step with the
 * fragment back stack. The constructor does the wiring once. It makes the toolbar the action bar,
 * builds the drawer toggle, loads the club logo into the drawer header and tints the toggle icon
 * and back arrow with the club colour. It also registers this object for back stack changes and
 * menu selections and sets up the language item. When the back stack gains its first entry or
 * empties, onBackStackChanged animates the icon between hamburger and arrow. Menu picks open
 * drawer screens through FragmentNavigator, show language dialogs or log out.
 */
package app.navigation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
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
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import app.data.ApiManager
import app.data.ClubColors
import app.data.DismissListener
import app.data.LanguageSwitchListener
import app.data.LogoutCallback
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
import app.util.toFlagEmoji
import com.squareup.picasso.Picasso

class NavigationDrawerController (private val activity: MainActivity, val home: Home, private val navigationView: NavigationView,
                                  private val drawerLayout: DrawerLayout, private val toolbar: CustomToolbar
) : FragmentManager.OnBackStackChangedListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Created in init; its drawer arrow drawable morphs between hamburger and arrow in
     * animateToggle.
     */
    val toggle: ActionBarDrawerToggle
    private var backArrow: Drawable? = null

    init {
        // Use the toolbar as the action bar
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toggle = ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        // Sync the toggle with the current drawer state
        toggle.syncState()
        // The header view at index 0 must be an ImageView or the cast throws; Picasso loads the
        // logo asynchronously with no callback.
        val logo = Picasso.get().load(ApiManager.instance.buildUrl(UserManager.instance.profile.club_logo))
        // Load the club logo into the drawer header image view
        logo.into(navigationView.getHeaderView(0) as ImageView, null)

        // Colour the hamburger menu to read on the club-coloured toolbar, like its title
        val colour = ColorParser.parseColor(ClubColors.clubColor)
        // The toggle's icon is tinted with the same colour as the back arrow.
        toggle.drawerArrowDrawable.color = colour

        // Colour the back arrow
        backArrow = activity.resources.getDrawable(R.drawable.ic_arrow_back, null)
        // SRC_ATOP keeps the arrow's alpha shape and replaces its colour with that colour.
        backArrow?.colorFilter = PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP)


        // Shown in place of the animated icon whenever the drawer indicator is disabled, so it is
        // the arrow seen after animateToggle(true) ends.
        toggle.setHomeAsUpIndicator(backArrow)
        navigationView.setNavigationItemSelectedListener(this)

        // Registered as a back stack listener so onBackStackChanged() runs on every push and pop.
        activity.supportFragmentManager.addOnBackStackChangedListener(this)

        // Disable secondary language if unavailable
        val languageMenuItem = navigationView.menu.findItem(R.id.navigation_language)
        val languages = UserManager.instance.profile.club_languages
        // A null or empty list hides the item, and so does a single language; two or more show it,
        // so for example [en, zh] shows it.
        if (languages == null || languages.isEmpty()) {
            languageMenuItem.isVisible = false
        }
        if (languages != null) {
            if (languages.size < 2) {
                languageMenuItem.isVisible = false
            } else {
                languageMenuItem.isVisible = true
                // Determine which language is enabled
                val prefs = activity.getSharedPreferences("user", Context.MODE_PRIVATE)
                val code = prefs.getString("Locale.Helper.Selected.Language", null)
                // A stored code of zh offers English; any other value, including no stored choice,
                // offers Chinese.
                if (code == "zh") {
                    languageMenuItem.title = """切换: English   ${"GB".toFlagEmoji()}"""
                } else {
                    languageMenuItem.title = """Switch to: 简体中文   ${"CN".toFlagEmoji()}"""
                }
            }
        }
    }



    val mainActivity: MainActivity
        get() = activity

    /** The toolbar's navigation icon (hamburger or arrow). */
    val navIcon: Drawable?
        get() = toolbar.navigationIcon

    /**
     * The first push (count 1) calls animateToggle(true) for the arrow, and popping back to count
     * 0 calls animateToggle(false). Other changes repeat the same argument, and animateToggle
     * ignores them once the earlier animation has finished.
     */
    override fun onBackStackChanged() {
        val fm = activity.supportFragmentManager
        val count = fm.backStackEntryCount

        animateToggle(count > 0)
    }

    fun animateToggle(enter: Boolean) {
        // Only a change animates: to the arrow while the hamburger shows (indicator enabled), back
        // to the hamburger while the arrow shows.
        if (enter == toggle.isDrawerIndicatorEnabled) {
            if (enter) {
                val drawerOpen = drawerLayout.isDrawerOpen(Gravity.START)
                // With the drawer open, the arrow replaces the hamburger at once instead of at the
                // end of the animation.
                if (drawerOpen) {
                    toggle.isDrawerIndicatorEnabled = false
                }
                // While the arrow shows, tapping the toolbar icon calls the activity's
                // onBackPressed instead of opening the drawer.
                toggle.toolbarNavigationClickListener = object : View.OnClickListener {
                    override fun onClick(v: View) {
                        activity.onBackPressed()
                    }
                }
            } else {
                toggle.toolbarNavigationClickListener = toggle.toolbarNavigationClickListener
            }
            // onDrawerSlide draws the icon at this offset, where 0 is the hamburger and 1 the
            // arrow. Enter morphs forward over 400 ms with deceleration, and exit morphs back.
            val from = if (enter) 0F else 1F
            val to = if (enter) 1F else 0F
            val anim = ValueAnimator.ofFloat(from, to)
            anim.setInterpolator(DecelerateInterpolator())
            anim.setDuration(400)
            anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    val slideOffset = valueAnimator.animatedValue as Float
                    toggle.onDrawerSlide(drawerLayout, slideOffset)

                    // On exit the indicator is turned back on from the first frame, so the
                    // morphing icon, not backArrow, is what shows as it returns to the hamburger.
                    if (!enter) {
                        toggle.isDrawerIndicatorEnabled = true
                    }
                }
            })

            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (enter) {
                        // On enter the indicator is turned off only after the morph ends, swapping
                        // the drawn arrow for backArrow and its back-press click listener.
                        toggle.isDrawerIndicatorEnabled = false

                    }
                }
            })

            anim.start()
        }
    }

    /**
     * Every item closes the drawer afterwards; returning false leaves no item marked as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // replaceFragmentAnimated skips the change when that screen already shows, so choosing
            // it again only closes the drawer.
            R.id.navigation_profile -> FragmentNavigator.replaceFragmentAnimated(
                activity,
                DrawerProfile()
            )
            R.id.navigation_resources -> {
                FragmentNavigator.replaceFragmentAnimated(activity, DrawerRes())
            }
            R.id.navigation_language -> {

                val profile = UserManager.instance.profile
                val languages = profile.club_languages
                // With no language list nothing is shown; with one entry, an explanation dialog is
                // built in code instead of a switch prompt.
                if (languages != null) {
                    if (languages.size > 1) {
                        AlertDialog.Builder(activity).apply {
                            setMessage("切换语言吗?\nProceed?")
                            setPositiveButton("好的\nOkay", LanguageSwitchListener(activity))
                            setNegativeButton("取消\nCancel", DismissListener)
                            setCancelable(true)
                        }.create().show()
                    } else {
                        val title = activity.getString(R.string.no_secondary_language_header)
                        val message = activity.getString(R.string.no_secondary_language_message)
                        val okay = activity.getString(R.string.okay)
                        val scale = activity.resources.displayMetrics.density
                        // 16 dp is converted to pixels and rounded, e.g. density 2.75 gives 44 px,
                        // and used on all sides of both text views.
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
                        AlertDialog.Builder(activity).apply {
                            setCancelable(true)
                            setView(linearLayout)
                            // A null listener still lets Okay dismiss the dialog.
                            setPositiveButton(okay, null)
                        }.show()
                    }
                }
            }
            R.id.navigation_devices -> {
                FragmentNavigator.replaceFragmentAnimated(activity, DrawerDevice())
            }
            R.id.navigation_about -> {
                FragmentNavigator.replaceFragmentAnimated(activity, DrawerAbout())
            }
            R.id.navigation_logout -> {
                val manager = UserManager.instance
                // appId must be set here; a null appId throws before logout starts.
                manager.logout(activity, ApiManager.loginApi, manager.appId!!, LogoutCallback(activity))
            }
        }
        drawerLayout.closeDrawer(Gravity.START)
        return false

    }


}

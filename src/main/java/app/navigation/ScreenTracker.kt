/*
 * Reports which fragment screen is showing to Firebase Analytics. getPageName maps a fragment's
 * runtime type to a string resource holding its analytics page name, or to -1 for types it does
 * not list. trackScreen resolves that resource through the activity, writes it to the debug log
 * and sets it as Firebase's current screen. Fragments that map to -1 produce no log line and no
 * analytics call. To track another screen, add a branch to getPageName together with its string
 * resource.
 */
package app.navigation

import android.app.Activity
import android.util.Log
import androidx.fragment.app.Fragment
import com.footballsessions.club.education.android.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualelia.footballsession.view.GuidanceMain
import com.qualelia.footballsession.view.Home
import com.qualelia.footballsession.view.auth_screen.AuthLogin
import com.qualelia.footballsession.view.auth_screen.AuthPin
import com.qualelia.footballsession.view.auth_screen.AuthSignUp
import com.qualelia.footballsession.view.auth_screen.AuthStatus
import com.qualelia.footballsession.view.auth_screen.AuthTerms
import com.qualelia.footballsession.view.drawer.DrawerAbout
import com.qualelia.footballsession.view.drawer.DrawerDevice
import com.qualelia.footballsession.view.drawer.DrawerProfile
import com.qualelia.footballsession.view.drawer.DrawerRes
import com.qualelia.footballsession.view.drawer.DrawerResPDF
import com.qualelia.footballsession.view.drawer.DrawerTerms
import com.qualelia.footballsession.view.practice_screen.PracticeDetail
import com.qualelia.footballsession.view.practice_screen.PracticeFilter
import com.qualelia.footballsession.view.practice_screen.PracticeListing
import com.qualelia.footballsession.view.practice_screen.PracticeMain
import com.qualelia.footballsession.view.practice_screen.PracticeProgrammes
import com.qualelia.footballsession.view.practice_screen.PracticeSearch
import com.qualelia.footballsession.view.report_screen.ReportClone
import com.qualelia.footballsession.view.report_screen.ReportConfirm
import com.qualelia.footballsession.view.report_screen.ReportCreate
import com.qualelia.footballsession.view.report_screen.ReportLoading
import com.qualelia.footballsession.view.report_screen.ReportMain
import com.qualelia.footballsession.view.report_screen.ReportPDF
import com.qualelia.footballsession.view.report_screen.ReportPending
import com.qualelia.footballsession.view.report_screen.ReportPlayerAssign
import com.qualelia.footballsession.view.report_screen.ReportQuestionList
import com.qualelia.footballsession.view.report_screen.ReportSearch
import com.qualelia.footballsession.view.report_screen.ReportStatus
import com.qualelia.footballsession.view.report_screen.ReportSubmitted
import com.qualelia.footballsession.view.report_screen.ReportSubmittedPDF
import com.qualelia.footballsession.view.report_screen.ReportSubmittedView
import com.qualelia.footballsession.view.report_screen.ReportTypeInfo
import com.qualelia.footballsession.view.report_screen.ReportTypeList
import com.qualelia.footballsession.view.report_screen.ReportView
import com.qualelia.footballsession.view.session_screen.SessionCreate
import com.qualelia.footballsession.view.session_screen.SessionDetail
import com.qualelia.footballsession.view.session_screen.SessionMain
import com.qualelia.footballsession.view.session_screen.SessionPhaseInfo
import com.qualelia.footballsession.view.session_screen.SessionPhaseOptions
import com.qualelia.footballsession.view.session_screen.SessionPracticeListing
import com.qualelia.footballsession.view.session_screen.SessionProgrammes
import com.qualelia.footballsession.view.session_screen.SessionProgrammesInfo
import com.qualelia.footballsession.view.session_screen.SessionSearch

/**
 * The activity supplies both the string lookup and the Firebase Analytics instance. getPageName
 * runs up to three times, each time repeating the same type checks on the same fragment, so all
 * three calls return the same id.
 */
fun trackScreen(activity: Activity, fragment: Fragment) {
    // check if a page is added to the analytics screen tracking list
    if (getPageName(fragment) != -1) {
        // Logs the resolved page name under the ANALYTIC-byFragment tag; e.g. an AuthLogin
        // fragment logs the text of R.string.a_auth_signin.
        Log.d("ANALYTIC-byFragment", activity.getString(getPageName(fragment)))
        // The string is looked up again here instead of reusing the logged value, but it comes
        // from the same resource id, so the logged name and the reported name match.
        val screenName = activity.getString(getPageName(fragment))
        // The screen class is the fragment's fully qualified runtime class name. This keeps
        // SessionPracticeListing and PracticeListing apart in reports even though both map to
        // R.string.a_practice_listing.
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(
            activity, screenName,
            fragment.javaClass.name
        )
    }
}

/**
 * Get [Fragment] name
 *
 * @param fragment [Fragment]
 * @return string resource id of the page name, or -1 if the page is not tracked
 */
fun getPageName(fragment: Fragment): Int {
    // Branches are checked from top to bottom and the first matching is-check wins. Because
    // is-checks follow inheritance, a subclass of a listed fragment takes its parent's name unless
    // it has its own branch placed above the parent's. The result is a string resource id that is
    // passed to activity.getString. The value -1 is the sentinel that trackScreen checks for, and
    // every type not listed falls through to the else branch.
    return when (fragment) {
        //start/login screens
        is AuthLogin -> R.string.a_auth_signin
        is AuthStatus -> R.string.a_auth_status
        is AuthTerms ->  R.string.a_auth_terms
        is AuthSignUp -> R.string.a_auth_signup
        is AuthPin -> R.string.a_auth_pin
        is Home -> R.string.a_home
        //report screens
        is ReportMain -> R.string.a_report_main
        is ReportPending -> R.string.a_pending_report
        is ReportSubmitted -> R.string.a_submitted_report
        is ReportSubmittedView -> R.string.a_submitted_report_view
        is ReportSubmittedPDF -> R.string.a_submitted_report_pdf
        is ReportClone -> R.string.a_report_clone
        is ReportPlayerAssign -> R.string.a_report_player_assign
        is ReportCreate -> R.string.a_new_report
        is ReportTypeList -> R.string.a_report_type_select
        is ReportTypeInfo -> R.string.a_report_type_help
        is ReportStatus -> R.string.a_report_status
        is ReportQuestionList -> R.string.a_question_listing
        is ReportLoading -> R.string.a_report_loading
        is ReportView -> R.string.a_report_view
        is ReportPDF -> R.string.a_report_pdf
        is ReportConfirm -> R.string.a_report_confirm
        is ReportSearch -> R.string.a_report_search
        //resources screens
        is DrawerProfile -> R.string.a_profile
        is DrawerRes ->  R.string.a_resources
        is DrawerResPDF -> R.string.a_resources_pdf
        is DrawerTerms -> R.string.a_terms
        is DrawerAbout -> R.string.a_about
        is DrawerDevice -> R.string.a_device
        //guidance screens
        is GuidanceMain -> R.string.a_guidance_main
        //session screens
        is SessionMain -> R.string.a_session_main
        is SessionProgrammes -> R.string.a_programme_select
        is SessionProgrammesInfo -> R.string.a_programme_info
        is SessionCreate -> R.string.a_new_session
        is SessionDetail -> R.string.a_session_detail
        is SessionPhaseOptions -> R.string.a_session_filter
        is SessionPhaseInfo -> R.string.a_session_phase_info
        is SessionPracticeListing -> R.string.a_practice_listing
        is SessionSearch -> R.string.a_session_search
        //practices screens
        is PracticeDetail -> R.string.a_practice_detail
        is PracticeMain -> R.string.a_practice_main
        is PracticeProgrammes -> R.string.a_practice_programme_select
        is PracticeFilter -> R.string.a_practice_filter
        is PracticeListing -> R.string.a_practice_listing
        is PracticeSearch -> R.string.a_practice_search
        else -> -1
    }
}

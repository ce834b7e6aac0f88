/*
 * Drives the guidance tab's WebView and the data file download under Robolectric. A custom WebView
 * shadow answers requestFocusNodeHref with the current hit-test extra, so a touch on an image can
 * lead to a photo dialog. Where Robolectric's WebView records nothing by itself, the guidance test
 * pushes history entries and page-finished calls by hand. The data test collects every
 * DataListener call and checks them, with the cache file, across a first download, a repeated
 * download and a local load.
 */
package com.qualelia.footballsession

import android.os.Message
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import app.data.DataListener
import app.data.DataLoader
import app.data.UserManager
import com.footballsessions.club.education.android.R
import com.github.chrisbanes.photoview.PhotoView
import com.qualelia.footballsession.view.GuidanceMain
import com.qualelia.footballsession.view.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import stubs.host.AppHost
import java.io.File

/** The guidance tab (J28) and the data update (J29). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GuidanceDataTest.FocusNodeWebView::class])
class GuidanceDataTest {

    /** The web view's answer to requestFocusNodeHref: the touched image's address under "src". */
    @Implements(WebView::class)
    class FocusNodeWebView : ShadowWebView() {
        /**
         * Puts the hit-test extra into the message's data bundle under src and sends the message
         * to its target handler; a null message is skipped.
         */
        @Implementation
        protected fun requestFocusNodeHref(msg: Message?) {
            msg?.data?.putString("src", hitTestResult.extra)
            msg?.sendToTarget()
        }
    }

    private val main get() = AppHost.current as MainActivity

    /**
     * Down then up 50 ms later at (5,5), which lands inside the view only once it has been given a
     * size.
     */
    private fun tap(view: android.view.View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        AppHost.settle()
    }

    @Test
    fun guidancePageOpensImagesAndStepsBack() {
        AppHost.signInToMain("guidance@club.example")
        // Selects the guidance tab; its page is then taken from the home pager adapter at index 3.
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_guidance
        AppHost.settle()
        val page = main.drawerHelper.home.pagerAdapter.getItem(3) as GuidanceMain
        val web = shadowOf(page.webView)
        val index = "file:///android_asset/bootstrap-4.3.1-dist/index.html"
        assertEquals(index, web.lastLoadedUrl)
        // The bundled index page must reference pitch.png, the image that the touch check below
        // uses.
        assertTrue(main.assets.open("bootstrap-4.3.1-dist/index.html").reader().readText().contains("pitch.png"))
        AppHost.screenshot(File("target/screenshots/J28-guidance.png"))

        val image = "file:///android_asset/bootstrap-4.3.1-dist/pitch.png"
        // Sets the hit test to report an image at that address, which the shadow then hands back
        // under src.
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image))
        // Robolectric's WebView does not size itself; on a phone it fills the tab.
        page.webView.right = 480
        page.webView.bottom = 688
        // The touch must open a dialog holding a PhotoView for the touched image.
        tap(page.webView)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.findViewById<PhotoView>(R.id.pv_photoview))
        dialog.dismiss()

        val link = "file:///android_asset/bootstrap-4.3.1-dist/four_corners.html"
        // Returning true means the client handles the link itself instead of letting the WebView
        // navigate.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(page.webView, link))
        // What the WebView records and reports once the linked page has loaded.
        web.pushEntryToHistory(index)
        web.pushEntryToHistory(link)
        web.webViewClient.onPageFinished(page.webView, link)
        assertEquals(link, web.lastLoadedUrl)
        // Back first steps the WebView back to the index page, leaving the activity open.
        main.onBackPressed()
        AppHost.settle()
        assertEquals(index, page.webView.url)
        assertTrue(AppHost.current is MainActivity)
    }

    @Test
    fun dataUpdateDownloadsChecksTheETagAndIsPreferred() {
        AppHost.signInToMain("data@club.example")
        val received = ArrayList<String?>()
        val listener = object : DataListener {
            override fun onDataLoaded(data: String?) { received.add(data) }
        }
        // The first download gives the listener exactly the asset's lines joined together, writes
        // the same text to the cache file and sets a data name.
        DataLoader.downloadData("datas_v002.json", listener)
        AppHost.settle()
        val cached = File(main.cacheDir, "datas_v002.json")
        val asset = main.assets.open("datas_v002.json").reader().readLines().joinToString("")
        assertEquals(listOf(asset), received)
        assertEquals(asset, cached.readText())
        assertTrue(UserManager.dataName!!.isNotEmpty())

        // A second download of the unchanged file does not call the listener again.
        DataLoader.downloadData("datas_v002.json", listener)
        AppHost.settle()
        assertEquals(1, received.size)

        cached.writeText("{\"downloaded\": true}")
        // loadData returns the cached copy without a settle call, and creates no
        // datas_v002_cn.json.
        DataLoader.loadData("datas_v002.json", listener)
        assertEquals("{\"downloaded\": true}", received.last())
        assertFalse(File(main.cacheDir, "datas_v002_cn.json").exists())
    }
}

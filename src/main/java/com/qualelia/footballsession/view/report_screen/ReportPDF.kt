/*
 * Shows pdfFile in the inherited PDF view, scrolling vertically, and adds a button that moves on
 * to ReportConfirm. The button takes the club colour as its background and a black or white icon,
 * depending on how light that colour is.
 */
package com.qualelia.footballsession.view.report_screen

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import app.data.ClubColors
import app.navigation.FragmentNavigator
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.drawer.DrawerResPDF
import java.io.File

class ReportPDF : DrawerResPDF() {
    /**
     * Must be set before the view is created, because onViewCreated reads it once.
     */
    var pdfFile: File? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val configurator = pdfView.fromFile(pdfFile)
        configurator.enableSwipe(true)
        configurator.swipeHorizontal(false)
        configurator.enableDoubletap(true)
        configurator.pageFitPolicy(FitPolicy.WIDTH)
        configurator.defaultPage(0)
        configurator.spacing(0)
        configurator.load()
        fab.visibility = View.VISIBLE
        fab.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                FragmentNavigator.replaceFragmentAnimated(
                        activity as MainActivity,
                        ReportConfirm()
                )
            }
        })
        // Set colors from club color
        val parsedColor = Color.parseColor(ClubColors.clubColor)
        val rPart = 0.299 * Color.red(parsedColor)
        val gPart = 0.587 * Color.green(parsedColor)
        val bPart = 0.114 * Color.blue(parsedColor)
        // Uses the usual luma weights: white (255,255,255) gives 0 and a black icon, while navy
        // (0,0,128) gives about 1 − 14.6/255 ≈ 0.94 and a white icon.
        val lightness: Double = 1.0 - (rPart + gPart + bPart) / 255.0
        val textColor: Int = if (lightness < 0.5) {
            Color.BLACK
        }
        else {
            Color.WHITE
        }
        fab.backgroundTintList = ColorStateList.valueOf(parsedColor)
        fab.setColorFilter(textColor)
    }

}

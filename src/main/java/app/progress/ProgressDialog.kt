/*
 * Wraps an untitled AlertDialog with a transparent background around the ProgressHolder layout. It
 * forwards show, dismiss, the cancel listener and progress updates to that dialog.
 */
package app.progress

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Window
import androidx.appcompat.app.AlertDialog

class ProgressDialog(val context: Context) {
    private val progressHolder = ProgressHolder(context)
    val dialog : AlertDialog
    init {
        val builder = AlertDialog.Builder(context)
        builder.setCancelable(false)
        builder.setView(progressHolder.view)
        dialog = builder.create()
        // This call on the created dialog overrides the builder's false, so the back key can
        // cancel the dialog.
        dialog.setCancelable(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    fun setOnCancelListener(listener: DialogInterface.OnCancelListener) = dialog.setOnCancelListener(listener)

    fun setProgress(prg: Int) {
        progressHolder.progressBar.progress = prg
        // The bar value is set at once, while the text and the bar swap are posted to the main
        // thread.
        Handler(Looper.getMainLooper()).post(ProgressUpdater(progressHolder, prg))
    }
}

/*
 * Runs on the main thread for each update: if the secondary bar is visible it is swapped for the
 * primary one, then the text shows, for example, "42%".
 */
package app.progress

import android.view.View

class ProgressUpdater(val holder: ProgressHolder, val progress: Int) : Runnable {
    override fun run() {
        if(holder.secondProgressBar.visibility == View.VISIBLE){
            holder.secondProgressBar.visibility = View.GONE
            holder.progressBar.visibility = View.VISIBLE
        }
        holder.progressText.text = "$progress%"
    }
}

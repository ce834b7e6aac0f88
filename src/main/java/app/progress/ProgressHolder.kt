/*
 * Inflates the progress layout without a parent and holds its two progress bars and its percentage
 * label for ProgressDialog and ProgressUpdater to update.
 */
package app.progress

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.footballsessions.club.education.android.R

class ProgressHolder(context: Context){
    val view = View.inflate(context, R.layout.d_progress_bar, null)
    val progressBar : ProgressBar = view.findViewById(R.id.pb)
    val secondProgressBar : ProgressBar = view.findViewById(R.id.pb2)
    val progressText : TextView = view.findViewById(R.id.tv_progress)
}

/*
 * Builds one hidden tag chip per four-corner category in FootballDataStore. Each chip is colored
 * by its category with a contrasting text color and added to the given flexbox. The chips are
 * returned keyed by category key, so callers can toggle their visibility later.
 */
package app.progress

import android.content.Context
import android.graphics.Color
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.data.FootballDataStore
import app.navigation.getContrastForeground
import com.footballsessions.club.education.android.R
import com.google.android.flexbox.FlexboxLayout

class FourCornerTags {
    fun createTags(context: Context?, layout: FlexboxLayout): SparseArray<View> {
        val cornerViews = SparseArray<View>()

        FootballDataStore.fourCorners.forEach {
            val view = LayoutInflater.from(context).inflate(R.layout.v_fc_tag, layout, false) as TextView
            view.text = it.value.title
            // The color must be non-null and in a format that Color.parseColor accepts.
            view.setBackgroundColor(Color.parseColor(it.value.color))
            view.setTextColor(it.value.color!!.getContrastForeground())
            view.visibility = View.GONE
            cornerViews.put(it.key, view)
            layout.addView(cornerViews[it.key])
        }
        return cornerViews
    }
}

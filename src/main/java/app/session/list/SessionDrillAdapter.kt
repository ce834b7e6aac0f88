/*
 * Drill list adapter tied to one session. On top of the base drill row, it marks drills already in
 * the session with an indicator and a gray background. Removing a row takes the drill out of the
 * session's drills as well as out of this list.
 */
package app.session.list

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.drill.adapter.DrillAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Drill
import com.qualelia.footballsession.model.Session

class SessionDrillAdapter(
    context: Context?,
    var session: Session,
    items: List<Drill>
) : DrillAdapter(context, items) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (holder is DrillViewHolder) {
            val drill = items[position]
            // contains uses Drill equality, so which rows count as added depends on how Drill
            // compares.
            holder.addedView.visibility = if (session.drills.contains(drill)) View.VISIBLE else View.GONE
            // With a null context, the background colour is left unchanged.
            context?.let {
                val colorId =
                    if (session.drills.contains(drill))
                        R.color.colorLightGray
                    else
                        R.color.colorPrimaryLight
                holder.itemLayout.setBackgroundColor(
                    it.getColor(colorId)
                )
            }
        }
    }

    override fun removeItem(position: Int) {
        // The drill is removed from the session first, while items[position] is still valid, so
        // the session and the list stay in step.
        session.drills.remove(items[position])
        items.removeAt(position)
        notifyDataSetChanged()
    }
}

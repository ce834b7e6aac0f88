/*
 * Lists saved sessions, and each row shows the title, the programme title looked up in
 * FootballDataStore and the last update time. Removing a row also deletes that session through
 * SessionRepository.
 */
package app.session.list

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.data.FootballDataStore
import app.data.SessionRepository
import app.ui.form.BaseListAdapter
import com.qualelia.footballsession.model.Session
import java.text.SimpleDateFormat
import java.util.Locale

class SessionAdapter(
    context: Context,
    items: MutableList<Session> = mutableListOf()
) : BaseListAdapter<Session>(context, items) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val session = items[position]
        if (holder is ItemHolder) {
            holder.titleText.text = session.title
            // A null programme, or a pk that is missing from the programmes map, leaves the
            // programme text null.
            holder.programmeText.text = session.programme?.run {
                FootballDataStore.instance.programmes[this.pk]?.title
            }
            // A new formatter is built on every bind, using a long date and a short time in the
            // device locale.
            holder.dateText.text = SimpleDateFormat.getDateTimeInstance(
                SimpleDateFormat.LONG,
                SimpleDateFormat.SHORT,
                Locale.getDefault()
            )
                .format(session.updatedDate)
        }
    }

    override fun removeItem(position: Int) {
        // The repository delete runs before removeAt, so items[position] still points to the
        // session being removed.
        SessionRepository.instance.deleteSession(items[position])
        items.removeAt(position)
        notifyDataSetChanged()
    }
}

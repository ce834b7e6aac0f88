package app.drill.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.qualelia.footballsession.model.Drill

/**
 * Binds exactly as DrillAdapter; the override only delegates.
 */
class DrillAdapterCopy(mContext: Context?, data: List<Drill>) : DrillAdapter(mContext, data) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
    }

}

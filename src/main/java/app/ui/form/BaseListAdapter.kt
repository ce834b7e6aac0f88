package app.ui.form

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.footballsessions.club.education.android.R
import java.util.Locale

/**
 * Base of every list adapter: holds one item list and one click listener.
 * A MutableList handed in is kept as the item list, any other list is copied.
 */
abstract class BaseListAdapter<T>(context: Context?, list: List<T>? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ItemClickListener : ListItemClickListener

    /** Commits the list after a change; by default it redraws the rows. */
    fun interface Saver {
        fun save()
    }

    /**
     * Every adapter needs a context; null throws at construction.
     */
    val context: Context = context!!

    /**
     * On the JVM this setter and setItems(List) would both be setItems(java.util.List), so it is
     * renamed.
     */
    @set:JvmName("assignItems")
    var items: MutableList<T> = (list as? ArrayList<T>) ?: ArrayList(list ?: emptyList())
        set(value) {
            field = value
            // A new list drops the saved full list, so the next filter starts from this one.
            unfilteredItems = null
        }

    var itemClickListener: ItemClickListener? = null

    var saver: Saver = Saver { notifyDataSetChanged() }

    /** The full list while a filter narrows items; null when nothing is filtered. */
    private var unfilteredItems: List<T>? = null

    override fun getItemCount(): Int = items.size

    fun getItem(position: Int): T = items[position]

    fun setItems(newItems: List<T>) {
        // Copies newItems, so later changes to the caller's list do not reach the adapter.
        items = ArrayList(newItems)
        notifyDataSetChanged()
    }

    /**
     * Rows use ItemHolder unless a subclass inflates its own.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.i_session, parent, false), this)
    }

    /**
     * Removes the row at position; subclasses override it to remove the item from their own
     * data as well.
     */
    open fun removeItem(position: Int) {
        // notifyDataSetChanged redraws every row, with no removal animation.
        items.removeAt(position)
        notifyDataSetChanged()
    }

    /**
     * Narrows items to those whose text contains the query, ignoring case; a blank query shows
     * the full list again.
     */
    open inner class ItemFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // While filtered, matching runs on the full list, so a wider query brings rows back.
            // The snapshot keeps the worker thread off the live list.
            val source = unfilteredItems ?: items.toList()
            val query = constraint?.toString()?.trim()?.lowercase(Locale.getDefault()) ?: ""
            val matches = if (query.isEmpty()) source else source.filter {
                // Matching uses toString, e.g. "ros" matches an item whose text is "Rossi".
                it.toString().lowercase(Locale.getDefault()).contains(query)
            }
            return FilterResults().apply {
                // Both lists travel together so publishResults can keep the full list.
                values = Pair(source, matches)
                count = matches.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            val (source, matches) = results.values as Pair<List<T>, List<T>>
            // items is assigned first because its setter clears unfilteredItems; the full list is
            // stored after.
            items = ArrayList(matches)
            unfilteredItems = source
            notifyDataSetChanged()
        }
    }

    /**
     * Holds the sponsors row: a LinearLayout the logos are added to.
     */
    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * The row view may be the LinearLayout itself; otherwise it is looked up by id.
         */
        val sponsorsLayout: LinearLayout = v as? LinearLayout ?: v.findViewById(R.id.ll_sponsors)
    }

    /**
     * A plain row with title, programme and date; a tap goes to itemClickListener.
     */
    class ItemHolder(v: View, adapter: BaseListAdapter<*>) : RecyclerView.ViewHolder(v) {
        val titleText: TextView = v.findViewById(R.id.tv_title)
        val programmeText: TextView = v.findViewById(R.id.tv_programme)
        val dateText: TextView = v.findViewById(R.id.tv_date)

        init {
            itemView.setOnClickListener { adapter.itemClickListener?.onItemClick(it, adapterPosition) }
        }
    }
}

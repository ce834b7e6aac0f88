package app.ui.form

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.footballsessions.club.education.android.R

/**
 * Answers the swipe-to-delete confirmation: onDeleteConfirmed gets the swiped position,
 * onClearConfirmed is called when the user keeps the row.
 */
interface DialogClickListener {
    fun onClearConfirmed(dialog: DialogInterface, which: Int)
    fun onDeleteConfirmed(dialog: DialogInterface, id: Int)

    /**
     * A left or right swipe asks with title and message; Delete passes the row's position on,
     * Cancel (or dismissing the dialog) keeps the row.
     */
    class SwipeDeleteCallback(
        private val context: Context,
        private val title: String,
        private val message: String,
        private val listener: DialogClickListener
    ) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

        // Reordering is off; only swipes are handled (drag directions are 0).
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // The position is taken at swipe time and passed on as the id of onDeleteConfirmed.
            val position = viewHolder.adapterPosition
            // The row stays swiped away; each answer's listener must notify the adapter to put it
            // back or remove it.
            AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.delete) { dialog, _ -> listener.onDeleteConfirmed(dialog, position) }
                .setNegativeButton(R.string.cancel) { dialog, which -> listener.onClearConfirmed(dialog, which) }
                .setOnCancelListener { dialog -> listener.onClearConfirmed(dialog, DialogInterface.BUTTON_NEGATIVE) }
                .show()
        }
    }
}

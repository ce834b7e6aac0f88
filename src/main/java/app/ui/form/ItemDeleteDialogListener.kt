/*
 * Handles confirmation dialogs for a list fragment, acting only when its RecyclerView adapter is a
 * BaseListAdapter. Confirming a clear saves through the adapter's saver. Confirming a delete
 * removes the item by id, and the fragment's blank view is refreshed in either case.
 */
package app.ui.form

import android.content.DialogInterface
import com.qualelia.footballsession.view.template.BaseListFragment

class ItemDeleteDialogListener(private val fragment: BaseListFragment<*>) : DialogClickListener {

    override fun onClearConfirmed(dialog: DialogInterface, which: Int) {
        val adapter = fragment.getRecyclerView().getAdapter()
        if (adapter is BaseListAdapter<*>)
            adapter.saver.save()
    }

    override fun onDeleteConfirmed(dialog: DialogInterface, id: Int) {
        val adapter = fragment.getRecyclerView().getAdapter()
        if (adapter is BaseListAdapter<*>)
            adapter.removeItem(id)
        fragment.refreshBlankVisibility()
    }
}

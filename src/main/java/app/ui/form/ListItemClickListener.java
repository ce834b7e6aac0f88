package app.ui.form;

import android.view.View;

/**
 * Receives taps on list rows. Declared in Java so that implementers may take the view as
 * nullable or non-null; BaseListAdapter.ItemClickListener extends it.
 */
public interface ListItemClickListener {
    /**
     * position may be RecyclerView.NO_POSITION (-1) while the row is being removed.
     */
    void onItemClick(View view, int position);
}

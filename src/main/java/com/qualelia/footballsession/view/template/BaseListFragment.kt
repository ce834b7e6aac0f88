/*
 * Provides a generic list screen base that inflates one shared layout, binds its header, list,
 * floating button, loading and blank-state views into lateinit fields, and themes them from the
 * club colour. onViewCreated must run before any field, getter, showHeader or setFabEnabled is
 * used, since all of them read those lateinit views. Subclasses then call setItemAdapter to wire
 * the adapter, a vertical layout manager, an optional divider and optional swipe-to-delete, and
 * call refreshBlankVisibility after the adapter's items change. Foreground colours are picked
 * black or white from the club colour's luma, both on creation and whenever the button is
 * re-enabled.
 */
package com.qualelia.footballsession.view.template

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.data.ClubColors
import app.navigation.KeyboardHelper
import app.ui.form.BaseListAdapter
import app.ui.form.DialogClickListener
import app.ui.form.ItemDeleteDialogListener
import app.ui.form.ListScrollListener

import com.footballsessions.club.education.android.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qualelia.footballsession.view.custom_view.WaveLoadingView

/**
 * T is the adapter's item type, so a subclass and its BaseListAdapter must agree on it.
 */
open class BaseListFragment<T>: Fragment() {

    lateinit var nameText: TextView
    lateinit var detailOneText: TextView
    lateinit var detailTwoText: TextView
    lateinit var detailThreeText: TextView
    lateinit var scoreBoxText: TextView
    lateinit var noteButton: TextView

    lateinit var hangingText: TextView
    lateinit var blankHeaderText: TextView
    lateinit var blankDescriptionText: TextView

    lateinit var recyclerView: RecyclerView
    lateinit var fab: FloatingActionButton
    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var headerLayout: ConstraintLayout

    lateinit var waveLoadingView: WaveLoadingView
    lateinit var progressBar: ProgressBar

    lateinit var loadingLayout: LinearLayout
    lateinit var loadingProgressBar: ProgressBar
    lateinit var loadingText: TextView
    lateinit var doneIcon: ImageView

    /**
     * Stays null until setItemAdapter runs; refreshBlankVisibility does nothing while it is null.
     */
    var adapter: BaseListAdapter<T>? = null

    /**
     * With the empty defaults, calling it with no arguments clears both blank-state texts.
     */
    fun configBlankView(headerText: String = "", descriptionText: String = "") {
        blankHeaderText.text = headerText
        blankDescriptionText.text = descriptionText
    }

    /**
     * Each call adds another divider decoration and, with swipe delete on, another
     * ItemTouchHelper, so repeated calls on the same list stack these.
     */
    fun setItemAdapter(
        activity: FragmentActivity,
        adapter: BaseListAdapter<T>,
        enableSwipeDelete: Boolean = false,
        addDivider: Boolean = true,
        deleteTitle: String = "",
        deleteMessage: String = ""
    ) {

        this.adapter = adapter
        recyclerView.adapter = adapter

        val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layoutManager

        if (addDivider) {
            recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, layoutManager.orientation))
        }

        if (enableSwipeDelete) {
            // The swipe callback needs requireContext, so this throws if the fragment is not
            // attached; the delete listener gets this fragment.
            ItemTouchHelper((DialogClickListener.SwipeDeleteCallback(requireContext(), deleteTitle, deleteMessage, ItemDeleteDialogListener(this)))).apply {
                attachToRecyclerView(recyclerView)
            }
        }
    }

    open fun onBaseHook() {}

    /**
     * Subclasses get onBaseHook after the framework's onStop has run.
     */
    override fun onStop() {
        super.onStop()
        onBaseHook()
    }

    override fun onPause() {
        super.onPause()
        // The keyboard is hidden only when the input method manager reports active input.
        val imm: InputMethodManager? = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm?.isActive == true) {
            KeyboardHelper.hideKeyboard(context as Activity)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val imm: InputMethodManager? = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm?.isActive == true) {
            KeyboardHelper.hideKeyboard(context as Activity)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.t_recycler_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        Log.d("BaseListFragment", "onViewCreated:")

        headerLayout = view.findViewById(R.id.l_header)
        progressBar = view.findViewById(R.id.pb)
        // Header text views are looked up inside headerLayout, so their ids must sit in that
        // sub-layout.
        nameText = headerLayout.findViewById(R.id.tv_header)
        detailOneText = headerLayout.findViewById(R.id.tv_detail_1)
        detailTwoText = headerLayout.findViewById(R.id.tv_detail_2)
        detailThreeText = headerLayout.findViewById(R.id.tv_detail_3)
        scoreBoxText = headerLayout.findViewById(R.id.tv_score_box)
        noteButton = headerLayout.findViewById(R.id.btn_note)
        hangingText = view.findViewById(R.id.tv_hanging)
        blankHeaderText = view.findViewById(R.id.tv_blank_header)
        blankDescriptionText = view.findViewById(R.id.tv_blank_description)
        recyclerView = view.findViewById(R.id.list)
        fab = view.findViewById(R.id.fab)
        waveLoadingView = view.findViewById(R.id.wlv)

        refreshLayout = view.findViewById(R.id.l_refresh)
        // Pull-to-refresh starts disabled; a subclass must re-enable it to use it.
        refreshLayout.isEnabled = false

        // The loading row lives inside the header, so hiding the header also hides it.
        loadingLayout = headerLayout.findViewById(R.id.ll)
        loadingProgressBar = loadingLayout.findViewById(R.id.pb2)
        loadingText = loadingLayout.findViewById(R.id.tv_progress)
        doneIcon = loadingLayout.findViewById(R.id.iv_done)

        activity?.let {
            recyclerView.addOnScrollListener(ListScrollListener(it))
        }

        fab.backgroundTintList =
            ColorStateList.valueOf(Color.parseColor(ClubColors.clubColor))
        headerLayout.setBackgroundColor(Color.parseColor(ClubColors.clubColor))
        // Perceived darkness of the club colour picks a black or white foreground
        val darkness =
            1 - (0.299 * Color.red(Color.parseColor(ClubColors.clubColor)) + 0.587 * Color.green(
                Color.parseColor(ClubColors.clubColor)
            ) + 0.114 * Color.blue(Color.parseColor(ClubColors.clubColor))) / 255
        // Example: white #FFFFFF gives 1 - 255/255 = 0, below 0.5, so black text; navy #000080
        // gives 1 - (0.114*128)/255 ≈ 0.94, so white text.
        val textColor = if (darkness < 0.5) {
            Color.BLACK
        } else {
            Color.WHITE
        }
        progressBar.progressTintList =
            ColorStateList.valueOf(textColor)
        fab.setColorFilter(textColor)
        nameText.setTextColor(textColor)
        detailOneText.setTextColor(textColor)
        detailTwoText.setTextColor(textColor)
        detailThreeText.setTextColor(textColor)
        loadingText.setTextColor(textColor)
        // SRC_IN keeps the spinner's shape but replaces its colour with the chosen foreground.
        loadingProgressBar.indeterminateDrawable.setColorFilter(PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN))
    }

    /**
     * Each public lateinit var already yields a JVM getter named get<Field>, so these explicit
     * getters need another JVM name to avoid a signature clash.
     */
    @JvmName("noteButtonView")
    fun getNoteButton(): TextView {
        return noteButton
    }

    @JvmName("loadingTextView")
    fun getLoadingText(): TextView {
        return loadingText;
    }

    @JvmName("progressBarView")
    fun getProgressBar(): ProgressBar {
        return progressBar;
    }

    @JvmName("blankDescriptionTextView")
    fun getBlankDescriptionText(): TextView {
        return blankDescriptionText;
    }

    @JvmName("blankHeaderTextView")
    fun getBlankHeaderText(): TextView {
        return blankHeaderText;
    }

    @JvmName("detailOneTextView")
    fun getDetailOneText(): TextView {
        return detailOneText;
    }

    @JvmName("detailThreeTextView")
    fun getDetailThreeText(): TextView {
        return detailThreeText;
    }

    @JvmName("detailTwoTextView")
    fun getDetailTwoText(): TextView {
        return detailTwoText;
    }

    @JvmName("nameTextView")
    fun getNameText(): TextView {
        return nameText;
    }

    @JvmName("fabView")
    fun getFab(): FloatingActionButton {
        return fab;
    }

    @JvmName("recyclerViewView")
    fun getRecyclerView(): RecyclerView {
        return recyclerView;
    }

    @JvmName("refreshLayoutView")
    fun getRefreshLayout(): SwipeRefreshLayout {
        return refreshLayout;
    }

    open fun refreshBlankVisibility() {
        adapter?.apply {
            // An empty items list shows both blank texts; any item hides them.
            blankHeaderText.visibility = if (this.items.isEmpty()) View.VISIBLE else View.GONE
            blankDescriptionText.visibility = if (this.items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * The enabled branch repeats the luma test from onViewCreated, so a re-enabled button gets the
     * same club tint and contrast colour as on creation.
     */
    fun setFabEnabled(enabled: Boolean) {
        if (enabled) {
            val colorString = ClubColors.clubColor
            val color: Int = Color.parseColor(colorString)
            val darkW = if (1 -
                    (0.299 * Color.red(color) +
                            0.587 * Color.green(color) +
                            0.114 * Color.blue(color)) / 255 < 0.5
            ) {
                Color.BLACK
            } else {
                Color.WHITE
            }
            fab.backgroundTintList = ColorStateList.valueOf(color)
            fab.setColorFilter(darkW)
            fab.isEnabled = true
        } else {
            // Disabled look is a light grey background with a black icon, independent of the club
            // colour.
            fab.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.light_grey, null))
            fab.setColorFilter(resources.getColor(R.color.black, null))
            fab.isEnabled = false
        }
    }

    /** Whether a subclass's content should be loaded when it is shown; PracticeDetail overrides it. */
    open var shouldLoad: Boolean = true

    /** Shows or hides the header bar; set after onViewCreated. */
    var showHeader: Boolean = false
        set(value) {
            // The view is touched after storing the value, so setting this before onViewCreated
            // throws as headerLayout is still uninitialized.
            field = value
            headerLayout.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * The getter reads the button itself, so it reflects any direct fab.isEnabled change too.
     */
    var fabEnabled: Boolean
        get() = fab.isEnabled
        /**
         * The property setter would otherwise compile to setFabEnabled(boolean) and clash with the
         * function of that name.
         */
        @JvmName("assignFabEnabled") set(value) = setFabEnabled(value)

    fun showFab(show: Boolean) {
        // GONE rather than INVISIBLE lets the layout reclaim the button's space.
        fab.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Delegates to a top-level helper of the same name.
     */
    fun getContrastColor(color: Int): Int = app.navigation.getContrastColor(color)

    /** setItemAdapter for a host that may be null: the fragment's own activity is used then. */
    @JvmName("setItemAdapterOrOwn")
    fun setItemAdapter(
        activity: FragmentActivity?,
        adapter: BaseListAdapter<T>,
        enableSwipeDelete: Boolean = false,
        addDivider: Boolean = true,
        deleteTitle: String = "",
        deleteMessage: String = ""
    ) = setItemAdapter(activity ?: requireActivity(), adapter, enableSwipeDelete, addDivider, deleteTitle, deleteMessage)
}

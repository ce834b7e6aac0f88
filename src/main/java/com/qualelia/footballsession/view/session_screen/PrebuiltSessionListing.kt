/*
 * Shows the club's prebuilt sessions in a pull-to-refresh list and opens a read-only detail screen
 * for a tapped one. onCreate turns on in-memory keeping and starts the server request before any
 * view exists. The request posts the user's club key and, on success, fills the adapter.
 * onViewCreated builds the adapter and reapplies any kept sessions, so results that arrived while
 * there was no view still appear. A tap puts the chosen session into
 * SessionRepository.selectedSession before navigating.
 */
package com.qualelia.footballsession.view.session_screen

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.data.ApiManager
import app.data.SessionRepository
import app.data.UserManager
import app.session.api.ClubSessionApi
import app.session.api.ClubSessionCallback
import app.navigation.FragmentNavigator
import app.ui.form.BaseListAdapter
import app.session.list.SessionAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Session
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.RefreshingListFragment

class PrebuiltSessionListing : RefreshingListFragment<Session>() {
    lateinit var listingAdapter: SessionAdapter

    /**
     * Whether the club sessions from the server are kept in this fragment once loaded.
     */
    var STORE_RESULT_TO_MEMORY = false

    /** The sessions last loaded while STORE_RESULT_TO_MEMORY was set, handed to a rebuilt view. */
    private var storedSessions: Array<Session>? = null

    override fun onPause() {
        super.onPause()

        (activity as MainActivity).searchHelper.hideKeyboard()
    }

    override fun onResume() {
        super.onResume()

        (activity as MainActivity).toolbar.title =
            (activity as MainActivity).getString(R.string.session)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        blankHeaderText.text = getString(R.string.no_prebuilt_session)
        blankDescriptionText.text = getString(R.string.no_prebuilt_session_description)

        activity?.let {
            listingAdapter = SessionAdapter(it)
            listingAdapter.itemClickListener = ItemClickListener(it, this)
            setItemAdapter(it, listingAdapter)
            // A response can arrive while no view exists, and the null-safe adapter access then
            // skips it; the kept copy fills the new adapter here.
            storedSessions?.let { sessions ->
                listingAdapter.items = sessions.toMutableList()
                refreshBlankVisibility()
            }

            fab.visibility = View.GONE
        }
    }

    fun loadSessions() {
        ApiManager.clubSessionApi.run {
            val service = retrofit.create(ClubSessionApi.ClubSessionService::class.java)

            val postMap = HashMap<String, String>()
            // A profile without a club key sends an empty string rather than leaving the field
            // out.
            postMap["club_pk"] = UserManager.profile.club_pk ?: ""
            val call = service.putSessions(postMap)
            call.enqueue(
                ClubSessionCallback(this, postMap) { success, _, result, _ ->
                if (success) {
                    result?.let {
                        // The copy is kept only while the flag is on, but the list is still filled
                        // whenever an adapter exists.
                        if (STORE_RESULT_TO_MEMORY) storedSessions = it
                        adapter?.items = it.toMutableList()

                        adapter?.notifyDataSetChanged()

                        refreshBlankVisibility()
                    }
                } else {
                    // A failed request leaves the current list untouched and only stops the
                    // spinner.
                    refreshLayout.isRefreshing = false
                }
            })
        }
    }

    override fun onRefresh() {
        loadSessions()

        // enqueue returns at once, so this blank check and the spinner reset use the list as it
        // was before the response arrives; the success callback checks blank state again later.
        refreshBlankVisibility()
        refreshLayout.isRefreshing = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before loading so the result of the first request is kept.
        STORE_RESULT_TO_MEMORY = true

        loadSessions()

        refreshBlankVisibility()
    }

    class ItemClickListener(
        private val activity: FragmentActivity,
        private val listing: PrebuiltSessionListing
    ) : BaseListAdapter.ItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // A position outside the current items, such as -1 or one past the end, is ignored.
            if (position >= listing.listingAdapter.items.size || position < 0) return
            val item = listing.listingAdapter.items[position]

            SessionRepository.selectedSession = item

            val detail = SessionDetail()
            detail.showNoteButton = true
            detail.readOnly = true
            FragmentNavigator.replaceFragmentAnimated(activity, detail)
        }
    }
}

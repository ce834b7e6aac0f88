/*
 * Adds swipe-to-refresh to BaseListFragment: onViewCreated enables refreshLayout and registers
 * this as its listener with four spinner colours, and onResume clears any spinner still showing.
 */
package com.qualelia.footballsession.view.template

import android.os.Bundle
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.footballsessions.club.education.android.R

open class RefreshingListFragment<T : Any> : BaseListFragment<T>(),
    SwipeRefreshLayout.OnRefreshListener  {
    /**
     * Does nothing here; subclasses override it to reload their data.
     */
    override fun onRefresh() {
    }
    override fun onResume() {
        super.onResume()
        requireView().findViewById<SwipeRefreshLayout>(R.id.l_refresh).isRefreshing = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout.isEnabled = true
        view.findViewById<SwipeRefreshLayout>(R.id.l_refresh).setOnRefreshListener(this)
        view.findViewById<SwipeRefreshLayout>(R.id.l_refresh).setColorSchemeResources(
            R.color.colorPrimary
            , android.R.color.holo_green_dark
            , android.R.color.holo_orange_dark
            , android.R.color.holo_blue_dark
        )
    }
}

/*
 * Lists resources fetched from the resource API and opens a tapped one in DrawerResPDF.
 * onViewCreated installs the adapter and click handling. onActivityCreated and each
 * pull-to-refresh then call loadResources, which replaces the adapter's items from the response.
 * Results are written only through the adapter, so it must exist before a response arrives.
 */
package com.qualelia.footballsession.view.drawer

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.ApiManager
import app.navigation.FragmentNavigator
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Resource
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.RefreshingListFragment

@Suppress("unused")
class DrawerRes : RefreshingListFragment<Resource>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These texts are shown by the base fragment when the list has no items.
        blankHeaderText.text = getString(R.string.no_resources)
        blankDescriptionText.text = getString(R.string.no_resources_found)

        activity?.let { a ->
            (a as MainActivity).setTitle(R.string.resources)
            val adapter = ResourceAdapter(a)
            // The tapped row's position indexes the adapter's current items, so the resource
            // passed on is the one on screen after the last reload.
            adapter.itemClickListener = object : BaseListAdapter.ItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val fragment = DrawerResPDF()
                    fragment.resource = adapter.items[position]
                    FragmentNavigator.addFragmentAnimated(a, fragment)
                }
            }
            // The add button is hidden and swipe deletion is off, so the list cannot be edited
            // from this screen.
            fab.visibility = View.GONE
            setItemAdapter(a, adapter, enableSwipeDelete = false, addDivider = true)
        }
    }

    fun loadResources() {
        ApiManager.resourceApi.getResources(object : ApiManager.ResponseCallback<Array<Resource>>() {

            override fun onResult(
                success: Boolean,
                message: String?,
                resources: Array<Resource>?
            ) {
                // On failure or a null array nothing changes, so the previous list stays shown. On
                // success the whole list is replaced rather than merged, and the blank state is
                // refreshed afterwards.
                if (success && resources != null) {
                    adapter?.let {
                        it.items = resources.toMutableList()
                    }
                    adapter?.notifyDataSetChanged()
                    refreshBlankVisibility()
                }
            }
        })
    }

    override fun onRefresh() {
        // The spinner stops at once rather than when the response arrives.
        refreshLayout.isRefreshing = false
        loadResources()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onViewCreated, so the adapter is already set when the first load starts.
        loadResources()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class ResourceAdapter(context: Context) : BaseListAdapter<Resource>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ResourceViewHolder(v = View.inflate(context, R.layout.i_res, null))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val resource = items[position]

            if (holder is ResourceViewHolder) {
                holder.titleText.text = resource.title
                holder.descriptionText.text = resource.description
                // Resources are never shown as locked; the row layout's lock icon is always
                // hidden.
                holder.lockIcon.visibility = View.GONE
            }
        }

        @Suppress("unused")
        inner class ResourceViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val titleText: TextView = v.findViewById(R.id.tv_title)
            val descriptionText: TextView = v.findViewById(R.id.tv_description)
            val lockIcon: ImageView = v.findViewById(R.id.iv_lock)

            init {
                // Every row forwards its clicks, with the holder's current adapter position, to
                // the listener set in onViewCreated.
                itemView.setOnClickListener { itemClickListener!!.onItemClick(it, adapterPosition) }
            }
        }
    }

}

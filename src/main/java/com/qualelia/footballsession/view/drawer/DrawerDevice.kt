/*
 * Lists devices fetched from ApiManager.loginApi in a pull-to-refresh fragment and lets the user
 * log one out by tapping its row. onViewCreated fills the help and empty-state texts and installs
 * a DeviceAdapter whose click listener is a LogoutClickListener. onActivityCreated and each
 * refresh call loadDevices, which replaces the adapter's items when the request succeeds. Each row
 * shows a title, a last-update time and a marker for the device whose app_id matches
 * UserManager.appId.
 */
package com.qualelia.footballsession.view.drawer

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.ApiManager
import app.data.ClubColors
import app.data.UserManager
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Device
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.RefreshingListFragment
import java.text.SimpleDateFormat
import java.util.Locale

class DrawerDevice : RefreshingListFragment<Device>() {

    /**
     * Returns at once and updates the list in the callback. On success with a non-null array, the
     * items are replaced by a copy sorted by Device's own ordering; on failure the old items stay.
     * Either way the empty state is re-evaluated and the spinner stopped, so a failed request does
     * not leave it spinning.
     */
    fun loadDevices() {
        ApiManager.loginApi.getDevices(object : ApiManager.ResponseCallback<Array<Device>>() {
            override fun onResult(success: Boolean, message: String?, result: Array<Device>?) {
                if (success && result != null) {
                    adapter?.setItems(result.toMutableList().sorted())
                }
                refreshBlankVisibility()
                refreshLayout.isRefreshing = false
            }
        })
    }

    /**
     * Called on the pull gesture; loadDevices' callback clears the spinner it starts.
     */
    override fun onRefresh() {
        loadDevices()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hangingText.visibility = View.VISIBLE
        hangingText.text = getString(R.string.drawer_device_help_text)
        blankHeaderText.text = getString(R.string.no_devices)
        blankDescriptionText.text = getString(R.string.no_devices_found)
        val screen = this
        (screen.activity as MainActivity?)?.let {
            it.setTitle(R.string.devices)
            fab.visibility = View.GONE
            setItemAdapter(
                    it,
                    DeviceAdapter(it).apply {
                        // Inside apply, this is the new adapter, which the listener needs in order
                        // to look up the tapped device. screen is the fragment, which it reloads
                        // after a logout.
                        itemClickListener = LogoutClickListener(this, it, screen)
                    },
                    false,
                    true)
        }
    }

    /**
     * The first load starts here. This refreshBlankVisibility runs before the response arrives, so
     * it sees the adapter as it is now; the callback runs it again.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadDevices()
        refreshBlankVisibility()
    }

    class DeviceAdapter(context: Context)
        : BaseListAdapter<Device>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return DeviceViewHolder(View.inflate(context, R.layout.i_device, null))
        }

        override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
            val device = items[position]
            (vh as? DeviceViewHolder)?.let {
                it.titleView.text = device.title
                // A null updated_at gives a null text. Dates use the LONG date and SHORT time
                // styles of the default locale.
                it.lastUpdateView.text = device.updated_at?.let { date -> SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.LONG, SimpleDateFormat.SHORT, Locale.getDefault()).format(date) }
                // INVISIBLE rather than GONE keeps the marker's space in every row.
                it.currentView.visibility = if (UserManager.appId == device.app_id) View.VISIBLE else View.INVISIBLE
                it.currentView.setTextColor(Color.parseColor(ClubColors.clubColor))
            }
        }

        inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleView: TextView = itemView.findViewById(R.id.tv_title)
            val lastUpdateView: TextView = itemView.findViewById(R.id.tv_last_update)
            val currentView: TextView = itemView.findViewById(R.id.tv_current)

            init {
                itemView.setOnClickListener { v ->
                    val position = this@DeviceViewHolder.adapterPosition
                    itemClickListener!!.onItemClick(v, position)
                }
            }
        }
    }

}

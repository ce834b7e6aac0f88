/*
 * Asks for confirmation before logging out the device in a tapped DrawerDevice row. The positive
 * button sends that device's app_id to logoutDevice. When the call succeeds, the fragment's list
 * is reloaded, and the response message is shown as a toast whether or not it succeeds.
 */
package com.qualelia.footballsession.view.drawer

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import app.data.ApiManager
import app.dialog.CancelClickListener
import app.ui.form.BaseListAdapter
import com.footballsessions.club.education.android.R

class LogoutClickListener(
        private val deviceAdapter: DrawerDevice.DeviceAdapter,
        private val host: FragmentActivity,
        private val screen: DrawerDevice)
    : BaseListAdapter.ItemClickListener {

    override fun onItemClick(view: View?, position: Int) {
        AlertDialog.Builder(host)
            .setTitle("Log out selected device?")
            .setMessage("Do you want to log out this device?")
            .setPositiveButton(R.string.logout) {
                // The device is looked up by the position passed when the row was tapped, and its
                // app_id must be non-null. The dialog closes as soon as the request is sent,
                // without waiting for the result.
                dialog, which ->
                ApiManager.loginApi.logoutDevice(deviceAdapter.getItem(position).app_id!!,
                     object : ApiManager.ResponseCallback<Any>() {
                          override fun onResult(success: Boolean, message: String?, code: Int) {
                              if (success) {
                                  screen.loadDevices()
                              }

                              Toast.makeText(host, message, Toast.LENGTH_SHORT).show()
                          }
                      }
                )
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel, CancelClickListener)
            .show()
    }


}

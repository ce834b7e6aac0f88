/*
 * Shows the signed-in user's profile in the drawer as a list of form rows (photo, info text, name,
 * club, qualification) that can be switched between read-only and editable. onViewCreated reads
 * the row labels, builds the rows from UserManager.profile and attaches a FormAdapter. The options
 * menu flips the adapter between the two modes. Done copies the row values back into the shared
 * profile, shows a blocking spinner and sends the profile through ApiManager.profileApi, then
 * saves or reloads it. The labels and requestManager must be set before buildFormItems runs, and
 * formAdapter must exist before the menu is created.
 */
package com.qualelia.footballsession.view.drawer

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.data.ApiManager
import app.data.ClubColors
import app.data.UserManager
import app.navigation.ColorParser
import app.navigation.FragmentNavigator
import app.navigation.ImageRequestManager
import app.navigation.KeyboardHelper
import app.ui.form.FormAdapter
import app.ui.form.FormCallback
import app.ui.form.FormItem
import app.ui.form.FormValue
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.model.Note
import com.qualelia.footballsession.model.Profile
import com.qualelia.footballsession.view.MainActivity
import com.qualelia.footballsession.view.template.BaseListFragment

class DrawerProfile : BaseListFragment<FormItem>(), FormCallback {

    /**
     * The labels serve as row titles and as the keys that onOptionsItemSelected passes to
     * findItemByKey. They are assigned in onViewCreated, so reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var PHOTO: String
    lateinit var INFO: String
    lateinit var NAME: String
    lateinit var CLUB: String
    lateinit var QUALIFICATION: String

    lateinit var formAdapter: FormAdapter
    /**
     * Assigned only in onCreateOptionsMenu; the edit/done toggling and the update callback write
     * their visibility.
     */
    lateinit var editMenuItem: MenuItem
    lateinit var finishedMenuItem: MenuItem
    lateinit var requestManager: ImageRequestManager

    /**
     * Runs when show/hide navigation brings this fragment back. The title is restored and the rows
     * are rebound to reflect any change made while the fragment was hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            val host = activity
            if (host != null) {
                val ctx = context
                host.setTitle(ctx?.getString(R.string.profile))
            }
            formAdapter.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // Created before buildFormItems because the photo row keeps this same instance and reads
        // its bitmap later.
        requestManager = ImageRequestManager(activity as MainActivity, this)
        PHOTO = getString(R.string.profile_photo_label)
        INFO = getString(R.string.profile_info_label)
        NAME = getString(R.string.profile_name_label)
        CLUB = getString(R.string.profile_main_club_label)
        QUALIFICATION = getString(R.string.profile_qualification_label)
        getFab().visibility = View.GONE
        val context = activity
        if (context != null) {
            val string = getString(R.string.profile)
            context.setTitle(string)
            val formItems = buildFormItems(UserManager.profile)
            val formAdapter = FormAdapter(context, formItems, this, false)
            this.formAdapter = formAdapter
            setItemAdapter(context, formAdapter, false, false)
            // A recycled holder of view type 0 is never kept in the pool, so new holders of that
            // type are always created instead of reused.
            getRecyclerView().getRecycledViewPool().setMaxRecycledViews(0, 0)
        }
    }

    /**
     * Returns the five rows in a fixed order. Name and club are marked required. The qualification
     * note's title is the label lowercased with its first character uppercased, so "QUALIFICATION"
     * becomes "Qualification". An empty label would make substring(0, 1) throw.
     */
    fun buildFormItems(profile: Profile): MutableList<FormItem> {
        val items = arrayOf(
                FormItem(5, requestManager = requestManager,
                        imagePath = profile.photo_url,
                        title = PHOTO), FormItem(7, title = INFO,
                value = context?.getString(R.string.profile_info)
        ), FormItem(title = NAME, value = profile.name,
                hint = context?.getString(R.string.name_required),
                isRequired = true), FormItem(title = CLUB, value = profile.club_title,
                hint = context?.getString(R.string.profile_main_club_hint),
                isRequired = true), FormItem(3, title = QUALIFICATION,
                hint = context?.getString(R.string.profile_qualification_hint),
                note = Note(profile.qualification,
                        context?.getString(R.string.profile_qualification_long_hint),
                        "${QUALIFICATION.toLowerCase()
                                .substring(0, 1).toUpperCase()}${QUALIFICATION.toLowerCase()
                                .substring(1, QUALIFICATION.length)}")))
        return items.toMutableList()
    }

    /**
     * Both items show club-coloured action views with text in ColorParser.contrastColor, so the
     * text stays readable on any club colour. Color.parseColor throws if the club colour string
     * can't be parsed. SRC_IN tinting paints only the icon's shape in the text colour. Visibility
     * follows formAdapter.editable, so a rebuilt menu keeps the current mode.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.profile_menu, menu)
        editMenuItem = menu.findItem(R.id.profile_edit)
        finishedMenuItem = menu.findItem(R.id.profile_update)
        editMenuItem.actionView.setBackgroundColor(Color.parseColor(ClubColors.clubColor))
        finishedMenuItem.actionView.setBackgroundColor(Color.parseColor(ClubColors.clubColor))
        val textView = editMenuItem.actionView as TextView
        val textView2 = finishedMenuItem.actionView as TextView
        val textColor = ColorParser.contrastColor(ClubColors.clubColor)
        textView.setTextColor(textColor)
        textView2.setTextColor(textColor)
        val drawableComp = activity?.resources?.getDrawable(R.drawable.ic_edit, null)
        drawableComp?.setColorFilter(PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN))
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableComp, null)
        val drawableComp2 = ContextCompat.getDrawable(requireContext(), R.drawable.ic_check)
        drawableComp2?.setColorFilter(PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN))
        textView2.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableComp2, null)
        editMenuItem.isVisible = !formAdapter.editable
        finishedMenuItem.isVisible = formAdapter.editable
        // A tap on an item's action view does not trigger onOptionsItemSelected by itself, so
        // these listeners forward each tap there.
        editMenuItem.actionView.setOnClickListener(ActionClickListener(0, this))
        finishedMenuItem.actionView.setOnClickListener(ActionClickListener(1, this))
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.profile_edit) {
            editMenuItem.isVisible = false
            finishedMenuItem.isVisible = true
            formAdapter.editable = true
            formAdapter.notifyDataSetChanged()
            return true
        }
        // The form values are written straight into the shared UserManager.profile before the
        // server replies. A photo is set only when the photo row's requestManager holds a bitmap,
        // so an untouched photo is left as it is.
        if (menuItem.itemId == R.id.profile_update) {
            val profile: Profile = UserManager.profile
            formAdapter.findItemByKey(PHOTO)?.run {
                this.requestManager?.bitmap?.let {
                    profile.setPhoto(it)
                }
            }
            profile.name = formAdapter.findItemByKey(NAME)?.value
            profile.club_title = formAdapter.findItemByKey(CLUB)?.value
            profile.qualification = formAdapter.findItemByKey(QUALIFICATION)?.note?.text
            // The dialog holds only an indeterminate spinner on a transparent background with no
            // title. It can't be cancelled, so the form stays blocked until the callback dismisses
            // it.
            with(LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)) {
                val progressBar = ProgressBar(activity as MainActivity).apply {
                    layoutParams = this@with
                    isIndeterminate = true
                }
                val container = LinearLayout(activity as MainActivity)
                container.addView(progressBar)
                val dialogBox = AlertDialog.Builder(activity as MainActivity)
                dialogBox.setCancelable(false)
                dialogBox.setView(container)
                val loadDialog = dialogBox.create()
                loadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                loadDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                loadDialog.show()
                ApiManager.profileApi.updateProfile(profile, object : ApiManager.ResponseCallback<Profile>() {
                    // The form goes back to read-only whether or not the update succeeded.
                    override fun onResult(success: Boolean, message: String?, data: Profile?) {
                        KeyboardHelper.hideKeyboard(activity)
                        loadDialog.dismiss()
                        finishedMenuItem.isVisible = false
                        editMenuItem.isVisible = true
                        formAdapter.editable = false
                        formAdapter.notifyDataSetChanged()
                        // On success, only the photo URL from the response is copied, and the
                        // locally edited profile is persisted. On failure, the stored profile is
                        // reloaded and the rows are rebuilt from it, dropping the edits already
                        // written into the shared object.
                        if (success) {
                            data?.photo_url?.let {
                                UserManager.profile.photo_url = it
                            }
                            UserManager.saveProfile()
                        } else {
                            UserManager.loadProfile()
                            formAdapter.items = buildFormItems(UserManager.profile)
                            formAdapter.notifyDataSetChanged()
                        }
                    }
                })
            }
            return true
        }
        return false
    }

    /**
     * Results other than RESULT_OK are ignored. Code 1 needs a non-null intent and code 2 reads
     * from the request manager's URI. Code 3 uses the intent's data when present and otherwise
     * falls back to the URI.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                requestManager.loadFromIntent(intent!!)
            }
            if (requestCode == 2) {
                requestManager.loadFromUri()
            }
            if (requestCode == 3) {
                if (intent?.data != null) {
                    requestManager.loadFromIntent(intent)
                } else {
                    requestManager.loadFromUri()
                }
            }
        }
    }

    /**
     * Only logs the first permission and its result. A denial or an empty result array leads to no
     * further action.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v(ImageRequestManager.TAG, "Permission: ${permissions[0]} was ${grantResults[0]}")
        } else {
            Log.v(ImageRequestManager.TAG, "Permission: ${permissions.firstOrNull()} was not ${grantResults.firstOrNull()}")
        }
    }

    /**
     * The callback does nothing with values here, and formatValue returns null for every value.
     */
    override fun setValue(formValue: FormValue) {
    }

    override fun formatValue(formValue: FormValue): String? {
        return null
    }


    /**
     * The new fragment is shown with show/hide, so this one stays alive in a hidden state and gets
     * onHiddenChanged when it is shown again.
     */
    override fun showFragment(fragment: Fragment) {
        FragmentNavigator.showHideFragment(activity as MainActivity, fragment, this)
    }

    /**
     * setValid can arrive before the options menu is created, which is why finishedMenuItem is
     * checked for initialization first.
     */
    override fun setValid(valid: Boolean) {
        // The form's validity from FormAdapter: Done takes no taps while a required field is blank.
        if (::finishedMenuItem.isInitialized) finishedMenuItem.actionView.isEnabled = valid
    }

    override fun onBaseHook() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * kind 0 forwards to the edit item and kind 1 to the done item. Any other kind throws.
     */
    private class ActionClickListener(private val kind: Int, private val profile: DrawerProfile) : View.OnClickListener {
        override fun onClick(view: View) {
            when (kind) {
                0 -> profile.onOptionsItemSelected(profile.editMenuItem)
                1 -> profile.onOptionsItemSelected(profile.finishedMenuItem)
                else -> throw NullPointerException()
            }
        }
    }
}

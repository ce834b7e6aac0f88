/*
 * Lets the user enter a player's email for a report record and send it with
 * ApiManager.reportApi.assignPlayer. The caller sets reportRecord, and optionally submittedPdf,
 * before the view is created. The text watcher enables the send button only while the trimmed text
 * matches Patterns.EMAIL_ADDRESS, tinting it in the club color or grey. On success the record
 * takes the reply's updated_date, submittedPdf is flagged with pendingDownload and the screen
 * navigates back.
 */
package com.qualelia.footballsession.view.report_screen

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.data.ApiManager
import app.data.ClubColors
import app.navigation.KeyboardHelper
import app.progress.TextChangedWatcher
import com.footballsessions.club.education.android.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.qualelia.footballsession.model.ReportRecords
import com.qualelia.footballsession.view.MainActivity
import app.util.toEditable
import java.text.SimpleDateFormat

class ReportPlayerAssign : Fragment() {

    lateinit var fab: FloatingActionButton

    lateinit var etEmail: EditText

    lateinit var tvMessage: TextView

    /**
     * The record being assigned; when null, no sent message is shown and a tap on send makes no
     * request.
     */
    var reportRecord: ReportRecords.ReportRecord? = null

    /**
     * Screen flagged with pendingDownload after a successful send; null skips the flag.
     */
    var submittedPdf: ReportSubmittedPDF? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.f_report_player_assign, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        setHasOptionsMenu(false)

        (activity as MainActivity).toolbar.setTitle(R.string.assign_player)

        fab = view.findViewById(R.id.fab)
        etEmail = view.findViewById(R.id.et_email)
        tvMessage = view.findViewById(R.id.tv_message)

        fab.setOnClickListener(SendClickListener())
        // Both listeners are attached before the email is prefilled below, so the prefill runs the
        // watcher and sets the button state for the stored address.
        etEmail.addTextChangedListener(EmailTextWatcher())

        etEmail.hint = getString(R.string.assign_player_email_hint)

        // A stored value of " - " trims to "-", so the sent message stays hidden.
        val playerEmail = reportRecord?.player_email?.trim()

        // "-" marks a report that was not sent to a player yet
        val showMessage =
            !playerEmail.isNullOrBlank() && playerEmail != "-"

        tvMessage.visibility =
            if (showMessage)
                View.VISIBLE
            else
                View.INVISIBLE

        if (showMessage) {

            tvMessage.visibility = View.VISIBLE

            // showMessage is true only when reportRecord is non-null, so the !! here cannot throw;
            // a missing updated_date shows "-" after the label, and the date uses the default
            // locale format.
            tvMessage.text =
                "${getString(R.string.sent_at)} ${
                    reportRecord!!.updated_date?.let {
                        SimpleDateFormat
                            .getDateInstance()
                            .format(it)
                    } ?: "-"
                }"

            // Prefills the untrimmed stored email, which fires EmailTextWatcher.
            etEmail.text =
                reportRecord?.player_email
                    ?.let { it.toEditable() }

        } else {

            tvMessage.visibility = View.GONE

        }

        val colorHex = ClubColors.clubColor

        // Color.parseColor throws IllegalArgumentException if clubColor is not a color string it
        // accepts.
        val color = Color.parseColor(colorHex)

        fab.backgroundTintList =
            ColorStateList.valueOf(color)

        // Perceived brightness from 0 to 1; for yellow #FFFF00 it is (0.299*255 + 0.587*255)/255 =
        // 0.886, so 1 - 0.886 = 0.114 < 0.5 and the icon is black.
        val luminance = (
                0.299 * Color.red(color) +
                        0.587 * Color.green(color) +
                        0.114 * Color.blue(color)
                ) / 255

        // dark icon on a light tint, light icon on a dark tint
        val iconColor =
            if (1 - luminance < 0.5)
                Color.BLACK
            else
                Color.WHITE

        fab.setColorFilter(iconColor)

        etEmail.backgroundTintList =
            ColorStateList.valueOf(color)

        tvMessage.setTextColor(color)
    }

    override fun onStop() {

        super.onStop()

    }


    inner class SendClickListener : View.OnClickListener {

        override fun onClick(view: View) {

            KeyboardHelper.hideKeyboard(requireActivity())

            // Blocks repeated sends while the request is pending.
            fab.isEnabled = false

            reportRecord?.apply {

                // The trimmed email is written into the record before the request, so the record
                // holds it even if the request fails.
                player_email = etEmail.text.toString().trim()

            }

            reportRecord?.also {

                ApiManager.reportApi.assignPlayer(
                    SendResultCallback(it),
                    hashMapOf(
                        "uuid" to it.uuid,
                        "player_email" to it.player_email
                    )
                )

            }
        }

        /**
         * Keeps the exact record that was sent, so the reply updates that object and not whatever
         * reportRecord holds later.
         */
        inner class SendResultCallback (private val sentRecord: ReportRecords.ReportRecord) : ApiManager.ResponseCallback<ReportRecords.ReportRecord>() {

            override fun onResult(success: Boolean, errorMessage: String?, resultData: ReportRecords.ReportRecord?) {

                if (success) {

                    resultData?.also {

                        // Only updated_date is copied from the reply; the other fields of the sent
                        // record stay as they were.
                        sentRecord.updated_date = resultData.updated_date

                    }

                    // A reply that arrives after the user left this screen only updates the record.
                    if (!isAdded) return

                    Toast.makeText(activity as MainActivity, getString(R.string.email_sent_succeed), Toast.LENGTH_SHORT).show()

                    // Set before the back navigation below.
                    submittedPdf?.pendingDownload = true

                    (activity as MainActivity).onBackPressed()

                } else if (isAdded) {

                    Toast.makeText(activity as MainActivity, errorMessage, Toast.LENGTH_SHORT).show()

                }

                // Reached on failure and on a success while the fragment is added; the early
                // return above skips it.
                fab.isEnabled = true

            }

        }

    }

    inner class EmailTextWatcher : TextChangedWatcher() {

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            val email = etEmail.text.toString().trim()

            val isValid =
                Patterns.EMAIL_ADDRESS
                    .matcher(email)
                    .matches()

            if (isValid) {

                fab.isEnabled = true

                fab.backgroundTintList =
                    ColorStateList.valueOf(
                        Color.parseColor(ClubColors.clubColor)
                    )

            } else {

                // Empty or invalid text disables the button and greys it.
                fab.isEnabled = false

                fab.backgroundTintList =
                    ColorStateList.valueOf(
                        resources.getColor(R.color.light_grey, null)
                    )
            }
        }
    }
}

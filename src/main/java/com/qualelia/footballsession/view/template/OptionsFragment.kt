/*
 * Shows a list of choices for one form field and reports the tapped item to a FieldValueListener.
 * The second newInstance drops null items and stores the form row index in selectedIndex, which
 * travels as FormValue.position with both the displayed and the chosen value. The listener also
 * formats each row's text, falling back to toString. When items is null or empty the list stays
 * empty and a no-options header and description are shown instead.
 */
package com.qualelia.footballsession.view.template

import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ui.form.FieldValueListener
import app.ui.form.FormValue
import app.ui.form.ItemSelectedListener
import com.footballsessions.club.education.android.R
import com.google.firebase.analytics.FirebaseAnalytics
import androidx.appcompat.app.AlertDialog
import kotlin.math.roundToInt

class OptionsFragment : Fragment(), ItemSelectedListener {

    var listener: FieldValueListener? = null
    var title: String? = null
    /**
     * Holds the form row index given to newInstance, or whatever onItemSelected last passed; -1
     * until set.
     */
    var selectedIndex:Int = -1
    var hangingText = ""
    var items: Collection<Any>? = null
    /**
     * When assigned, shown on every item tap before the listener is called.
     */
    var dialog: AlertDialog? = null
    lateinit var tvHanging:TextView
    lateinit var tvBlankHeader: TextView
    lateinit var tvBlankDescription: TextView

    companion object {
        fun newInstance(title: String, hangingText: String = ""): OptionsFragment {
            val frag = OptionsFragment()
            frag.title = title
            frag.hangingText = hangingText
            return frag
        }

        /**
         * Options for form row index: items are offered under title, and choices go to listener
         * with that index.
         */
        fun newInstance(title: String?, hangingText: String?, items: Collection<Any?>?, index: Int, listener: FieldValueListener): OptionsFragment {
            val frag = newInstance(title ?: "", hangingText ?: "")
            // filterNotNull drops null entries; a null collection stays null and gives an empty
            // adapter.
            frag.items = items?.filterNotNull()
            frag.selectedIndex = index
            frag.listener = listener
            return frag
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(title)
    }
    override fun onItemSelected(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
    }
    /**
     * Sets the title whenever called, whether the fragment is becoming visible or not.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        activity?.setTitle(title)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.tf_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = activity
        Log.d("ANALYTIC-byScreen", title.toString())
        title?.let {
            activity?.let { it1 ->
                FirebaseAnalytics.getInstance(it1).setCurrentScreen(it1, it, null)
            }
        }
        tvHanging = view.findViewById(R.id.tv_hanging)
        tvHanging.text = hangingText
        // Blank hanging text hides the label and frees its space, since GONE takes no room in the
        // layout.
        tvHanging.visibility = if (hangingText.isNotBlank()) View.VISIBLE else View.GONE
        tvBlankHeader = view.findViewById(R.id.tv_blank_header)
        tvBlankDescription = view.findViewById(R.id.tv_blank_description)
        tvBlankHeader.text = getString(R.string.no_options)
        tvBlankDescription.text = getString(R.string.no_options_text)
        tvBlankHeader.visibility = if (items.isNullOrEmpty()) View.VISIBLE else View.GONE
        tvBlankDescription.visibility = if (items.isNullOrEmpty()) View.VISIBLE else View.GONE
        val lv = view.findViewById<ListView>(R.id.list)
        lv.adapter = object: ArrayAdapter<Any>(requireContext(), R.layout.i_simple, items?.toTypedArray() ?: arrayOf<Any>()) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val tv = super.getView(position, convertView, parent) as TextView
                // Even rows get the heavy shade and odd rows the light one, so row backgrounds
                // alternate.
                context.resources?.let { tv.setBackgroundColor(it.getColor(if (position % 2 == 0) R.color.colorHeavyDarkBrownGray else R.color.colorLightDarkBrownGray, null)) }
                val formValue = FormValue()
                formValue.value = getItem(position)
                // Every row carries the same form row index rather than its own list position, so
                // the listener formats each item for that field.
                formValue.position = selectedIndex
                val formattedVal = listener?.formatValue(formValue) ?: formValue.value.toString()
                tv.text = formattedVal
                tv.setTextColor(activity!!.resources.getColor(R.color.colorText, null))
                // 18 dp converted with the system display density: at density 2.0 that is 36
                // pixels on each side.
                tv.setPadding(
                    (18f * Resources.getSystem().displayMetrics.density ).roundToInt(),
                    (18f * Resources.getSystem().displayMetrics.density ).roundToInt(),
                    (18f * Resources.getSystem().displayMetrics.density ).roundToInt(),
                    (18f * Resources.getSystem().displayMetrics.density ).roundToInt()
                )
                // TextView.setTextSize(float) takes scaled pixels, so this is 20sp.
                tv.textSize = 20f
                return tv
            }
        }
        lv.setOnItemClickListener(object: AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                dialog?.show()
                val formValue = FormValue()
                // Takes the item from the adapter, so it is the raw collection entry rather than
                // the formatted text.
                formValue.value = parent.getItemAtPosition(position)
                formValue.position = selectedIndex

                listener?.onValueSelected(formValue)
            }
        })
    }

}

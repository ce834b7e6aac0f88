/*
 * Shows a help title and formatted body text in a scrolling layout, coloured from a colour string.
 * The Factory create fills the fields, replacing null arguments with fallbacks;
 * onSaveInstanceState writes them out and onCreate reads them back, so onViewCreated has them
 * after the system recreates the fragment. With hideTitle the header moves to the MainActivity
 * toolbar and the body is white; otherwise the title and body are tinted and both backgrounds take
 * bgColor.
 */
package com.qualelia.footballsession.view.template

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment

import app.navigation.ColorParser
import app.navigation.formatContent

import com.qualelia.footballsession.view.MainActivity

class HelpFragment : Fragment() {

    lateinit var svHelp: ScrollView
    lateinit var llHelp: LinearLayout
    lateinit var tvHelpTitle: TextView
    lateinit var tvHelpContent: TextView
    /**
     * These fields go into the saved state, so a fragment that the system recreates without create
     * gets them back in onCreate.
     */
    lateinit var header: String
    lateinit var content: String
    lateinit var bgColor: String
    var hideTitle = false
    /**
     * Alignment 0 centres the body text; any other value aligns it to the text start.
     */
    var alignment = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores only when the "help" array was saved; a fresh fragment keeps the values set by
        // create. The array order header, content, bgColor must match the one written in
        // onSaveInstanceState.
        savedInstanceState?.getStringArray("help")?.let {
            header = it[0]
            content = it[1]
            bgColor = it[2]
            hideTitle = savedInstanceState.getBoolean("hideTitle")
            alignment = savedInstanceState.getInt("alignment")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArray("help", arrayOf(header, content, bgColor))
        outState.putBoolean("hideTitle", hideTitle)
        outState.putInt("alignment", alignment)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.footballsessions.club.education.android.R.layout.ft_help_text, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Casts the host to MainActivity, so hideTitle requires that this fragment be shown inside
        // MainActivity.
        if (hideTitle) {
            (activity as MainActivity).toolbar.title = header
        }

        svHelp = view.findViewById(com.footballsessions.club.education.android.R.id.sv_help)
        llHelp = view.findViewById(com.footballsessions.club.education.android.R.id.ll_help)
        tvHelpTitle = view.findViewById(com.footballsessions.club.education.android.R.id.tv_help_title)
        tvHelpContent = view.findViewById(com.footballsessions.club.education.android.R.id.tv_help_content)

        tvHelpTitle.text = header
        tvHelpTitle.setTextColor(ColorParser.parseColor(bgColor))
        tvHelpTitle.visibility = if (hideTitle) View.GONE else View.VISIBLE

        // The body text is set only while an activity is attached, since formatContent needs it as
        // its first argument.
        activity?.let {
            tvHelpContent.text = formatContent(it, content)
        }
        // For example alignment 0 gives centred text, while 1 or -1 gives start-aligned text.
        tvHelpContent.textAlignment = if (alignment == 0) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_TEXT_START

        if (!hideTitle) {
            tvHelpContent.setTextColor(ColorParser.parseColor(bgColor))
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // bgColor must be a valid colour string; the fallback "#FFFFFF" is.
            llHelp.setBackgroundColor(Color.parseColor(bgColor))
            svHelp.setBackgroundColor(Color.parseColor(bgColor))
        } else {
            tvHelpContent.setTextColor(Color.WHITE)
        }
    }

    companion object Factory {
        /**
         * Null arguments become fallbacks, e.g. create(null, null, null) gives header "Not Found",
         * content "-" and bgColor "#FFFFFF", with the title shown and the text centred.
         */
        fun create(header: String?, content: String?, bgColor: String?, hideTitle: Boolean = false, alignment: Int = 0): HelpFragment {
            val fragment = HelpFragment()
            fragment.header = header ?: "Not Found"
            fragment.content = content ?: "-"
            fragment.bgColor = bgColor ?: "#FFFFFF"
            fragment.hideTitle = hideTitle
            fragment.alignment = alignment
            return fragment
        }
    }
}

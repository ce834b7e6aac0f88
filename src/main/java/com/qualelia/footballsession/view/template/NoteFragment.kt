/*
 * Edits the text of one Note in a full-screen text field and works on the same object it was
 * given, so edits reach whoever passed it in. The note and readOnly flag are saved to the instance
 * state and read back in onCreate when the system recreates the fragment. Views are bound in
 * onViewCreated, text is filled in onActivityCreated, and each keystroke copies the field into
 * note.text; the FAB hides the keyboard and goes back.
 */
package com.qualelia.footballsession.view.template

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.data.ClubColors
import app.navigation.KeyboardHelper
import app.progress.TextChangedWatcher
import com.footballsessions.club.education.android.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.qualelia.footballsession.model.Note
import app.util.toEditable

class NoteFragment : Fragment() {

    lateinit var etNote: EditText
    lateinit var fab: FloatingActionButton

    /**
     * Set by newInstance or restored in onCreate; reading it before either has happened throws, as
     * any unset lateinit does.
     */
    lateinit var note: Note
    /**
     * Disables the text field when true; saved and restored together with the note.
     */
    var readOnly = false
    companion object {
        /**
         * The note is set as a property, not in arguments; a fragment the system recreates gets a
         * copy of it back from the saved state in onCreate.
         */
        fun newInstance(note: Note): NoteFragment {
            val fragment = NoteFragment()
            fragment.note = note
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilds from the bundle only when no note was set, so a note given through newInstance
        // wins; readOnly is read back only in that same case.
        if (!::note.isInitialized) savedInstanceState?.getStringArray("note")?.let {
            note = Note(it[0], it[1], it[2])
            readOnly = savedInstanceState.getBoolean("readOnly")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The order text, hint, title must match the order onCreate passes to the Note
        // constructor.
        outState.putStringArray("note", arrayOf(note.text, note.hint, note.title))
        outState.putBoolean("readOnly", readOnly)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        KeyboardHelper.hideKeyboard(requireActivity())
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            if (!note.title.isNullOrBlank()) {
                activity?.setTitle(note.title)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated has bound etNote; setting the text fires the watcher, which
        // writes the same text back to note.text.
        etNote.setText(note.text?.toEditable())
        if (!note.title.isNullOrBlank()) {
            activity?.setTitle(note.title)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.ft_note, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.let { activity ->
            val title = note.title
            Log.d("ANALYTIC-byScreen", title.toString())

            title?.let {
                FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, it, null)
            }
        }
        etNote = view.findViewById(R.id.et_note)
        etNote.addTextChangedListener(object: TextChangedWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Copies the whole field on every change, so the shared Note always holds the
                // current text.
                note.text = etNote.text.toString()
            }
        })
        etNote.isEnabled = !readOnly
        note.hint?.let { etNote.hint = it }

        fab = view.findViewById(R.id.fab)
        val primaryColor = ClubColors.clubColor
        val backgroundColor = Color.parseColor(primaryColor)
        // Luminance test: white gives 1 - 255/255 = 0, below 0.5, so a black icon; pure red gives
        // 1 - 76.2/255 ≈ 0.70, so a white icon.
        val iconColor = if (1 - (0.299 * Color.red(backgroundColor)
                + 0.587 * Color.green(
                backgroundColor
            ) + 0.114 * Color.blue(
                backgroundColor
            )) / 255 < 0.5
        ) Color.BLACK else Color.WHITE

        fab.backgroundTintList = ColorStateList.valueOf(backgroundColor)
        fab.setColorFilter(iconColor)
        fab.setOnClickListener {
            activity?.let {
                KeyboardHelper.hideKeyboard(it)
                it.onBackPressed()
            }
        }
    }
}

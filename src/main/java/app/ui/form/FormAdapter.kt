/*
 * Shows a list of FormItem entries as form rows in a RecyclerView. The item's numeric type picks
 * both the layout and how the row is bound: editable text fields (0, 6), a photo row (5), note
 * rows (3), heading rows (7), and read-only rows that open an options, fragment or date screen (1,
 * 2, 4). Each keystroke in an editable field writes the cleaned text into the item, pushes a
 * FormValue through FormCallback.setValue and reports the whole form's isValid. Option choices
 * come back through onValueSelected. A dependent item's disabled flag is recomputed whenever the
 * row it depends on is bound.
 */
package app.ui.form

import android.app.DatePickerDialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.data.ApiManager
import app.navigation.ImageRequestManager
import app.progress.TextChangedWatcher
import app.util.cleaned
import app.util.toEditable
import com.squareup.picasso.Picasso
import com.footballsessions.club.education.android.R
import com.qualelia.footballsession.view.template.NoteFragment
import com.qualelia.footballsession.view.template.OptionsFragment
import de.hdodenhof.circleimageview.CircleImageView
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class FormAdapter : BaseListAdapter<FormItem>, FieldValueListener {

    /**
     * Bitmap picked through PhotoClickListener; while non-null, it is shown in every photo row
     * instead of loading imagePath.
     */
    var photo: Bitmap? = null
    /**
     * Receives values, validity, fragments to show and value formatting requests.
     */
    var listener: FormCallback
    /**
     * When false, fields are disabled and grey, hints are blank, the photo instruction is hidden
     * and every row's click listener is cleared.
     */
    var editable: Boolean
    /**
     * Items with a non-blank dependsOn, collected once from the list given to the constructor.
     */
    val dependentItems = ArrayList<FormItem>()

    constructor(context: Context, items: List<FormItem>, listener: FormCallback, editable: Boolean) : super(context, items) {
        this.listener = listener
        this.editable = editable

        for (item in items)
            if (!item.dependsOn.isBlank())
                dependentItems.add(item)
    }

    /**
     * Lets the options screen, which only sees this adapter as a FieldValueListener, format values
     * through FormCallback.
     */
    override fun formatValue(value: FormValue) = listener.formatValue(value)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Types 0 and 6 get the editable layout, 5 the photo layout, and any other code the
        // read-only text layout.
        val layoutResource = when (viewType) {
            0, 6 -> R.layout.t_textfield_editable
            5 -> R.layout.t_photo
            else -> R.layout.t_textfield
        }
        val view = LayoutInflater.from(context).inflate(layoutResource, parent, false)
        // Only type 5 gets a PhotoViewHolder; onBindViewHolder branches on the holder's class.
        return if (viewType == 5) PhotoViewHolder(view) else FieldViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // The item's type code is the view type, so the same codes choose the layout and the
        // binding branch.
        return item.type
    }

    /**
     * Order matters: the value is pushed and validity recomputed before the back press closes the
     * options screen, and the adapter's saver runs last.
     */
    override fun onValueSelected(value: FormValue) {
        listener.setValue(value)
        listener.setValid(isValid)
        (context as FragmentActivity).onBackPressed()
        saver.save()
    }

    /**
     * Matches on title; the first match wins and null is returned when none matches.
     */
    fun findItemByKey(key: String): FormItem? {
        for (i in 0 until items.size) {
            if (items[i].title == key) return items[i]
        }
        return null
    }

    /**
     * A required item with a blank or null value fails validation.
     */
    val isValid: Boolean
        get() {
            for (item in items) {
                if (item.isRequired && item.value.isNullOrBlank()) {
                    return false
                }
            }
            // Also reached for an empty list, which counts as valid.
            return true
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // items depending on this one are disabled while its value is blank
        for (dependent in dependentItems) {
            if (dependent.dependsOn == item.title) {
                // A null value gives false here, so dependents stay enabled; only an empty or
                // whitespace value disables them. The change shows when the dependent row is next
                // bound.
                dependent.disabled = item.value?.isBlank() == true
            }
        }

        if (holder is PhotoViewHolder) {
            val bitmap = photo
            if (bitmap == null) {
                val photoUrl = item.imagePath
                if (photoUrl != null) {
                    // The stored path is turned into a full URL; the placeholder shows until the
                    // image arrives, and with no imagePath the view keeps whatever it showed.
                    val request = Picasso.get().load(ApiManager.buildUrl(photoUrl))
                    request.placeholder(R.drawable.ic_profile_photo)
                    request.into(holder.photoView, null)
                }
            } else {
                holder.photoView.setImageBitmap(bitmap)
            }
            if (editable) {
                holder.instructionView.visibility = View.VISIBLE
                // A listener is created on each bind and holds this item and holder.
                holder.photoView.setOnClickListener(PhotoClickListener(item, holder))
            } else {
                holder.instructionView.visibility = View.INVISIBLE
                holder.photoView.setOnClickListener(null)
            }
        }

        if (holder is FieldViewHolder) {
            // The watcher of the item this row showed before goes, so setting the text below
            // cannot write into that item.
            holder.watcher?.let { holder.input.removeTextChangedListener(it) }
            val label: CharSequence?
            if (item.isRequired) {
                // the required marker is only styled with a context present
                context!!
                val key = item.title
                if (key != null) {
                    // For a title "Name" the label reads "Name *"; the span covers only the final
                    // character, so just the asterisk is bold and white.
                    val spannable = SpannableString(key + " *")
                    label = spannable
                    val themeColor = ColorStateList.valueOf(Color.WHITE)
                    spannable.setSpan(TextAppearanceSpan(null, Typeface.BOLD, -1, themeColor, null), spannable.length - 1, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    label = key
                }
            } else {
                label = item.title
            }
            holder.label.text = label
            // Safe against feedback only because the old watcher was removed above; the new
            // watcher is added later in this method.
            holder.input.setText(item.value?.toEditable())
            holder.input.hint = if (editable) item.hint else ""
            holder.input.backgroundTintList = ColorStateList.valueOf(Color.LTGRAY)
            if (editable && !item.disabled) {
                context?.let { holder.label.setTextColor(ContextCompat.getColor(it, R.color.colorTitleText)) }
                holder.input.isEnabled = true
                holder.input.setTextColor(context?.getColor(R.color.colorTitleText)!!)
            } else {
                context?.let { holder.label.setTextColor(ContextCompat.getColor(it, R.color.light_blue_grey)) }
                holder.input.isEnabled = false
                holder.input.inputType = InputType.TYPE_NULL
                holder.input.setTextColor(context?.getColor(R.color.light_blue_grey)!!)
            }
            // This runs for every row after the enabled branch, so the input type the field ends
            // up with is set here.
            if (item.type == 6) {
                holder.input.inputType = InputType.TYPE_CLASS_PHONE
            } else {
                holder.input.inputType = 8288
            }
            // Note rows show the note's text rather than the item's value, wrapped over up to five
            // lines.
            if (item.type == 3) {
                holder.input.setText(item.note?.text?.toEditable())
                holder.input.canScrollHorizontally(0)
                holder.input.setSingleLine(false)
                holder.input.maxLines = 5
            }
            val inputType = item.type
            // The watcher is kept on the holder so the next bind of this holder can detach it.
            if (inputType == 0 || inputType == 6) {
                holder.watcher = object : TextChangedWatcher() {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Reads the field's whole current text rather than the change, and each
                        // keystroke sends a new FormValue carrying only the value, then
                        // revalidates all items.
                        item.value = holder.input.text.toString().cleaned()
                        val formValue = FormValue()
                        formValue.value = item.value
                        listener.setValue(formValue)
                        listener.setValid(isValid)
                    }
                }
                holder.input.addTextChangedListener(holder.watcher)
                // When the field loses focus it is refilled from item.value, so the user sees the
                // cleaned text.
                holder.input.setOnFocusChangeListener(FocusListener(holder, item))
            }
            // Type 7 hides the input and shows the item's value as a bold heading in place of the
            // title.
            if (item.type == 7) {
                holder.input.visibility = View.GONE
                holder.label.setTextColor(context!!.getColor(R.color.colorTitleText))
                holder.label.text = item.value
                holder.label.typeface = Typeface.DEFAULT_BOLD
            } else {
                holder.input.visibility = View.VISIBLE
                holder.label.typeface = Typeface.DEFAULT
            }
            if (editable) {
                val type = item.type
                // Editable types 1 to 4 get a click handler and then return, skipping the listener
                // clear at the end.
                if (type == 4 || type == 1 || type == 2 || type == 3) {
                    if (item.type == 1) {
                        val activity = context as FragmentActivity
                        // This adapter is passed as the FieldValueListener, so a choice made on
                        // the options screen comes back through onValueSelected.
                        holder.input.setOnClickListener(OptionsClickListener(activity, position, item.title, item.description, item.options?.toMutableList(), this))
                    }
                    if (item.type == 2) {
                        holder.input.setOnClickListener {
                            item.itemSelectedListener?.onItemSelected(position)
                            // The cast needs the item's itemSelectedListener to be a Fragment; it
                            // is told the row position before it is shown.
                            listener.showFragment(item.itemSelectedListener as Fragment)
                        }
                    }
                    if (item.type == 3) {
                        holder.input.setOnClickListener {
                            // Type 3 rows need a non-null note when tapped.
                            listener.showFragment(NoteFragment.newInstance(item.note!!))
                        }
                    }
                    if (item.type == 4) {
                        holder.input.setOnClickListener(DatePickerClickListener(item, holder.input))
                    }
                    return
                }
            }
            // Holders are reused, so every other row drops any click listener left from an earlier
            // bind.
            holder.input.setOnClickListener(null)
        }
    }

    inner class PhotoClickListener (val item: FormItem, val holder: RecyclerView.ViewHolder) : View.OnClickListener {
        override fun onClick(v: View) {
            // The callback is set before loadImage so the result reaches this row; with no
            // requestManager, the click does nothing.
            item.requestManager?.listener = PhotoLoadCallback()
            item.requestManager?.loadImage()
        }

        inner class PhotoLoadCallback : ImageRequestManager.ImageLoadListener {
            override fun onImageLoaded(loaded: Boolean, bitmap: Bitmap?) {
                if (loaded) {
                    // Kept on the adapter so later binds show this bitmap; a failed load leaves
                    // the row unchanged. The cast holds because this listener is only attached to
                    // photo rows.
                    photo = bitmap
                    (holder as PhotoViewHolder).photoView.setBackground(null)
                    holder.photoView.setImageBitmap(bitmap)
                }
            }
        }
    }

    /**
     * Created on each bind, so its calendar starts from the item's value as it is at bind time.
     */
    inner class DatePickerClickListener(val item: FormItem, val input: EditText) : View.OnClickListener {
        val calendar: Calendar
        var date: Date? = null

        /**
         * The value is parsed as a full UK-locale date. With no value or on a ParseException, date
         * stays null and calendar keeps the current time.
         */
        init {
            calendar = Calendar.getInstance()
            try {
                date = SimpleDateFormat.getDateInstance(DateFormat.FULL, Locale.UK).parse(item.value ?: "")
                calendar.time = date
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        override fun onClick(v: View) {
            // With no parsed date, the dialog opens twenty years before the current year on
            // today's month and day.
            val year = calendar.get(Calendar.YEAR) - if (date == null) 20 else 0
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            context?.let {
                DatePickerDialog(it, DateSetListener(calendar), year, month, day).apply {
                    // Dates after the present moment cannot be picked.
                    datePicker.maxDate = Date().time
                }.show()
            }
        }

        inner class DateSetListener(val calendar: Calendar) : DatePickerDialog.OnDateSetListener {

            override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
                // Writes into the shared calendar and sets date, so reopening starts on the chosen
                // day with no twenty-year offset.
                calendar.set(year, month, day)
                date = calendar.time
                val format = SimpleDateFormat.getDateInstance(DateFormat.FULL, Locale.UK)
                input.setText(format.format(calendar.time).toEditable())
                val format2 = SimpleDateFormat.getDateInstance(DateFormat.FULL, Locale.UK)
                // Stored in the same full UK format that init parses, so the value reads back on
                // the next bind.
                item.value = format2.format(calendar.time)
            }
        }
    }

    /**
     * Not an inner class; it needs only the holder and item it is given.
     */
    class FocusListener(val holder: RecyclerView.ViewHolder, val item: FormItem) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (!hasFocus) {
                val fieldHolder = holder as FieldViewHolder
                fieldHolder.input.setText(item.value?.toEditable())
            }
        }
    }

    inner class OptionsClickListener(activity: FragmentActivity, val index: Int, val title: String?, val description: String?, val options: Collection<Any?>?, val listener: FieldValueListener) : View.OnClickListener {
        override fun onClick(v: View) {
            // The qualified this is needed because this class's own listener property hides the
            // adapter's FormCallback.
            this@FormAdapter.listener.showFragment(OptionsFragment.newInstance(title, description, options, index, listener))
        }
    }

    /**
     * The watcher property outlives a single bind so it can be removed when the holder is reused.
     */
    class FieldViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var label: TextView = itemView.findViewById(R.id.label)
        var input: EditText = itemView.findViewById(R.id.field)
        var watcher: TextWatcher? = null
    }

    class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var photoView: CircleImageView = itemView.findViewById(R.id.civ_user_photo)
        var instructionView: TextView = itemView.findViewById(R.id.tv_instruction)
    }
}

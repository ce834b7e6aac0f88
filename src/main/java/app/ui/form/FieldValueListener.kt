package app.ui.form

/**
 * Formats and receives the values an OptionsFragment offers. A null label means the item's
 * toString().
 */
interface FieldValueListener {
    /**
     * Both methods default to nothing, so implementers override only what they use.
     */
    fun formatValue(item: FormValue): String? = null

    fun onValueSelected(item: FormValue) {}
}

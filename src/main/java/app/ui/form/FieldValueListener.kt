package app.ui.form

/**
 * Formats and receives the values an OptionsFragment offers. OptionsFragment calls formatValue and
 * onValueSelected; implementers override whichever of the names below they use, and each name
 * passes on to the next one until an override answers. A null label means the item's toString().
 */
interface FieldValueListener {
    fun formatValue(item: FormItemListener): String? = getDisplayValue(item)
    fun getDisplayValue(value: FormItemListener): String? = getItemLabel(value)
    fun getItemLabel(item: FormItemListener): String? = getLabel(item)
    fun getLabel(item: FormItemListener): String? = null

    fun onValueSelected(item: FormItemListener) = onSave(item)
    fun onSave(value: FormItemListener) = onLanguageSelected(value)
    fun onLanguageSelected(item: FormItemListener) = onThemeSelected(item)
    fun onThemeSelected(item: FormItemListener) {}
}

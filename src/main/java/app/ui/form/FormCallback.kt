package app.ui.form

import androidx.fragment.app.Fragment

/**
 * Receives edited values and form validity from FormAdapter, and shows its editor fragments.
 */
interface FormCallback {
    fun setValid(b: Boolean)
    fun setValue(value: FormItemListener)
    fun showFragment(fragment: Fragment)
    fun formatValue(entity: FormItemListener): String?
}

/*
 * Lets the form adapter report values and validity, show fragments and format values.
 */
package app.ui.form

import androidx.fragment.app.Fragment

interface FormCallback {
    fun setValid(b: Boolean)
    fun setValue(value: FormValue)
    fun showFragment(fragment: Fragment)
    fun formatValue(entity: FormValue): String?
}

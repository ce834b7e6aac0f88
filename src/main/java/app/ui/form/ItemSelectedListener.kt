/*
 * Receives the list position of a tapped type 2 form row.
 */
package app.ui.form

interface ItemSelectedListener {
    fun onItemSelected(index: Int)
}

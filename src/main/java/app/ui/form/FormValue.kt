package app.ui.form

/**
 * Carries a chosen or edited form value and the position of the form row it belongs to.
 */
class FormValue {
    var value: Any? = null
    /**
     * -1 means no row position assigned yet.
     */
    var position: Int = -1
}

package app.ui.form

/**
 * Carries a chosen or edited form value (item, also read as value) and the index of the form row
 * it belongs to (index, also read as position).
 */
class FormItemListener {
    var item: Any? = null
    var index: Int = -1

    var value: Any?
        get() = item
        set(value) { item = value }
    var position: Int
        get() = index
        set(value) { index = value }
}

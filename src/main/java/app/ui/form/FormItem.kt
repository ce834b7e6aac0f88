package app.ui.form

import app.navigation.ImageRequestManager
import com.qualelia.footballsession.model.Note

/**
 * One row of a FormAdapter form. The row kind is type (see FormAdapter); the other names callers
 * build or read it with (label, key, content, subitems, imagePath/photoUrl, ...) are the same
 * values. A row whose dependsOn names another row's key is disabled while that row is blank.
 */
class FormItem(
    var type: Int = TEXT_FIELD,
    content: String? = null,
    title: String? = null,
    var isRequired: Boolean = false,
    var value: String? = null,
    hint: String? = null,
    options: List<Any?>? = null,
    helpText: String? = null,
    var note: Note? = null,
    disabled: Boolean = false,
    dependsOn: String? = null,
    var itemSelectedListener: ItemSelectedListener? = null,
    var requestManager: ImageRequestManager? = null,
    var imagePath: String? = null,
    label: String? = null,
    subitems: List<Any?>? = null,
    isLabelOnly: Boolean = false
) {
    var title: String? = title ?: label
    var hint: String? = hint ?: content
    var options: List<Any?>? = options ?: subitems
    var description: String? = helpText
    var disabled: Boolean = disabled || isLabelOnly
    val dependsOn: String = dependsOn ?: ""

    var key: String?
        get() = title
        set(value) { title = value }
    var label: String?
        get() = title
        set(value) { title = value }
    var content: String?
        get() = hint
        set(value) { hint = value }
    var helpText: String?
        get() = description
        set(value) { description = value }
    var required: Boolean
        get() = isRequired
        @JvmName("assignRequired") set(value) { isRequired = value }
    var photoUrl: String?
        get() = imagePath
        set(value) { imagePath = value }
    var imageManager: ImageRequestManager?
        get() = requestManager
        set(value) { requestManager = value }

    companion object {
        const val TEXT_FIELD = 0
        const val SPINNER = 1
    }
}

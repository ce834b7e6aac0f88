package app.ui.form

import app.navigation.ImageRequestManager
import com.qualelia.footballsession.model.Note

/**
 * One row of a FormAdapter form. The row kind is type (see FormAdapter); label, content and
 * subitems are taken when title, hint or options are not given, and helpText fills description.
 * A row whose dependsOn names another row's title is disabled while that row is blank.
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
    /**
     * label is used only when title is null.
     */
    var title: String? = title ?: label
    var hint: String? = hint ?: content
    var options: List<Any?>? = options ?: subitems
    var description: String? = helpText
    /**
     * A label-only row is always disabled, whatever disabled says.
     */
    var disabled: Boolean = disabled || isLabelOnly
    /**
     * Null becomes "", so callers compare titles without null checks.
     */
    val dependsOn: String = dependsOn ?: ""

    companion object {
        const val TEXT_FIELD = 0
        const val SPINNER = 1
    }
}

/*
 * Gives TextWatcher empty before and after callbacks, so subclasses implement only onTextChanged.
 */
package app.progress

import android.text.Editable
import android.text.TextWatcher

abstract class TextChangedWatcher : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }
}

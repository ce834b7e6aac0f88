/*
 * Shared dialog button listener that cancels the dialog for any button.
 */
package app.dialog

import android.content.DialogInterface

object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}

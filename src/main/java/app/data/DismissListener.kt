/*
 * Dialog button handler that only closes its own dialog.
 */
package app.data

import android.content.DialogInterface

object DismissListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

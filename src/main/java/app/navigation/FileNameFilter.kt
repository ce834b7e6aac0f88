/*
 * Accepts only the file whose name equals the task's fileName.
 */
package app.navigation

import java.io.File
import java.io.FileFilter

class FileNameFilter(private val task: PdfDownloadTask) : FileFilter {
    override fun accept(pathname: File) = pathname.name == task.fileName
}

/*
 * Receives a data file's full text, read from disk, assets or a download.
 */
package app.data

interface DataListener {
    fun onDataLoaded(data: String?)
}

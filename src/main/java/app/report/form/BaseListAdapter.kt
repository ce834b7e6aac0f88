package app.report.form

/**
 * The report adapters' name for the shared list adapter.
 */
typealias BaseListAdapter<T> = app.ui.form.BaseListAdapter<T>

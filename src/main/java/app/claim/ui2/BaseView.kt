package app.claim.ui2

/**
 * The view contract under the name the simple appeal form uses for a presenter's view.
 */
typealias BaseView = ViewContract

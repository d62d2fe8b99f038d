package app.core.main.state

/** AppUtils under the name this package's callers import. */
typealias AppUtils = app.claim.core.state.AppUtils

package app.appeal.state

/** AppUtils under the name this package's callers import. */
typealias AppUtils = app.claim.core.state.AppUtils

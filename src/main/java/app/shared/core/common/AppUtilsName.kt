package app.shared.core.common

/** AppUtils under the name this package's callers import. */
typealias AppUtils = app.claim.core.state.AppUtils

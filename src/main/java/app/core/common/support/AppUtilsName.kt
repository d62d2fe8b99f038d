package app.core.common.support

/** AppUtils under the name this package's callers import. */
typealias AppUtils = app.claim.core.state.AppUtils

package app.util

import app.claim.core.state.AppUtils

/**
 * Display form of a possibly missing text (the profile's address rows): the text itself, or ""
 * when it is missing. Same rule as AppUtils.defaultString.
 */
fun String?.toDisplayText(): String = AppUtils.defaultString(this)

package ua.gov.lanrodex.models.appealsimple

/**
 * A photo attached to a simple appeal: its display name and the path of its (compressed) copy in
 * the app's SimpleAppeal folder.
 */
data class SimpleAppealFile(
    var name: String? = null,
    var path: String? = null
)

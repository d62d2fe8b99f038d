package app.claim.state

import ua.gov.lanrodex.models.claim.Reference

/**
 * Turns the ids kept in a form back into the names of a loaded dictionary (a map keyed by the
 * names shown in a spinner).
 */
object ReferenceNames {

    /** The name of the dictionary item with this id, or "" when it is not there. */
    @JvmStatic
    fun getNameById(id: String?, items: Map<String, Reference?>?): String =
        items?.values?.firstOrNull { it?.id != null && it.id == id }?.name ?: ""

    /** The name of the organisation with this numeric id, or "" when it is not there. */
    @JvmStatic
    fun getOrgName(orgId: Int?, organizations: Map<String, Reference?>?): String =
        getNameById(orgId?.toString(), organizations)
}

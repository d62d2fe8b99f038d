package ua.gov.lanrodex.models.claim

import c.c.c.a.c_2

/**
 * Each property takes its key from the c_2 annotation, so the odd casing of useriD and
 * respoNsetime never reaches the payload.
 */
data class PersDataResponse(@c_2("UserId") val useriD: Int? = null,
                            @c_2("Data") val data: PersDataModel? = null,
                            @c_2("ResponseTime") val respoNsetime: String? = null)

/*
 * Groups nullable integer status values with a user id and a response time; every field defaults
 * to null.
 */
package ua.gov.lanrodex.models

data class Statuses(
	val isUnemployed: Int? = null,
	val isAccident: Int? = null,
	val isEmployee: Int? = null,
	val userId: Int? = null,
	val isFop: Int? = null,
	val responseTime: String? = null,
	val isClientOfSocialDepartment: Int? = null,
	val isMil: Int? = null
)

/*
 * Enumerates three appeal kinds; declaration order fixes each constant's ordinal.
 */
package ua.gov.lanrodex.models.appeals

enum class AppealType {
    APPEAL,
    EPP,
    VISIT
}

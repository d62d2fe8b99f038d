/*
 * Receives either a loaded ClaimFile or a signal that loading failed.
 */
package app.claim.state

import ua.gov.lanrodex.models.claim.ClaimFile

interface ClaimFileActions {
    fun onClaimFileLoaded(claimFile: ClaimFile)
    fun onClaimFileError()
}

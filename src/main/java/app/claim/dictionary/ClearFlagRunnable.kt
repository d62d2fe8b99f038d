/*
 * When run, it sets the fragment's suppressSpinnerEvents back to false.
 */
package app.claim.dictionary

import ua.gov.lanrodex.userdata.ChangeUserDataStepThreeFragment

class ClearFlagRunnable(val fragment: ChangeUserDataStepThreeFragment) : Runnable {

    override fun run() {
        fragment.suppressSpinnerEvents = false
    }

}

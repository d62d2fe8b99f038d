/*
 * Runnable that clears the given fragment's copyingAddress flag when it runs.
 */
package app.talsator.claim

import ua.gov.lanrodex.talsator.TalsaTorStepThreeFragment

class ResetFlagRunnable(val mFragment: TalsaTorStepThreeFragment) : Runnable {
    override fun run() {
        mFragment.copyingAddress = false
    }
}

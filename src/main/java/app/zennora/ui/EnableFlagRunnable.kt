/*
 * When run, sets scanEnabled to true on the activity held by the owner; nothing here sets it back.
 */
package app.zennora.ui

import ua.gov.lanrodex.zennora.StaffCallback

class EnableFlagRunnable : Runnable {

    private var owner: StaffCallback

    constructor(owner: StaffCallback) {
        this.owner = owner
    }

    override fun run() {
        owner.activity.scanEnabled = true
    }
}

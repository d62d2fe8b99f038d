package ua.gov.lanrodex.zennora

import app.claim.state.ResultCallback

/**
 * The callback of a staff list load started from a scanned link; it keeps the activity so that
 * EnableFlagRunnable can turn scanning back on there.
 */
abstract class StaffCallback(val activity: ZennoRaActivity) : ResultCallback<String?>

/*
 * Dialog button handler that dismisses the dialog, logs the acceptance event, then asks the owner
 * to confirm registration for its ECP type.
 */
package app.auth.ecp

import android.content.DialogInterface
import ua.gov.lanrodex.App

class AcceptRegistrationListener(@JvmField val owner: EcpAuth, @JvmField val ecpType: String) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        App.requireAnalytics().logEvent("confirm_registration_dialog_accept", null)
        owner.confirmRegistration(ecpType)
    }
}

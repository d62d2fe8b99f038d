package app.auth.ecp

import android.content.DialogInterface
import ua.gov.lanrodex.App

class DeclineRegistrationListener(@JvmField val owner: EcpAuth) : DialogInterface.OnClickListener {
    /**
     * Declining only dismisses, calls hideProgress on the auth view and logs; no request is sent.
     */
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        owner.authView?.hideProgress()
        App.requireAnalytics().logEvent("confirm_registration_dialog_decline", null)
    }
}

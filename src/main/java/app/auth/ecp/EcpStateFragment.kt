/*
 * Presenter with an empty attach that holds an EcpAuth reference assigned after construction.
 */
package app.auth.ecp

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract

class EcpStateFragment: Presenter<ViewContract>() {
    override fun attach() {

    }

    lateinit var ecpFragment: EcpAuth
}

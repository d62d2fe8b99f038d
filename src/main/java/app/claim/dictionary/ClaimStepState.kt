/*
 * Presenter with a nullable ReferenceSpinnerBinder field; attach does nothing.
 */
package app.claim.dictionary

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract

class ClaimStepState : Presenter<ViewContract>(){
    var presenter : ReferenceSpinnerBinder? = null
    override fun attach() {

    }

}

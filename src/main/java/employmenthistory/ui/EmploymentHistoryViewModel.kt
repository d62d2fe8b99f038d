/*
 * Holds the last loaded response, which EmploymentHistoryObserver sets; attach clears it so each
 * attachment starts empty.
 */
package employmenthistory.ui

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import ua.gov.lanrodex.models.employmenthistory.EmploymentHistoryResponse

//Presenter holding the loaded employment history
class EmploymentHistoryViewModel: Presenter<ViewContract>(){
    var response: EmploymentHistoryResponse? = null

    override fun attach() {
        response = null
    }
}

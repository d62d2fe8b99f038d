/*
 * Presenter holding the last salary response; attach clears it so stale data is not shown before
 * SalaryObserver stores a new one.
 */
package app.salary

import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import ua.gov.lanrodex.models.salary.SalaryResponse

class SalaryState : Presenter<ViewContract>(){
    var salaryResponse : SalaryResponse? = null
    override fun attach() {
        salaryResponse = null
    }

}

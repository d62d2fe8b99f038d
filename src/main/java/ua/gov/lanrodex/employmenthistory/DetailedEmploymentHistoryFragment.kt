/*
 * Shows the details of one employment history entry, which arrives in the fragment arguments under
 * "chosenEmploymentHistory". onCreateView only inflates the layout. onStart fills each labelled
 * row from the entry's fields through AppUtils helpers, so the rows are filled again on every
 * start.
 */
package ua.gov.lanrodex.employmenthistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.main.ViewIds
import app.claim.core.state.AppUtils
import app.claim.ui2.BaseFragment
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.employmenthistory.EmploymentHistoryItem

class DetailedEmploymentHistoryFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.employment_history_detailed, container, false)
        return view
    }

    override fun onStart() {
        super.onStart()

        // Without arguments nothing is filled, and every row keeps its state from the layout.
        if (arguments != null) {
            // The argument must be present under this key and be an EmploymentHistoryItem, since a
            // null or other value makes the non-null cast throw.
            val item = arguments?.getSerializable("chosenEmploymentHistory") as EmploymentHistoryItem

            // The hire date wins, and the fire date is used only when the hire date is null, so an
            // entry with both dates shows its hire date.
            AppUtils.setDateOrHide(item.APED45DATEHIRE ?: item.APED45DATEFIRE,
                    view?.findViewById(ViewIds.ll_employment_history_date),
                    view?.findViewById(ViewIds.tv_employment_history_date))
            AppUtils.setTextOrHide(item.IANNAME1,
                    view?.findViewById(ViewIds.ll_employment_history_job),
                    view?.findViewById(ViewIds.tv_employment_history_job))

            // the post is not provided, so this row stays hidden
            AppUtils.setTextOrHide(null,
                    view?.findViewById(ViewIds.ll_employment_history_post),
                    view?.findViewById(ViewIds.tv_employment_history_post))

            // The label uses the same priority as the date row, so it always matches the date
            // shown: hire date present gives "hired", only a fire date gives "fired", and neither
            // gives null.
            val type = when {
                item.APED45DATEHIRE != null -> getString(R.string.employment_history_type_hired)
                item.APED45DATEFIRE != null -> getString(R.string.employment_history_type_fired)
                else -> null
            }
            AppUtils.setTextOrHide(type,
                    view?.findViewById(ViewIds.ll_employment_history_type),
                    view?.findViewById(ViewIds.tv_employment_history_type))

            AppUtils.setTextOrHide(item.APED45BASEENDWORK,
                    view?.findViewById(ViewIds.ll_employment_history_reason),
                    view?.findViewById(ViewIds.tv_employment_history_reason))
        }
    }
}

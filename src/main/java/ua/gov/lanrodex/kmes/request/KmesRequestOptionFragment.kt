/*
 * Offers a choice between two request types and opens the request form for the chosen one. Each
 * button passes its type string under "requestTypeKey", the same key KmesRequestFragment reads to
 * decide which fields to show and which checks to run.
 */
package ua.gov.lanrodex.kmes.request

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.Navigation
import app.claim.ui2.BaseFragment
import app.galleno.request.ReferenceSpinnerPresenter
import kotlinx.android.synthetic.main.kmes_request_option.*
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.kmes.KmesActivity

class KmesRequestOptionFragment: BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.kmes_request_option, container, false)
    }

    /**
     * The host activity must be a KmesActivity holding the nav_kmes_fragment navigation host;
     * otherwise the cast or the lookup fails.
     */
    fun navigateToNewRequest(type: String) {
        val bundle = Bundle()
        bundle.putString("requestTypeKey", type)

        val mainActivity = activity as KmesActivity
        val navController = Navigation.findNavController(mainActivity, R.id.nav_kmes_fragment)
        navController.navigate(R.id.kmes_new_request, bundle)
    }

    private var presenter: ReferenceSpinnerPresenter? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter = App.dagger.configProvider.get()
        // Called with no spinner and no type, unlike the form screen, which passes both.
        presenter?.populateSpinner(null, null)

        btn_kmes_current_employee_list?.setOnClickListener(View.OnClickListener {
            navigateToNewRequest("EMPLIST")
        })

        btn_kmes_employee_relation?.setOnClickListener(View.OnClickListener {
            navigateToNewRequest("EMPINFO")
        })
    }
}

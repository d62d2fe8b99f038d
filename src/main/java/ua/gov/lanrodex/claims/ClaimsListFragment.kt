/*
 * Shows the top-level claims menu and opens the matching claim flow or the edit menu. onStart
 * hides the four buttons, attaches this fragment to a PersDataPresenter and a ProfilePresenter
 * from App.dagger, wires the buttons, and calls updatePensionButtons. setPresenter calls it again
 * whenever it runs. Visibility follows the profile's isPention: a pensioner sees recalculation,
 * edit and additional documents, and anyone else sees appointment and additional documents.
 */
package ua.gov.lanrodex.claims

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.navigation.Navigation
import app.claim.data.PersDataPresenter
import app.claim.ui2.BaseFragment
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import app.logging.AppLogger
import app.profile.ui.ProfilePresenter
import app.main.ViewIds
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R

class ClaimsListFragment : BaseFragment() {

    /**
     * A null holder or null profile falls to the else branch through the ?: false default. The
     * additional documents button is visible in both branches.
     */
    fun updatePensionButtons() {
        if (profileHolder?.profile?.isPention ?: false) {
            view?.findViewById<Button>(ViewIds.btn_pension_appointment)?.setVisibility(View.GONE)
            view?.findViewById<Button>(ViewIds.btn_pension_recalculation)?.setVisibility(View.VISIBLE)
            view?.findViewById<Button>(ViewIds.btn_pension_edit)?.setVisibility(View.VISIBLE)
            view?.findViewById<Button>(ViewIds.btn_claim_add_additional_documents)?.setVisibility(View.VISIBLE)
        } else {
            view?.findViewById<Button>(ViewIds.btn_pension_appointment)?.setVisibility(View.VISIBLE)
            view?.findViewById<Button>(ViewIds.btn_pension_recalculation)?.setVisibility(View.GONE)
            view?.findViewById<Button>(ViewIds.btn_pension_edit)?.setVisibility(View.GONE)
            view?.findViewById<Button>(ViewIds.btn_claim_add_additional_documents)?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * It follows the same steps as startClaim in ClaimListEditFragment: the type code goes to
     * analytics and the log, then both codes go to claim_step_zero.
     */
    fun startClaim(xClaim: String, xPensType: String) {
        val bundle = Bundle()
        bundle.putString("claim_type", xPensType)
        App.requireAnalytics().logEvent("claim_type", bundle)
        AppLogger.logValues(this, "Claim $xPensType chosen")
        // Navigation.findNavController(activity, R.id.nav_pfu_fragment)
        val navController = Navigation.findNavController(activity as MainActivity, R.id.nav_pfu_fragment)
        val args = Bundle()
        args.putString("claimTypeKey", xClaim)
        args.putString("xPensTypeKey", xPensType)
        navController.navigate(R.id.claim_step_zero, args)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result = inflater.inflate(R.layout.claims_list_fragment, container, false)
        return result
    }

    var presenter: PersDataPresenter? = null

    var profileHolder: ProfilePresenter? = null

    override fun onStart() {
        super.onStart()

        view?.findViewById<Button>(ViewIds.btn_pension_appointment)?.setVisibility(View.GONE)
        view?.findViewById<Button>(ViewIds.btn_pension_recalculation)?.setVisibility(View.GONE)
        view?.findViewById<Button>(ViewIds.btn_pension_edit)?.setVisibility(View.GONE)
        view?.findViewById<Button>(ViewIds.btn_claim_add_additional_documents)?.setVisibility(View.GONE)

        presenter = App.dagger.serializerProvider.get();
        presenter?.let {
            it.view = this
        }
        presenter?.let {
            it.loadData()
        }

        // The holder reports the loaded profile through setPresenter, which shows the buttons for a
        // pensioner or not; a profile already held is reported at once.
        profileHolder = App.dagger.queueProvider.get()
        profileHolder?.view = this
        profileHolder?.loadProfile()

        (activity as MainActivity).onEmptyAction()
        // The appointment button passes INVITE as both values, so claimTypeKey and xPensTypeKey
        // are both INVITE.
        view?.findViewById<Button>(ViewIds.btn_pension_appointment)?.setOnClickListener { startClaim("INVITE", "INVITE") }
        view?.findViewById<Button>(ViewIds.btn_pension_recalculation)?.setOnClickListener { startClaim("RECALC", "RECALC") }
        // The edit button sends no analytics event and passes no arguments. It opens the
        // claim_edit_buttons destination, a separate menu.
        view?.findViewById<Button>(ViewIds.btn_pension_edit)?.setOnClickListener {
            val navController = Navigation.findNavController(activity as MainActivity, R.id.nav_pfu_fragment)
            navController.navigate(R.id.claim_edit_buttons, null)
        }
        view?.findViewById<Button>(ViewIds.btn_claim_add_additional_documents)?.setOnClickListener { startClaim("RECALC", "X350") }
        // Running it here makes visibility reflect whatever profile the holder has now, instead of
        // leaving all four buttons hidden until setPresenter runs.
        updatePensionButtons()
    }

    /**
     * The argument is ignored; any call just recomputes visibility from profileHolder.
     */
    override fun setPresenter(presenter: Presenter<ViewContract>) {
        updatePensionButtons()
    }
}

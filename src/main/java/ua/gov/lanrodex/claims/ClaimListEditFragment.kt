/*
 * Shows a set of pension-change claim buttons and starts the claim flow for the one tapped.
 * onStart hides all eight buttons, gets a PersDataPresenter and a ProfilePresenter from
 * App.dagger, makes this fragment their view, asks them to load, and ties each button to
 * startClaim with a fixed claim kind and type code. setPresenter then shows all eight together
 * when the held profile's isPention is true, and hides them otherwise. startClaim records the type
 * code in analytics and the app log, then navigates to claim_step_zero with both codes as
 * arguments.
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

class ClaimListEditFragment : BaseFragment() {
    /**
     * xPensType is sent twice: as claim_type in the analytics event and as xPensTypeKey to the
     * next screen, while xClaim goes only to navigation as claimTypeKey. The cast of activity to
     * MainActivity throws if the fragment is detached or hosted by another activity.
     */
    fun startClaim(xClaim: String, xPensType: String) {
        val bundle = Bundle()
        bundle.putString("claim_type", xPensType)
        App.requireAnalytics().logEvent("claim_type", bundle)
        AppLogger.logValues(this, "Claim $xPensType chosen")
        // Navigation.findNavController(activity, R.id.nav_pfu_fragment)
        val navController = Navigation.findNavController(activity as MainActivity, R.id.nav_pfu_fragment)
        // This is a separate bundle from the analytics one, so the event carries only claim_type.
        val args = Bundle()
        args.putString("claimTypeKey", xClaim)
        args.putString("xPensTypeKey", xPensType)
        navController.navigate(R.id.claim_step_zero, args)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        val result = inflater.inflate(R.layout.claims_list_edit_fragment, container, false)
        return result
    }

    override fun onStart() {
        super.onStart()

        // All eight start hidden, so nothing shows until setPresenter decides from the profile.
        view?.findViewById<Button>(ViewIds.btn_pension_change_payment_type)?.setVisibility(View.GONE)
        view?.findViewById<Button>(ViewIds.btn_pension_change_payment_info)?.setVisibility(View.GONE)
        view?.findViewById<Button>(ViewIds.btn_change_pensioner_info)?.setVisibility(View.GONE)
        view?.findViewById<Button>(ViewIds.btn_claim_new_epp)?.setVisibility(View.GONE)
        view?.findViewById<Button>(ViewIds.btn_pension_share)?.setVisibility(View.GONE)
        view?.findViewById<Button>(ViewIds.btn_pension_payment_renewal)?.setVisibility(View.GONE)
        view?.findViewById<Button>(ViewIds.btn_pension_change_state_stay)?.setVisibility(View.GONE)
        view?.findViewById<Button>(ViewIds.btn_pension_part_incapacitated)?.setVisibility(View.GONE)

        // Whatever the provider returns replaces the field on every onStart. The view is set
        // before loadData so that the load has this fragment to report to.
        presenter = App.dagger.serializerProvider.get();
        presenter?.let {
            it.view = this
        }
        presenter?.let {
            it.loadData()
        }

        // setPresenter reads this field's profile, so the holder must be stored here before
        // loadProfile runs.
        profileHolder = App.dagger.queueProvider.get()
        profileHolder?.let {
            it.view = this
        }
        profileHolder?.let {
            it.loadProfile()
        }

        (activity as MainActivity).onEmptyAction()

        // Each button pairs a claim kind (OTHERS or RECALC) with a type code, passed unchanged to
        // startClaim. For example, btn_pension_share gives an analytics claim_type of DET_PART,
        // and args with claimTypeKey OTHERS and xPensTypeKey DET_PART.
        view?.findViewById<Button>(ViewIds.btn_pension_change_payment_type)?.setOnClickListener { startClaim("OTHERS", "X550") }
        view?.findViewById<Button>(ViewIds.btn_pension_change_payment_info)?.setOnClickListener { startClaim("OTHERS", "X560") }
        view?.findViewById<Button>(ViewIds.btn_pension_share)?.setOnClickListener { startClaim("OTHERS", "DET_PART") }
        view?.findViewById<Button>(ViewIds.btn_pension_payment_renewal)?.setOnClickListener { startClaim("OTHERS", "X240") }
        view?.findViewById<Button>(ViewIds.btn_pension_change_state_stay)?.setOnClickListener { startClaim("OTHERS", "X230") }
        view?.findViewById<Button>(ViewIds.btn_pension_part_incapacitated)?.setOnClickListener { startClaim("OTHERS", "X580") }
        view?.findViewById<Button>(ViewIds.btn_change_pensioner_info)?.setOnClickListener { startClaim("RECALC", "X450") }
        view?.findViewById<Button>(ViewIds.btn_claim_new_epp)?.setOnClickListener { startClaim("RECALC", "X430") }

    }

    /**
     * It is set and loaded in onStart. Nothing else in this class reads it.
     */
    var presenter: PersDataPresenter? = null

    /**
     * Its profile decides button visibility in setPresenter. A null holder or null profile counts
     * as not a pensioner.
     */
    var profileHolder: ProfilePresenter? = null

    /**
     * The argument is not read; only profileHolder's profile counts. Because of the comparison
     * with true, a null holder, null profile or false isPention all land in the else branch and
     * hide all eight.
     */
    override fun setPresenter(presenter: Presenter<ViewContract>) {
        if (profileHolder?.profile?.isPention == true) {
            view?.findViewById<Button>(ViewIds.btn_pension_change_payment_type)?.setVisibility(View.VISIBLE)
            view?.findViewById<Button>(ViewIds.btn_pension_change_payment_info)?.setVisibility(View.VISIBLE)
            view?.findViewById<Button>(ViewIds.btn_change_pensioner_info)?.setVisibility(View.VISIBLE)
            view?.findViewById<Button>(ViewIds.btn_claim_new_epp)?.setVisibility(View.VISIBLE)
            view?.findViewById<Button>(ViewIds.btn_pension_share)?.setVisibility(View.VISIBLE)
            view?.findViewById<Button>(ViewIds.btn_pension_payment_renewal)?.setVisibility(View.VISIBLE)
            view?.findViewById<Button>(ViewIds.btn_pension_change_state_stay)?.setVisibility(View.VISIBLE)
            view?.findViewById<Button>(ViewIds.btn_pension_part_incapacitated)?.setVisibility(View.VISIBLE)
        } else {
            view?.findViewById<Button>(ViewIds.btn_pension_change_payment_type)?.setVisibility(View.GONE)
            view?.findViewById<Button>(ViewIds.btn_pension_change_payment_info)?.setVisibility(View.GONE)
            view?.findViewById<Button>(ViewIds.btn_change_pensioner_info)?.setVisibility(View.GONE)
            view?.findViewById<Button>(ViewIds.btn_claim_new_epp)?.setVisibility(View.GONE)
            view?.findViewById<Button>(ViewIds.btn_pension_share)?.setVisibility(View.GONE)
            view?.findViewById<Button>(ViewIds.btn_pension_payment_renewal)?.setVisibility(View.GONE)
            view?.findViewById<Button>(ViewIds.btn_pension_change_state_stay)?.setVisibility(View.GONE)
            view?.findViewById<Button>(ViewIds.btn_pension_part_incapacitated)?.setVisibility(View.GONE)
        }

    }
}

/*
 * Shows the help screen that opens the claim flow: a header, a help text with tappable links, and
 * a continue button that navigates to the first step. On every resume it takes four presenters
 * from the app's component and makes this fragment the view of three of them. Those three start
 * loading sexes, nationalities, the saved model, document types, countries, payment types,
 * pensioner cards and military banks. The reference store is asked to load twelve reference lists.
 * setPresenter only redraws the texts and does not keep the presenter it is given.
 */
package ua.gov.lanrodex.talsator

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.navigation.Navigation
import app.talsator.claim.TalsaTorDataPresenter
import app.talsator.claim.TalsaTorReferenceStore
import app.talsator.claim.BankPresenter
import app.talsator.claim.DocumentAndCountrySpinners
import app.claim.ui2.BaseFragment
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import kotlinx.android.synthetic.main.claim_zero_help.*
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R

class TalsaTorStepInfo : BaseFragment() {
    /**
     * All four fields are reassigned from the component in onResume, so they stay null until the
     * first resume.
     */
    private var referenceStore: TalsaTorReferenceStore? = null
    private var dataPresenter: TalsaTorDataPresenter? = null
    private var documentPresenter: DocumentAndCountrySpinners? = null
    private var bankPresenter: BankPresenter? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.claim_zero_help, container, false)
    }

    fun setupViews() {
        val messageView = tv_message
        // LinkMovementMethod makes links inside the help text respond to taps; the text itself is
        // set a few lines below on the same view.
        messageView?.movementMethod = LinkMovementMethod.getInstance()

        val headerView = tv_header
        headerView?.text = getString(R.string.auto_pention_header)

        val textView = tv_message
        textView?.text = getString(R.string.auto_pention_help)
    }

    /**
     * The passed presenter is ignored; this override only fills the header and help text.
     */
    override fun setPresenter(presenter: Presenter<ViewContract>) {
        setupViews()
    }

    override fun onResume() {
        super.onResume()

        // The providers' get() is called again on every resume, and the results replace whatever
        // the fields held before.
        val injectionComponent = App.requireComponent()
        dataPresenter = injectionComponent.timerProvider.get()
        documentPresenter = injectionComponent.clientProvider.get()
        bankPresenter = injectionComponent.codecProvider.get()
        referenceStore = injectionComponent.schedulerProvider.get()

        // The cast requires the host to be MainActivity; with any other host, or none, it throws
        // before any load starts.
        val activity = activity as MainActivity
        activity.updateToolbar()
        setupViews()

        // Each presenter gets this fragment as its view before its loads are started.
        dataPresenter?.view = this
        // The server's data is fetched afresh for each claim, so a sent claim's data is not reused.
        dataPresenter?.attach()
        dataPresenter?.loadSexes(null)
        dataPresenter?.loadNationalities(null)
        dataPresenter?.loadTalsaTorModel()

        documentPresenter?.view = this
        documentPresenter?.loadDocumentTypes(null)
        documentPresenter?.loadCountries(null)

        bankPresenter?.view = this
        bankPresenter?.loadPaymentTypes(null)
        bankPresenter?.loadPensionerCards(null)
        bankPresenter?.loadMilitaryBanks(null)

        // referenceStore is a mutable property, so Kotlin cannot smart-cast it; this null check is
        // what keeps the !! reads inside from throwing, since nothing here reassigns it in
        // between.
        if (referenceStore != null) {
            // Six numbers are loaded, each under two keys, one with and one without the -VPP
            // suffix. The two keys fill different lists of the store but share one title string;
            // for example, 2 fills identityReferences and passportReferences, both titled vpp2.
            referenceStore?.loadReferences(
                    "VD_AUTO_PENS:2",
                    referenceStore!!.identityReferences,
                    App.getAppContext().getString(R.string.vpp2)
            )
            referenceStore?.loadReferences(
                    "VD_AUTO_PENS-VPP:2",
                    referenceStore!!.passportReferences,
                    App.getAppContext().getString(R.string.vpp2)
            )
            referenceStore?.loadReferences(
                    "VD_AUTO_PENS:3",
                    referenceStore!!.taxReferences,
                    App.getAppContext().getString(R.string.vpp3)
            )
            referenceStore?.loadReferences(
                    "VD_AUTO_PENS-VPP:3",
                    referenceStore!!.employmentReferences,
                    App.getAppContext().getString(R.string.vpp3)
            )
            referenceStore?.loadReferences(
                    "VD_AUTO_PENS:4",
                    referenceStore!!.incomeReferences,
                    App.getAppContext().getString(R.string.vpp4)
            )
            referenceStore?.loadReferences(
                    "VD_AUTO_PENS-VPP:4",
                    referenceStore!!.addressReferences,
                    App.getAppContext().getString(R.string.vpp4)
            )
            referenceStore?.loadReferences(
                    "VD_AUTO_PENS:11",
                    referenceStore!!.childReferences,
                    App.getAppContext().getString(R.string.vpp11)
            )
            referenceStore?.loadReferences(
                    "VD_AUTO_PENS-VPP:11",
                    referenceStore!!.medicalReferences,
                    App.getAppContext().getString(R.string.vpp11)
            )
            referenceStore?.loadReferences(
                    "VD_AUTO_PENS:5",
                    referenceStore!!.disabilityReferences,
                    App.getAppContext().getString(R.string.vpp5)
            )
            referenceStore?.loadReferences(
                    "VD_AUTO_PENS-VPP:5",
                    referenceStore!!.militaryReferences,
                    App.getAppContext().getString(R.string.vpp5)
            )
            referenceStore?.loadReferences(
                    "VD_AUTO_PENS:7",
                    referenceStore!!.pensionReferences,
                    App.getAppContext().getString(R.string.vpp7)
            )
            referenceStore?.loadReferences(
                    "VD_AUTO_PENS-VPP:7",
                    referenceStore!!.otherReferences,
                    App.getAppContext().getString(R.string.vpp7)
            )
        }

        // The listener is set again on every resume; setting it replaces the previous one on the
        // same button.
        val buttons = footer_buttons
        buttons?.findViewById<Button>(R.id.btn_continue)
                ?.setOnClickListener {
                    // The navigation controller is found through the activity by the nav host id,
                    // so a tap also needs a MainActivity host.
                    val activity = activity as MainActivity
                    Navigation.findNavController(activity, R.id.nav_pfu_fragment)
                            .navigate(R.id.auto_pens_step_one, null)
                }
    }
}

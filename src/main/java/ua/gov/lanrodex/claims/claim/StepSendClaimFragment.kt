package ua.gov.lanrodex.claims.claim

import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import app.auth.ecp.EcpAuth
import app.claim.files.ClaimFormBase
import app.claim.files.StepSendClaimPresenter
import app.claim.state.EcpSigner
import app.main.ViewIds
import common.ui.helpers.CollectionUtils
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.models.claim.ClaimFile

class StepSendClaimFragment : ClaimFormBase(), CoroutineScope {

    private lateinit var ecpSigner: EcpSigner

    /**
     * Each read builds a new Job, so coroutines started by launch share no parent and are not
     * cancelled together with this fragment's view.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main.plus(Job())

    override fun prepareData() {
        // With no view, both agreement flags are stored as false.
        claim.xagree = view?.findViewById<CheckBox>(ViewIds.cb_personal_data)?.isChecked ?: false
        claim.xknow = view?.findViewById<CheckBox>(ViewIds.cb_pension_type_agreement)?.isChecked ?: false
    }

    fun markUncheckedAgreements() {
        // The flag is reset first so a past failure does not block a retry; any unchecked box or
        // an invalid signer sets it again.
        hasErrors = false
        view?.findViewById<CheckBox>(ViewIds.cb_pension_type_agreement)?.let {
            if (!it.isChecked) {
                view?.findViewById<CheckBox>(ViewIds.cb_pension_type_agreement)?.let { t ->
                    val colorSoftRed = b.h.b.a_2.a(App.getAppContext(), ua.gov.lanrodex.R.color.soft_red)
                    val colorAccent = b.h.b.a_2.a(App.getAppContext(), ua.gov.lanrodex.R.color.colorPrimary)
                    // The empty state array matches every state, so it must come last: checked
                    // boxes take the primary color and all others take soft red.
                    val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
                    val colors = intArrayOf(colorAccent, colorSoftRed)
                    a.b.a.a.a_2.a(t, ColorStateList(states, colors))
                }
                hasErrors = true
            }
        }

        view?.findViewById<CheckBox>(ViewIds.cb_personal_data)?.let {
            if (!it.isChecked) {
                view?.findViewById<CheckBox>(ViewIds.cb_personal_data)?.let { t ->
                    val colorSoftRed = b.h.b.a_2.a(App.getAppContext(), ua.gov.lanrodex.R.color.soft_red)
                    val colorAccent = b.h.b.a_2.a(App.getAppContext(), ua.gov.lanrodex.R.color.colorPrimary)
                    val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
                    val colors = intArrayOf(colorAccent, colorSoftRed)
                    a.b.a.a.a_2.a(t, ColorStateList(states, colors))
                }
                hasErrors = true
            }
        }

        // The signer is checked even when both boxes are ticked, so sending also needs valid
        // signature input.
        if (ecpSigner.isInvalid()) {
            hasErrors = true
        }
    }

    fun validateAndProceed() {
        markUncheckedAgreements()

        if (!hasErrors) {
            view?.findViewById<View>(ViewIds.ecp_sign)?.let { CollectionUtils.hideKeyboard(it) }

            // The copy is built inside the coroutine, so it holds the files as they are when it
            // runs; the order is the attached files, then lastFile, then firstFile, each added
            // only when not null.
            launch {
                val uploadList: MutableList<ClaimFile> = mutableListOf()
                uploadList.addAll(files)
                lastFile?.let { uploadList.add(it) }
                firstFile?.let { uploadList.add(it) }

                val alias = ecpSigner.uIds
                val keyFile = ecpSigner.signatureFile
                val appealType = ecpSigner.appealType
                presenter?.let { presenter ->
                    presenter.send(claim, alias, keyFile, appealType, uploadList, claimNumber, hasChanges)
                }
            }
        } else {
            CollectionUtils.showMessage(this, getString(ua.gov.lanrodex.R.string.all_fields_should_be_correct), false)
        }
    }

    override fun release() {
        // This cast throws if the fragment is hosted by any activity other than MainActivity.
        val mainActivity = activity as MainActivity

        with(Dialog(mainActivity, ua.gov.lanrodex.R.style.AlertDialogStyle)) {
            setContentView(ua.gov.lanrodex.R.layout.claim_dialog_layout)
            findViewById<Button>(ua.gov.lanrodex.R.id.btn_ok).setOnClickListener { mainActivity.navigateToMainScreen(); dismiss() }
            findViewById<Button>(ua.gov.lanrodex.R.id.btn_navigate_to_appeals).setOnClickListener { mainActivity.navigateToAppeals(); dismiss() }
            // The dialog cannot be cancelled, so the user must leave through one of its two
            // buttons.
            setCancelable(false)
            show()
        }
    }

    override fun initFirstStep() {
        ecpSigner.initViews()

        view?.findViewById<LinearLayout>(ViewIds.ll_personal_data)?.setOnClickListener {
            // Tapping the row clears the red tint set by markUncheckedAgreements before it toggles
            // the box.
            view?.findViewById<CheckBox>(ViewIds.cb_personal_data)?.let { CollectionUtils.resetTint(it) }
            view?.findViewById<CheckBox>(ViewIds.cb_personal_data)?.let {
                it.isChecked = !it.isChecked
            }
        }

        view?.findViewById<LinearLayout>(ViewIds.ll_pension_type_agreement)?.setOnClickListener {
            view?.findViewById<CheckBox>(ViewIds.cb_pension_type_agreement)?.let { CollectionUtils.resetTint(it) }
            view?.findViewById<CheckBox>(ViewIds.cb_pension_type_agreement)?.let {
                it.isChecked = !it.isChecked
            }
        }
    }

    override fun initSecondStep() {
        // A null flag in the claim shows as unchecked.
        view?.findViewById<CheckBox>(ViewIds.cb_personal_data)?.let { it.isChecked = claim.xagree ?: false }
        view?.findViewById<CheckBox>(ViewIds.cb_pension_type_agreement)?.let { it.isChecked = claim.xknow ?: false }
    }

    override fun load() {
        // The presenter and its encryptor are set up before super.load(), so they exist before the
        // base class runs its steps.
        presenter = App.dagger.stepSendClaimPresenterProvider.get()
        presenter?.let { it.view = this@StepSendClaimFragment }
        presenter?.let { presenter ->
            presenter.encryptor = EcpAuth(presenter.view)
            presenter.encryptor?.initLibraryAsync()
        }

        super.load()

        // activate button
        view?.findViewById<View>(ViewIds.footer_buttons)?.let {
            it.findViewById<Button>(ua.gov.lanrodex.R.id.btn_continue)?.setOnClickListener {
                // prepareData runs before validation so the claim holds the current box states
                // whether or not sending goes ahead.
                prepareData()
                validateAndProceed()
            }
        }

        view?.findViewById<View>(ViewIds.footer_buttons)?.let { view ->
            view.findViewById<Button>(ua.gov.lanrodex.R.id.btn_continue)?.let {
                it.text = getString(ua.gov.lanrodex.R.string.claim_send)
            }
        }
    }

    var presenter: StepSendClaimPresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(ua.gov.lanrodex.R.layout.claim_sixth_agreements_n_ecp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This reads this.view rather than the view parameter; the signer must exist before any
        // result callback below, as they use it without a check.
        ecpSigner = EcpSigner(this.view?.findViewById(ViewIds.ecp_sign), this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ecpSigner.handleActivityResult(requestCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        ecpSigner.handlePermissionsResult(requestCode, grantResults)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

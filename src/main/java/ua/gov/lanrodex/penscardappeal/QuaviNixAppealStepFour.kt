/*
 * Runs the fourth step of the pension card appeal: two consent checkboxes and a key-signing panel
 * are shown, validated and then sent with the claim. setupViews gets a StepFourPresenter from the
 * dagger provider, links it to an EcpAuth interactor and starts that interactor's library setup
 * asynchronously. The EcpSigner built in onViewCreated takes the permission and file-picker
 * results. Checkbox states are copied to and from the object returned by getBankDirectory. The
 * continue button saves the states and then calls goNextScreen, which validates and, when no error
 * flag is set, passes a copy of the form, the files and the key data to SendUserDataJob.
 */
package ua.gov.lanrodex.penscardappeal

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
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import app.main.ViewIds
import app.auth.ecp.EcpAuth
import app.claim.pdf.AppealStepFragment
import app.claim.pdf.SendUserDataJob
import app.claim.pdf.StepFourPresenter
import app.claim.state.AcskRepository
import app.claim.state.EcpSigner
import app.logging.AppLogger
import common.ui.extensions.CollectionUtils
import common.ui.extensions.hide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.ClaimFile
import unnamed.DialogButtonListener

/**
 * Крок 4 звернення щодо пенсійної картки: згоди та підписання КЕП перед відправкою.
 */
class QuaviNixAppealStepFour : AppealStepFragment(), CoroutineScope {

    /**
     * Set in onViewCreated; any earlier read of this lateinit field throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ecpSigner  : EcpSigner
    var signPresenter               : StepFourPresenter? = null
    /**
     * The getter builds a new Job on every read, so each launch from this scope gets its own
     * parent job on the main dispatcher.
     */
    override val coroutineContext   get() = Dispatchers.Main + Job()

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    override fun onCreateView(
        inflater           : LayoutInflater,
        container          : ViewGroup?,
        savedInstanceState : Bundle?
    ): View = inflater.inflate(R.layout.pens_card_appeal_step_four, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ecpSigner = EcpSigner(
            view             = this.view?.findViewById<View>(ViewIds.ecp_sign),
            fragment = this
        )
    }

    override fun setupViews() {
        // If the provider returns null, signPresenter stays null and the sending block in
        // goNextScreen is skipped.
        signPresenter = App.dagger.filterProvider.get()?.also { p ->
            p.view       = this
            // p.view was set to this fragment on the line above, so EcpAuth receives the fragment.
            p.interactor = EcpAuth(p.view)
            p.interactor?.initLibraryAsync()
        }
        super.setupViews()

        view?.findViewById<View>(ViewIds.footer_buttons)
            ?.findViewById<Button>(R.id.btn_continue)
            ?.setOnClickListener {
                // Saving first means the bank directory holds the current check states even when
                // validation then fails.
                saveCheckboxStates()
                goNextScreen()
            }

        view?.findViewById<View>(ViewIds.footer_buttons)
            ?.findViewById<Button>(R.id.btn_continue)
            ?.setText(getString(R.string.claim_send))
    }

    // ── Permissions / Activity results ────────────────────────────────────────

    override fun onRequestPermissionsResult(
        requestCode : Int,
        permissions : Array<out String>,
        grantResults: IntArray
    ) {
        // Every result goes to ecpSigner, and super is not called.
        ecpSigner.onPermissionResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ecpSigner.onFilePickerResult(requestCode, data)
    }

    // ── Checkboxes ────────────────────────────────────────────────────────────

    override fun saveCheckboxStates() {
        // If the view or the checkbox is missing, false is stored.
        getBankDirectory().personalDataChecked =
            view?.findViewById<CheckBox>(ViewIds.cb_personal_data)?.isChecked ?: false
        getBankDirectory().penCardAgreementChecked =
            view?.findViewById<CheckBox>(ViewIds.cb_pens_card_agreement)?.isChecked ?: false
    }

    override fun restoreCheckboxStates() {
        // A null stored flag is restored as unchecked.
        view?.findViewById<CheckBox>(ViewIds.cb_personal_data)
            ?.isChecked = getBankDirectory().personalDataChecked ?: false
        view?.findViewById<CheckBox>(ViewIds.cb_pens_card_agreement)
            ?.isChecked = getBankDirectory().penCardAgreementChecked ?: false
    }

    // ── Agreement visibility ──────────────────────────────────────────────────

    override fun updateAgreementVisibility() {
        ecpSigner.setupViews()
        // For "PPP" the agreement row is hidden and its box cleared. validateCheckboxes makes the
        // same test with currentSignType() rather than signType.
        if (signType == "PPP") {
            view?.findViewById<LinearLayout>(ViewIds.ll_pens_card_agreement)
                ?.visibility = View.GONE
            view?.findViewById<CheckBox>(ViewIds.cb_pens_card_agreement)
                ?.isChecked = false
        } else {
            view?.findViewById<LinearLayout>(ViewIds.ll_pens_card_agreement)
                ?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(ViewIds.ll_pens_card_agreement)
                ?.setOnClickListener {
                    // The error tint is dropped, then the checkbox is flipped once per click.
                    CollectionUtils.resetTint(view?.findViewById<CheckBox>(ViewIds.cb_pens_card_agreement) ?: return@setOnClickListener)
                    view?.findViewById<CheckBox>(ViewIds.cb_pens_card_agreement)
                        ?.isChecked = view?.findViewById<CheckBox>(ViewIds.cb_pens_card_agreement)?.isChecked == false
                }
        }
        view?.findViewById<LinearLayout>(ViewIds.ll_personal_data)
            ?.setOnClickListener {
                // Same as the agreement row: the tint is reset and isChecked inverted once.
                CollectionUtils.resetTint(view?.findViewById<CheckBox>(ViewIds.cb_personal_data) ?: return@setOnClickListener)
                view?.findViewById<CheckBox>(ViewIds.cb_personal_data)
                    ?.isChecked = view?.findViewById<CheckBox>(ViewIds.cb_personal_data)?.isChecked == false
            }
    }

    // ── Validation & submit ───────────────────────────────────────────────────

    fun goNextScreen() {
        // This sets the error flag that hasFormErrors reads on the next line.
        validateCheckboxes()

        if (!hasFormErrors()) {
            // The key panel is hidden while sending, and the catch block below shows it again on
            // failure.
            view?.findViewById<View>(ViewIds.ecp_sign)?.hide()
            launch {
                val filesList = mutableListOf<ClaimFile>()
                filesList.addAll(getAttachments())
                // When present, the claim file is added after the attachments, so it comes last in
                // the list.
                getClaimFile()?.let { filesList.add(it) }

                val acskName = ecpSigner.acskName
                val acskPath = ecpSigner.keyFile
                val acskPass = ecpSigner.getPassword()

                // A copy of the form, so edits made while the job runs do not change what is sent.
                val pfuBank = getBankDirectory().copy()

                signPresenter?.apply {
                    view?.showProgress()
                    val acsk = AcskRepository.findAcskByIssuer(acskName ?: "")
                    AppLogger.logValues(this, "Start sending rzo")
                    requestStartTime = System.currentTimeMillis()
                    val presenter = this
                    // This inner coroutine runs in GlobalScope, so it is not tied to the
                    // fragment's scope.
                    GlobalScope.launch(Dispatchers.Main) {
                        // hasInputErrors has checked that the key file exists.
                        // A key the library cannot open (a wrong password) makes the file signing
                        // throw: it is reported as a failed signing, and the key panel shows again.
                        try {
                            // A null key path ends this coroutine before the job is built, and
                            // nothing is sent.
                            SendUserDataJob(presenter, pfuBank, acsk, acskPath ?: return@launch, acskPass, ArrayList(filesList)).run()
                        } catch (e: Exception) {
                            // The failure reaches the presenter as Pair(false, message), with an
                            // empty message when the exception has none.
                            presenter.sendClaim(Pair(false, e.message ?: ""), null)
                            this@QuaviNixAppealStepFour.view?.findViewById<View>(ViewIds.ecp_sign)?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        } else {
            showMessage(getString(R.string.all_fields_should_be_correct))
        }
    }

    fun validateCheckboxes() {
        // The flag is cleared first, so an error from an earlier attempt does not remain.
        setFormErrors(false)

        // hasInputErrors returns true when the key panel is not filled in right; that sets the
        // error flag and returns before any checkbox is checked.
        if (ecpSigner.hasInputErrors()) {
            setFormErrors(true)
            return
        }

        // A missing checkbox makes the comparison false, so no error is raised for it.
        if (view?.findViewById<CheckBox>(ViewIds.cb_personal_data)?.isChecked == false) {
            view?.findViewById<CheckBox>(ViewIds.cb_personal_data)?.let { cb ->
                val colorRed     = ContextCompat.getColor(App.getAppContext(), R.color.soft_red)
                val colorPrimary = ContextCompat.getColor(App.getAppContext(), R.color.colorPrimary)
                // The tint shows colorPrimary when checked and soft red in every other state. The
                // row click listeners drop it again through resetTint.
                CompoundButtonCompat.setButtonTintList(
                    cb,
                    ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                        intArrayOf(colorPrimary, colorRed)
                    )
                )
            }
            setFormErrors(true)
        }

        // Both checkbox tests run on the same pass, so both boxes can be marked red and the flag
        // set once or twice.
        if (currentSignType() != "PPP"
            && view?.findViewById<CheckBox>(ViewIds.cb_pens_card_agreement)?.isChecked == false
        ) {
            view?.findViewById<CheckBox>(ViewIds.cb_pens_card_agreement)?.let { cb ->
                val colorRed     = ContextCompat.getColor(App.getAppContext(), R.color.soft_red)
                val colorPrimary = ContextCompat.getColor(App.getAppContext(), R.color.colorPrimary)
                CompoundButtonCompat.setButtonTintList(
                    cb,
                    ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                        intArrayOf(colorPrimary, colorRed)
                    )
                )
            }
            setFormErrors(true)
        }
    }

    // ── Dialog ────────────────────────────────────────────────────────────────

    override fun showClaimDialog() {
        // This cast throws if the fragment is not attached to a MainActivity.
        val mainActivity = activity as MainActivity
        Dialog(mainActivity, R.style.AlertDialogStyle).apply {
            setContentView(R.layout.claim_dialog_layout)
            findViewById<Button>(R.id.btn_ok)
                .setOnClickListener(DialogButtonListener(0, mainActivity, this@apply))
            findViewById<Button>(R.id.btn_navigate_to_appeals)
                .setOnClickListener(DialogButtonListener(1, mainActivity, this@apply))
            // With cancelable off, the back key and touches outside the dialog do not dismiss it.
            setCancelable(false)
            show()
        }
    }
}

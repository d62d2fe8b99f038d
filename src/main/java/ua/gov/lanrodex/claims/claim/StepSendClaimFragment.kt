/*
 * Runs the sending screen of a claim form, where the user ticks two agreement boxes and fills in a
 * signing block. The continue button copies the box states into the claim, validates them, and
 * hands the claim, signing key, password and attached files to a presenter in a main-thread
 * coroutine. onViewCreated builds the EcpSigner that every later step reads, and onStart must
 * create the presenter and its EcpAuth encryptor before anything is sent. Activity and permission
 * results reach both this fragment, which remembers a picked key file, and the signer. release
 * ends the flow with a dialog.
 */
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
import app.claim.files.sendClaim
import app.claim.state.AcskRepository
import app.claim.state.EcpSigner
import app.claim.state.SharedPrefUtils
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import app.main.ViewIds
import common.ui.extensions.CollectionUtils
import java.io.File
import ru.bartwell.exfilepicker.data.ExFilePickerResult
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.models.claim.ClaimFile

class StepSendClaimFragment : ClaimFormBase(), CoroutineScope {

    /**
     * Created in onViewCreated; every method that reads it must run after that, or the lateinit
     * access throws.
     */
    private lateinit var ecpSigner: EcpSigner

    /**
     * Work runs on the main thread, and each read of this property makes a new Job, so no single
     * job covers every coroutine started with launch.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main.plus(Job())

    /**
     * Copies the two agreement boxes into the claim; with no view or no box found, the flag
     * becomes false.
     */
    override fun prepareData() {
        claim.xagree = view?.findViewById<CheckBox>(ViewIds.cb_personal_data)?.isChecked ?: false
        claim.xknow = view?.findViewById<CheckBox>(ViewIds.cb_pension_type_agreement)?.isChecked ?: false
    }

    /**
     * Recomputes hasErrors from scratch: it ends false only when both agreement boxes are ticked
     * and the signer reports no input errors.
     */
    fun markUncheckedAgreements() {
        hasErrors = false
        view?.findViewById<CheckBox>(ViewIds.cb_pension_type_agreement)?.let {
            if (!it.isChecked) {
                view?.findViewById<CheckBox>(ViewIds.cb_pension_type_agreement)?.let { t ->
                    val colorSoftRed = ContextCompat.getColor(App.getAppContext(), ua.gov.lanrodex.R.color.soft_red)
                    val colorAccent = ContextCompat.getColor(App.getAppContext(), ua.gov.lanrodex.R.color.colorPrimary)
                    // States are matched in order and the empty array matches anything, so a
                    // ticked box uses the primary colour and an unticked one soft red.
                    val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
                    val colors = intArrayOf(colorAccent, colorSoftRed)
                    CompoundButtonCompat.setButtonTintList(t, ColorStateList(states, colors))
                }
                hasErrors = true
            }
        }

        // Both boxes are checked even after the first fails, so every unticked box gets marked at
        // once.
        view?.findViewById<CheckBox>(ViewIds.cb_personal_data)?.let {
            if (!it.isChecked) {
                view?.findViewById<CheckBox>(ViewIds.cb_personal_data)?.let { t ->
                    val colorSoftRed = ContextCompat.getColor(App.getAppContext(), ua.gov.lanrodex.R.color.soft_red)
                    val colorAccent = ContextCompat.getColor(App.getAppContext(), ua.gov.lanrodex.R.color.colorPrimary)
                    val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
                    val colors = intArrayOf(colorAccent, colorSoftRed)
                    CompoundButtonCompat.setButtonTintList(t, ColorStateList(states, colors))
                }
                hasErrors = true
            }
        }

        if (ecpSigner.hasInputErrors()) {
            hasErrors = true
        }
    }

    /**
     * Expects prepareData to have run first, as the continue button does, so the claim already
     * holds the box states.
     */
    fun validateAndProceed() {
        markUncheckedAgreements()

        if (!hasErrors) {
            view?.findViewById<View>(ViewIds.ecp_sign)?.let { CollectionUtils.hideKeyboard(it) }

            // The copy is built inside the coroutine, so it holds the files as they are when it
            // runs; the order is the attached files, then lastFile, then firstFile, each added
            // only when not null.
            // showProgress shows the blocking progress overlay; the presenter ends it when the send
            // is over.
            showProgress()
            launch {
                val uploadList: ArrayList<ClaimFile> = arrayListOf()
                uploadList.addAll(files)
                lastFile?.let { uploadList.add(it) }
                firstFile?.let { uploadList.add(it) }

                // A signer with no provider name is looked up by an empty name rather than
                // skipped.
                val alias = AcskRepository.findAcskByIssuer(ecpSigner.acskName ?: "")
                val keyFile = keyFile()
                // The appeal type is the claim's code; for an appeal it is the appeal's visit type.
                val appealType = claimCode ?: ""
                // If no presenter exists yet, nothing is sent.
                presenter?.let { presenter ->
                    presenter.sendClaim(claim, alias, keyFile, ecpSigner.getPassword(), uploadList, hasChanges, appealType)
                }
            }
        } else {
            // The red tints set by markUncheckedAgreements show which boxes caused this message.
            CollectionUtils.showMessage(this, getString(ua.gov.lanrodex.R.string.all_fields_should_be_correct), false)
        }
    }

    /**
     * The cast requires the host activity to be a MainActivity; the dialog cannot be cancelled, so
     * the user must leave through one of its two buttons, each of which navigates and then
     * dismisses it.
     */
    override fun release() {
        val mainActivity = activity as MainActivity

        with(Dialog(mainActivity, ua.gov.lanrodex.R.style.AlertDialogStyle)) {
            setContentView(ua.gov.lanrodex.R.layout.claim_dialog_layout)
            findViewById<Button>(ua.gov.lanrodex.R.id.btn_ok).setOnClickListener { mainActivity.navigateToInfoMain(); dismiss() }
            findViewById<Button>(ua.gov.lanrodex.R.id.btn_navigate_to_appeals).setOnClickListener { mainActivity.navigateToAppeal(); dismiss() }
            setCancelable(false)
            show()
        }
    }

    override fun initFirstStep() {
        ecpSigner.setupViews()

        // Tapping the whole row toggles its box and first clears any red tint from an earlier
        // failed validation.
        view?.findViewById<LinearLayout>(ViewIds.ll_personal_data)?.setOnClickListener {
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
        // Restores the boxes from the claim; a null flag shows as unticked.
        view?.findViewById<CheckBox>(ViewIds.cb_personal_data)?.let { it.isChecked = claim.xagree ?: false }
        view?.findViewById<CheckBox>(ViewIds.cb_pension_type_agreement)?.let { it.isChecked = claim.xknow ?: false }
    }

    override fun onStart() {
        // The presenter and its encryptor are set up before super.onStart(), so they exist before
        // the base class runs its steps.
        presenter = App.dagger.decoderProvider.get()
        // Each onStart takes a presenter from the provider and points it back at this fragment
        // before the encryptor is built from that view.
        presenter?.let { it.view = this@StepSendClaimFragment }
        presenter?.let { presenter ->
            presenter.encryptor = EcpAuth(presenter.view)
            presenter.encryptor?.initLibraryAsync()
        }

        super.onStart()

        // activate button
        view?.findViewById<View>(ViewIds.footer_buttons)?.let {
            // prepareData runs before validation so the claim and the checks see the same box
            // states.
            it.findViewById<Button>(ua.gov.lanrodex.R.id.btn_continue)?.setOnClickListener {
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

    /**
     * Null until onStart assigns it.
     */
    var presenter: StepSendClaimPresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached to the container here; the fragment framework attaches the returned view.
        return inflater.inflate(ua.gov.lanrodex.R.layout.claim_sixth_agreements_n_ecp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // this.view is already set to the inflated view at this point; a layout without the
        // signing block passes null to the signer.
        ecpSigner = EcpSigner(this.view?.findViewById(ViewIds.ecp_sign), this)
    }

    /** The key file picked in this screen (ID-service sign-in only). */
    private var chosenKeyFile: File? = null

    /**
     * The key file to sign with: the one picked here when the user signed in through the ID
     * service, otherwise the one chosen at sign-in.
     */
    private fun keyFile(): File {
        // Example: a stored value of LOGIN_TYPE_GOVID returns chosenKeyFile, while any other
        // value, or none (read as LOGIN_TYPE_LOGIN), returns the path saved under
        // AUTH_CHOSEN_ECP_FILE.
        val authType = SharedPrefUtils.getInstance().getString("AUTH_TYPE", "LOGIN_TYPE_LOGIN")
        return if (authType == "LOGIN_TYPE_GOVID") {
            chosenKeyFile ?: File("")
        } else {
            File(SharedPrefUtils.getInstance().getString("AUTH_CHOSEN_ECP_FILE", ""))
        }
    }

    /** Keeps the file the picker returned, as the signer's own copy is private to it. */
    private fun pickedKeyFile(requestCode: Int, data: Intent?) {
        // Only results for request code 101 change chosenKeyFile; other codes leave it as it was.
        if (requestCode == 101) {
            val result = ExFilePickerResult.getFromIntent(data)
            // The directory and the first name are joined with no separator added, e.g. path
            // /sdcard/keys/ and name key.dat give /sdcard/keys/key.dat; a missing or empty result
            // clears the choice to null.
            chosenKeyFile = if (result != null && result.count > 0) File(result.path + result.names[0]) else null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The fragment records its own copy before the signer handles the same result; super is
        // not called.
        pickedKeyFile(requestCode, data)
        ecpSigner.onFilePickerResult(requestCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the request code and grant results reach the signer; the permission names are not
        // passed on.
        ecpSigner.onPermissionResult(requestCode, grantResults)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Collects a consent checkbox and an electronic-signature key, checks both, then builds a claim
 * from the personal data and file list kept in shared preferences and hands it to
 * SendUserDataCoroutine. onViewCreated creates the EcpSigner. onStart fetches a ClaimSigner
 * presenter, gives it an EcpAuth repository, sets this fragment as its view and wires the
 * listeners. The continue button runs submitForm, which calls validateForm to set hasErrors and
 * then either sends the claim or shows an error message. Activity and permission results are
 * passed to the EcpSigner. release shows a dialog that has two buttons.
 */
package ua.gov.lanrodex.userdata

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
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.coroutines.CoroutineContext

import app.claim.ui.ClaimFileListType
import app.claim.dictionary.ClaimSigner
import app.claim.dictionary.SendUserDataCoroutine
import app.claim.dictionary.BaseFormFragment
import app.claim.state.AcskRepository
import app.claim.state.EcpSigner
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseFragment
import app.logging.AppLogger
import app.auth.ecp.EcpAuth
import common.ui.extensions.CollectionUtils

import unnamed.DialogButtonListener

import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.auth.Acsk
import ua.gov.lanrodex.models.claim.Claim
import ua.gov.lanrodex.models.claim.ClaimFile
import ua.gov.lanrodex.models.claim.PersDataModel

class ChangeUserDataStepFiveFragment: BaseFragment(), CoroutineScope {

    /**
     * Set back to false at the start of each validateForm and read by submitForm right after it,
     * so it only reflects the latest check.
     */
    var hasErrors: Boolean = false
    private var presenter: ClaimSigner? = null
    /**
     * Assigned in onViewCreated; setupListeners and the result callbacks read it, so they need
     * onViewCreated to have run first.
     */
    private lateinit var ecpSigner: EcpSigner

    override fun release() {
        activity?.let {
            val dialog = Dialog(it, R.style.AlertDialogStyle)
            dialog.setContentView(R.layout.claim_dialog_layout)
            val btnStay: Button = dialog.findViewById(R.id.btn_ok)
            btnStay.setOnClickListener(DialogButtonListener(0, it, dialog))
            val btnTransition : Button = dialog.findViewById(R.id.btn_navigate_to_appeals)
            btnTransition.setOnClickListener(DialogButtonListener(1, it, dialog))
            // Back presses and outside taps won't close the dialog, so it can only be left through
            // its two buttons.
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    private fun setupListeners() {
        view?.findViewById<Button>(R.id.btn_continue)?.setOnClickListener {
            submitForm()
        }

        ecpSigner.setupViews()

        // Tapping anywhere on the row flips the checkbox's checked state.
        view?.findViewById<LinearLayout>(R.id.ll_personal_data)?.setOnClickListener {
            view?.findViewById<CheckBox>(R.id.cb_personal_data)?.let { CollectionUtils.resetTint(it) }
            view?.findViewById<CheckBox>(R.id.cb_personal_data)
                ?.isChecked = view?.findViewById<CheckBox>(R.id.cb_personal_data)
                ?.isChecked == false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Built here because onViewCreated runs before onStart, whose setupListeners calls
        // ecpSigner.setupViews().
        ecpSigner = EcpSigner(requireView().findViewById<View>(R.id.ecp_sign), this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ecpSigner.onFilePickerResult(requestCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        ecpSigner.onPermissionResult(requestCode, grantResults)
    }

    override fun onStart() {
        super.onStart()

        // Each onStart gets a presenter from the graph and then reattaches the repository, the
        // view and the listeners to it.
        presenter = App.dagger.sorterProvider.get()

        presenter?.apply {
            // The signer reports to this fragment.
            repository = EcpAuth(this@ChangeUserDataStepFiveFragment)
            repository?.initLibraryAsync()
        }
        presenter?.view = this
        setupListeners()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.change_user_data_step_five_fragment, container, false)
    }

    fun submitForm() {
        validateForm()
        if (!hasErrors) {
            // The signing panel is hidden only once validation passes; on failure it stays visible
            // for correction.
            view?.findViewById<View>(R.id.ecp_sign)?.let { CollectionUtils.hide(it) }
            val authKey: String? = ecpSigner.acskName
            val keyFile: File? = ecpSigner.keyFile
            val password: String? = ecpSigner.getPassword()

            val fileListKey = BaseFormFragment.fileListKey
            val sharedPref = SharedPrefUtils.getInstance()

            // The stored file list is looked up under the prefix joined to the current form's key.
            val jsonFileList = sharedPref.getString("FILES_SP_KEY" + fileListKey, "")

            val cl = ClaimFileListType().type
            // Copied into an ArrayList so the send step gets a mutable list; no stored list gives an
            // empty one.
            val fileList: ArrayList<ClaimFile> = ArrayList(Gson().fromJson<List<ClaimFile>>(jsonFileList, cl) ?: emptyList())
            // Gson returns null for the empty default, so persDataModel can be null; the claim
            // then keeps its default identity fields.
            val persDataModel = Gson().fromJson(
                sharedPref.getString(BaseFormFragment.userModelKey, ""),
                PersDataModel::class.java
            ) as PersDataModel?

            launch {
                presenter?.let {
                    it.view?.showProgress()
                    // A missing key issuer name is looked up as an empty string.
                    val acsk: Acsk = AcskRepository.findAcskByIssuer(authKey ?: "")
                    val claim = Claim()

                    persDataModel?.apply {
                        claim.persDataAppeal = this
                        claim.xnumident = vstpi_numident
                        claim.xsurname = vstpi_ln_name
                        claim.xname = vstpi_fn_name
                        claim.xpatronymic = vstpi_sn_name
                        claim.xbirtdt = vstpi_birth_dt
                        claim.xagree = true
                        claim.orgid = opfuId
                        val calendar = Calendar.getInstance()
                        // Gives a year-month-day string with a zero-padded month and day, built
                        // from the current time in the default locale.
                        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        format.calendar = calendar
                        claim.createdt = format.format(calendar.time)
                        claim.acsk = acsk.address
                        claim.xType = "RZO_FORM"
                    }

                    AppLogger.logValues(it, "Start sending rzo")

                    // Set right before the send starts, so its duration is counted from this
                    // point.
                    it.startTime = System.currentTimeMillis()
                    val signer = it
                    // The send runs in GlobalScope on the main thread, so it does not depend on
                    // this fragment's coroutine job.
                    GlobalScope.launch(Dispatchers.Main) {
                        SendUserDataCoroutine(signer, claim, acsk, keyFile, password, fileList).invoke()
                    }
                }
            }
        } else {
            showMessage(getString(R.string.all_fields_should_be_correct))
        }
    }

    fun validateForm() {
        hasErrors = false
        if (view?.findViewById<CheckBox>(R.id.cb_personal_data)?.isChecked == false) {
            view?.findViewById<CheckBox>(R.id.cb_personal_data)?.let {
                // Only an unchecked box gets a red tint: the checked state matches colorPrimary,
                // and the empty state array matches every other state, giving soft_red.
                CompoundButtonCompat.setButtonTintList(
                    it,
                    ColorStateList(
                        arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                        intArrayOf(
                            ContextCompat.getColor(App.appContext, R.color.colorPrimary),
                            ContextCompat.getColor(App.getAppContext(), R.color.soft_red)
                        )
                    )
                )
            }
            hasErrors = true
        }

        // The signer's fields are checked even when the checkbox already failed, so both problems
        // are shown to the user in one pass.
        if (ecpSigner.hasInputErrors()) {
            hasErrors = true
        }
    }

    /**
     * Each access builds a new Job on the main dispatcher, so every launch in submitForm runs on
     * the main thread under its own parent.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + Job()
}

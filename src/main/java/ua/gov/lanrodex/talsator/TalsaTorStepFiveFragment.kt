/*
 * Runs the final step of a claim form, where two agreement checkboxes and the ECP signing fields
 * are collected, checked and sent with the saved claim model and the attached files. onViewCreated
 * builds the EcpSigner first. onActivityCreated then gets a presenter, gives it an EcpAuth
 * repository and wires the click handlers, which rely on that signer. Pressing continue runs
 * goNext: it writes the checkbox states into the model held by ClaimFormFragment and saves that
 * model as JSON through SharedPrefUtils. validateFields then sets hasErrors, and only when it
 * stays false is a coroutine launched that hands everything to the presenter.
 */
package ua.gov.lanrodex.talsator

import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import app.auth.ecp.EcpAuth
import app.talsator.claim.TalsaTorStepFivePresenter
import app.talsator.claim.ClaimFormFragment
import app.claim.ui.ClaimFileListType
import app.claim.state.AcskRepository
import app.claim.state.EcpSigner
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseFragment
import com.google.gson.Gson
import kotlinx.android.synthetic.main.auto_pens_step_five_fragment.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.ArrayList
import kotlin.coroutines.CoroutineContext
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.talsator.TalsaTorModel
import common.ui.extensions.CollectionUtils
import common.ui.extensions.hideKeyboard
import ua.gov.lanrodex.models.claim.ClaimFile
import unnamed.DialogButtonListener

/**
 * The step five fragment.
 */
class TalsaTorStepFiveFragment : BaseFragment(), CoroutineScope {
    /**
     * Each read builds a new context with a fresh SupervisorJob, so every launch from this
     * fragment runs on the main dispatcher under its own separate job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + SupervisorJob()

    // Presenter
    private var presenter: TalsaTorStepFivePresenter? = null

    // Other fields
    private var hasErrors = false
    /**
     * Assigned in onViewCreated; any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var ecpSigner: EcpSigner

    /**
     * Overridden method
     *
     * @param inflater           layout inflater
     * @param container          parent view
     * @param savedInstanceState saved state
     * @return view
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, since the fragment framework adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.auto_pens_step_five_fragment, container, false)
    }

    /**
     * Shows a dialog that cannot be dismissed by back or outside touch; OK goes to the main screen
     * and the other button to the appeals, as after the change-of-data claim.
     */
    override fun release() {
        // When the fragment is not attached to an activity nothing is shown, because the dialog
        // needs the activity as its context.
        val hostActivity = this.activity
        if (hostActivity != null) {
            val dialog =
                    Dialog(hostActivity, R.style.AlertDialogStyle)
            dialog.setContentView(R.layout.claim_dialog_layout)

            val okButton = dialog.findViewById<Button>(R.id.btn_ok)
            okButton.setOnClickListener(DialogButtonListener(0, hostActivity, dialog))

            val boreTapsiaButton =
                    dialog.findViewById<Button>(R.id.btn_navigate_to_appeals)
            boreTapsiaButton.setOnClickListener(DialogButtonListener(1, hostActivity, dialog))

            dialog.setCancelable(false)
            dialog.show()
        }
    }

    // Open the next step
    fun goNext() {
        // Getting model data
        ClaimFormFragment.getTalsaTorModel()?.xAGREE = cb_personal_data?.isChecked ?: false
        // As on the line before, a missing model skips the write, and a missing checkbox view
        // stores false.
        ClaimFormFragment.getTalsaTorModel()?.xKNOW = cb_one_pention?.isChecked ?: false

        val talsaTorModelValue =
                Gson().toJson(
                        ClaimFormFragment.getTalsaTorModel()
                )
        // The model is saved before validation runs, so the checkbox states are stored even when
        // the checks below fail and nothing is sent.
        SharedPrefUtils.getInstance().putString(ClaimFormFragment.getModelKey(), talsaTorModelValue)

        // Validations
        validateFields()
        // hasErrors is the result of the validateFields call just above; that call resets it, so
        // an earlier failure does not block a later attempt.
        if (!hasErrors) {
            val ecpView = ecp_sign
            if (ecpView != null) {
                ecpView.hideKeyboard()
            }
            // Key name, key file and password are read here on the main thread, before the
            // coroutine starts, so the values sent are the ones present when continue was pressed.
            val ecpCert = ecpSigner.acskName
            val ecpFile = ecpSigner.keyFile
            val ecpPassword = ecpSigner.getPassword()

            // Get the list of the attached files from SP
            val fileListKeyValue =
                    SharedPrefUtils.getInstance().getString("FILES_SP_KEY" + ClaimFormFragment.getFileListKey(), "")
            // Gson returns null for an empty string, so when no file list has been saved an empty
            // list is used; otherwise the stored JSON is parsed a second time and wrapped in a
            // mutable ArrayList.
            val fileList: ArrayList<ClaimFile> =
                    if (Gson().fromJson<List<ClaimFile>>(fileListKeyValue, ClaimFileListType().type) != null) {
                        ArrayList(
                                Gson().fromJson<List<ClaimFile>>(
                                        SharedPrefUtils.getInstance().getString("FILES_SP_KEY" + ClaimFormFragment.getFileListKey(), ""),
                                        ClaimFileListType().type
                                )
                        )
                    } else {
                        ArrayList()
                    }

            // The model is read back from SharedPreferences rather than taken from
            // ClaimFormFragment.talsaTorModel, so the request carries exactly the JSON written at
            // the start of goNext.
            val model = Gson().fromJson(
                    SharedPrefUtils.getInstance().getString(ClaimFormFragment.getModelKey(), ""),
                    TalsaTorModel::class.java
            )

            // Send
            launch {
                // With a null presenter the coroutine does nothing, and the user gets no message.
                // The certificate authority is looked up by its name.
                val acsk = AcskRepository.findAcskByIssuer(ecpCert ?: "")
                // Set on the same presenter before sendTalsaTor, so the presenter already holds it
                // when the send begins.
                presenter?.requestStartTime = System.currentTimeMillis()
                presenter?.sendTalsaTor(model, acsk, ecpFile, ecpPassword, fileList)
            }
        } else {
            val message =
                    getString(R.string.all_fields_should_be_correct)
            showMessage(message)
        }
    }

    /**
     * Called from onActivityCreated, after ecpSigner exists; it wires continue to goNext, lets the
     * signer set up its own views and makes each agreement row toggle its checkbox.
     */
    fun setupListeners() {
        val goNextButton = btn_continue
        goNextButton?.setOnClickListener {
            goNext()
        }

        ecpSigner.setupViews()

        val personalData = ll_personal_data
        personalData?.setOnClickListener {
            val cbPersonalData = cb_personal_data
            if (cbPersonalData != null) {
                // The tint is reset on every tap before toggling, whatever state the checkbox is
                // in.
                CollectionUtils.resetTint(cbPersonalData)
            }

            // Tapping anywhere on the row flips the checkbox; the ?: true fallback matters only
            // when the view is gone, and then the safe-call assignment is skipped anyway.
            cb_personal_data?.isChecked =
                    !(cb_personal_data?.isChecked ?: true)
        }

        val onePention = ll_one_pention
        onePention?.setOnClickListener {
            val cbOnePention = cb_one_pention
            if (cbOnePention != null) {
                CollectionUtils.resetTint(cbOnePention)
            }

            cb_one_pention?.isChecked =
                    !(cb_one_pention?.isChecked ?: true)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Init the presenter
        presenter = App.dagger.poolProvider.get()

        // The signer reports to this fragment; the signing library is set up in the background.
        presenter?.repository = EcpAuth(this)
        presenter?.repository?.initLibraryAsync()

        presenter?.view = this

        // Listeners are set last, after the presenter has its repository and view, so goNext
        // cannot run on a half-wired presenter.
        setupListeners()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // ecpSigner is lateinit and is created here; onActivityCreated calls ecpSigner.setupViews()
        // through setupListeners, so this must run before it.
        ecpSigner = EcpSigner(ecp_sign, this)
    }

    /**
     * Every result goes to the signer with its request code; resultCode is not passed on, and data
     * may be null.
     */
    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        ecpSigner.onFilePickerResult(requestCode, data)
    }

    /**
     * Permission results also go to the signer by request code; the permission names are not
     * passed on.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        ecpSigner.onPermissionResult(requestCode, grantResults)
    }

    // Marks unchecked agreements in red and checks the ECP signing data
    fun validateFields() {
        // Reset first so each call reflects only the current state; every failing check below sets
        // the flag to true and none sets it back.
        hasErrors = false

        val cbPersonalData = cb_personal_data
        if ((cbPersonalData != null) && !cbPersonalData.isChecked) {
            val view = cb_personal_data
            if (view != null) {
                // Both colors are resolved from the app context, not the fragment's, each time a
                // check fails.
                val color_red = ContextCompat.getColor(App.getContext(), R.color.soft_red)
                val color_blue = ContextCompat.getColor(App.getContext(), R.color.colorPrimary)

                // ColorStateList picks the first state set that matches, and the empty set matches
                // anything, so a checked box is tinted blue and an unchecked one red. For example,
                // if the user later checks the box, the same list turns it blue without another
                // call.
                val states = arrayOf(
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf()
                )
                val colors = intArrayOf(color_blue, color_red)

                CompoundButtonCompat.setButtonTintList(
                        view,
                        ColorStateList(states, colors)
                )
            }

            hasErrors = true
        }

        val cbOnePention = cb_one_pention
        // The same check and tint apply to the second agreement box; both boxes are evaluated, so
        // both can be marked red in one pass.
        if ((cbOnePention != null) && !cbOnePention.isChecked) {
            val view = cb_one_pention
            if (view != null) {
                val color_red = ContextCompat.getColor(App.getContext(), R.color.soft_red)
                val color_blue = ContextCompat.getColor(App.getContext(), R.color.colorPrimary)

                val states = arrayOf(
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf()
                )
                val colors = intArrayOf(color_blue, color_red)

                CompoundButtonCompat.setButtonTintList(
                        view,
                        ColorStateList(states, colors)
                )
            }

            hasErrors = true
        }

        // The signer's input check runs after the checkboxes, so its errors add to theirs rather
        // than replace them.
        if (ecpSigner.hasInputErrors()) {
            hasErrors = true
        }
    }
}

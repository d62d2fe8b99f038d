/*
 * Runs the form where a user enters a key password, a key file and an Acsk before signing.
 * setupViews picks a layout from the stored AUTH_TYPE. For LOGIN_TYPE_GOVID, the file comes from
 * openFilePicker and the Acsk from a spinner; otherwise both come from shared preferences and are
 * shown read-only. hasInputErrors should run before acskName is read, since in the spinner layout
 * it is what copies the chosen Acsk there. Picker and permission outcomes arrive through
 * onFilePickerResult and onPermissionResult, matched by request codes 101 and 100.
 */
package app.claim.state

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import app.logging.AppLogger
import app.claim.ui2.BaseFragment
import p.a.a.w.validation.ClearErrorWatcher
import com.google.android.material.textfield.TextInputLayout
import common.ui.extensions.CollectionUtils
import ru.bartwell.exfilepicker.ExFilePicker
import ru.bartwell.exfilepicker.data.ExFilePickerResult
import ru.bartwell.exfilepicker.ui.activity.ExFilePickerActivity
import java.io.File
import java.util.ArrayList
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.auth.Acsk

/**
 * UI logic for ECP signature input (password, file selector, ACSK selector).
 */
class EcpSigner(view: View?, private val fragment: BaseFragment) {

    /**
     * Non-null cast: the class must be built while the fragment is attached to an
     * AppCompatActivity, or construction throws.
     */
    private val activity = fragment.activity as AppCompatActivity
    /**
     * Spinner position of the chosen Acsk; 0 is the prompt entry, so it means none chosen, and the
     * value is reapplied when setupViews runs again.
     */
    private var selectedAcskIndex = 0

    /**
     * With a null view every field stays null and each use below is skipped through safe calls.
     */
    private val passwordInput: AppCompatEditText? = view?.findViewById(R.id.et_password)
    private var ecpFileInput: AppCompatEditText? = view?.findViewById(R.id.et_ecp_file)
    private var ecpFileLayout: TextInputLayout? = view?.findViewById(R.id.til_ecp_file)
    private val passwordLayout: TextInputLayout? = view?.findViewById(R.id.til_password)
    private var acskNameInput: AppCompatEditText? = view?.findViewById(R.id.et_acsk_name)
    private var acskSpinner: AppCompatSpinner? = view?.findViewById(R.id.spinner_acsk)

    /**
     * Filled from preferences in the read-only layout, or from the spinner inside hasInputErrors
     * in the GovId layout.
     */
    var acskName: String? = null
    private var ecpFileName: String? = null
    private var ecpFile: File? = null

    /** The chosen key file, for the screens that sign with it; null until one is chosen. */
    val keyFile: File?
        get() = ecpFile

    private val filePickerRequestCode = 101
    private val storagePermissionRequestCode = 100

    fun setupViews() {
        // A missing AUTH_TYPE counts as LOGIN_TYPE_LOGIN, so only an explicit GovId value enables
        // the picker and spinner.
        val authType = SharedPrefUtils.getInstance().getString("AUTH_TYPE", "LOGIN_TYPE_LOGIN")
        if (authType == "LOGIN_TYPE_GOVID") {
            val fileSelectorHint = App.getContext().getString(R.string.chosen_ecp_file_name_govid)
            ecpFileInput?.setOnClickListener { openFilePicker() }
            ecpFileLayout?.hint = fileSelectorHint
            ecpFileInput?.isEnabled = true
            // Not focusable, so a tap reaches the click listener and opens the picker instead of
            // editing text.
            ecpFileInput?.isFocusable = false
            acskNameInput?.visibility = View.GONE
            acskSpinner?.visibility = View.VISIBLE

            val acsks: List<Acsk> = AcskRepository.getAcsks()
            val acskNames = ArrayList<String>()
            // The prompt takes position 0, so spinner position i+1 maps to acsks[i]; with two
            // Acsks the spinner holds three entries.
            acskNames.add(App.getContext().getString(R.string.acsk))
            // Each Acsk is shown by its first issuer CN, or by an empty name when issuerCNs is
            // null.
            acskNames.addAll(acsks.map { acsk -> acsk.issuerCNs?.get(0) ?: "" })
            AppUtils.setupSpinner(activity, acskSpinner, acskNames)

            acskSpinner?.setSelection(selectedAcskIndex)
            acskSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    selectedAcskIndex = position
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        } else {
            acskName = SharedPrefUtils.getInstance().getString("AUTH_CHOSEN_ACSK_NAME", "")
            ecpFile = File(SharedPrefUtils.getInstance().getString("AUTH_CHOSEN_ECP_FILE", ""))
            ecpFileName = ecpFile?.name ?: ""

            acskNameInput?.setText(acskName)
            acskNameInput?.isEnabled = false
            ecpFileInput?.setText(ecpFileName)
            ecpFileInput?.isFocusable = true
            ecpFileInput?.isEnabled = false
            acskSpinner?.visibility = View.GONE
        }

        passwordInput?.let { it.addTextChangedListener(ClearErrorWatcher(it, passwordLayout)) }
    }

    /**
     * Checks password, then Acsk, then key file, and returns true at the first failure, so only
     * one message shows at a time; false means all inputs are usable.
     */
    fun hasInputErrors(): Boolean {
        val passwordRequired = if (passwordInput != null && CollectionUtils.editTextRequired(passwordInput)) {
            passwordLayout?.error = " "
            true
        } else {
            passwordLayout?.error = ""
            false
        }

        if (passwordRequired) {
            return true
        }

        val authType = SharedPrefUtils.getInstance().getString("AUTH_TYPE", "LOGIN_TYPE_LOGIN")
        if (authType == "LOGIN_TYPE_GOVID") {
            // Position 0 is the prompt entry added in setupViews, so it means no Acsk was chosen.
            if (acskSpinner?.selectedItemPosition == 0) {
                fragment.showMessage(App.getContext().getString(R.string.choose_acsk), true)
                return true
            }
            acskName = acskSpinner?.selectedItem as String
        }

        // Reached in both layouts: a stored name that is missing, or an Acsk shown with an empty
        // name, stops here.
        if (acskName.isNullOrEmpty()) {
            fragment.showMessage(App.getContext().getString(R.string.acsk_not_found), true)
            return true
        }

        // The file must still exist on disk, which also catches a stored path whose file was
        // removed.
        if (ecpFile == null || !(ecpFile as File).exists()) {
            fragment.showMessage(App.getContext().getString(R.string.ecp_file_not_found), true)
            return true
        }

        return false
    }

    fun getPassword(): String {
        return passwordInput?.text.toString()
    }

    /**
     * Ignores results for other request codes; an empty or cancelled pick clears the shown name,
     * and ecpFile stays null from openFilePicker.
     */
    fun onFilePickerResult(requestCode: Int, intent: Intent?) {
        if (requestCode == filePickerRequestCode) {
            val result = ExFilePickerResult.getFromIntent(intent)
            if (result != null && result.count > 0) {
                // Only the first name is used, since the picker was opened allowing a single item;
                // the full file is path plus that name.
                ecpFile = File(result.path + result.names[0])
                ecpFileInput?.setText(result.names[0])
            } else {
                ecpFileInput?.text?.clear()
            }
        }
    }

    /**
     * For code 100 it stores and reports whether all were granted, then reopens the picker or
     * explains the refusal; other codes are only logged.
     */
    fun onPermissionResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode == storagePermissionRequestCode) {
            if (grantResults.isNotEmpty()) {
                // All must be granted: write granted but read denied gives false.
                val allGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                SharedPrefUtils.getInstance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", allGranted)
                AppLogger.logValues(this, "Storage permission is granted $allGranted")
                val bundle = Bundle()
                bundle.putString("storage_permission", allGranted.toString())
                App.requireAnalytics().logEvent("storage_permission", bundle)
                if (allGranted) {
                    openFilePicker()
                } else {
                    AppLogger.logValues(this, "Storage permission denied")
                    SharedPrefUtils.getInstance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", false)
                    fragment.showMessage(
                        App.getContext().getString(R.string.explain_storage_permission_ecp),
                        true
                    )
                }
            } else {
                // Empty grantResults, as when the request is interrupted, is handled like a
                // denial.
                val bundle = Bundle()
                bundle.putString("storage_permission", false.toString())
                App.requireAnalytics().logEvent("storage_permission", bundle)
                AppLogger.logValues(this, "Storage permission denied")
                SharedPrefUtils.getInstance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", false)
                fragment.showMessage(
                    App.getContext().getString(R.string.explain_storage_permission_ecp),
                    true
                )
            }
        } else {
            var bundle = Bundle()
            bundle.putString(
                "permission_request_code",
                requestCode.toString()
            )
            App.requireAnalytics().logEvent("permission_request_code", bundle)
            AppLogger.logValues(this, "permission strange code")
        }
    }

    fun openFilePicker() {
        // Without storage permission it requests both permissions and returns; onPermissionResult
        // reopens the picker once granted.
        if (AppUtils.hasStoragePermissions(activity)) {
            // Cleared first so a cancelled pick leaves no stale file for hasInputErrors.
            ecpFile = null
            val intent = Intent(activity, ExFilePickerActivity::class.java)
            intent.putExtra("CAN_CHOOSE_ONLY_ONE_ITEM", true)
            intent.putExtra("IS_NEW_FOLDER_BUTTON_DISABLED", true)
            intent.putExtra("IS_SORT_BUTTON_DISABLED", false)
            intent.putExtra("IS_QUIT_BUTTON_ENABLED", true)
            intent.putExtra("CHOICE_TYPE", ExFilePicker.ChoiceType.FILES)
            intent.putExtra("SORTING_TYPE", ExFilePicker.SortingType.NAME_ASC)
            intent.putExtra("USE_FIRST_ITEM_AS_UP_ENABLED", true)
            fragment.startActivityForResult(intent, filePickerRequestCode)
        } else {
            fragment.requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                storagePermissionRequestCode
            )
        }
    }
}

/*
 * Collects the inputs for key-file signature sign-in and starts the login on a background thread.
 * onCreateView gets a presenter from the app component, points it at this fragment, builds its
 * EcpAuth and starts the library's async init, then fills the certificate-authority and user-type
 * spinners. Choosing the key file goes through a storage permission check, the file picker and
 * onActivityResult, which stores the path in keyFilePath. submitLogin then checks the spinners,
 * the file and the password before saving the choices to shared preferences and running
 * EcpLoginTask.
 */
package ua.gov.lanrodex.auth

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import app.auth.ecp.EcpAuth
import app.auth.ecp.EcpLoginTask
import app.auth.ecp.EcpStateFragment
import app.claim.state.AcskRepository
import app.core.common.support.AppUtils
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseFragment
import app.logging.AppLogger
import common.ui.extensions.CollectionUtils as ViewExtensions
import ru.bartwell.exfilepicker.ExFilePicker
import ru.bartwell.exfilepicker.data.ExFilePickerResult
import ru.bartwell.exfilepicker.ui.activity.ExFilePickerActivity
import java.io.File
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R

class EcpAuthFragment : BaseFragment() {

    lateinit var authView: View
    @JvmField
    var presenter: EcpStateFragment? = null
    private val FILE_PICKER_REQUEST_CODE = 101
    private val STORAGE_PERMISSION_REQUEST_CODE = 100
    @JvmField
    var keyFilePath: String = ""
    lateinit var acskSpinner: AppCompatSpinner
    lateinit var userTypeSpinner: AppCompatSpinner

    private fun openFilePicker() {
        // Without permission, this requests both storage permissions instead, and
        // onRequestPermissionsResult reopens the picker once every one is granted.
        if (AppUtils.hasStoragePermission(activity!!)) {
            activity?.let { activity ->
                this.keyFilePath = ""
                val i = Intent(activity, ExFilePickerActivity::class.java)
                i.putExtra("CAN_CHOOSE_ONLY_ONE_ITEM", true)
                i.putExtra("IS_NEW_FOLDER_BUTTON_DISABLED", true)
                i.putExtra("IS_SORT_BUTTON_DISABLED", false)
                i.putExtra("IS_QUIT_BUTTON_ENABLED", true)
                i.putExtra("CHOICE_TYPE", ExFilePicker.ChoiceType.FILES)
                i.putExtra("SORTING_TYPE", ExFilePicker.SortingType.NAME_ASC)
                i.putExtra("USE_FIRST_ITEM_AS_UP_ENABLED", true)
                // The picker is set to return a single file and no folders.
                startActivityForResult(i, FILE_PICKER_REQUEST_CODE)
            }
        } else {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), STORAGE_PERMISSION_REQUEST_CODE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        authView = inflater.inflate(R.layout.auth_ecp, container, false)

        val app = App.requireComponent()
        presenter = app.logProvider.get()
        presenter?.view = this
        presenter?.let {
            // EcpAuth receives the presenter's view, which the line above sets to this fragment,
            // so the order of these calls matters.
            it.ecpFragment = EcpAuth(it.view)
            it.ecpFragment?.initLibraryAsync()
        }

        acskSpinner = authView.findViewById(R.id.spinner_acsk)
        val acskList = AcskRepository.getAcskList()

        // Each authority is shown by its first issuer CN, or by an empty label if it has none.
        val acskNamesList: List<String> = acskList.map { it.issuerCNs?.get(0) ?: "" }
        val acskItemNamesList: MutableList<String?> = mutableListOf()
        // This prompt at index 0 shifts every entry by one, so spinner position k shows acskList[k
        // - 1], and submitLogin treats position 0 as no choice.
        acskItemNamesList.add(getString(R.string.acsk))
        acskItemNamesList.addAll(acskNamesList)

        AppUtils.setupSpinner(activity, acskSpinner, acskItemNamesList)

        val userTypeNames = resources.getStringArray(R.array.login_user_type)
        val userTypeArray: MutableList<String?> = mutableListOf()
        userTypeNames.forEach {
            userTypeArray.add(it)
        }
        userTypeSpinner = authView.findViewById(R.id.spinner_login_type)
        AppUtils.setupSpinner(activity, userTypeSpinner, userTypeArray)

        authView.findViewById<Button>(R.id.btn_auth_login).setOnClickListener {
            submitLogin(this@EcpAuthFragment)
        }

        authView.findViewById<EditText>(R.id.et_key_file)?.setOnClickListener {
            onKeyFileClicked(this@EcpAuthFragment)
        }

        authView.findViewById<EditText>(R.id.et_password).setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                // Done or Next on the password keyboard submits the form, and returning true
                // consumes the action.
                EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT -> {
                    submitLogin(this@EcpAuthFragment)
                    true
                }
                else -> false
            }
        }

        return authView
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == FILE_PICKER_REQUEST_CODE) {
            val result = ExFilePickerResult.getFromIntent(intent)
            if (result != null && result.count > 0) {
                // The picker's folder path and file name are joined as given, so path
                // "/sdcard/keys/" and name "key.dat" give "/sdcard/keys/key.dat"; only the name is
                // shown in the field.
                this.keyFilePath = result.path + result.names[0]
                view?.findViewById<EditText>(R.id.et_key_file)?.setText(result.names[0])
            } else {
                view?.findViewById<EditText>(R.id.et_key_file)?.text?.clear()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            // An empty result array means the request was interrupted, and it is handled like a
            // denial below.
            if (grantResults.isNotEmpty()) {
                // The result counts as granted only if every requested permission is granted; with
                // one of the two denied, allGranted is false and the picker stays closed.
                val allGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                SharedPrefUtils.getInstance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", allGranted)
                AppLogger.log(this, "Storage permission is granted $allGranted")
                val firebaseAnalyticsBundle = Bundle()
                firebaseAnalyticsBundle.putString("storage_permission", allGranted.toString());
                App.requireAnalytics().logEvent("storage_permission", firebaseAnalyticsBundle)
                if (allGranted) {
                    openFilePicker()
                } else {
                    AppLogger.log(this, "Storage permission denied")
                    SharedPrefUtils.getInstance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", false)
                    showMessage(getString(R.string.explain_storage_permission_ecp), true)
                }
            } else {
                val firebaseAnalyticsBundle = Bundle()
                firebaseAnalyticsBundle.putString("storage_permission", false.toString());
                App.requireAnalytics().logEvent("storage_permission", firebaseAnalyticsBundle)
                AppLogger.log(this, "Storage permission denied")
                SharedPrefUtils.getInstance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", false)
                showMessage(getString(R.string.explain_storage_permission_ecp), true)
            }
        } else {
            // Any other request code is only logged.
            val firebaseAnalyticsBundle = Bundle()
            firebaseAnalyticsBundle.putString("permission_request_code", requestCode.toString());
            App.requireAnalytics().logEvent("permission_request_code", firebaseAnalyticsBundle)
            AppLogger.log(this, "permission strange code")

        }
    }

    override fun onDestroy() {
        val pfu = presenter
        // The presenter's link to this fragment is cleared only when the host activity is being
        // destroyed as well.
        if(activity != null && activity!!.isDestroyed){
            pfu?.view = null
        }
        super.onDestroy()
    }

    companion object {
        fun onKeyFileClicked(authFragment: EcpAuthFragment ) {
            authFragment.openFilePicker()
        }

        fun submitLogin(authFragment: EcpAuthFragment) {
            // Position 0 is the prompt entry, so it means no authority has been chosen.
            if (authFragment.acskSpinner.selectedItemPosition == 0) {
                authFragment.showMessage(authFragment.getString(R.string.choose_acsk))
                return
            }

            val choosedFile = File(authFragment.keyFilePath)

            // Rejects both an unset path and a file that has gone since it was picked.
            if (authFragment.keyFilePath == "" || !choosedFile.exists()) {
                authFragment.showMessage(authFragment.getString(R.string.choose_key_file))
                return
            }

            val password = authFragment.requireView().findViewById<AppCompatEditText>(R.id.et_password)
                    .text.toString()
            if (password.length < 1) {
                authFragment.showMessage(authFragment.getString(R.string.enter_password))
                return
            }

            // The authority is passed on by its displayed name, not by its list index.
            val acskName = authFragment.acskSpinner.selectedItem.toString()
            val hidePasswordEditText = authFragment.requireView().findViewById<AppCompatEditText>(R.id.et_password)
            ViewExtensions.hideKeyboard(hidePasswordEditText)

            var selectedLoginType = ""
            // Positions map to login codes: 1 gives "F" and 2 gives "I", the same codes
            // AuthActivity reads from LOGIN_TYPE. Position 0 counts as no choice, and any later
            // entry is reported as a disabled type.
            when (authFragment.userTypeSpinner.selectedItemPosition) {
                0 -> {
                    authFragment.showMessage(authFragment.getString(R.string.choose_user_type))
                    return
                }
                1 -> {
                    selectedLoginType = "F"

                }
                2 -> {
                    selectedLoginType = "I"
                }
                else -> {
                    authFragment.showMessage(authFragment.getString(R.string.auth_user_type_disabled), true)
                    return
                }
            }
            authFragment.presenter?.let { presenter ->
                presenter.view?.showProgress()

                // Both values are saved before the login thread starts, so they are kept in
                // preferences whatever the login outcome.
                SharedPrefUtils.getInstance().putString("AUTH_CHOSEN_ACSK_NAME", acskName)
                SharedPrefUtils.getInstance().putString("AUTH_CHOSEN_ECP_FILE", choosedFile.absolutePath)
                // EcpLoginTask runs on a new plain thread, so the login does not block the main
                // thread.
                presenter.ecpFragment?.let { ecpFragment ->
                    Thread(EcpLoginTask(ecpFragment, selectedLoginType, choosedFile, acskName, password)).start()
                }
            }
        }
    }
}

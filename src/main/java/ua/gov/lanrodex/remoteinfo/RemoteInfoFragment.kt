/*
 * Shows a form with mail and phone fields, each behind an agreement checkbox, plus an ECP signing
 * block and a send button, and loads the stored contact values from the server. onViewCreated
 * builds the EcpSigner first. onStart, which Android runs after it, then wires the click listeners
 * and pattern watchers, takes a presenter from the injector, links it with the fragment and starts
 * the request whose MessageInformingCallback leads to release() filling the fields. Activity and
 * permission results go straight to the signer. validateField and the companion functions are
 * public entry points that act on this fragment's views and state.
 */
package ua.gov.lanrodex.remoteinfo

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.textfield.TextInputLayout
import app.auth.ecp.EcpAuth
import p.a.a.remoteinfo.MessageInformingCallback
import p.a.a.remoteinfo.RemoteInfoPresenter
import p.a.a.remoteinfo.SendClickListener
import app.claim.state.EcpSigner
import app.claim.state.ValidationPatterns
import app.claim.ui2.BaseFragment
import p.a.a.w.validation.PatternWatcher
import kotlinx.android.synthetic.main.remote_info_fragment.*
import common.ui.extensions.CollectionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import unnamed.PhoneAgreementClickListener
import java.util.regex.Pattern
import kotlin.coroutines.CoroutineContext

class RemoteInfoFragment : BaseFragment(), CoroutineScope {

    /**
     * Assigned in onViewCreated, which Android calls before onStart, so setupViews there finds it;
     * any read before that throws UninitializedPropertyAccessException.
     */
    lateinit var ecpSigner: EcpSigner

    /**
     * Set to true by validateField on a failed match; that method never puts it back to false, so
     * once any field fails the flag stays true.
     */
    var hasValidationError = false
    /**
     * Replaced with a fresh provider instance on each onStart and linked back to this fragment
     * there.
     */
    var presenter: RemoteInfoPresenter? = null

    companion object {

        /**
         * Returns the lateinit signer, so it has the same precondition that onViewCreated has
         * already run.
         */
        fun getEcpSigner(fragment: RemoteInfoFragment): EcpSigner {
            return fragment.ecpSigner
        }

        /**
         * Flips the mail checkbox and hides the keyboard from the mail input. The field's
         * visibility is set from the state before the flip: checked gives GONE and then unchecked,
         * while unchecked gives VISIBLE and then checked. With no checkbox view the field is shown
         * and the flip does nothing.
         */
        @JvmStatic
        fun updateMailVisibility(fragment: RemoteInfoFragment) {
            if (fragment.cb_mail_agreement?.isChecked == true) {
                fragment.til_mail?.visibility = View.GONE
                fragment.et_mail?.let { CollectionUtils.hideKeyboard(it) }
            } else {
                fragment.til_mail?.visibility = View.VISIBLE
                fragment.et_mail?.let { CollectionUtils.hideKeyboard(it) }
            }

            fragment.cb_mail_agreement?.isChecked =
                    fragment.cb_mail_agreement?.isChecked != true
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(
                R.layout.remote_info_fragment,
                container,
                false
        )
    }

    /**
     * Each read builds Dispatchers.Main plus a new Job, so coroutines started in this scope run on
     * the main thread and do not share one parent job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main.plus(Job())

    /**
     * Called by MessageInformingCallback once the settings have loaded. Fills the contact fields
     * from the presenter's response. A null cdEmail or cdPhoneNum takes the else branch, so the
     * field is shown with the checkbox set and the text cleared.
     */
    override fun release() {

        presenter?.let {
            it.response?.let { response->
                if (response.cdEmail?.isEmpty() == true) {
                    cb_mail_agreement?.isChecked = false
                    til_mail?.visibility = View.GONE
                } else {
                    cb_mail_agreement?.isChecked = true
                    til_mail?.visibility = View.VISIBLE
                    et_mail?.setText(response.cdEmail)
                }

                if (response.cdPhoneNum?.isEmpty() == true) {
                    cb_phone_agreement?.isChecked = false
                    til_phone_number?.visibility = View.GONE
                } else {
                    cb_phone_agreement?.isChecked = true
                    til_phone_number?.visibility = View.VISIBLE
                    et_phone_number?.setText(response.cdPhoneNum)
                }
            }
        }
    }


    override fun onStart() {
        super.onStart()
        // Both agreement rows use the same listener class, told apart by the first argument: 0 for
        // the phone row and 1 for the mail row.
        ll_phone_agreement?.setOnClickListener(
                PhoneAgreementClickListener(
                        0,
                        this
                )
        )

        ll_mail_agreement?.setOnClickListener(
                PhoneAgreementClickListener(
                        1,
                        this
                )
        )

        // Each field gets a watcher with its own input layout, its pattern from ValidationPatterns
        // and its own error text.
        et_phone_number?.addTextChangedListener(
                PatternWatcher(
                        et_phone_number,
                        til_phone_number,
                        ValidationPatterns.instance.phonePattern,
                        getString(R.string.wrong_phone_number)
                )
        )

        et_mail?.addTextChangedListener(
                PatternWatcher(
                        et_mail,
                        til_mail,
                        ValidationPatterns.instance.emailPattern,
                        getString(R.string.unvalidate_email)
                )
        )

        // Uses ecpSigner from onViewCreated, which has already run by the time onStart is called.
        ecpSigner.setupViews()

        btn_send?.setOnClickListener(
                SendClickListener(
                        this
                )
        )

        // получаю презентер из компонента
        presenter = App.dagger.loaderProvider.get()

        presenter?.let {presenter ->
            presenter.view = this
            // связываю свой объект презентера и сам фрагмент
            // после взаимного связывания объектов запускаю асинхронную инициализацию
            presenter.endUser = EcpAuth(presenter.view)
            // Library setup is started asynchronously, and the progress indicator stays on while
            // it and the request below are pending.
            presenter.endUser?.initLibraryAsync()
            presenter.view?.showProgress()

            // запрос данных с сервера
            App.requireComponent().api().getMessageInforming()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(MessageInformingCallback(presenter))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Built here because it needs the ecp_sign view, which exists only once the layout has
        // been inflated.
        ecpSigner = EcpSigner(
                ecp_sign,
                this
        )
    }

    /**
     * Forwarded without calling super, so the signer alone handles file picker results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ecpSigner.onFilePickerResult(requestCode, data)
    }

    /**
     * Permission results are likewise passed only to the signer.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        ecpSigner.onPermissionResult(requestCode, grantResults)
    }

    fun validateField(
            et: AppCompatEditText?,
            til: TextInputLayout?,
            pattern: Pattern,
            errorMessage: String
    ) {
        // find() accepts the text if any part of it matches, so a whole-field check depends on the
        // pattern being anchored; for example, an unanchored digit pattern accepts "a1".
        val matcher = pattern.matcher(et?.text)
        if (matcher.find().not()) {
            hasValidationError = true

            // On a mismatch the layout shows the message; on a match an empty string replaces any
            // earlier error.
            til?.error = errorMessage
        } else {
            til?.error = ""
        }
    }

}

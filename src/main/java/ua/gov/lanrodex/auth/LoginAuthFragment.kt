/*
 * Handles sign-in by login and password. onCreateView binds a LoginPresenter from the component's
 * cacheProvider to this fragment, and onStart wires the login button and the keyboard Done or Next
 * action to performLogin. performLogin validates both fields and shows a message for the first
 * empty one. Otherwise it hides the keyboard, shows progress and sends the credentials to
 * loginSimple, whose result reaches LoginResultCallback on the main thread. The presenter is
 * unbound only in onDetach, and only once the activity is destroyed.
 */
package ua.gov.lanrodex.auth

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.main.ViewIds
import app.auth.ecp.LoginPresenter
import app.auth.ecp.LoginResultCallback
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseFragment
import common.ui.extensions.hideKeyboard
import common.ui.extensions.showMessage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R

/**
 * Авторизация по паролю
 */
class LoginAuthFragment : BaseFragment() {

    var presenter: LoginPresenter? = null

    private lateinit var loginAuthView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        loginAuthView = inflater.inflate(R.layout.auth_login_pass, container, false)

        // The presenter is fetched from the component and rebound to this fragment every time the
        // view is created.
        presenter = App.requireComponent().cacheProvider.get()
        presenter?.view = this

        return loginAuthView
    }

    override fun onDetach() {
        // Unbinding happens only once the activity is destroyed; on other detaches the presenter
        // keeps its reference to this fragment.
        if (activity?.isDestroyed == true) {
            presenter?.view = null
            presenter?.detachView()
        }
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()

        // Listeners are attached in onStart, after onCreateView has inflated the layout, and they
        // are set again on every start.
        this.view?.findViewById<Button>(ViewIds.btn_auth_login)?.setOnClickListener {
            performLogin(this)
        }

        this.view?.findViewById<EditText>(ViewIds.et_password)
            ?.setOnEditorActionListener { textView: TextView?, actionId: Int, keyEvent: KeyEvent? ->
                return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_NEXT
                ) {
                    performLogin(this)
                    true
                } else {
                    false
                }
            }
    }

    companion object {
        /**
         * Выполнить вход с помощью логина и пароля
         */
        @JvmStatic
        fun performLogin(fragment: LoginAuthFragment) {

            val password =
                fragment.view?.findViewById<AppCompatEditText>(ViewIds.et_password)?.text.toString()

            // The password is checked before the login, so when both are empty only the
            // enter-password message appears.
            if (password.length < 1) {

                val text = fragment.getString(R.string.enter_password)
                fragment.showMessage(text)

            } else {
                val login =
                    fragment.view?.findViewById<AppCompatEditText>(ViewIds.et_login)?.text.toString()
                // A whitespace-only login counts as empty, but the untrimmed login is what gets
                // sent and passed to the callback.
                if (login.trim().isNotEmpty()) {
                    fragment.view?.findViewById<AppCompatEditText>(ViewIds.et_password)
                        ?.hideKeyboard()

                    fragment.presenter?.let { loginPresenter ->

                        loginPresenter.view?.showProgress()

                        val rawData: HashMap<String, String> = hashMapOf(
                            "UserName" to login,
                            "Password" to password
                        )

                        // A "/test" suffix on the password selects the test server
                        SharedPrefUtils.getInstance()
                            .putBoolean(
                                "IS_TEST_SERVER",
                                password.endsWith("/test"))

                        // Every "/test" is removed before sending. For example, "secret/test" is
                        // sent as "secret" while the flag above stores true.
                        rawData["Password"] = password.replace("/test", "")

                        // The request runs on the io scheduler, and LoginResultCallback receives
                        // the presenter and login on the main thread.
                        App.requireComponent().getApi().loginSimple(rawData)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(LoginResultCallback(loginPresenter, login))
                    }


                } else {
                    val text = fragment.getString(R.string.enter_login)
                    fragment.showMessage(text)
                }
            }
        }
    }
}

/*
 * The fragment shows the claim help screen and prepares shared claim data before the form steps.
 * Each resume fetches four presenters from the App.dagger providers, sets itself as their view and
 * asks them to preload dictionaries with null spinners. showContactMessage writes the arguments
 * and profile userId into the shared ClaimFormBase object and builds a storage key from them.
 * onResume uses that key to restore a saved Claim from preferences and to load bank branches for
 * its orgid. View lookups go through a cache that is cleared when the view is destroyed.
 */
package ua.gov.lanrodex.claims.claim

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.navigation.Navigation

import app.main.ViewIds
import app.claim.files.ClaimFormBase
import app.claim.files.ClaimReasonSpinners
import app.claim.files.PensionSpinnerPresenter
import app.claim.files.ReferenceSpinners
import app.claim.core.state.AppUtils
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseFragment
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import app.profile.ui.ProfilePresenter
import com.google.gson.Gson

import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Claim

class ClaimFragment : BaseFragment() {

    /** Dependencies **/
    var profilePresenter: ProfilePresenter? = null

    var claimPresenter: PensionSpinnerPresenter? = null

    var attentionPresenter: ReferenceSpinners? = null

    var helpPresenter: ClaimReasonSpinners? = null

    /* Кэш найденных вью по id */
    var viewCache: HashMap<Int, View?>? = null

    /**
     * Обновляет сообщение с контактами пользователя
     */
    override fun setPresenter(presenter: Presenter<ViewContract>) {
        // Refreshes the ClaimFormBase fields and the contact text whenever a presenter is
        // assigned.
        showContactMessage()
    }

    /**
     * Очищает кэш найденных вью
     */
    override fun onReady() {
        // The map is emptied rather than dropped, so views from a destroyed layout are never
        // returned for a newly inflated one.
        viewCache?.clear()
    }

    /**
     * Подключает презентеры и восстанавливает сохраненное заявление
     */
    override fun onResume() {
        super.onResume()

        /** the component has no field injection, so the dependencies are taken from its providers **/
        claimPresenter = App.dagger.routerProvider.get()
        attentionPresenter = App.dagger.handlerProvider.get()
        helpPresenter = App.dagger.mapperProvider.get()

        profilePresenter = App.dagger.queueProvider.get()

        profilePresenter?.view = this
        profilePresenter?.loadProfile()

        (activity as MainActivity).onEmptyAction()

        // This must run before reading storageKey below, because it derives
        // ClaimFormBase.storageKey from the arguments and the profile userId.
        showContactMessage()

        val storageKey = ClaimFormBase.storageKey
        // With no saved entry the default "" is parsed, for which Gson returns null, so the next
        // step falls back to an empty Claim.
        val submittedData = SharedPrefUtils.get().run {
            Gson().fromJson(getString(storageKey ?: "", ""), Claim::class.java)
        }

        val claim: Claim = submittedData ?: Claim()

        profilePresenter?.view = this
        profilePresenter?.loadProfile()

        claimPresenter?.apply {
            view = this@ClaimFragment
            val claimType = ClaimFormBase.claimNumber ?: ""
            val orgid = claim.orgid
            val pensionType = ClaimFormBase.claimCode
            // Each presenter warms its dictionaries without a spinner, so the later steps find
            // them loaded.
            fillPensioneers(null)
            fillBankSpinner(null)
            claimPresenter?.loadTypes(
                null,
                claimType,
                pensionType
            )
            fillPfuBranches(null)

            // load branches when an organization is saved
            orgid?.let {
                // An orgid whose text is empty is treated like no organization, and no branch
                // request is made.
                if (it.toString().isNotEmpty()) {
                    claimPresenter?.loadBankBranches(null, it.toString())
                }
            }
        }

        attentionPresenter?.apply {
            view = this@ClaimFragment
            fillDocumentTypes(null)
            fillGroups(null)
            fillSubGroups(null)
        }

        helpPresenter?.apply {
            view = this@ClaimFragment
            setupWorkingSpinner(null)
            setupOtherPensionSpinner(null)
            setupPaymentTypeSpinner(null)
        }

        val footer = findCachedView(ViewIds.footer_buttons)
        footer?.findViewById<Button?>(R.id.btn_continue)?.setOnClickListener {
            // The continue button moves the navigation graph hosted in nav_pfu_fragment to the
            // first claim step.
            Navigation.findNavController(activity as MainActivity, R.id.nav_pfu_fragment)
                .navigate(R.id.claim_step_one, null)
        }
    }

    /**
     * Сохраняет параметры заявления и показывает контакты пользователя
     */
    fun showContactMessage() {
        val selectedItem = ClaimFormBase
        selectedItem.apply {
            claimNumber = this@ClaimFragment.arguments?.getString("claimTypeKey")
            claimCode = this@ClaimFragment.arguments?.getString("xPensTypeKey")
            selectedIndex = profilePresenter?.profile?.userId
            // Parts are joined as text. For example, userId 42 with arguments "A" and "B" gives
            // "42AB". A userId that is not loaded yet gives "nullAB", because a null value becomes
            // "null" in the string.
            storageKey = selectedIndex.toString() + claimNumber + ClaimFormBase.claimCode
            // A claim started here is a new one, not files added to an appeal.
            hasChanges = false
            step = null
        }

        // A missing userId is only reported, and the method carries on with the key built from it.
        if (selectedItem.selectedIndex == null) {
            AppUtils.helper
                .report(Exception("userId is null in claim"))
        }

        val tv = findCachedView(ViewIds.tv_message) as TextView?
        tv?.movementMethod = LinkMovementMethod.getInstance()

        // The text changes only once a profile is loaded. A missing phone or email is passed to
        // the format string as an empty string.
        profilePresenter
            ?.profile?.let { profile ->
                val phone = profile.phone ?: ""
                val email = profile.email ?: ""

                val services =
                    String.format(
                        getString(R.string.claim_attention_message),
                        phone,
                        email
                    )

                findCachedView(ViewIds.tv_message)?.let { (it as TextView).text = services }
            }
    }

    /**
     * Ищет вью по id и кэширует результат
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v: View? = viewCache!![id]
        // A null result is stored but still counts as a miss, so ids that are not in the layout
        // are searched again on every call.
        if (v == null) {
            // Before onCreateView or after the view is destroyed, null is returned and nothing is
            // cached.
            val root = view ?: return null
            v = root.findViewById(id)

            viewCache!![id] = v
        }
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clears the cache so that it does not keep the destroyed view's children.
        onReady()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.claim_zero_help, container, false)
}

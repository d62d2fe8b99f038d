/*
 * Drives a form for a simple appeal. In onResume it takes a ReceptionFragment from the app
 * component, makes this fragment its parent and fills four spinners from the reference maps that
 * fragment holds. When a map is still empty, the spinner is filled through a ReferenceLoader
 * request or an API subscription instead. It then restores a draft from shared preferences.
 * onPause reads the widgets back into that draft and saves it under the same key. The continue
 * button runs the validators, which report through the shared hasErrors flag, and navigates on
 * success. The date, the draft and the flag live in the companion object, so every instance shares
 * them.
 */
package ua.gov.lanrodex.appealsimple

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import app.appeal.files.OpfuItemLoadCallback
import app.appeal.files.ReceptionFragment
import app.appeal.files.ReferenceLoadCallback
import app.claim.state.SharedPrefUtils
import app.claim.state.AppUtils
import app.claim.state.ValidationPatterns
import p.a.a.w.validation.PatternWatcher
import app.claim.ui.ReferenceLoader
import app.claim.ui.ReferenceSpinner.selectByIntId
import app.claim.ui2.BaseFragment
import app.claim.ui2.BaseView
import common.ui.extensions.disableView as disable
import common.ui.extensions.CollectionUtils.isEmpty as isEmptyText
import common.ui.extensions.twoDigits as padTwoDigits
import common.ui.extensions.setText as setEditText
import common.ui.extensions.showMessage
import common.ui.extensions.animateCheck
import app.main.ViewIds
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.appealsimple.SimpleAppeal
import ua.gov.lanrodex.models.reception.appointment.OpfuItem

/**
 * Finds every view through view?.findViewById, so each access does nothing while no view exists,
 * that is before onCreateView or after the view is destroyed.
 */
class SimpleAppealFragment : BaseFragment() {
    /**
     * Null until onResume assigns it, so every reception?. call made earlier is skipped and
     * validation counts the spinners as invalid.
     */
    private var reception: ReceptionFragment? = null

    /**
     * Resolved once when the fragment is constructed, so App.appContext must already be set by
     * then. Item listeners use it to repaint the selected item, which clears the red applied by
     * checkSpinner.
     */
    private val spinnerTextColor: Int = ContextCompat.getColor(App.appContext, R.color.spinner_text_color)

    /**
     * Clears hasErrors first; each check after that can only set it to true, so the flag ends true
     * if any single check fails. Each spinner is paired with the map its items came from in
     * setupViews. The response-type position picks the one contact field to check: 1 address, 2
     * fax, 3 email, and any other position checks none. This matches the fields the response-type
     * listener shows.
     */
    private fun validateFields() {
        hasErrors = false
        checkSpinner(
            view?.findViewById(ViewIds.spinner_user_type),
            reception?.referencesByCode
        )
        checkSpinner(
            view?.findViewById(ViewIds.spinner_pfu_branch),
            reception?.opfuItems
        )
        checkSpinner(
            view?.findViewById(ViewIds.spinner_response_type),
            reception?.referencesByName
        )
        checkSpinner(
            view?.findViewById(ViewIds.spinner_type),
            reception?.referenceCache
        )
        checkEmptyField(
            view?.findViewById(ViewIds.et_subject),
            view?.findViewById(ViewIds.til_subject)
        )

        // The contact field required by the selected response type
        val sendType: Int? = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_response_type)?.selectedItemPosition
        when (sendType) {
            1 -> checkEmptyField(
                view?.findViewById(ViewIds.et_response_address),
                view?.findViewById(ViewIds.til_response_address)
            )
            2 -> checkEmptyField(
                view?.findViewById(ViewIds.et_response_fax),
                view?.findViewById(ViewIds.til_response_fax)
            )
            3 -> validateWithPattern(
                view?.findViewById(ViewIds.et_response_email),
                view?.findViewById(ViewIds.til_response_email),
                ValidationPatterns.emailPattern,
                getString(R.string.unvalidate_email)
            )
        }
    }

    /**
     * A single-space error puts the layout into its error state without showing a message, and an
     * empty string clears it. A null field is not flagged and leaves hasErrors unchanged. The
     * result is true only when an error was set.
     */
    private fun checkEmptyField(field: AppCompatEditText?, layout: TextInputLayout?): Boolean {
        if (field != null && isEmptyText(field)) {
            layout?.error = " "
            hasErrors = true
            return true
        } else {
            layout?.error = ""
        }
        return false
    }

    private fun validateWithPattern(field: AppCompatEditText?, layout: TextInputLayout?, pattern: Pattern, errorMessage: String) {
        val matcher: Matcher = pattern.matcher(field?.text)
        // find succeeds when any part of the text matches, so whether the whole address must match
        // depends on how emailPattern is anchored.
        if (!matcher.find()) {
            hasErrors = true
            layout?.error = errorMessage
        } else {
            layout?.error = ""
        }
    }

    /**
     * Position 0 counts as no choice. For example, a loaded map of three branches with selection 0
     * is an error. A selection of 2 with an empty or null map is also an error. A spinner missing
     * from the view always sets the flag.
     */
    private fun checkSpinner(spinner: AppCompatSpinner?, references: LinkedHashMap<String, *>?) {
        if (spinner != null) {
            if (references == null || references.isEmpty() || spinner.selectedItemPosition < 1) {
                hasErrors = true
                // Child 0 of a spinner is the view of the currently shown item; turning its text
                // red marks the error without a text message.
                val errorText: TextView? = spinner.getChildAt(0) as TextView?
                errorText?.setTextColor(ContextCompat.getColor(activity as MainActivity, R.color.soft_red))
            }
        }
        else {
            hasErrors = true
        }
    }

    // Shows the keys of a loaded map as the spinner's items
    private fun fillSpinner(list: Map<String, *>, parent: BaseView?, spinner: AppCompatSpinner?) {
        // Items follow the map's iteration order. For the LinkedHashMaps checked in validateFields
        // that is insertion order, which onPause and onResume rely on when they map a selected key
        // or position back to an entry.
        val items = ArrayList(list.map { it.key })
        if (spinner != null) {
            // The parent must be a Fragment or an AppCompatActivity; any other value, null
            // included, makes the cast throw.
            val activity: FragmentActivity? =
                if (parent is Fragment) parent.activity else parent as AppCompatActivity
            AppUtils.setupSpinner(activity, spinner, items)
        }
    }

    /**
     * For each spinner, a cached map fills it at once and an empty map starts a load, with the
     * spinner handed over so it can be filled later. The validation watcher, the default date and
     * all the listeners are attached after that, on every resume.
     */
    private fun setupViews() {
        reception?.let { presenter ->
            val spinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_type)
            val title = App.appContext.getString(R.string.s_appeal_type)
            if (presenter.referenceCache.isEmpty()) {
                ReferenceLoader.load(presenter.referenceCache, "ST_APPEAL_TYPE_COM", title, spinner, presenter.parent)
            } else {
                fillSpinner(presenter.referenceCache, presenter.parent, spinner)
            }
        }
        reception?.let { presenter ->
            val spinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_user_type)
            val title = App.appContext.getString(R.string.s_appeal_user_type)
            if (presenter.referencesByCode.isEmpty()) {
                // The request runs on the IO scheduler and its result arrives on the main thread.
                // ReferenceLoadCallback receives the presenter, title and spinner to work with.
                // The returned subscription is not stored.
                App.requireComponent().api().getDictionary("ST_FJ_ST")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ReferenceLoadCallback(presenter, title, spinner))
            } else {
                fillSpinner(presenter.referencesByCode, presenter.parent, spinner)
                // bindUserTypeSpinner is called only when the map is already cached.
                presenter.bindUserTypeSpinner(spinner)
            }
        }
        reception?.let { presenter ->
            val spinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_response_type)
            val title = App.appContext.getString(R.string.s_appeal_response_type)
            if (presenter.referencesByName.isEmpty()) {
                ReferenceLoader.load(presenter.referencesByName, "ST_AP_SEND_TYPE", title, spinner, presenter.parent)
            } else {
                fillSpinner(presenter.referencesByName, presenter.parent, spinner)
            }
        }
        reception?.let { presenter ->
            val spinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_pfu_branch)
            val title = App.appContext.getString(R.string.appointment_opfu)
            if (presenter.opfuItems.isEmpty()) {
                App.requireComponent().api().getOpfuList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(OpfuItemLoadCallback(presenter, title, spinner))
            } else {
                fillSpinner(presenter.opfuItems, presenter.parent, spinner)
            }
        }

        // Checks the email on every edit, independently of validateFields, which checks it again
        // only when response type 3 is selected.
        view?.findViewById<EditText>(ViewIds.et_response_email)?.let {
            it.addTextChangedListener(
                PatternWatcher(
                    view?.findViewById(ViewIds.et_response_email),
                    view?.findViewById(ViewIds.til_response_email),
                    ValidationPatterns.emailPattern,
                    getString(R.string.unvalidate_email)
                )
            )
        }
        // Reads the shared calendar, fixed when the companion was first used. Calendar.MONTH
        // counts from zero, hence the plus one. For example, DATE 5 and MONTH 2 give "05/03/"
        // followed by the year.
        val year: Int = calendar[Calendar.YEAR]
        val month: Int = calendar[Calendar.MONTH] + 1
        val dayText: String = padTwoDigits(calendar[Calendar.DATE])
        val monthText: String = padTwoDigits(month)
        val et_date = view?.findViewById<AppCompatEditText>(ViewIds.et_date)
        et_date?.setText(
            "$dayText/$monthText/$year"
        )
        val spinnerAppealType = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_type)
        spinnerAppealType?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            // The label above the spinner shows only while the spinner is visible and a real item
            // (position above 0) is chosen. The spinner is looked up again through the fragment's
            // view rather than taken from parent. Casting the item view to TextView assumes the
            // adapter's rows are TextViews.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val spinnerAppealType0 = this@SimpleAppealFragment.view?.findViewById<AppCompatSpinner>(ViewIds.spinner_type)
                val labelAppealType0 = this@SimpleAppealFragment.view?.findViewById<TextView>(ViewIds.tv_type)
                if (spinnerAppealType0 != null && spinnerAppealType0.visibility == View.VISIBLE) {
                    if (position > 0) {
                        labelAppealType0?.visibility = View.VISIBLE
                    } else {
                        labelAppealType0?.visibility = View.GONE
                    }
                } else {
                    labelAppealType0?.visibility = View.GONE
                }
                view?.let { (it as TextView).setTextColor(spinnerTextColor) }
            }
        }
        val spinnerUserType = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_user_type)
        spinnerUserType?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            // Works the same way as the appeal-type listener, for the user-type spinner and its
            // label.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val spinnerUserType0 = this@SimpleAppealFragment.view?.findViewById<AppCompatSpinner>(ViewIds.spinner_user_type)
                val labelUserType0 = this@SimpleAppealFragment.view?.findViewById<TextView>(ViewIds.tv_user_type)
                if (spinnerUserType0 != null && spinnerUserType0.visibility == View.VISIBLE) {
                    if (position > 0) {
                        labelUserType0?.visibility = View.VISIBLE
                    } else {
                        labelUserType0?.visibility = View.GONE
                    }
                } else {
                    labelUserType0?.visibility = View.GONE
                }
                view?.let { (it as TextView).setTextColor(spinnerTextColor) }
            }
        }
        val spinnerResponseType = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_response_type)
        spinnerResponseType?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            // Besides the label handling, this listener decides which contact field the user sees.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val spinnerResponseType0 =
                    this@SimpleAppealFragment.view?.findViewById<AppCompatSpinner>(ViewIds.spinner_response_type)
                val labelResponseType0 = this@SimpleAppealFragment.view?.findViewById<TextView>(ViewIds.tv_response_type)
                if (spinnerResponseType0 != null && spinnerResponseType0.visibility == View.VISIBLE) {
                    if (position > 0) {
                        labelResponseType0?.visibility = View.VISIBLE
                    } else {
                        labelResponseType0?.visibility = View.GONE
                    }
                } else {
                    labelResponseType0?.visibility = View.GONE
                }
                view?.let { (it as TextView).setTextColor(spinnerTextColor) }

                val addressLayout = this@SimpleAppealFragment.view?.findViewById<TextInputLayout>(ViewIds.til_response_address)
                val faxLayout = this@SimpleAppealFragment.view?.findViewById<TextInputLayout>(ViewIds.til_response_fax)
                val emailLayout = this@SimpleAppealFragment.view?.findViewById<TextInputLayout>(ViewIds.til_response_email)
                // Position 1 shows the address field, 2 fax and 3 email, and every other position
                // hides all three. validateFields uses the same numbers, so a hidden field is
                // never checked.
                when (position) {
                    1 -> {
                        addressLayout?.visibility = View.VISIBLE
                        faxLayout?.visibility = View.GONE
                        emailLayout?.visibility = View.GONE
                    }
                    2 -> {
                        addressLayout?.visibility = View.GONE
                        faxLayout?.visibility = View.VISIBLE
                        emailLayout?.visibility = View.GONE
                    }
                    3 -> {
                        addressLayout?.visibility = View.GONE
                        faxLayout?.visibility = View.GONE
                        emailLayout?.visibility = View.VISIBLE
                    }
                    else -> {
                        addressLayout?.visibility = View.GONE
                        faxLayout?.visibility = View.GONE
                        emailLayout?.visibility = View.GONE
                    }
                }
            }
        }
        val spinnerPfuBranch = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_pfu_branch)
        spinnerPfuBranch?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            // Works the same way as the appeal-type listener, for the branch spinner and its
            // label.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val spinnerPfuBranch0 =
                    this@SimpleAppealFragment.view?.findViewById<AppCompatSpinner>(ViewIds.spinner_pfu_branch)
                val labelPfuBranch0 = this@SimpleAppealFragment.view?.findViewById<TextView>(ViewIds.tv_pfu_branch)
                if (spinnerPfuBranch0 != null && spinnerPfuBranch0.visibility == View.VISIBLE) {
                    if (position > 0) {
                        labelPfuBranch0?.visibility = View.VISIBLE
                    } else {
                        labelPfuBranch0?.visibility = View.GONE
                    }
                } else {
                    labelPfuBranch0?.visibility = View.GONE
                }
                view?.let { (it as TextView).setTextColor(spinnerTextColor) }
            }
        }
        // animateCheck only animates the checkbox; the assignment below flips it.
        view?.findViewById<LinearLayout>(ViewIds.ll_repeat)?.setOnClickListener {
            val checkBoxRepeat = view?.findViewById<CheckBox>(ViewIds.cb_repeat)
            if (checkBoxRepeat != null) {
                animateCheck(checkBoxRepeat)
            }
            // The new state is the negation of the current one. Reading it with == false turns a
            // checked box off and an unchecked box on.
            view?.findViewById<CheckBox>(ViewIds.cb_repeat)?.isChecked =
                view?.findViewById<CheckBox>(ViewIds.cb_repeat)?.isChecked == false
        }

        // Navigation happens only when hasErrors is still false after validateFields runs. The
        // button is disabled before navigating to menu_simple_appeal_file through the
        // nav_pfu_fragment host. Any failure shows one generic message; the individual fields
        // carry their own error marks.
        view?.findViewById<Button>(ViewIds.btn_continue)?.setOnClickListener {
            validateFields()
            if (!hasErrors) {
                val continueButton = view?.findViewById<Button>(ViewIds.btn_continue)
                if (continueButton != null) {
                    disable(continueButton)
                }
                val activity = activity as MainActivity
                val navController = Navigation.findNavController(activity, R.id.nav_pfu_fragment)
                navController.navigate(R.id.menu_simple_appeal_file, null)
            } else {
                showMessage(getString(R.string.all_fields_should_be_correct))
            }
        }
    }

    /**
     * Order matters: reception must be set and given this fragment as parent before setupViews
     * uses it. Restoring runs after setupViews, so spinners filled from cached maps already have
     * items. A spinner whose map is still loading has no items yet, so its stored choice is not
     * applied here.
     */
    override fun onResume() {
        super.onResume()

        reception = App.requireComponent().registryProvider.get()
        reception?.parent = this
        setupViews()

        // If nothing is stored, or parsing yields null, a fresh SimpleAppeal is used. The parsed
        // draft replaces the shared companion value.
        currentAppeal = Gson().fromJson(
            SharedPrefUtils.getInstance().getString("SimpleAppeal", ""),
            SimpleAppeal::class.java
        ) ?: SimpleAppeal()

        val email = view?.findViewById<AppCompatEditText>(ViewIds.et_response_email)
        if (email != null) {
            setEditText(email, currentAppeal.email)
        }

        val fax = view?.findViewById<AppCompatEditText>(ViewIds.et_response_fax)
        if (fax != null) {
            setEditText(fax, currentAppeal.fax)
        }

        val address = view?.findViewById<AppCompatEditText>(ViewIds.et_response_address)
        if (address != null) {
            setEditText(address, currentAppeal.address)
        }

        val text = view?.findViewById<AppCompatEditText>(ViewIds.et_subject)
        if (text != null) {
            setEditText(text, currentAppeal.text)
        }

        // A null isSecondary leaves the box unchecked.
        view?.findViewById<CheckBox>(ViewIds.cb_repeat)?.isChecked = currentAppeal.isSecondary ?: false

        // Select the stored branch in the spinner by its id
        if (currentAppeal.orgId != null) {
            val map = reception?.opfuItems
            val orgId: Int? = currentAppeal.orgId
            val spinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_pfu_branch)
            // Walks opfuItems in iteration order, counting positions from 0, and selects the
            // position whose item id equals orgId. For example, ids 3, 7 and 9 with orgId 7 select
            // position 1, provided the adapter has at least two items. The "-1" default is a
            // String, so it never equals the Int orgId. The loop does not stop at a match, so a
            // later duplicate id wins.
            var currentPosition = 0
            if (orgId != null) {
                val count = spinner?.adapter?.count ?: 0
                for (entry in (map?.entries).orEmpty()) {
                    val value: OpfuItem? = entry.value as OpfuItem?
                    val id: Any = value?.id ?: "-1"
                    if (id == orgId && currentPosition < count) {
                        spinner?.setSelection(currentPosition)
                    }
                    currentPosition++
                }
            }
        }

        // The sendType and typeId ids are looked up in their maps to pick the spinner position.
        // The user type is not restored in this method.
        selectByIntId(
            reception?.referencesByName,
            currentAppeal.sendType,
            view?.findViewById(ViewIds.spinner_response_type))

        selectByIntId(
            reception?.referenceCache,
            currentAppeal.typeId,
            view?.findViewById(ViewIds.spinner_type))
    }

    /**
     * Maps each spinner's selected text back to its entry and stores that entry's id. If there is
     * no selection or the key is missing, the id becomes null. The whole draft is then serialized
     * to the "SimpleAppeal" key that onResume reads.
     */
    override fun onPause() {
        super.onPause()

        // The appeal type and response type ids are converted with toInt; the branch and user type
        // ids are stored as they come.
        currentAppeal.typeId =
            reception?.referenceCache?.get(view?.findViewById<AppCompatSpinner>(
                ViewIds.spinner_type)?.selectedItem as String?)?.id?.toInt()

        currentAppeal.isSecondary = view?.findViewById<CheckBox>(ViewIds.cb_repeat)?.isChecked

        currentAppeal.orgId =
            reception?.opfuItems?.get(view?.findViewById<AppCompatSpinner>(
                ViewIds.spinner_pfu_branch)?.selectedItem as String?)?.id

        currentAppeal.email = view?.findViewById<AppCompatEditText>(ViewIds.et_response_email)?.text.toString()

        currentAppeal.address = view?.findViewById<AppCompatEditText>(ViewIds.et_response_address)?.text.toString()

        // The date is saved as year-month-day from the same calendar shown as day/month/year in
        // et_date. The default locale decides how the digits are formatted.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        dateFormat.calendar = calendar
        currentAppeal.createDt = dateFormat.format(calendar.time)

        currentAppeal.sendType =
            reception?.referencesByName?.get(view?.findViewById<AppCompatSpinner>(
                ViewIds.spinner_response_type)?.selectedItem as String?)?.id?.toInt()

        currentAppeal.text = view?.findViewById<AppCompatEditText>(ViewIds.et_subject)?.text.toString()

        currentAppeal.fax = view?.findViewById<AppCompatEditText>(ViewIds.et_response_fax)?.text.toString()

        currentAppeal.userType =
            reception?.referencesByCode?.get(view?.findViewById<AppCompatSpinner>(
                ViewIds.spinner_user_type)?.selectedItem as String?)?.id

        val currentAppealData = Gson().toJson(currentAppeal)
        SharedPrefUtils.getInstance().putString("SimpleAppeal", currentAppealData)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without attaching to the container, as fragments require; the host attaches the
        // view.
        return inflater.inflate(
            R.layout.simple_appeal_fragment_first,
            container,
            false
        )
    }

    /**
     * Shared by all instances and kept while the process lives, so the draft and the error flag
     * outlast a recreated fragment. The date stays at the moment the calendar was created.
     */
    companion object {
        val calendar: Calendar = Calendar.getInstance()
        var currentAppeal: SimpleAppeal = SimpleAppeal()
        var hasErrors = false
    }
}

/*
 * Drives the first step of a personal-data change form: it fills reference spinners, loads a saved
 * draft and server data into the fields, checks the input and then moves on to step two.
 * setupListeners fills the sex, nationality and OPFU spinners from maps held on the presenter in
 * formData, or fetches them when a map is empty, and it also fetches personal data when the
 * presenter holds none. loadModelIntoForm runs from onReady and release. It reads the draft from
 * shared preferences, merges the server values once, writes the result into the views and selects
 * spinner rows by id. saveFormToModel copies the views back into the same model, and
 * proceedToNextStep navigates only after populateForm's checks pass. A selected row is always
 * mapped back to its entry by using its label as a map key, so each spinner must be filled from
 * its own map's keys.
 */
package ua.gov.lanrodex.userdata

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.main.ViewIds
import app.claim.ui.ReferenceLoader
import app.claim.ui.ReferenceSpinner.selectByIntId
import app.claim.dictionary.BaseFormFragment
import app.claim.dictionary.ChangeUserDataPresenter
import app.claim.dictionary.OpfuListObserver
import app.claim.dictionary.OpfuSpinnerObserver
import app.claim.dictionary.PersDataObserver
import app.claim.dictionary.ReferencePresenter
import app.claim.dictionary.ReferenceSpinnerBinder
import app.claim.dictionary.ReferenceSpinnerObserver
import app.claim.core.state.AppUtils
import app.claim.state.SharedPrefUtils
import app.claim.state.ValidationPatterns
import app.logging.AppLogger
import p.a.a.w.validation.ClearErrorWatcher
import p.a.a.w.validation.PatternWatcher
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import common.ui.extensions.CollectionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import androidx.navigation.Navigation
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.PersDataModel
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * Form screen that builds on BaseFormFragment, which supplies persDataModel, birthDate,
 * validationFailed and the check helpers this class calls.
 */
class ChangeUserDataStepOneFragment : BaseFormFragment() {
    /**
     * Presenter whose maps are keyed by spinner label: referenceCache backs the sex spinner,
     * referenceList the nationality spinner, listItems the OPFU spinner and opfuSpinner the branch
     * spinner.
     */
    var formData: ChangeUserDataPresenter? = null
    var disposables: ReferenceSpinnerBinder? = null
    var loader: ReferencePresenter? = null

    // Set once the server's personal data has been merged into the draft.
    private var persDataMerged = false

    /**
     * attachToRoot is false because the fragment machinery adds the returned view to the container
     * itself.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.change_user_data_step_one_fragment, container, false)
    }

    override fun onAttach() {
        // All three collaborators come from the application component's providers, so they are set
        // before any other method here can use them.
        val appComponent = App.requireComponent()
        formData = appComponent.updaterProvider.get()
        disposables = appComponent.wrapperProvider.get()
        loader = appComponent.throttleProvider.get()
        // The presenter's view is set to this fragment before super.onAttach runs, so it is
        // already in place for whatever the base class starts.
        if (formData != null) {
            formData!!.view = this
        }
        super.onAttach()
    }

    override fun setupListeners() {
        // The continue button sits inside the footer container, and the same footer is hidden
        // again in proceedToNextStep.
        val footer = view?.findViewById<View>(ViewIds.footer_buttons)
        if (footer != null) {
            val continueButton = footer.findViewById<Button>(R.id.btn_continue)
            continueButton?.setOnClickListener {
                proceedToNextStep()
            }
        }

        val f = formData
        if (f != null) {
            val sexSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_sex)
            val sexLabel = App.getAppContext().getString(R.string.sex)
            // An empty cache means the sex list has not been loaded yet, so ReferenceLoader
            // fetches the "SEX" dictionary. Otherwise the cached keys refill the spinner and no
            // new request is made when the screen is shown again.
            if (f.referenceCache.isEmpty()) {
                ReferenceLoader.load(f.referenceCache, "SEX", sexLabel, sexSpinner, f.view)
            } else {
                val sexOptions = f.referenceCache.keys.toList()
                sexSpinner?.let {
                    // The context passed is the presenter's view: its activity if that view is a
                    // Fragment, otherwise the view cast to AppCompatActivity, so it must be one of
                    // those two types.
                    AppUtils.helper.fillSpinner(
                        if (f.view is Fragment) (f.view as Fragment).activity else (f.view as AppCompatActivity),
                        it, sexOptions
                    )
                }
            }
        }

        if (f != null) {
            val nationalitySpinner =
                view?.findViewById<AppCompatSpinner>(ViewIds.spinner_nationality)
            val label = App.getAppContext().getString(R.string.nationality)
            // Same rule for nationality: fetch the "NATIONALITY" dictionary off the main thread
            // and handle the result on the main thread when the map is empty, else refill from the
            // map's keys.
            if (f.referenceList.isEmpty()) {
                val storage = App.requireComponent().createStorage()
                storage.getDictionary("NATIONALITY")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ReferenceSpinnerObserver(f, label, nationalitySpinner))
            } else {
                val nationalityOptions = ArrayList(f.referenceList.keys)
                if (nationalitySpinner != null) {
                    AppUtils.helper.fillSpinner(
                        if (f.view is Fragment) (f.view as Fragment).activity else (f.view as AppCompatActivity),
                        nationalitySpinner, nationalityOptions
                    )
                }
            }
        }

        if (f != null) {
            val opfuSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_opfu)
            val label = App.getAppContext().getString(R.string.appointment_opfu)
            // The OPFU spinner is filled from listItems.keys in map order. loadModelIntoForm
            // depends on that order when it turns a stored opfuId into a spinner position.
            if (f.listItems.isEmpty()) {
                val storage = App.requireComponent().createStorage()
                storage.getOpfuList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(OpfuListObserver(f, label, opfuSpinner))
            } else {
                val opfuOptions = ArrayList(f.listItems.keys)
                if (opfuSpinner != null) {
                    AppUtils.helper.fillSpinner(
                        if (f.view is Fragment) (f.view as Fragment).activity else (f.view as AppCompatActivity),
                        opfuSpinner, opfuOptions
                    )
                }
            }
        }

        // Personal data is requested while the presenter holds none; when it arrives, release()
        // loads it into the form.
        if (f != null && f.persData == null) {
            // The progress indicator is shown before the personal-data request starts.
            f.view?.showProgress()

            val storage = App.requireComponent().createStorage()
            // The request runs on the io scheduler, and PersDataObserver receives the result on
            // the main thread.
            storage.getPersonalData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PersDataObserver(f))
        }


        disposables?.fillDocumentSpinner(null)
        disposables?.fillCountrySpinner(null)

        loader?.loadAll()


        val opfuSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_opfu)
        // This listener keeps the branch views in step with the chosen OPFU and loads that OPFU's
        // branches when it has any.
        opfuSpinner?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // красим текст выбранного пункта
                    if (view != null) {
                        (view as TextView).setTextColor(
                            ContextCompat.getColor(activity as MainActivity, R.color.spinner_text_color)
                        )
                    }

                    // для ОПФУ с филиалами (leaf == "N") показываем блок филиалов
                    val f = formData
                    // The selected label is used as the key into listItems. The result is null
                    // when nothing is selected or the label is not in the map, and the else branch
                    // then hides the branch block.
                    val selectedOpfu = f?.listItems?.get(
                        this@ChangeUserDataStepOneFragment.view
                            ?.findViewById<AppCompatSpinner>(ViewIds.spinner_opfu)
                            ?.selectedItem as String?
                    )

                    // An OPFU whose leaf is "N" has branches below it, so the branch label and
                    // branch spinner become visible.
                    if (selectedOpfu != null && selectedOpfu.leaf == "N") {
                        // показываем текст + спиннер для филиала
                        val tvBranch =
                            this@ChangeUserDataStepOneFragment.view?.findViewById<TextView>(ViewIds.tv_opfu_branch)
                        if (tvBranch != null) tvBranch.visibility = View.VISIBLE

                        val spinnerBranch =
                            this@ChangeUserDataStepOneFragment.view?.findViewById<AppCompatSpinner>(ViewIds.spinner_opfu_branch)
                        if (spinnerBranch != null) spinnerBranch.visibility = View.VISIBLE

                        // грузим список филиалов
                        if (f != null) {
                            // A missing id falls back to -1 and a missing name to an empty string
                            // before the branch request is made.
                            val parentId = selectedOpfu.id ?: -1
                            val parentName = selectedOpfu.name ?: ""
                            val spinnerBranch =
                                this@ChangeUserDataStepOneFragment.view?.findViewById<AppCompatSpinner>(ViewIds.spinner_opfu_branch)

                            // Branches for this OPFU are fetched off the main thread, and
                            // OpfuSpinnerObserver receives them together with the presenter and
                            // the branch spinner.
                            App.dagger.createStorage()
                                .getOpfu(parentId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(OpfuSpinnerObserver(f, parentName, spinnerBranch))
                        }
                    } else {
                        // прячем блок филиалов
                        val tvBranch =
                            this@ChangeUserDataStepOneFragment.view?.findViewById<TextView>(ViewIds.tv_opfu_branch)
                        if (tvBranch != null) tvBranch.visibility = View.GONE

                        val spinnerBranch =
                            this@ChangeUserDataStepOneFragment.view?.findViewById<AppCompatSpinner>(ViewIds.spinner_opfu_branch)
                        if (spinnerBranch != null) spinnerBranch.visibility = View.GONE

                        // чистим мапу и спиннер для филиалов
                        if (f != null) {
                            val spinnerBranch =
                                this@ChangeUserDataStepOneFragment.view?.findViewById<AppCompatSpinner>(ViewIds.spinner_opfu_branch)
                            // The branch map is cleared before the spinner is refilled, so the
                            // spinner ends up with an empty list. Later lookups in populateForm
                            // and saveFormToModel then find no leftover branch from an earlier
                            // OPFU.
                            f.opfuSpinner.clear()
                            val branchOptions = ArrayList(f.opfuSpinner.keys)
                            if (spinnerBranch != null) {
                                // заполняем спиннер пустым списком
                                AppUtils.helper.fillSpinner(
                                    if (f.view is Fragment) (f.view as Fragment).activity else (f.view as AppCompatActivity),
                                    spinnerBranch,
                                    branchOptions
                                )
                            }
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }



        val branchSpinner =
            view?.findViewById<AppCompatSpinner>(ViewIds.spinner_opfu_branch)
        // The branch spinner's listener only recolours the chosen row. The branch itself is read
        // from the spinner when the form is checked or saved.
        branchSpinner?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // красим текст выбранного пункта
                    if (view != null) {
                        (view as TextView).setTextColor(
                            ContextCompat.getColor(activity as MainActivity, R.color.spinner_text_color)
                        )
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }



        val lastNameField =
            view?.findViewById<EditText>(ViewIds.et_last_name)
        if (lastNameField != null) {
            // A ClearErrorWatcher is added to each name field and to the birth date field, paired
            // with its TextInputLayout.
            lastNameField.addTextChangedListener(
                ClearErrorWatcher(
                    view?.findViewById<AppCompatEditText>(ViewIds.et_last_name),
                    view?.findViewById<TextInputLayout>(ViewIds.til_last_name)
                )
            )
        }


        val firstNameField =
            view?.findViewById<EditText>(ViewIds.et_first_name)
        if (firstNameField != null) {
            firstNameField.addTextChangedListener(
                ClearErrorWatcher(
                    view?.findViewById<AppCompatEditText>(ViewIds.et_first_name),
                    view?.findViewById<TextInputLayout>(ViewIds.til_first_name)
                )
            )
        }

        val patronymicField =
            view?.findViewById<EditText>(ViewIds.et_patronymic)
        if (patronymicField != null) {
            patronymicField.addTextChangedListener(
                ClearErrorWatcher(
                    view?.findViewById<AppCompatEditText>(ViewIds.et_patronymic),
                    view?.findViewById<TextInputLayout>(ViewIds.til_patronymic)
                )
            )
        }


        val birthDateField = view?.findViewById<EditText>(ViewIds.et_date_of_birth)
        if (birthDateField != null) {
            // The birth date field cannot take focus, so the keyboard never opens for it and its
            // text is set through the date picker.
            birthDateField.setFocusable(false)
        }
        val birthDateClickField = view?.findViewById<EditText>(ViewIds.et_date_of_birth)
        if (birthDateClickField != null) {
            birthDateClickField.setOnClickListener {
                // The picker is given the shared birthDate calendar, which saveFormToModel later
                // formats and checkDateNotInPast checks.
                showDatePicker(
                    view?.findViewById<AppCompatEditText>(ViewIds.et_date_of_birth),
                    birthDate,
                    view?.findViewById<TextInputLayout>(ViewIds.til_date_of_birth),
                    true
                )
            }
        }

        val birthDateWatchField =
            view?.findViewById<EditText>(ViewIds.et_date_of_birth)
        if (birthDateWatchField != null) {
            birthDateWatchField.addTextChangedListener(
                ClearErrorWatcher(
                    view?.findViewById<AppCompatEditText>(ViewIds.et_date_of_birth),
                    view?.findViewById<TextInputLayout>(ViewIds.til_date_of_birth)
                )
            )
        }


        val phoneField = view?.findViewById<EditText>(ViewIds.et_phone_number)
        if (phoneField != null) {
            // The live phone check uses the same pattern and message as validateByPattern in
            // populateForm, so typing and submitting give the same verdict.
            phoneField.addTextChangedListener(
                PatternWatcher(
                    view?.findViewById<AppCompatEditText>(ViewIds.et_phone_number),
                    view?.findViewById<TextInputLayout>(ViewIds.til_phone_number),
                    ValidationPatterns.phonePattern,
                    getString(R.string.wrong_phone_number)
                )
            )
        }
    }

    /**
     * This runs every check rather than stopping at the first failure, so all invalid fields get
     * their errors at once; validationFailed is reset first and read by proceedToNextStep.
     */
    fun populateForm() {
        // This must be reset before the checks run. A failure from an earlier attempt would
        // otherwise block navigation even after the user corrects it.
        validationFailed = false
        checkNotBlank(
            view?.findViewById<AppCompatEditText>(ViewIds.et_first_name),
            view?.findViewById<TextInputLayout>(ViewIds.til_first_name)
        )
        checkNotBlank(
            view?.findViewById<AppCompatEditText>(ViewIds.et_last_name),
            view?.findViewById<TextInputLayout>(ViewIds.til_last_name)
        )
        checkNotBlank(
            view?.findViewById<AppCompatEditText>(ViewIds.et_patronymic),
            view?.findViewById<TextInputLayout>(ViewIds.til_patronymic)
        )

        val fd = formData
        // The selected OPFU is looked up by the spinner's label as the key, giving null when
        // nothing matches.
        val selectedOpfu = if (fd != null && fd.listItems != null)
            fd.listItems?.get(view?.findViewById<AppCompatSpinner>(ViewIds.spinner_opfu)?.selectedItem as String?)
        else null

        // For an OPFU with branches (leaf "N") the branch spinner is checked against opfuSpinner.
        // In every other case, including no selection, the OPFU spinner is checked against
        // listItems.
        if (selectedOpfu?.leaf == "N") {
            markSpinnerError(
                view?.findViewById<AppCompatSpinner>(ViewIds.spinner_opfu_branch),
                fd?.opfuSpinner
            )
        } else {
            markSpinnerError(
                view?.findViewById<AppCompatSpinner>(ViewIds.spinner_opfu),
                fd?.listItems
            )
        }
        // The sex spinner is always checked, while nationality is never checked here.
        markSpinnerError(
            view?.findViewById<AppCompatSpinner>(ViewIds.spinner_sex),
            fd?.referenceCache
        )
        // The phone number is matched against ValidationPatterns.phonePattern with the same
        // message the live watcher shows.
        validateByPattern(
            view?.findViewById<AppCompatEditText>(ViewIds.et_phone_number),
            view?.findViewById<TextInputLayout>(ViewIds.til_phone_number),
            ValidationPatterns.phonePattern,
            getString(R.string.wrong_phone_number)
        )
        // The birth date is checked on the birthDate calendar and not on the field's text.
        checkDateNotInPast(
            birthDate,
            view?.findViewById<TextInputLayout>(ViewIds.til_date_of_birth)
        )
    }

    fun proceedToNextStep() {
        // populateForm runs every check and sets validationFailed, so the flag read on the next
        // line reflects this attempt only.
        populateForm()
        if (!validationFailed) {

            val footer = view?.findViewById<View>(ViewIds.footer_buttons)
            if (footer != null) {
                // The footer is hidden before navigating.
                CollectionUtils.hide(footer)
            }


            // Navigation goes through the nav host nav_pfu_fragment in MainActivity, so the
            // hosting activity must be a MainActivity.
            Navigation.findNavController(
                (activity as MainActivity),
                R.id.nav_pfu_fragment
            )
                .navigate(R.id.change_user_data_step_two, null)
        } else {
            // On failure the user stays on this screen, and the field errors set by the checks
            // remain visible alongside the message.
            showMessage(getString(R.string.all_fields_should_be_correct))
        }
    }

    override fun onReady() {
        // onReady and release both reload the whole form, so any field shown twice is rewritten
        // from the draft each time.
        loadModelIntoForm()
    }

    /**
     * Called by PersDataObserver once the server's personal data is stored on the presenter.
     */
    override fun release() {
        loadModelIntoForm()
    }

    override fun saveFormToModel() {
        // When persDataModel is null, nothing is copied.
        val model = persDataModel
        if (model != null) {
            // Each text field is copied straight into its model property, with no trimming.
            model.vstpi_ln_name = (view?.findViewById<AppCompatEditText>(ViewIds.et_last_name)?.text?.toString()).toString()
            model.vstpi_fn_name = (view?.findViewById<AppCompatEditText>(ViewIds.et_first_name)?.text?.toString()).toString()
            model.vstpi_sn_name = (view?.findViewById<AppCompatEditText>(ViewIds.et_patronymic)?.text?.toString()).toString()
            model.vstpi_cd_phone_mob = (view?.findViewById<AppCompatEditText>(ViewIds.et_phone_number)?.text?.toString()).toString()
            val date = birthDate
            // The "yyyy-MM-dd" format matches the substring parsing in loadModelIntoForm. For
            // example, a calendar set to 7 March 1985 is stored as "1985-03-07" and read back as
            // year 1985, month 3, day 7.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            dateFormat.setCalendar(date)
            model.vstpi_birth_dt = dateFormat.format(date.getTime()).toString()

            val fd = formData
            if (fd != null) {
                val sexMap = fd.referenceCache
                if (sexMap != null) {
                    // The sex name is set before its id is parsed. If the id is not numeric, the
                    // error is logged, the new name is kept and the old vstpi_sex_id stays.
                    val selectedSex = sexMap.get(view?.findViewById<AppCompatSpinner>(ViewIds.spinner_sex)?.selectedItem as String?)
                    if (selectedSex != null) {
                        model.vstpi_sex_name = selectedSex.name
                        try {
                            model.vstpi_sex_id = selectedSex.id?.toInt()
                        } catch (e: NumberFormatException) {
                            AppLogger.logValues(model, "NumberFormatException sex " + selectedSex.id)
                        }
                    }
                }

                val nationalityMap = fd.referenceList
                if (nationalityMap != null) {
                    val selectedNationality = nationalityMap.get(view?.findViewById<AppCompatSpinner>(ViewIds.spinner_nationality)?.selectedItem as String?)
                    if (selectedNationality != null) {
                        try {
                            // If the nationality id is not numeric, the failure is logged and the
                            // old vstpi_nt_id stays, but the name on the next lines is still
                            // updated.
                            model.vstpi_nt_id = selectedNationality.id?.toInt()
                        } catch (e: NumberFormatException) {
                            AppLogger.logValues(model, "NumberFormatException nationality " + selectedNationality.id)
                        }
                        model.vstpi_nt_name = selectedNationality.name
                    }
                }

                val opfuMap = fd.listItems
                if (opfuMap != null) {
                    val selectedOpfu = opfuMap.get(view?.findViewById<AppCompatSpinner>(ViewIds.spinner_opfu)?.selectedItem as String?)
                    if (selectedOpfu != null) {
                        // For an OPFU with branches, the branch id is written only when a branch
                        // row is found, so an empty branch spinner leaves any earlier opfuBranchId
                        // in place.
                        if (selectedOpfu.leaf == "N") {
                            model.opfuId = selectedOpfu.id
                            val branchMap = fd.opfuSpinner
                            if (branchMap != null) {
                                val selectedBranch = branchMap.get(view?.findViewById<AppCompatSpinner>(ViewIds.spinner_opfu_branch)?.selectedItem as String?)
                                if (selectedBranch != null) {
                                    model.opfuBranchId = selectedBranch.id
                                }
                            }
                        } else {
                            model.opfuId = selectedOpfu.id
                            // A leaf OPFU has no branch, so any branch id stored from an earlier
                            // choice is cleared.
                            model.opfuBranchId = null
                        }
                    }
                }
            }
        }
    }

    override fun loadModelIntoForm() {
        // The draft is kept as JSON under "changeUserModelKey". Gson returns null for the empty
        // default, and a fresh model is then created and stored straight away.
        persDataModel = Gson().fromJson(SharedPrefUtils.instance.getString("changeUserModelKey", ""), PersDataModel::class.java)
        if (persDataModel == null) {
            persDataModel = PersDataModel()
            SharedPrefUtils.instance.putString("changeUserModelKey", Gson().toJson(persDataModel))
        }

        val model = persDataModel
        if (model != null) {
            // Only non-null fields from persData overwrite the stored draft, so a null from the
            // server keeps the value already in the model. This is done once for this screen, so
            // edits made afterwards are not overwritten on return.
            if (!persDataMerged && formData != null && formData!!.persData != null) {
                persDataMerged = true
                val persData = formData!!.persData
                if (persData != null) {
                    if (persData.vstpi_numident != null) {
                        model.vstpi_numident = persData.vstpi_numident
                    }
                    if (persData.vstpi_ip_unique != null) {
                        model.vstpi_ip_unique = persData.vstpi_ip_unique
                    }
                    if (persData.vstpi_person_ip != null) {
                        model.vstpi_person_ip = persData.vstpi_person_ip
                    }
                    if (persData.vstpi_ln_name != null) {
                        model.vstpi_ln_name = persData.vstpi_ln_name
                    }
                    if (persData.vstpi_fn_name != null) {
                        model.vstpi_fn_name = persData.vstpi_fn_name
                    }
                    if (persData.vstpi_sn_name != null) {
                        model.vstpi_sn_name = persData.vstpi_sn_name
                    }
                    if (persData.vstpi_cd_phone_mob != null) {
                        model.vstpi_cd_phone_mob = persData.vstpi_cd_phone_mob
                    }
                    if (persData.vstpi_sex_name != null) {
                        model.vstpi_sex_name = persData.vstpi_sex_name
                    }
                    if (persData.vstpi_birth_dt != null) {
                        model.vstpi_birth_dt = persData.vstpi_birth_dt
                    }
                    if (persData.vstpi_sex_id != null) {
                        model.vstpi_sex_id = persData.vstpi_sex_id
                    }
                    if (persData.vstpi_nt_id != null) {
                        model.vstpi_nt_id = persData.vstpi_nt_id
                    }
                    if (persData.vstpi_dc_serial != null) {
                        model.vstpi_dc_serial = persData.vstpi_dc_serial
                    }
                    if (persData.vstpi_dc_number != null) {
                        model.vstpi_dc_number = persData.vstpi_dc_number
                    }
                    if (persData.vstpi_dc_issued_who != null) {
                        model.vstpi_dc_issued_who = persData.vstpi_dc_issued_who
                    }
                    if (persData.vstpi_adb_city != null) {
                        model.vstpi_adb_city = persData.vstpi_adb_city
                    }
                    if (persData.vstpi_dc_issued_dt != null) {
                        model.vstpi_dc_issued_dt = persData.vstpi_dc_issued_dt
                    }
                    if (persData.vstpi_dc_type != null) {
                        model.vstpi_dc_type = persData.vstpi_dc_type
                    }
                    if (persData.vstpi_adb_cn != null) {
                        model.vstpi_adb_cn = persData.vstpi_adb_cn
                    }
                    if (persData.vstpi_adb_country != null) {
                        model.vstpi_adb_country = persData.vstpi_adb_country
                    }
                    if (persData.vstpi_adh_postcode != null) {
                        model.vstpi_adh_postcode = persData.vstpi_adh_postcode
                    }
                    if (persData.vstpi_adh_city != null) {
                        model.vstpi_adh_city = persData.vstpi_adh_city
                    }
                    if (persData.vstpi_adh_street != null) {
                        model.vstpi_adh_street = persData.vstpi_adh_street
                    }
                    if (persData.vstpi_adh_building != null) {
                        model.vstpi_adh_building = persData.vstpi_adh_building
                    }
                    if (persData.vstpi_adh_block != null) {
                        model.vstpi_adh_block = persData.vstpi_adh_block
                    }
                    if (persData.vstpi_adh_apartment != null) {
                        model.vstpi_adh_apartment = persData.vstpi_adh_apartment
                    }
                    if (persData.vstpi_adr_postcode != null) {
                        model.vstpi_adr_postcode = persData.vstpi_adr_postcode
                    }
                    if (persData.vstpi_adh_cn != null) {
                        model.vstpi_adh_cn = persData.vstpi_adh_cn
                    }
                    if (persData.vstpi_adr_cn != null) {
                        model.vstpi_adr_cn = persData.vstpi_adr_cn
                    }
                }
            }

            // Each text view is filled from the merged model, so any value the server did not send
            // keeps the draft's value.
            val innView = view?.findViewById<AppCompatEditText>(ViewIds.et_inn)
            if (innView != null) {
                CollectionUtils.setText(innView, model.vstpi_numident)
            }

            val socialInsuranceCodeView = view?.findViewById<AppCompatEditText>(ViewIds.et_social_insurance_code)
            if (socialInsuranceCodeView != null) {
                CollectionUtils.setText(socialInsuranceCodeView, model.vstpi_ip_unique)
            }

            val lastNameView = view?.findViewById<AppCompatEditText>(ViewIds.et_last_name)
            if (lastNameView != null) {
                CollectionUtils.setText(lastNameView, model.vstpi_ln_name)
            }

            val firstNameView = view?.findViewById<AppCompatEditText>(ViewIds.et_first_name)
            if (firstNameView != null) {
                CollectionUtils.setText(firstNameView, model.vstpi_fn_name)
            }

            val patronymicView = view?.findViewById<AppCompatEditText>(ViewIds.et_patronymic)
            if (patronymicView != null) {
                CollectionUtils.setText(patronymicView, model.vstpi_sn_name)
            }

            val phoneNumberView = view?.findViewById<AppCompatEditText>(ViewIds.et_phone_number)
            if (phoneNumberView != null) {
                CollectionUtils.setText(phoneNumberView, model.vstpi_cd_phone_mob)
            }

            // The birth date string is parsed by fixed positions, so it must be at least ten
            // characters in yyyy-MM-dd form. For example, "1985-03-07" gives year4 = 1985, month2
            // = 3 and day2 = 7.
            val dateOfBirthStr = model.vstpi_birth_dt
            val birthDateView = view?.findViewById<EditText>(ViewIds.et_date_of_birth)
            val calendar = birthDate
            if (dateOfBirthStr != null) {
                // дата хранится в формате yyyy-MM-dd
                val year4 = dateOfBirthStr.substring(0, 4).toInt()
                val month2 = dateOfBirthStr.substring(5, 7).toInt()
                val day2 = dateOfBirthStr.substring(8, 10).toInt()

                val dayStr = CollectionUtils.twoDigits(day2)
                val monthStr = CollectionUtils.twoDigits(month2)
                if (birthDateView != null) {
                    // The field shows day/month/year built from the twoDigits strings and the
                    // four-digit year.
                    birthDateView.setText("$dayStr/$monthStr/$year4")
                }
                // Calendar months are zero-based, so month2 - 1 turns March (3) into 2. The picker
                // and saveFormToModel then see the same date as the field.
                calendar.set(year4, month2 - 1, day2)
            }

            val fd = formData
            // Sex and nationality rows are chosen by their integer ids through selectByIntId,
            // using the presenter's maps.
            selectByIntId(fd?.referenceCache, model.vstpi_sex_id, view?.findViewById<AppCompatSpinner>(ViewIds.spinner_sex))

            selectByIntId(fd?.referenceList, model.vstpi_nt_id, view?.findViewById<AppCompatSpinner>(ViewIds.spinner_nationality))

            val opfuMap = fd?.listItems
            val opfuId = model.opfuId
            val opfuSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_opfu)
            // OPFU positions are counted in listItems iteration order, which is the key order used
            // to fill the spinner. For example, if opfuId "12" belongs to the third entry, idx is
            // 2 and row 2 is selected. The idx < opfuLen guard skips the selection when the
            // spinner holds fewer rows, such as before it is filled, and the loop does not stop
            // early, so the last matching entry wins.
            if (opfuId != null) {
                val opfuLen = opfuSpinner?.adapter?.count ?: 0
                var idx = 0
                opfuMap?.forEach { (_, value) ->
                    val id = value?.id ?: "-1"
                    if (id == opfuId && idx < opfuLen) {
                        opfuSpinner?.setSelection(idx)
                    }
                    idx++
                }
            }

            val branchMap = fd?.opfuSpinner
            // The branch row is restored only if branches were already in the presenter's map when
            // the form loaded.
            if (branchMap != null && branchMap.isNotEmpty()) {
                val branchSpinner =
                    view?.findViewById<AppCompatSpinner>(ViewIds.spinner_opfu_branch)
                // выбираем сохранённый филиал с задержкой
                branchSpinner?.postDelayed({
                    val f = formData
                    val branchMap = f?.opfuSpinner

                    val prevIdStr = persDataModel?.opfuBranchId
                    val branchSpinner =
                        view?.findViewById<AppCompatSpinner>(ViewIds.spinner_opfu_branch)

                    // Branch positions follow opfuSpinner iteration order and use the same bounds
                    // guard as the OPFU loop. A null opfuBranchId leaves the branch selection
                    // unchanged.
                    if (prevIdStr != null) {
                        var idx = 0
                        val len = branchSpinner?.adapter?.count ?: 0
                        branchMap?.forEach { (_, value) ->
                            val id = value?.id ?: "-1"
                            if (id == prevIdStr && idx < len) {
                                branchSpinner?.setSelection(idx)
                            }
                            idx++
                        }
                    }
                }, 1000)
            }
        }
    }
}

/*
 * Handles the second step of the claim form: personal details, birth date, tax number, addresses,
 * optional phone and e-mail for notices, and a Latin name for foreign passports. All values live
 * in the shared claim object and birth-date calendar held by ClaimFormBase. initSecondStep fills
 * the fields from the saved claim, or from the user profile where the claim is still null, and
 * prepareData copies the fields back and stores the claim as JSON in shared preferences.
 * initFirstStep attaches watchers and click handlers and hides the optional inputs, which
 * StepTwoFragmentClickListener then shows or hides as the agreements are toggled. The continue
 * button runs prepareData and then validateFields, and it moves to step three only when hasErrors
 * stays false.
 */
package ua.gov.lanrodex.claims.claim

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.navigation.Navigation
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import common.ui.extensions.CollectionUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import app.claim.files.ClaimFormBase
import app.claim.ui.ClaimFileListType
import app.profile.ui.ProfilePresenter
import app.claim.state.SharedPrefUtils
import app.claim.state.ValidationPatterns
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import p.a.a.w.validation.ClearErrorWatcher
import p.a.a.w.validation.PatternWatcher
import app.main.ViewIds
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.RzoDoc
import ua.gov.lanrodex.models.claim.ClaimFile
import ua.gov.lanrodex.models.profile.ProfileResponse

class StepTwoFragment : ClaimFormBase() {

        /**
         * Fetched from the dagger queue provider on every onStart, and its view is cleared in
         * onStop. initSecondStep reads its profile for default values; while it is null, every
         * profile fallback yields null.
         */
        var profilePresenter: ProfilePresenter? = null

        /**
         * Copies every form field into the shared claim, then persists the whole claim as JSON
         * under storageKey, using an empty key when storageKey is null. The field with id
         * et_first_name feeds xsurname and et_last_name feeds xname; initSecondStep reads them
         * back the same way, so the two stay paired. Text fields are written as strings, never
         * null, so after one save a field the user cleared stays empty on return instead of being
         * refilled from the profile.
         */
        override fun prepareData() {
                var currentView = view?.findViewById<AppCompatEditText>(ViewIds.et_first_name)
                app.claim.files.ClaimFormBase.claim.xsurname = currentView?.getText().toString()
                currentView = view?.findViewById(ViewIds.et_last_name)
                app.claim.files.ClaimFormBase.claim.xname = currentView?.getText().toString()
                currentView = view?.findViewById(ViewIds.et_patronymic)
                app.claim.files.ClaimFormBase.claim.xpatronymic = currentView?.getText().toString()
                currentView = view?.findViewById(ViewIds.et_inn)
                app.claim.files.ClaimFormBase.claim.xnumident = currentView?.getText().toString()
                currentView = view?.findViewById(ViewIds.et_date_of_birth)
                if (currentView != null) {
                        val text: Editable? = currentView.text
                        // Only the text's presence is checked here. The value saved comes from the
                        // birth-date calendar, written as yyyy-MM-dd, and an empty field
                        // saves null.
                        if (text != null && text.length > 0) {
                                val cal: Calendar = app.claim.files.ClaimFormBase.birthDate
                                val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                // setCalendar makes the formatter use this calendar's time zone,
                                // so the day written matches the day the calendar holds, e.g. 5
                                // July 1990 is saved as 1990-07-05.
                                dateFormat.setCalendar(cal)
                                app.claim.files.ClaimFormBase.claim.xbirtdt = dateFormat.format(cal.getTime())
                        } else {
                                app.claim.files.ClaimFormBase.claim.xbirtdt = null
                        }
                } else {
                        app.claim.files.ClaimFormBase.claim.xbirtdt = null
                }
                currentView = view?.findViewById(ViewIds.et_registration)
                app.claim.files.ClaimFormBase.claim.xregaddr = currentView?.getText().toString()
                currentView = view?.findViewById(ViewIds.et_residence)
                app.claim.files.ClaimFormBase.claim.xliveaddr = currentView?.getText().toString()
                val checkBox = view?.findViewById<CheckBox>(ViewIds.cb_phone_agreement)
                app.claim.files.ClaimFormBase.claim.xhassmsinform = checkBox?.isChecked() ?: false
                // The phone is stored only while the SMS agreement is ticked; when it is unticked,
                // only the flag changes and xphone keeps whatever value it held before. The e-mail
                // below follows the same rule.
                if (app.claim.files.ClaimFormBase.claim.xhassmsinform == true) {
                        currentView = view?.findViewById(ViewIds.et_phone_number)
                        app.claim.files.ClaimFormBase.claim.xphone = currentView?.getText().toString()
                }
                val checkBox2 = view?.findViewById<CheckBox>(ViewIds.cb_mail_agreement)
                app.claim.files.ClaimFormBase.claim.xhasemailinform = checkBox2?.isChecked() ?: false
                if (app.claim.files.ClaimFormBase.claim.xhasemailinform == true) {
                        currentView = view?.findViewById(ViewIds.et_mail)
                        app.claim.files.ClaimFormBase.claim.xemail = currentView?.getText().toString()
                }
                // The Latin name is kept only for a foreign passport with a non-empty field; in
                // every other case vpppiblat is set to null, so changing xppwanted away from E or
                // P drops a previously saved Latin name.
                val appCompatEditText: AppCompatEditText? = if (isForeignPassport()) {
                        view?.findViewById(ViewIds.et_latin_name)
                } else {
                        null
                }
                var text2: Editable? = null
                if (appCompatEditText != null) {
                        text2 = appCompatEditText.getText()
                }
                if (appCompatEditText == null || text2 == null || text2.length <= 0) {
                        app.claim.files.ClaimFormBase.claim.vpppiblat = null
                } else {
                        app.claim.files.ClaimFormBase.claim.vpppiblat = appCompatEditText.getText().toString()
                }
                // The whole claim is serialised, so the stored JSON also carries the values that
                // other steps put into the shared claim.
                SharedPrefUtils.getInstance().putString(app.claim.files.ClaimFormBase.storageKey ?: "", Gson().toJson(app.claim.files.ClaimFormBase.claim))
        }

        /**
         * Runs this step's checks and leaves the outcome in ClaimFormBase.hasErrors, which
         * continueToNextStep reads straight afterwards. The flag is cleared first, so only the
         * checks of this run can decide it.
         */
        fun validateFields() {
                app.claim.files.ClaimFormBase.hasErrors = false
                // The infix or, unlike ||, evaluates every operand, so all six required fields go
                // through validateNotEmpty even after one has returned true. If any returns true,
                // the method stops here and none of the pattern, date or optional-field checks
                // run.
                if (app.claim.files.ClaimFormBase.validateNotEmpty(
                                view?.findViewById(ViewIds.et_first_name),
                                view?.findViewById(ViewIds.til_first_name)
                        )
                        or app.claim.files.ClaimFormBase.validateNotEmpty(
                                view?.findViewById(ViewIds.et_last_name),
                                view?.findViewById(ViewIds.til_last_name)
                        )
                        or app.claim.files.ClaimFormBase.validateNotEmpty(
                                view?.findViewById(ViewIds.et_patronymic),
                                view?.findViewById(ViewIds.til_patronymic)
                        )
                        or app.claim.files.ClaimFormBase.validateNotEmpty(
                                view?.findViewById(ViewIds.et_date_of_birth),
                                view?.findViewById(ViewIds.til_date_of_birth)
                        )
                        or app.claim.files.ClaimFormBase.validateNotEmpty(
                                view?.findViewById(ViewIds.et_registration),
                                view?.findViewById(ViewIds.til_registration)
                        )
                        or app.claim.files.ClaimFormBase.validateNotEmpty(
                                view?.findViewById(ViewIds.et_residence),
                                view?.findViewById(ViewIds.til_residence)
                        )
                ) return

                // The pattern checks run only when all required fields are filled; the tax number
                // is not in the emptiness check above, so its pattern alone decides it.
                app.claim.files.ClaimFormBase.validatePattern(
                        view?.findViewById(ViewIds.et_inn),
                        view?.findViewById(ViewIds.til_inn),
                        ValidationPatterns.getInstance().taxNumberPattern,
                        getString(R.string.wrong_inn_length))


                app.claim.files.ClaimFormBase.validatePattern(
                        view?.findViewById(ViewIds.et_first_name),
                        view?.findViewById(ViewIds.til_first_name),
                        ValidationPatterns.getInstance().cyrillicNamePattern,
                        getString(R.string.only_cyrillic_char))

                app.claim.files.ClaimFormBase.validatePattern(
                        view?.findViewById(ViewIds.et_last_name),
                        view?.findViewById(ViewIds.til_last_name),
                        ValidationPatterns.getInstance().cyrillicNamePattern,
                        getString(R.string.only_cyrillic_char))

                app.claim.files.ClaimFormBase.validatePattern(
                        view?.findViewById(ViewIds.et_patronymic),
                        view?.findViewById(ViewIds.til_patronymic),
                        ValidationPatterns.getInstance().cyrillicNamePattern,
                        getString(R.string.only_cyrillic_char))

                // A true result from validateDateNotPast ends validation and skips the Latin name,
                // phone and e-mail checks that follow.
                if (app.claim.files.ClaimFormBase.validateDateNotPast(
                                (app.claim.files.ClaimFormBase.birthDate)
                                , view?.findViewById(ViewIds.til_date_of_birth)
                        )) return

                // Only the value E makes the Latin name required, while isForeignPassport also
                // treats P as foreign, so with P the field is shown and saved but may be left
                // empty.
                if (app.claim.files.ClaimFormBase.claim.xppwanted == "E") {
                        app.claim.files.ClaimFormBase.validateNotEmpty(
                                view?.findViewById(ViewIds.et_latin_name),
                                view?.findViewById(ViewIds.til_latin_name)
                        )
                }

                // The phone is checked only for being filled, with no pattern, and only while its
                // agreement box is ticked; the e-mail below gets a pattern check under the same
                // condition.
                val checkBoxSMS = view?.findViewById<CheckBox>(ViewIds.cb_phone_agreement)
                if (checkBoxSMS != null && checkBoxSMS.isChecked) {
                        app.claim.files.ClaimFormBase.validateNotEmpty(
                                view?.findViewById(ViewIds.et_phone_number),
                                view?.findViewById(ViewIds.til_phone_number)
                        )
                }
                val checkBoxEmail = view?.findViewById<CheckBox>(ViewIds.cb_mail_agreement)
                if (checkBoxEmail != null && checkBoxEmail.isChecked) {
                        app.claim.files.ClaimFormBase.validatePattern(
                                view?.findViewById(ViewIds.et_mail),
                                view?.findViewById(ViewIds.til_mail),
                                ValidationPatterns.getInstance().emailPattern,
                                getString(R.string.unvalidate_email))
                }
        }

        override fun onCreateView(
                inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View{
                // attachToRoot is false because the fragment manager adds the returned view to the
                // container itself.
                return inflater.inflate(R.layout.claim_second_personal_data, container, false)
        }

        /**
         * Called by the continue button after prepareData, so the claim is already saved even when
         * validation fails and the user stays on this step.
         */
        fun continueToNextStep() {
                validateFields()
                if (!app.claim.files.ClaimFormBase.hasErrors) {
                        val residence = view?.findViewById<AppCompatEditText>(ViewIds.et_residence)
                        residence?.let{ CollectionUtils.hideKeyboard(it) }

                        // The cast assumes the host activity is a MainActivity; any other host
                        // throws ClassCastException. The controller found is the one for the
                        // nav_pfu_fragment host inside that activity.
                        val controller = Navigation.findNavController(
                                activity as MainActivity, R.id.nav_pfu_fragment)
                        controller.navigate(R.id.claim_step_three, null)
                }
                else {
                        // One general message covers every failed check, whichever it was.
                        val str = getString(R.string.all_fields_should_be_correct)
                        CollectionUtils.showMessage(this, str)
                }
        }

        /**
         * True only for the xppwanted values E and P; null or any other code gives false. It
         * decides whether the Latin name is shown, restored and saved.
         */
        fun isForeignPassport(): Boolean {
                val xppwanted = app.claim.files.ClaimFormBase.claim.xppwanted
                return xppwanted != null && (xppwanted == "E" || xppwanted == "P")
        }

        /**
         * Attaches listeners and sets the starting visibility of the optional inputs; the only
         * claim value it reads is xppwanted, through isForeignPassport.
         */
        override fun initFirstStep() {
                var view: AppCompatEditText?
                var textInputLayout: TextInputLayout?
                var view2: LinearLayout?
                var textInputLayout2: TextInputLayout?
                var view3: LinearLayout?
                var textInputLayout3: TextInputLayout?
                view = this.view?.findViewById(ViewIds.et_date_of_birth)
                // The date field is not focusable, so the keyboard never opens for it and a tap
                // goes to the click listener with kind 0, which opens the picker on the shared
                // birth-date calendar.
                if (view != null) {
                        view.setFocusable(false)
                        view.setOnClickListener(StepTwoFragmentClickListener(0, this))
                        view.addTextChangedListener(ClearErrorWatcher(view, this.view?.findViewById(ViewIds.til_date_of_birth)))
                }
                // The name, e-mail, tax number and Latin name fields get a PatternWatcher with the
                // same message strings that validateFields shows; the date, address and phone
                // fields get a ClearErrorWatcher.
                view = this.view?.findViewById(ViewIds.et_first_name)
                if (view != null) {
                        view.addTextChangedListener(PatternWatcher(view,
                                this.view?.findViewById(ViewIds.til_first_name),
                                ValidationPatterns.CYRILLIC_NAME_PATTERN,
                                getString(R.string.only_cyrillic_char)))
                }
                view = this.view?.findViewById(ViewIds.et_last_name)
                if (view != null) {
                        view.addTextChangedListener(PatternWatcher(view,
                                this.view?.findViewById(ViewIds.til_last_name),
                                ValidationPatterns.CYRILLIC_NAME_PATTERN,
                                getString(R.string.only_cyrillic_char)))
                }
                view = this.view?.findViewById(ViewIds.et_patronymic)
                if (view != null) {
                        view.addTextChangedListener(PatternWatcher(view,
                                this.view?.findViewById(ViewIds.til_patronymic),
                                ValidationPatterns.CYRILLIC_NAME_PATTERN,
                                getString(R.string.only_cyrillic_char)))
                }
                view = this.view?.findViewById(ViewIds.et_registration)
                if (view != null) {
                        view.addTextChangedListener(ClearErrorWatcher(view, this.view?.findViewById(ViewIds.til_registration)))
                }
                view = this.view?.findViewById(ViewIds.et_residence)
                if (view != null) {
                        view.addTextChangedListener(ClearErrorWatcher(view, this.view?.findViewById(ViewIds.til_residence)))
                }
                view = this.view?.findViewById(ViewIds.et_phone_number)
                if (view != null) {
                        view.addTextChangedListener(ClearErrorWatcher(view, this.view?.findViewById(ViewIds.til_phone_number)))
                }
                view = this.view?.findViewById(ViewIds.et_mail)
                if (view != null) {
                        view.addTextChangedListener(PatternWatcher(view,
                                this.view?.findViewById(ViewIds.til_mail),
                                ValidationPatterns.emailPattern,
                                getString(R.string.unvalidate_email)))
                }
                view = this.view?.findViewById(ViewIds.et_inn)
                if (view != null) {
                        view.addTextChangedListener(PatternWatcher(view,
                                this.view?.findViewById(ViewIds.til_inn),
                                ValidationPatterns.getInstance().taxNumberPattern,
                                getString(R.string.wrong_inn_length)))
                }
                // Visibility 8 is View.GONE and 0 is View.VISIBLE. The phone and e-mail inputs
                // start hidden; the agreement row listeners show them, and initSecondStep shows
                // them again when the saved claim has the matching flag true.
                textInputLayout = this.view?.findViewById(ViewIds.til_phone_number)
                if (textInputLayout != null) {
                        textInputLayout.visibility = 8
                }
                textInputLayout2 = this.view?.findViewById(ViewIds.til_mail)
                if (textInputLayout2 != null) {
                        textInputLayout2.visibility = 8
                }
                // The click is taken on the whole agreement row, not only on the checkbox, and the
                // listener flips the checkbox itself.
                view2 = this.view?.findViewById(ViewIds.ll_phone_agreement)
                if (view2 != null) {
                        view2.setOnClickListener(StepTwoFragmentClickListener(1, this))
                }
                view3 = this.view?.findViewById(ViewIds.ll_mail_agreement)
                if (view3 != null) {
                        view3.setOnClickListener(StepTwoFragmentClickListener(2, this))
                }
                // The Latin name watcher is attached whether or not the field is shown; only its
                // visibility follows isForeignPassport.
                view = this.view?.findViewById(ViewIds.et_latin_name)
                if (view != null) {
                        view.addTextChangedListener(PatternWatcher(view,
                                this.view?.findViewById(ViewIds.til_latin_name),
                                ValidationPatterns.LATIN_NAME_PATTERN,
                                getString(R.string.unvalidate_latin_name)))
                }
                if (isForeignPassport()) {
                        textInputLayout3 = this.view?.findViewById(ViewIds.til_latin_name)
                        if (textInputLayout3 != null) {
                                textInputLayout3.visibility = 0
                        }
                } else {
                        textInputLayout3 = this.view?.findViewById(ViewIds.til_latin_name)
                        if (textInputLayout3 != null) {
                                textInputLayout3.visibility = 8
                        }
                }
        }

        /**
         * Fills the form, preferring values already saved in the claim and falling back to the
         * profile for each field whose claim value is null; it also reloads the attached-file list
         * for this claim. It is reached through setPresenter.
         */
        override fun initSecondStep() {
                var localPfuFLK: RzoDoc? = null
                val profilePresenter2: ProfilePresenter? = profilePresenter
                val profile: ProfileResponse? = profilePresenter2?.profile
                // The file list is stored under FILES_SP_KEY followed by storageKey. When nothing
                // is stored, Gson parses the default empty string to null and files keeps its
                // current value. The variable firstName is reused later for the birth date and the
                // tax number.
                var firstName: String? = SharedPrefUtils.getInstance().getString("FILES_SP_KEY" + app.claim.files.ClaimFormBase.storageKey, "")
                val fromJson: List<ClaimFile>? = Gson().fromJson(firstName, ClaimFileListType().getType())
                if (fromJson != null) {
                        app.claim.files.ClaimFormBase.files = ArrayList(fromJson)
                }
                // A non-null claim value wins even when it is empty, so the profile supplies a
                // name only before the first save.
                val editText = view?.findViewById<AppCompatEditText?>(ViewIds.et_first_name)
                if (editText != null) {
                        if (app.claim.files.ClaimFormBase.claim.xsurname != null) {
                                CollectionUtils.setText(editText, app.claim.files.ClaimFormBase.claim.xsurname)
                        } else {
                                CollectionUtils.setText(editText, CollectionUtils.nullToEmpty(profile?.surname))
                        }
                }
                val editText2 = view?.findViewById<AppCompatEditText?>(ViewIds.et_last_name)
                if (editText2 != null) {
                        if (app.claim.files.ClaimFormBase.claim.xname != null) {
                                CollectionUtils.setText(editText2, app.claim.files.ClaimFormBase.claim.xname)
                        } else {
                                CollectionUtils.setText(editText2, CollectionUtils.nullToEmpty(profile?.name))
                        }
                }
                val editText3 = view?.findViewById<AppCompatEditText?>(ViewIds.et_patronymic)
                if (editText3 != null) {
                        if (app.claim.files.ClaimFormBase.claim.xpatronymic != null) {
                                CollectionUtils.setText(editText3, app.claim.files.ClaimFormBase.claim.xpatronymic)
                        } else {
                                CollectionUtils.setText(editText3, CollectionUtils.nullToEmpty(profile?.patronymic))
                        }
                }
                val editText4 = view?.findViewById<AppCompatEditText?>(ViewIds.et_phone_number)
                if (editText4 != null) {
                        if (app.claim.files.ClaimFormBase.claim.xphone != null) {
                                CollectionUtils.setText(editText4, app.claim.files.ClaimFormBase.claim.xphone)
                        } else {
                                CollectionUtils.setText(editText4, profile?.phone)
                        }
                }
                val editText5 = view?.findViewById<AppCompatEditText?>(ViewIds.et_mail)
                if (editText5 != null) {
                        if (app.claim.files.ClaimFormBase.claim.xemail != null) {
                                CollectionUtils.setText(editText5, app.claim.files.ClaimFormBase.claim.xemail)
                        } else {
                                CollectionUtils.setText(editText5, this.profilePresenter?.profile?.email)
                        }
                }
                // Restores the date from a saved yyyy-MM-dd string by fixed positions, e.g.
                // 1990-07-05 gives year 1990, month 7 and day 5, shown as 05/07/1990. A string
                // shorter than ten characters makes substring throw, and a part that is not digits
                // makes toInt throw NumberFormatException.
                if (app.claim.files.ClaimFormBase.claim.xbirtdt != null) {
                        firstName = app.claim.files.ClaimFormBase.claim.xbirtdt
                        val cal = app.claim.files.ClaimFormBase.birthDate
                        val textView = view?.findViewById<AppCompatEditText?>(ViewIds.et_date_of_birth)
                        if (firstName != null) {
                                val year =
                                        firstName.substring(0, 4).toInt()
                                val key =
                                        firstName.substring(5, 7).toInt()
                                val dayText = firstName.substring(8, 10).toInt()
                                val dayString = CollectionUtils.twoDigits(dayText)
                                val lastName = CollectionUtils.twoDigits(key)
                                textView?.setText("$dayString/$lastName/$year")
                                // Calendar months start at zero, so month 7 is stored as 6. This
                                // keeps the birth-date calendar on the restored date, which
                                // prepareData formats again later.
                                cal.set(year, key - 1, dayText)
                        }
                } else {
                        // With no saved date, the profile's birth date is used when it is longer
                        // than nine characters. It must match yyyy-MM-dd'T'HH:mm:ss, e.g.
                        // 1990-07-05T00:00:00, or parse throws ParseException; this formatter uses
                        // the device's default time zone.
                        val birthDate = profile?.birthDate
                        if ((if (birthDate != null) birthDate.length else 0) > 9) {
                                val cal = app.claim.files.ClaimFormBase.birthDate
                                val date: Date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(birthDate)
                                val cal2: Calendar = Calendar.getInstance ()
                                cal2.setTime(date)
                                // The parsed instant is copied into the birth-date calendar, so
                                // the three reads below and any later save use the profile date.
                                cal.setTimeInMillis(cal2.timeInMillis);
                                val year =  app.claim.files.ClaimFormBase.birthDate.get(Calendar.YEAR)
                                val key =  app.claim.files.ClaimFormBase.birthDate.get(Calendar.MONTH) + 1
                                val dayString = CollectionUtils.twoDigits( app.claim.files.ClaimFormBase.birthDate.get(Calendar.DAY_OF_MONTH))
                                val lastName = CollectionUtils.twoDigits(key)
                                view?.findViewById<AppCompatEditText?>(ViewIds.et_date_of_birth)?.setText("$dayString/$lastName/$year")
                        }
                }
                // A saved tax number wins. Otherwise the number of the first profile document
                // whose typeId is 1 is used, and the field is left as it is when none matches or
                // docs is null.
                val editText6 = view?.findViewById<AppCompatEditText?>(ViewIds.et_inn)
                if (app.claim.files.ClaimFormBase.claim.xnumident != null) {
                        firstName = app.claim.files.ClaimFormBase.claim.xnumident
                        if (editText6 != null) {
                                CollectionUtils.setText(editText6, firstName)
                        }
                } else {
                        val docs = profile?.docs
                        if (docs != null) {
                                val iterator = docs.iterator()
                                localPfuFLK = null
                                // The loop stops at the first match, so when there are several
                                // such documents, only the earliest in iteration order is used.
                                while (true) {
                                        if (iterator.hasNext()) {
                                                val next: RzoDoc? = iterator.next()
                                                if (next?.typeId == 1) {
                                                        localPfuFLK = next
                                                        break
                                                }
                                        } else {
                                                break
                                        }
                                }
                        }

                        val rzoDoc = localPfuFLK
                        if(rzoDoc != null) {
                                if (editText6 != null) {
                                        editText6.setText(rzoDoc.docNumber)
                                }
                        }
                }
                // The addresses follow the same rule: the saved claim value first, otherwise the
                // profile address converted with toString.
                val editText7 = view?.findViewById<AppCompatEditText?>(ViewIds.et_registration)
                if (app.claim.files.ClaimFormBase.claim.xregaddr != null) {
                        if (editText7 != null) {
                                CollectionUtils.setText(editText7, app.claim.files.ClaimFormBase.claim.xregaddr)
                        }
                } else if (profile?.addressRegister != null) {
                        editText7?.setText(profile?.addressRegister.toString())
                }
                val editText8 = view?.findViewById<AppCompatEditText?>(ViewIds.et_residence)
                if (app.claim.files.ClaimFormBase.claim.xliveaddr != null) {
                        if (editText8 != null) {
                                CollectionUtils.setText(editText8, app.claim.files.ClaimFormBase.claim.xliveaddr)
                        }
                } else if (profile?.addressLive != null) {
                        editText8?.setText(profile?.addressLive.toString())
                }
                // Only a true flag changes the UI, making the input visible and ticking the box; a
                // false or null flag leaves the input and the box as they are.
                if (app.claim.files.ClaimFormBase.claim.xhassmsinform == true) {
                        val textInputLayout =
                                view?.findViewById<TextInputLayout?>(ViewIds.til_phone_number)
                        if (textInputLayout != null) {
                                textInputLayout.setVisibility(View.VISIBLE)
                        }
                        val checkBox = view?.findViewById<CheckBox?>(ViewIds.cb_phone_agreement)
                        if (checkBox != null) {
                                checkBox.setChecked(app.claim.files.ClaimFormBase.claim.xhassmsinform ?: false)
                        }
                }
                if (app.claim.files.ClaimFormBase.claim.xhasemailinform == true) {
                        val textInputLayout2 = view?.findViewById<TextInputLayout?>(ViewIds.til_mail)
                        if (textInputLayout2 != null) {
                                textInputLayout2.setVisibility(View.VISIBLE)
                        }
                        val checkBox2 = view?.findViewById<CheckBox?>(ViewIds.cb_mail_agreement)
                        if (checkBox2 != null) {
                                checkBox2.setChecked(app.claim.files.ClaimFormBase.claim.xhasemailinform ?: false)
                        }
                }
                // The saved Latin name is restored only for a foreign passport, and vpppiblat may
                // be null here.
                if (isForeignPassport()) {
                        view?.findViewById<AppCompatEditText?>(ViewIds.et_latin_name)?.let {
                                CollectionUtils.setText(
                                        it,
                                        app.claim.files.ClaimFormBase.claim.vpppiblat)
                        }
                }
        }

        /**
         * The presenter is taken before super.onStart runs, because initSecondStep, reached through
         * setPresenter, reads its profile.
         */
        override fun onStart() {
                profilePresenter = App.dagger.queueProvider.get()
                super.onStart()
                // setOnClickListener replaces any earlier listener, so setting it on every onStart
                // does not stack handlers.
                val view = this.view?.findViewById<View?>(ViewIds.footer_buttons)
                if (view != null) {
                        val button = view.findViewById<Button?>(R.id.btn_continue)
                        button?.setOnClickListener {
                                prepareData()
                                continueToNextStep(); }
                }
        }

        override fun onStop() {
                super.onStop()
                // The presenter's view is set to null once the fragment stops; the next onStart
                // fetches the presenter again.
                profilePresenter?.view = null
        }

        /**
         * The given presenter is not kept; this call only triggers initSecondStep, which uses
         * profilePresenter instead.
         */
        override fun setPresenter(presenter: Presenter<ViewContract>) {
                initSecondStep()
        }
}

/*
 * Drives the first step of a claim form: it fills the step's spinners from a
 * PensionSpinnerPresenter, wires listeners that show or hide labels and the bank-card section,
 * writes the selections into the inherited claim, and restores them when the claim is reopened. On
 * continue, prepareData copies the widgets into claim and stores it as JSON, then
 * validateAndProceed checks the inputs and navigates only when no error was flagged. The presenter
 * is created in onCreateView and gets this fragment as its view between onStart and onStop. The
 * card code "E" decides throughout whether the bank fields are shown, saved and validated.
 */
package ua.gov.lanrodex.claims.claim

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.navigation.Navigation
import app.claim.files.ClaimFormBase
import app.claim.files.PensionSpinnerPresenter
import app.claim.ui.ReferenceSpinner.selectBranchById
import app.claim.ui.ReferenceSpinner.selectById
import app.claim.ui.ReferenceSpinner.selectByIntId
import app.claim.state.SharedPrefUtils
import app.claim.core.state.AppUtils
import p.a.a.w.validation.ClearErrorWatcher
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import common.ui.extensions.animateCheck
import common.ui.extensions.hideKeyboard
import common.ui.extensions.CollectionUtils
import common.ui.extensions.twoDigits
import common.ui.extensions.showMessage
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R

class StepOneFragment : ClaimFormBase() {
    /**
     * Created in onCreateView. It holds the display-string-to-record maps that every spinner
     * lookup here goes through, so a spinner's selected text is the key for its record.
     */
    var referenceLists: PensionSpinnerPresenter? = null
    /**
     * Resolved once, when the fragment is constructed, from the application context. Every
     * selection listener except the region one applies this colour to the chosen row.
     */
    val spinnerTextColor = ContextCompat.getColor(App.getAppContext(), R.color.spinner_text_color)
    /**
     * Captured when the fragment is created and not refreshed later. Both the appeal date shown on
     * screen and claim.createdt come from this one instant.
     */
    val date: Calendar = Calendar.getInstance()

    override fun prepareData() {
        // Setting the formatter's calendar makes the output follow date's time zone. The pattern
        // gives year, month and day, each zero-padded, joined by dashes.
        claim.createdt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
            calendar = date
        }.format(date.time)
        // The selected row text is looked up in pfuBranches. A missing view, an unmatched row or a
        // missing id gives null. A found id is stored as an Int.
        claim.orgid = referenceLists?.pfuBranches?.get(view?.findViewById<AppCompatSpinner>(R.id.spinner_pfu_region)?.selectedItem as String?)?.id?.toInt()
        claim.xppwanted = referenceLists?.pensioneerReferences?.get(view?.findViewById<AppCompatSpinner>(R.id.spinner_get_pensioner_card)?.selectedItem as String?)?.id
        // The bank fields are written only for the "E" card choice. For any other choice they keep
        // whatever values claim already held.
        if (claim.xppwanted == "E") {
            claim.vppgbankmil = referenceLists?.bankReferences?.get(view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank)?.selectedItem as String?)?.id?.toInt()
            claim.vppfbankmil = referenceLists?.bankBranches?.get(view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank_branch)?.selectedItem as String?)?.id
            claim.vppfiliamfo = view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_mfo)?.text.toString()
            claim.vppfiliacode = view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_code)?.text.toString()
            claim.vppfiliaadr = view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_address)?.text.toString()
            // A missing checkbox counts as not agreed.
            claim.vppisrstacsk = view?.findViewById<CheckBox>(R.id.cb_epp_agreement)?.isChecked ?: false
        }
        // All three type fields are cleared first, so after the chain below exactly one of them
        // holds the selected type.
        claim.xpenstype = null
        claim.xpenstypeo = null
        claim.xpenstyper = null
        val penStype = referenceLists?.typeReferences?.get(view?.findViewById<AppCompatSpinner>(R.id.spinner_pension_type)?.selectedItem as String?)?.id
        // Which field gets the type: "INVITE" goes to xpenstype, "RECALC" to xpenstyper, any other
        // claim number with a special code to xpenstypeo, and everything else to xpenstyper.
        // initSecondStep reads the type back using the same rules.
        if (claimNumber == "INVITE") {
            claim.xpenstype = penStype    //призначення
        } else if (claimNumber == "RECALC") {
            claim.xpenstyper = penStype    //перерахунок
        } else if (isSpecialCode()) {
            claim.xpenstypeo = penStype    //оформление
        } else if (!isSpecialCode()) {
            claim.xpenstyper = penStype    //перерахунок
        }
        // The whole claim is serialized with Gson and written under storageKey. This happens on
        // every continue press, before validation runs, so a claim that fails validation is still
        // stored.
        SharedPrefUtils.getInstance().putString(storageKey ?: "", Gson().toJson(claim))
    }

    /**
     * Runs the one-time setup for this step. It fills every spinner, then attaches the selection
     * listeners. The bank section starts hidden, and the card-type listener is what shows it.
     */
    override fun initFirstStep() {
        // Calendar.MONTH is zero-based, so 1 is added. For example, a day of 5 and a MONTH value
        // of 2 produce "05/03/" followed by the four-digit year.
        val dateText = "${twoDigits(date.get(Calendar.DAY_OF_MONTH))}/${twoDigits(date.get(Calendar.MONTH) + 1)}/${date.get(Calendar.YEAR)}"
        view?.findViewById<AppCompatEditText>(R.id.et_appeal_date)?.setText(dateText)

        referenceLists?.fillPensioneers(view?.findViewById(R.id.spinner_get_pensioner_card))
        referenceLists?.fillPfuBranches(view?.findViewById(R.id.spinner_pfu_region))
        referenceLists?.loadTypes(view?.findViewById(R.id.spinner_pension_type), claimNumber, claimCode)
        referenceLists?.fillBankSpinner(view?.findViewById(R.id.spinner_epp_bank))
        // A claim restored with a region already set loads that region's branches straight away.
        // Otherwise the branch spinner holds only a single header entry until a region is picked.
        if (claim.orgid != null) {
            referenceLists?.loadBankBranches(view?.findViewById(R.id.spinner_epp_bank_branch), claim.orgid.toString())
        } else {
            AppUtils.setupSpinner(activity, view?.findViewById(R.id.spinner_epp_bank_branch), arrayListOf(getString(R.string.empty_bank_branch_header)))
        }
        // Every listener in this method follows the same pattern. The caption above a spinner is
        // shown only while the spinner is visible and a row past position 0, the header, is
        // selected.
        view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) { }
            override fun onItemSelected(adapter: AdapterView<*>?, selectedView: View?, position: Int, row: Long) {
                val bank_text = view?.findViewById<TextView>(R.id.tv_epp_bank)
                val bank_spin = view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank)
                if (bank_spin?.visibility == View.VISIBLE) {
                    if (position > 0) {
                        bank_text?.visibility = View.VISIBLE
                    } else {
                        bank_text?.visibility = View.GONE
                    }
                } else {
                    bank_text?.visibility = View.GONE
                }
                if (selectedView != null) {
                    val textView = selectedView as TextView
                    textView.setTextColor(spinnerTextColor)
                }
                var count = 0
                // count follows the iteration order of bankReferences. It is used as the spinner
                // position, so the spinner rows are assumed to be in that same order. Whatever the
                // user picks, the spinner is set back to the bank whose name equals the literal
                // and is drawn at half opacity.
                referenceLists?.bankReferences?.forEach { b ->
                    val bank_name = b.value?.name
                    if (bank_name == "ОЩАДБАНК") {
                        view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank)?.setSelection(count)
                        view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank)?.alpha = 0.5f
                    }
                    count++
                }
            }
        }
        // The header text follows claimNumber much as prepareData does. The recalculation header
        // is chosen directly only when claimNumber and claimCode are both "RECALC". With "RECALC"
        // and any other code, the choice falls through to the isSpecialCode test.
        val typeText = if (claimNumber == "INVITE") App.appContext.getString(R.string.pension_type_appointment_header) else {
            if (claimNumber == "RECALC" && claimCode == "RECALC") App.appContext.getString(R.string.pension_type_recalculation_header) else {
                if (isSpecialCode()) App.getAppContext().getString(R.string.pension_type_operation_header) else App.getAppContext().getString(R.string.pension_type_recalculation_header)
            }
        }
        view?.findViewById<TextView>(R.id.tv_pension_type)?.text = typeText

        view?.findViewById<AppCompatSpinner>(R.id.spinner_pension_type)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) { }
            override fun onItemSelected(adapter: AdapterView<*>?, selectedView: View?, position: Int, row: Long) {
                val pension_text = view?.findViewById<TextView>(R.id.tv_pension_type)
                val pension_spin = view?.findViewById<AppCompatSpinner>(R.id.spinner_pension_type)
                if (pension_spin?.visibility == View.VISIBLE) {
                    if (position > 0) {
                        pension_text?.visibility = View.VISIBLE
                    } else {
                        pension_text?.visibility = View.GONE
                    }
                } else {
                    pension_text?.visibility = View.GONE
                }
                if (selectedView != null) {
                    val textView = selectedView as TextView
                    textView.setTextColor(spinnerTextColor)
                }
            }
        }
        // The bank spinner accepts no user input, so the bank stays the one that the listener
        // above selects.
        view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank)?.isEnabled = false
        // the region listener is attached after layout so the initial selection does not trigger it
        view?.findViewById<AppCompatSpinner>(R.id.spinner_pfu_region)?.post {
            view?.findViewById<AppCompatSpinner>(R.id.spinner_pfu_region)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(p0: AdapterView<*>?) { }
                override fun onItemSelected(adapter: AdapterView<*>?, selectedView: View?, position: Int, row: Long) {
                    val region_text = view?.findViewById<TextView>(R.id.tv_pfu_region)
                    val region_spin = view?.findViewById<AppCompatSpinner>(R.id.spinner_pfu_region)
                    if (region_spin?.visibility == View.VISIBLE) {
                        if (position > 0) {
                            region_text?.visibility = View.VISIBLE
                        } else {
                            region_text?.visibility = View.GONE
                        }
                    } else {
                        region_text?.visibility = View.GONE
                    }
                    if (selectedView != null) {
                        val textView = selectedView as TextView
                        // Unlike the other listeners, this one resolves the text colour through
                        // the hosting MainActivity each time a row is selected.
                        textView.setTextColor(ContextCompat.getColor(this@StepOneFragment.activity as MainActivity, R.color.spinner_text_color))
                    }
                    // The region's id is looked up from the text at the selected position, not
                    // from selectedItem.
                    var id = referenceLists?.pfuBranches?.get(view?.findViewById<AppCompatSpinner>(R.id.spinner_pfu_region)!!.getItemAtPosition(position) as String?)?.id
                    // Only a real region with a known id, past the header, reloads the branch
                    // list. The branch selection is reset and the three branch fields are cleared,
                    // so details from the previous region's branch are not kept.
                    if (id != null && position != 0) {
                        view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank_branch)?.setSelection(0)
                        referenceLists?.loadBankBranches(view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank_branch), id)
                        view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_mfo)?.text?.clear()
                        view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_code)?.text?.clear()
                        view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_address)?.text?.clear()
                    }
                }
            }
        }

        view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank_branch)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) { }

            override fun onItemSelected(adapter: AdapterView<*>?, selectedView: View?, position: Int, row: Long) {
                val bankbr_text = view?.findViewById<TextView>(R.id.tv_epp_bank_branch)
                val bankbr_spin = view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank_branch)
                if (bankbr_spin?.visibility == View.VISIBLE) {
                    if (position > 0) {
                        bankbr_text?.visibility = View.VISIBLE
                    } else {
                        bankbr_text?.visibility = View.GONE
                    }
                } else {
                    bankbr_text?.visibility = View.GONE
                }
                if (selectedView != null) {
                    val textView = selectedView as TextView
                    textView.setTextColor(spinnerTextColor)
                }
                // The chosen branch's record fills the three text fields. On the header row the
                // lookup returns null, so setText receives null and the fields are emptied.
                var id = referenceLists?.bankBranches?.get(view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank_branch)!!.getItemAtPosition(position) as String?)
                view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_mfo)?.setText(id?.vppfiliamfo)
                view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_code)?.setText(id?.vppfiliacode)
                view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_address)?.setText(id?.vppfiliaadr)
            }
        }

        // Each branch text field gets a ClearErrorWatcher, given the field and its
        // TextInputLayout.
        view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_mfo)?.addTextChangedListener(ClearErrorWatcher(view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_mfo), view?.findViewById<TextInputLayout>(R.id.til_bank_branch_mfo)))
        view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_code)?.addTextChangedListener(ClearErrorWatcher(view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_code), view?.findViewById<TextInputLayout>(R.id.til_bank_branch_code)))
        view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_address)?.addTextChangedListener(ClearErrorWatcher(view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_address), view?.findViewById<TextInputLayout>(R.id.til_bank_branch_address)))
        // Tapping anywhere on the agreement row plays animateCheck on the checkbox and then flips
        // its checked state.
        view?.findViewById<LinearLayout>(R.id.ll_epp_agreement)?.setOnClickListener {
            view?.findViewById<CheckBox>(R.id.cb_epp_agreement)?.let { it1 -> animateCheck(it1) }
            view?.findViewById<CheckBox>(R.id.cb_epp_agreement)?.isChecked =
                    view?.findViewById<CheckBox>(R.id.cb_epp_agreement)?.isChecked == false
        }
        // The whole bank section starts hidden. The pensioner-card listener below, or
        // initSecondStep for a restored "E" claim, makes it visible again.
        view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank)?.visibility = View.GONE
        view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank_branch)?.visibility = View.GONE
        view?.findViewById<TextInputLayout>(R.id.til_bank_branch_mfo)?.visibility = View.GONE
        view?.findViewById<TextInputLayout>(R.id.til_bank_branch_code)?.visibility = View.GONE
        view?.findViewById<TextInputLayout>(R.id.til_bank_branch_address)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.ll_epp_agreement)?.visibility = View.GONE
        view?.findViewById<AppCompatSpinner>(R.id.spinner_get_pensioner_card)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) { }
            override fun onItemSelected(adapter: AdapterView<*>?, selectedView: View?, position: Int, row: Long) {
                val pcard_text = view?.findViewById<TextView>(R.id.tv_get_pensioner_card)
                val pcard_spin = view?.findViewById<AppCompatSpinner>(R.id.spinner_get_pensioner_card)
                if (pcard_spin?.visibility == View.VISIBLE) {
                    if (position > 0) {
                        pcard_text?.visibility = View.VISIBLE
                    } else {
                        pcard_text?.visibility = View.GONE
                    }
                } else {
                    pcard_text?.visibility = View.GONE
                }
                if (selectedView != null) {
                    val textView = selectedView as TextView
                    textView.setTextColor(spinnerTextColor)
                }
                // An unmatched row or the header gives "", so it falls into the else branch. That
                // branch hides the section exactly as "P" does.
                var pcard_id =
                        referenceLists?.pensioneerReferences?.get(view?.findViewById<AppCompatSpinner>(R.id.spinner_get_pensioner_card)?.getItemAtPosition(position) as String?)?.id
                        ?: ""
                when {
                    // Only "E" shows the bank section and its captions. These are the same widgets
                    // that prepareData saves and initSpinnerData validates for "E".
                    pcard_id == "E" -> {
                        view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank)?.visibility = View.VISIBLE
                        view?.findViewById<TextView>(R.id.tv_epp_bank)?.visibility = View.VISIBLE
                        view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank_branch)?.visibility = View.VISIBLE
                        view?.findViewById<TextView>(R.id.tv_epp_bank_branch)?.visibility = View.VISIBLE
                        view?.findViewById<TextInputLayout>(R.id.til_bank_branch_mfo)?.visibility = View.VISIBLE
                        view?.findViewById<TextInputLayout>(R.id.til_bank_branch_code)?.visibility = View.VISIBLE
                        view?.findViewById<TextInputLayout>(R.id.til_bank_branch_address)?.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.ll_epp_agreement)?.visibility = View.VISIBLE
                    }
                    pcard_id == "P" -> {
                        view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank)?.visibility = View.GONE
                        view?.findViewById<TextView>(R.id.tv_epp_bank)?.visibility = View.GONE
                        view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank_branch)?.visibility = View.GONE
                        view?.findViewById<TextView>(R.id.tv_epp_bank_branch)?.visibility = View.GONE
                        view?.findViewById<TextInputLayout>(R.id.til_bank_branch_mfo)?.visibility = View.GONE
                        view?.findViewById<TextInputLayout>(R.id.til_bank_branch_code)?.visibility = View.GONE
                        view?.findViewById<TextInputLayout>(R.id.til_bank_branch_address)?.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.ll_epp_agreement)?.visibility = View.GONE
                    }
                    else     -> {
                        view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank)?.visibility = View.GONE
                        view?.findViewById<TextView>(R.id.tv_epp_bank)?.visibility = View.GONE
                        view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank_branch)?.visibility = View.GONE
                        view?.findViewById<TextView>(R.id.tv_epp_bank_branch)?.visibility = View.GONE
                        view?.findViewById<TextInputLayout>(R.id.til_bank_branch_mfo)?.visibility = View.GONE
                        view?.findViewById<TextInputLayout>(R.id.til_bank_branch_code)?.visibility = View.GONE
                        view?.findViewById<TextInputLayout>(R.id.til_bank_branch_address)?.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.ll_epp_agreement)?.visibility = View.GONE
                    }     //без ешок
                }
            }
        }
    }

    /**
     * Restores this step's widgets from a claim that was already saved, using the presenter's maps
     * to find each spinner row by id.
     */
    override fun initSecondStep() {
        // The region caption is set here by hand, because the region listener is attached only
        // after a post. Restoring the selection therefore does not update the caption.
        if (claim.orgid != null) {
            selectByIntId(referenceLists?.pfuBranches, claim.orgid, view?.findViewById(R.id.spinner_pfu_region))
            val region_spin = view?.findViewById<AppCompatSpinner>(R.id.spinner_pfu_region)
            val pos = view?.findViewById<AppCompatSpinner>(R.id.spinner_pfu_region)?.selectedItemPosition ?: 0
            val region_text = view?.findViewById<TextView>(R.id.tv_pfu_region)
            if (region_spin?.visibility == View.VISIBLE) {
                if (pos > 0) {
                    region_text?.visibility = View.VISIBLE
                } else {
                    region_text?.visibility = View.GONE
                }
            } else {
                region_text?.visibility = View.GONE
            }
        }
        // The type is read back from the field that matches claimNumber. Any other claim kind
        // reads xpenstypeo for a special code and xpenstyper otherwise, as prepareData stores it.
        if (claimNumber == "INVITE") {
            selectById(referenceLists?.typeReferences, claim.xpenstype, view?.findViewById(R.id.spinner_pension_type))
        } else if (claimNumber == "RECALC") {
            selectById(referenceLists?.typeReferences, claim.xpenstyper, view?.findViewById(R.id.spinner_pension_type))
        } else {
            selectById(referenceLists?.typeReferences, if (isSpecialCode()) claim.xpenstypeo else claim.xpenstyper, view?.findViewById(R.id.spinner_pension_type))
        }
        // The card choice is restored first, and the bank fields are then filled only for "E".
        // This mirrors the condition prepareData uses when it writes them.
        selectById(referenceLists?.pensioneerReferences, claim.xppwanted, view?.findViewById(R.id.spinner_get_pensioner_card))
        if (claim.xppwanted == "E") {
            view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank_branch)?.visibility = View.VISIBLE
            view?.findViewById<TextInputLayout>(R.id.til_bank_branch_mfo)?.visibility = View.VISIBLE
            view?.findViewById<TextInputLayout>(R.id.til_bank_branch_code)?.visibility = View.VISIBLE
            view?.findViewById<TextInputLayout>(R.id.til_bank_branch_address)?.visibility = View.VISIBLE
            // vppgbankmil is matched as an Int id. The branch is matched with selectBranchById on
            // the id that was saved from the branch record.
            selectByIntId(referenceLists?.bankReferences, claim.vppgbankmil, view?.findViewById(R.id.spinner_epp_bank))
            val id = claim.vppfbankmil
            selectBranchById(referenceLists?.bankBranches, id, view?.findViewById(R.id.spinner_epp_bank_branch))
            view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_mfo)?.apply { CollectionUtils.setText(this, claim.vppfiliamfo) }
            view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_code)?.apply { CollectionUtils.setText(this, claim.vppfiliacode) }
            view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_address)?.apply { CollectionUtils.setText(this, claim.vppfiliaadr) }
            // A null saved agreement restores as unchecked.
            view?.findViewById<CheckBox>(R.id.cb_epp_agreement)?.apply { isChecked = claim.vppisrstacsk ?: false }
        }

    }

    /**
     * initSpinnerData resets hasErrors and then sets it again, so the check below reflects only
     * this press. The keyboard is hidden and step two is opened only when no error was flagged.
     * Otherwise a message is shown and the user stays on this step.
     */
    fun validateAndProceed() {
        initSpinnerData()

        if (!hasErrors) {
            (view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_mfo))?.hideKeyboard()
            Navigation.findNavController(activity as MainActivity, R.id.nav_pfu_fragment).navigate(R.id.claim_step_two, null)
        } else {
            showMessage(getString(R.string.all_fields_should_be_correct))
        }
    }

    /**
     * The presenter gets this fragment as its view before super.onStart. onStop clears it again,
     * so the presenter refers to the fragment only while it is started.
     */
    override fun onStart() {
        referenceLists?.view = this
        super.onStart()

        (view?.findViewById<View>(R.id.footer_buttons)?.findViewById<Button>(R.id.btn_continue))?.setOnClickListener {
            prepareData()
            validateAndProceed()
        }
    }

    /**
     * The type, card and region spinners are always checked. The bank spinner, the branch spinner,
     * the three branch fields and the agreement box are checked only when the selected card maps
     * to "E".
     */
    fun initSpinnerData() {
        hasErrors = false

        validateReferenceSpinner(view?.findViewById<AppCompatSpinner>(R.id.spinner_pension_type), referenceLists?.typeReferences)
        validateReferenceSpinner(view?.findViewById<AppCompatSpinner>(R.id.spinner_get_pensioner_card), referenceLists?.pensioneerReferences)
        validateReferenceSpinner(view?.findViewById<AppCompatSpinner>(R.id.spinner_pfu_region), referenceLists?.pfuBranches)

        // The card id is read from the spinner's current selection, not from claim, so it matches
        // what is on screen at validation time.
        var pcard_id = referenceLists?.pensioneerReferences?.get(view?.findViewById<AppCompatSpinner>(R.id.spinner_get_pensioner_card)?.selectedItem as String?)?.id
        if (pcard_id == "E") {
            validateBranchSpinner(view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank_branch), referenceLists?.bankBranches)
            validateReferenceSpinner(view?.findViewById<AppCompatSpinner>(R.id.spinner_epp_bank), referenceLists?.bankReferences)
            validateNotEmpty(view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_mfo), view?.findViewById<TextInputLayout>(R.id.til_bank_branch_mfo))
            validateNotEmpty(view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_code), view?.findViewById<TextInputLayout>(R.id.til_bank_branch_code))
            validateNotEmpty(view?.findViewById<AppCompatEditText>(R.id.et_bank_branch_address), view?.findViewById<TextInputLayout>(R.id.til_bank_branch_address))
            if (view?.findViewById<CheckBox>(R.id.cb_epp_agreement)?.isChecked == false) {
                // A ColorStateList uses the first state set that matches. A checked box is tinted
                // colorPrimary, and any other state, including unchecked, is tinted soft_red. This
                // marks the unchecked agreement box as an error.
                view?.findViewById<CheckBox>(R.id.cb_epp_agreement)?.let { it1 -> CompoundButtonCompat.setButtonTintList(it1, ColorStateList(arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()), intArrayOf(ContextCompat.getColor(App.appContext, R.color.colorPrimary), ContextCompat.getColor(App.appContext, R.color.soft_red)))) }
                hasErrors = true
            }
        }
    }

    /**
     * Clears the presenter's reference to this fragment before the stop completes, pairing with
     * onStart.
     */
    override fun onStop() {
        referenceLists?.view = null
        super.onStop()
    }

    /**
     * The presenter comes from App.dagger.routerProvider each time the view is created, before the
     * layout is inflated. The layout is inflated without attaching it to container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        referenceLists = App.dagger.routerProvider.get()
        return inflater.inflate(R.layout.claim_first_appeal_data, container, false)
    }
}

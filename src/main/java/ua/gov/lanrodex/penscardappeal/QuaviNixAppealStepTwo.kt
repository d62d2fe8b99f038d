package ua.gov.lanrodex.penscardappeal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import androidx.navigation.Navigation
import app.claim.files.ClaimFormBase
import app.claim.pdf.AppealStepFragment
import app.claim.pdf.ClaimPresenter
import app.vpp.response.BankDirectory
import com.google.android.material.textfield.TextInputLayout
import common.ui.extensions.hideKeyboard
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R

/**
 * Second step of the pension card appeal: the identity document, the registered and the actual
 * address, and the payment and bank details. These are the fields of the appeal form that the PDF
 * shows and no other step fills. Each field is prefilled from what was saved for this step, else
 * from the server's data; Continue saves the form, checks the required fields and opens step three.
 * The form is saved to preferences when the step pauses, as on the other steps.
 */
class QuaviNixAppealStepTwo : AppealStepFragment() {

    @JvmField
    var presenter: ClaimPresenter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Fetched with each new view. A null presenter or quaviNixInfo leaves only the saved
        // values.
        presenter = App.dagger.writerProvider.get()
        return inflater.inflate(R.layout.pens_card_appeal_step_two, container, false)
    }

    override fun onStart() {
        super.onStart()
        view?.findViewById<View>(R.id.footer_buttons)?.let { footer ->
            footer.findViewById<Button>(R.id.btn_continue)?.setOnClickListener {
                // Saved before the check, so the input is kept even when the step does not
                // advance.
                saveFormData()
                proceedToStepThree()
            }
        }
    }

    /** The field ids and the form values they show, in screen order. */
    private fun fields(bd: BankDirectory): List<Triple<Int, String?, (String?) -> Unit>> = listOf(
        Triple(R.id.et_pass_ser_no, bd.passportSerial, { v -> bd.passportSerial = v }),
        Triple(R.id.et_pass_date, bd.passportDate, { v -> bd.passportDate = v }),
        Triple(R.id.et_pass_issuer, bd.passportIssuer, { v -> bd.passportIssuer = v }),
        Triple(R.id.et_ident_number, bd.identNumber, { v -> bd.identNumber = v }),
        Triple(R.id.et_live_region, bd.liveRegion, { v -> bd.liveRegion = v }),
        Triple(R.id.et_live_district, bd.liveDistrict, { v -> bd.liveDistrict = v }),
        Triple(R.id.et_live_city, bd.liveCity, { v -> bd.liveCity = v }),
        Triple(R.id.et_live_street, bd.liveStreet, { v -> bd.liveStreet = v }),
        Triple(R.id.et_live_house, bd.liveHouse, { v -> bd.liveHouse = v }),
        Triple(R.id.et_live_block, bd.liveBlock, { v -> bd.liveBlock = v }),
        Triple(R.id.et_live_flat, bd.liveFlat, { v -> bd.liveFlat = v }),
        Triple(R.id.et_live_index, bd.liveIndex, { v -> bd.liveIndex = v }),
        Triple(R.id.et_real_region, bd.realRegion, { v -> bd.realRegion = v }),
        Triple(R.id.et_real_district, bd.realDistrict, { v -> bd.realDistrict = v }),
        Triple(R.id.et_real_city, bd.realCity, { v -> bd.realCity = v }),
        Triple(R.id.et_real_street, bd.realStreet, { v -> bd.realStreet = v }),
        Triple(R.id.et_real_house, bd.realHouse, { v -> bd.realHouse = v }),
        Triple(R.id.et_real_block, bd.realBlock, { v -> bd.realBlock = v }),
        Triple(R.id.et_real_flat, bd.realFlat, { v -> bd.realFlat = v }),
        Triple(R.id.et_real_index, bd.realIndex, { v -> bd.realIndex = v }),
        Triple(R.id.et_pay_type, bd.payType, { v -> bd.payType = v }),
        Triple(R.id.et_bank_name, bd.bankName, { v -> bd.bankName = v }),
        Triple(R.id.et_branch_address, bd.branchAddrPart1, { v -> bd.branchAddrPart1 = v }),
        Triple(R.id.et_account_number, bd.accountNumber, { v -> bd.accountNumber = v })
    )

    override fun initViews() {
        populateFields()
    }

    override fun populateFields() {
        val saved = fields(getBankDirectory())
        // The server's data fills a field only while nothing was saved for it on this step.
        val fromServer = presenter?.quaviNixInfo?.let { fields(it) }
        saved.forEachIndexed { i, (id, value, _) ->
            val text = if (value.isNullOrEmpty()) fromServer?.get(i)?.second else value
            view?.findViewById<AppCompatEditText>(id)?.setText(text ?: "")
        }
    }

    override fun saveFormData() {
        fields(getBankDirectory()).forEach { (id, _, set) ->
            val text = view?.findViewById<AppCompatEditText>(id)?.text?.toString()
            set(if (text.isNullOrEmpty()) null else text)
        }
    }

    /**
     * The document, the tax number, the registered address and the account are required; the
     * other fields may stay empty.
     */
    fun proceedToStepThree() {
        val required = listOf(
            R.id.et_pass_ser_no to R.id.til_pass_ser_no,
            R.id.et_ident_number to R.id.til_ident_number,
            R.id.et_live_city to R.id.til_live_city,
            R.id.et_live_street to R.id.til_live_street,
            R.id.et_live_house to R.id.til_live_house,
            R.id.et_account_number to R.id.til_account_number
        )
        // Every required field is checked without stopping early, so each empty one shows its
        // error. A true from validateNotEmpty marks an error.
        var hasErrors = false
        required.forEach { (et, til) ->
            if (ClaimFormBase.validateNotEmpty(
                    view?.findViewById<AppCompatEditText>(et),
                    view?.findViewById<TextInputLayout>(til)
                )
            ) hasErrors = true
        }
        if (!hasErrors) {
            // The keyboard is hidden before leaving, so it does not stay over step three.
            view?.let { hideKeyboard(it) }
            activity?.let { a ->
                Navigation.findNavController(a, R.id.nav_pfu_fragment)
                    .navigate(R.id.claim_pension_card_step_three, null)
            }
        } else {
            showMessage(getString(R.string.all_fields_should_be_correct))
        }
    }
}

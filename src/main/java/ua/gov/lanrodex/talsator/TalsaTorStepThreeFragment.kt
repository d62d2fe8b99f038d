/*
 * Collects two addresses on one claim step, a home address and a registration address, and copies
 * them between the screen and a TalsaTorModel. Each block has country, region, district and city
 * spinners, with text fields for postcode, city, street, building, block and apartment. Injected
 * helpers fill the spinners and keep lookup maps keyed by the shown spinner text, and the
 * cascading listeners and saveFormToModel both read those maps. A country whose id is "219" shows
 * the region spinners; any other selected country shows a typed city field instead. Continuing
 * saves the form, checks both country spinners and navigates on only when no error flag is left
 * set.
 */
package ua.gov.lanrodex.talsator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import app.main.ViewIds
import app.talsator.claim.AddressSpinners
import app.talsator.claim.BankPresenter
import app.talsator.claim.ClaimFormFragment
import app.talsator.claim.DocumentAndCountrySpinners
import app.talsator.claim.ResetFlagRunnable
import app.claim.ui.ReferenceSpinner.selectByIntId
import app.claim.core.state.AppUtils
import com.google.android.material.textfield.TextInputLayout
import androidx.navigation.Navigation
import common.ui.extensions.CollectionUtils
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.talsator.TalsaTorModel
import ua.gov.lanrodex.models.claim.Reference

/**
 * Claim-form step whose two address blocks share the same helper objects and lookup maps. Setup
 * runs through the ClaimFormFragment hooks injectDependencies, setupListeners,
 * restoreFormFromModel and saveFormToModel.
 */
class TalsaTorStepThreeFragment : ClaimFormFragment() {

    /**
     * While true, the region and district listeners of both blocks return at once and trigger no
     * cascading loads. copyHomeAddressToRegistration sets it before it swaps adapters, so those
     * swaps don't reload or reset the lists it just copied.
     */
    @JvmField
    var copyingAddress = false
    /**
     * Assigned in injectDependencies. It is used only by the home region listener, which calls
     * loadBankBranches with the chosen region id.
     */
    @JvmField
    var cityLoader: BankPresenter? = null
    /**
     * Supplies the countries map used by both country spinners. The keys are the spinner item text
     * and the values are Reference entries whose id string is parsed into the model's country
     * fields.
     */
    @JvmField
    var countryData: DocumentAndCountrySpinners? = null
    /**
     * Holds the lookup maps for both blocks. The home block uses regions, districts and towns. The
     * registration block uses regions, then villages for its districts and streets for its cities.
     */
    @JvmField
    var regionData: AddressSpinners? = null

    /**
     * Resets the error flag and checks the home and registration country spinners
     */
    fun setCountryAdapters() {
        // Clearing the flag first means the value goToNextStep reads afterwards comes only from
        // the two checks below and not from an earlier attempt.
        setHasErrors(false)
        val v = view
        val spinnerHomeCountry = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_country)

        // Both country spinners are checked against the same countries map. A null view passes
        // null spinners through the safe calls.
        checkSpinnerSelected(spinnerHomeCountry, countryData?.countries)
        val spinnerRegistrationCountry = v?.
                findViewById<AppCompatSpinner>(ViewIds.spinner_registration_country)

        checkSpinnerSelected(spinnerRegistrationCountry, countryData?.countries)
    }

    /**
     * Proceed to next step
     */
    fun goToNextStep() {
        // Saving comes before validation, so the model keeps whatever the user entered even when
        // the step is rejected and the user stays here.
        saveFormToModel()
        setCountryAdapters()
        if (!getHasErrors()) {
            // The footer buttons are hidden before leaving so they don't stay on screen during the
            // navigation.
            val cv = view?.findViewById<View>(ViewIds.footer_buttons)
            if (cv != null) {
                CollectionUtils.hide(cv)
            }
            // The cast requires the host activity to be MainActivity; any other host throws
            // ClassCastException here.
            val a = activity as MainActivity
            val navController =
                    Navigation.findNavController(a, R.id.nav_pfu_fragment)
            navController.navigate(R.id.auto_pens_step_three_half, null)
        } else {
            // On failure the user stays on this step and sees a single generic message, without
            // being told which field failed.
            val sc = getString(R.string.all_fields_should_be_correct)
            showMessage(sc)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflates the layout without attaching it, as onCreateView requires. The widgets looked
        // up by ViewIds are all found inside this layout.
        return inflater.inflate(R.layout.auto_pens_step_three_fragment, container, false)
    }

    /**
     * Writes every widget of both blocks into the model, or does nothing when getTalsaTorModel
     * returns null. requireView throws IllegalStateException if the view is gone. Region, district
     * and city spinners are resolved to Reference id and name through regionData's maps, using the
     * selected item text as the key.
     */
    override fun saveFormToModel() {
        val model = getTalsaTorModel()
        if (model != null) {
            val v = requireView()
            var tcd = v.findViewById<AppCompatSpinner>(ViewIds.spinner_home_country)
            // The selected item's text is the lookup key. The cast assumes the spinner holds
            // String items, and a spinner with no selection gives null.
            val selectedCountryH = tcd?.selectedItem as String?
            val countryCodeH: String? = countryData?.countries?.get(selectedCountryH)?.id
            // A numeric id such as "219" is stored as 219, and a null id stores null. A
            // non-numeric id throws inside toInt before the assignment, so the model keeps its
            // previous value and the exception is only logged.
            try {
                model.vSTPIADHCN = countryCodeH?.toInt()
            } catch (e: NumberFormatException) {
                AppUtils.helper.logException(
                        Exception("NumberFormatException home country $countryCodeH"))
            }
            var et = v.findViewById<AppCompatEditText>(ViewIds.et_home_zip)
            // Text is stored as typed, so an empty field becomes "" rather than null.
            model.vSTPIADHPOSTCODE = et.text.toString()
            et = v.findViewById<AppCompatEditText>(ViewIds.et_home_city)
            model.vSTPIADHCITY = et.text.toString()
            et = v.findViewById<AppCompatEditText>(ViewIds.et_home_street)
            model.vSTPIADHSTREET = et.text.toString()
            et = v.findViewById<AppCompatEditText>(ViewIds.et_home_building_number)
            model.vSTPIADHBUILDING = et.text.toString()
            et = v.findViewById<AppCompatEditText>(ViewIds.et_home_block)
            model.vSTPIADHBLOCK = et.text.toString()
            et = v.findViewById<AppCompatEditText>(ViewIds.et_home_apartment_number)
            model.vSTPIADHAPARTMENT = et.text.toString()

            tcd = v.findViewById(ViewIds.spinner_home_region)
            // If the selected text is not a key in the regions map, the region id and region name
            // are both set to null.
            val selectedRegionHome = tcd?.selectedItem as String?
            val cvrHome: Reference? = regionData?.regions?.get(selectedRegionHome)
            model.vSTPIADHKTRG = cvrHome?.id
            model.vSTPIADHREGION = cvrHome?.name

            tcd = v.findViewById(ViewIds.spinner_home_district)
            val selectedDistrictH = tcd?.selectedItem as String?
            val cvdHome: Reference? = regionData?.districts?.get(selectedDistrictH)
            model.vSTPIADHKTDS = cvdHome?.id
            model.vSTPIADHDISTRICT = cvdHome?.name

            tcd = v.findViewById(ViewIds.spinner_home_city)
            val selectedCityHome = tcd?.selectedItem as String?
            val cvRegistration: Reference? = regionData?.towns?.get(selectedCityHome)
            // The typed city from et_home_city stays in the model unless the city spinner's text
            // matches a town. In that case the town's id and name replace it.
            if (cvRegistration != null) {
                model.vSTPIADHKTCT = cvRegistration.id
                model.vSTPIADHCITY = cvRegistration.name
            }
            // The registration block repeats the home steps but writes the vSTPIADR fields.
            tcd = v.
                    findViewById(ViewIds.spinner_registration_country)
            val selectedCountryR = tcd?.selectedItem as String?
            val countryCodeR: String? = countryData?.countries?.get(selectedCountryR)?.id
            try {
                model.vSTPIADRCN = countryCodeR?.toInt()
            } catch (e: NumberFormatException) {
                AppUtils.helper.logException(
                        Exception("NumberFormatException home country $countryCodeR"))
            }
            et = v.findViewById<AppCompatEditText>(ViewIds.et_registration_zip)
            model.vSTPIADRPOSTCODE = et.text.toString()
            et = v.findViewById<AppCompatEditText>(ViewIds.et_registration_city)
            model.vSTPIADRCITY = et.text.toString()
            et = v.findViewById<AppCompatEditText>(ViewIds.et_registration_street)
            model.vSTPIADRSTREET = et.text.toString()
            et = v.findViewById<AppCompatEditText>(ViewIds.et_registration_building_number)
            model.vSTPIADRBUILDING = et.text.toString()
            et = v.findViewById<AppCompatEditText>(ViewIds.et_registration_block)
            model.vSTPIADRBLOCK = et.text.toString()
            et = v.findViewById(ViewIds.et_registration_apartment_number)
            model.vSTPIADRAPARTMENT = et.text.toString()

            tcd = v.findViewById(ViewIds.spinner_registration_region)
            val selectedRegionRegistration = tcd?.selectedItem as String?
            val cvrRegistration: Reference? = regionData?.
                    regions?.get(selectedRegionRegistration)
            model.vSTPIADRKTRG = cvrRegistration?.id
            model.vSTPIADRREGION = cvrRegistration?.name

            tcd = v.findViewById(ViewIds.spinner_registration_district)
            // Registration districts are looked up in villages, not districts. Both the
            // registration region listener and the address copy fill that map.
            val selectedDistrictR = tcd?.selectedItem as String?
            val cvdRegistration: Reference? = regionData?.
                    villages?.get(selectedDistrictR)
            model.vSTPIADRKTDS = cvdRegistration?.id
            model.vSTPIADRDISTRICT = cvdRegistration?.name

            tcd = v.findViewById(ViewIds.spinner_registration_city)
            val selectedCityRegistration = tcd?.selectedItem as String?
            val cvcRegistration: Reference? = regionData?.streets?.get(selectedCityRegistration)
            if (cvcRegistration != null) {
                model.vSTPIADRKTCT = cvcRegistration.id
                model.vSTPIADRCITY = cvcRegistration.name
            }
        }
    }

    /**
     * Wires the continue button, fills the country and region spinners, and installs the listener
     * chain for each block: country chooses between the typed city and the region spinners, region
     * loads districts, and district loads cities.
     */
    override fun setupListeners() {
        // setup button listeners
        val v = view
        val fb = v?.findViewById<View>(ViewIds.footer_buttons)
        if (fb != null) {
            val btnContinue = fb.findViewById<Button>(R.id.btn_continue)
            // If the footer or the button is missing, no click handler is set and the step cannot
            // be continued from this button.
            if (btnContinue != null) {
                btnContinue.setOnClickListener { goToNextStep() }
            }
        }

        // Both country spinners are filled by the same countryData, so identical positions stand
        // for the same country in each. copyHomeAddressToRegistration relies on this when it
        // copies a position.
        countryData?.
                loadCountries(v?.findViewById(ViewIds.spinner_home_country))
        countryData?.
                loadCountries(v?.findViewById(ViewIds.spinner_registration_country))

        // Each block passes its own region spinner, district spinner and district label to
        // loadRegions.
        regionData?.loadRegions(v?.findViewById(ViewIds.spinner_home_region),
                v?.findViewById(ViewIds.spinner_home_district),
                v?.findViewById(ViewIds.tv_home_district))

        regionData?.loadRegions(v?.findViewById(ViewIds.spinner_registration_region),
                v?.findViewById(ViewIds.spinner_registration_district),
                v?.findViewById(ViewIds.tv_registration_district))

        var spinner = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_country)
        if (spinner != null) {
            // Selecting a home country first recolours the chosen item's text. If the country id
            // is "219", the region spinner and its label are shown and the typed city field is
            // hidden. Any other country past position 0 shows the typed city field and hides the
            // region, district and city spinners with their labels. At position 0 with a non-"219"
            // id, visibility is left as it is.
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?,
                                            position: Int, id: Long) {
                    // The item view can be null, which the safe call skips.
                    val view1 = view as TextView?
                    view1?.setTextColor(ContextCompat.getColor(activity as MainActivity,
                            R.color.spinner_text_color))
                    val countrySpinner = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_country)
                    // The item text at the reported position is the key into the countries map.
                    val selectedItem = countrySpinner?.getItemAtPosition(position) as String
                    val cv = countryData?.countries?.get(selectedItem)
                    if ("219" == cv?.id) {
                        val tvX = v?.findViewById<TextInputLayout>(ViewIds.til_home_city)
                        tvX?.visibility = View.GONE
                        val sku = v?.findViewById<TextView>(ViewIds.tv_home_region)
                        sku?.visibility = View.VISIBLE
                        val ski = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_region)
                        ski?.visibility = View.VISIBLE
                    } else if (position > 0) {
                        val tvX = v?.findViewById<TextInputLayout>(ViewIds.til_home_city)
                        tvX?.visibility = View.VISIBLE
                        val sku = v?.findViewById<TextView>(ViewIds.tv_home_region)
                        sku?.visibility = View.GONE
                        val ski = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_region)
                        ski?.visibility = View.GONE
                        val tv1d2d = v?.findViewById<TextView>(ViewIds.tv_home_district)
                        tv1d2d?.visibility = View.GONE
                        val s1d2d = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_district)
                        s1d2d?.visibility = View.GONE
                        val tv1d2 = v?.findViewById<TextView>(ViewIds.tv_home_city)
                        tv1d2?.visibility = View.GONE
                        val s1d2 = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_city)
                        s1d2?.visibility = View.GONE
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                }
            }
        }

        spinner = v?.findViewById(ViewIds.spinner_home_region)
        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?,
                                        position: Int, id: Long) {
                // Skipped during an address copy so that the copy's own selections don't start a
                // reload.
                if (copyingAddress) {
                    return
                }
                // Changing the region hides the district and city spinners and resets them to
                // position 0, so no district or city from the old region stays selected.
                val tvCity = v?.findViewById<TextView>(ViewIds.tv_home_city)
                tvCity?.visibility = View.GONE
                val spCity = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_city)
                spCity?.visibility = View.GONE
                spCity?.setSelection(0)
                val tvDistrict = v?.findViewById<TextView>(ViewIds.tv_home_district)
                tvDistrict?.visibility = View.GONE
                val spDistrict = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_district)
                spDistrict?.visibility = View.GONE
                spDistrict?.setSelection(0)
                val spinnerRegion = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_region)
                val tx = spinnerRegion?.getItemAtPosition(position) as String
                val cv = regionData?.regions?.get(tx)
                // Only a region found in the map starts loading. A null id becomes "", which is
                // passed on as is.
                if (cv != null) {
                    val ca = cv.id.orEmpty()
                    // Districts for the region are loaded into regionData.districts, the map the
                    // home district listener and saveFormToModel read.
                    regionData?.loadDistricts(regionData?.districts, ca,
                            v?.findViewById(ViewIds.spinner_home_district),
                            v?.findViewById(ViewIds.tv_home_district))
                    // Only the home region triggers loadBankBranches; the registration region
                    // listener makes no such call.
                    cityLoader?.loadBankBranches(null, ca)
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }

        spinner = v?.findViewById(ViewIds.spinner_home_district)
        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?,
                                        position: Int, id: Long) {
                if (copyingAddress) {
                    return
                }
                val spinnerHomeDistrict = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_district)
                val c = spinnerHomeDistrict?.getItemAtPosition(position) as String
                // A district found in the map loads its towns into regionData.towns for the home
                // city spinner.
                val cv = regionData?.districts?.get(c)
                if (cv != null) {
                    val ca = cv.id.orEmpty()
                    regionData?.loadTowns(regionData?.towns, ca,
                            v?.findViewById(ViewIds.spinner_home_city),
                            v?.findViewById(ViewIds.tv_home_city))
                } else {
                    // An unmatched selection past position 0 hides the city spinner and resets it.
                    // Position 0 with no match leaves it unchanged.
                    if (position > 0) {
                        val sku = v?.findViewById<TextView>(ViewIds.tv_home_city)
                        sku?.visibility = View.GONE
                        val ski = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_city)
                        ski?.visibility = View.GONE
                        ski?.setSelection(0)
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }

        spinner = v?.findViewById(ViewIds.spinner_registration_country)
        // Same rules as the home country listener, applied to the registration widgets. It does
        // not check copyingAddress, so the country position set during a copy is handled normally.
        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?,
                                        position: Int, id: Long) {
                val view1 = view as TextView?
                view1?.
                setTextColor(ContextCompat.getColor(activity as MainActivity,
                        R.color.spinner_text_color))
                val c = v?.
                        findViewById<AppCompatSpinner>(ViewIds.spinner_registration_country)
                        ?.getItemAtPosition(position) as String
                val cv = countryData?.countries?.get(c)
                if ("219" == cv?.id) {
                    val tilCity = v?.findViewById<TextInputLayout>(ViewIds.til_registration_city)
                    tilCity?.visibility = View.GONE
                    val tvRegion = v?.findViewById<TextView>(ViewIds.tv_registration_region)
                    tvRegion?.visibility = View.VISIBLE
                    val ski = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_region)
                    ski?.visibility = View.VISIBLE
                } else if (position > 0) {
                    val tilCity = v?.findViewById<TextInputLayout>(ViewIds.til_registration_city)
                    tilCity?.visibility = View.VISIBLE
                    val tvRegion = v?.findViewById<TextView>(ViewIds.tv_registration_region)
                    tvRegion?.visibility = View.GONE
                    val ski = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_region)
                    ski?.visibility = View.GONE
                    val tv1d2d = v?.findViewById<TextView>(ViewIds.tv_registration_district)
                    tv1d2d?.visibility = View.GONE
                    val s1d2d = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_district)
                    s1d2d?.visibility = View.GONE
                    val tv1d2 = v?.findViewById<TextView>(ViewIds.tv_registration_city)
                    tv1d2?.visibility = View.GONE
                    val s1d2 = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_city)
                    s1d2?.visibility = View.GONE
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }

        spinner = v?.findViewById(ViewIds.spinner_registration_region)
        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?,
                                        position: Int, id: Long) {
                // Skipped during an address copy, so the adapter and selection copied from the
                // home block are kept.
                if (copyingAddress) {
                    return
                }
                // Same reset as for the home region: the registration city and district are hidden
                // and moved back to position 0.
                val tvRegistrationCity = v?.findViewById<TextView>(ViewIds.tv_registration_city)
                tvRegistrationCity?.visibility = View.GONE
                val spRegistrationCity = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_city)
                spRegistrationCity?.visibility = View.GONE
                spRegistrationCity?.setSelection(0)
                val tvRegistrationDistrict = v?.findViewById<TextView>(ViewIds.tv_registration_district)
                tvRegistrationDistrict?.visibility = View.GONE
                val spRegistrationDistrict = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_district)
                spRegistrationDistrict?.visibility = View.GONE
                spRegistrationDistrict?.setSelection(0)
                val spinnerRegistrationRegion = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_region)
                val c = spinnerRegistrationRegion?.getItemAtPosition(position) as String
                val cv = regionData?.regions?.get(c)
                if (cv != null) {
                    val ca = cv.id.orEmpty()
                    // Registration districts go into villages rather than districts, so the two
                    // blocks keep separate district lists.
                    regionData?.
                    loadDistricts(regionData?.villages, ca,
                            v?.findViewById(ViewIds.spinner_registration_district),
                            v?.findViewById(ViewIds.tv_registration_district))
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }

        spinner = v?.findViewById(ViewIds.spinner_registration_district)
        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?,
                                        position: Int, id: Long) {
                if (copyingAddress) {
                    return
                }
                val c = v?.
                        findViewById<AppCompatSpinner>(ViewIds.spinner_registration_district)
                        ?.getItemAtPosition(position) as String
                // Cities for the chosen registration district are loaded into streets, the map
                // saveFormToModel uses for the registration city.
                val cv = regionData?.villages?.get(c)
                if (cv != null) {
                    val ca = cv.id.orEmpty()
                    regionData?.
                    loadTowns(regionData?.streets, ca,
                            v?.findViewById(ViewIds.spinner_registration_city),
                            v?.findViewById(ViewIds.tv_registration_city))
                } else {
                    // An unmatched selection past position 0 hides the registration city spinner
                    // and resets it.
                    if (position > 0) {
                        val tvRegistrationCity = v?.findViewById<TextView>(ViewIds.tv_registration_city)
                        tvRegistrationCity?.visibility = View.GONE
                        val spinnerRegistrationCity = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_city)
                        spinnerRegistrationCity?.visibility = View.GONE
                        spinnerRegistrationCity?.setSelection(0)
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }

        val copyHomeAddressButton = v?.findViewById<Button>(ViewIds.btn_copy_address)
        // The click passes this fragment to the companion copy routine, which works on this
        // fragment's view and regionData.
        copyHomeAddressButton?.setOnClickListener { copyHomeAddressToRegistration(this) }
    }

    /**
     * Writes the stored country ids and the text fields back into both blocks, or does nothing
     * when there is no model. Only the two country spinners and the text fields are written back
     * by this method.
     */
    override fun restoreFormFromModel() {
        val model = getTalsaTorModel()
        if (model != null) {
            val v = requireView()

            var spinner = v.findViewById<AppCompatSpinner>(ViewIds.spinner_home_country)
            // Passes the stored int country id and the countries map to selectByIntId to choose
            // the home country entry.
            selectByIntId(countryData?.countries,
                    model.vSTPIADHCN, spinner)

            spinner = v.
                    findViewById(ViewIds.spinner_home_country)
            // A missing spinner counts as position 0, which hides the label below.
            var selectedPosition = spinner?.selectedItemPosition ?: 0

            var tx = v.findViewById<TextView>(ViewIds.tv_home_country)
            // The country label is visible only when the spinner is visible and an item past
            // position 0 is selected. For example, position 3 on a visible spinner shows it, and
            // position 0 or a hidden spinner hides it.
            if (spinner != null && spinner.visibility == View.VISIBLE) {
                if (selectedPosition > 0) {
                    tx?.visibility = View.VISIBLE
                } else {
                    tx?.visibility = View.GONE
                }
            } else {
                tx?.visibility = View.GONE
            }

            var ed = v.findViewById<AppCompatEditText>(ViewIds.et_home_zip)
            // Text fields get the model strings through CollectionUtils.setText.
            CollectionUtils.setText(ed, model.vSTPIADHPOSTCODE)
            ed = v.findViewById(ViewIds.et_home_city)
            CollectionUtils.setText(ed, model.vSTPIADHCITY)
            ed = v.findViewById(ViewIds.et_home_street)
            CollectionUtils.setText(ed, model.vSTPIADHSTREET)
            ed = v.findViewById(ViewIds.et_home_building_number)
            CollectionUtils.setText(ed, model.vSTPIADHBUILDING)
            ed = v.findViewById(ViewIds.et_home_block)
            CollectionUtils.setText(ed, model.vSTPIADHBLOCK)
            ed = v.findViewById(ViewIds.et_home_apartment_number)
            CollectionUtils.setText(ed, model.vSTPIADHAPARTMENT)

            spinner = v.findViewById(ViewIds.spinner_registration_country)
            // Same restore rules as the home country, using vSTPIADRCN and the registration label.
            selectByIntId(countryData?.countries, model.vSTPIADRCN, spinner)

            spinner = v.
                    findViewById(ViewIds.spinner_registration_country)
            selectedPosition = spinner?.selectedItemPosition ?: 0

            tx = v.findViewById(ViewIds.tv_registration_country)
            if (spinner != null && spinner.visibility == View.VISIBLE) {
                if (selectedPosition > 0) {
                    tx?.visibility = View.VISIBLE
                } else {
                    tx?.visibility = View.GONE
                }
            } else {
                tx?.visibility = View.GONE
            }

            ed = v.findViewById(ViewIds.et_registration_zip)
            CollectionUtils.setText(ed, model.vSTPIADRPOSTCODE)
            ed = v.findViewById(ViewIds.et_registration_city)
            CollectionUtils.setText(ed, model.vSTPIADRCITY)
            ed = v.findViewById(ViewIds.et_registration_street)
            CollectionUtils.setText(ed, model.vSTPIADRSTREET)
            ed = v.findViewById(ViewIds.et_registration_building_number)
            CollectionUtils.setText(ed, model.vSTPIADRBUILDING)
            ed = v.findViewById(ViewIds.et_registration_block)
            CollectionUtils.setText(ed, model.vSTPIADRBLOCK)
            ed = v.
                    findViewById(ViewIds.et_registration_apartment_number)
            CollectionUtils.setText(ed, model.vSTPIADRAPARTMENT)
        }
    }

    /**
     * Gets the three helpers from the application component and points each spinner helper's view
     * at this fragment. super.injectDependencies runs last, so the base class step sees all three
     * fields already set.
     */
    override fun injectDependencies() {
        val nc = App.requireComponent()
        cityLoader = nc.codecProvider.get()
        countryData = nc.clientProvider.get()
        regionData = nc.taskProvider.get()
        countryData?.view = this
        regionData?.view = this
        super.injectDependencies()
    }

    companion object {

        @JvmStatic
        fun copyHomeAddressToRegistration(f: TalsaTorStepThreeFragment) {
            val v = f.view
            var spinner = v?.
                    findViewById<AppCompatSpinner>(ViewIds.spinner_registration_country)
            // Copying a position is valid only because both country spinners were filled from the
            // same countries list.
            spinner?.setSelection(
                    v!!.findViewById<AppCompatSpinner>(ViewIds.spinner_home_country)
                    .selectedItemPosition)

            // Suppresses the region/district listeners until the copy has settled
            f.copyingAddress = true

            spinner = v?.findViewById(ViewIds.spinner_registration_region)
            // The registration region spinner receives the home adapter itself, so both show the
            // same list and the copied position points to the same region.
            spinner?.setAdapter(v!!.findViewById<AppCompatSpinner>(ViewIds.spinner_home_region).
                    adapter)

            spinner = v?.findViewById(ViewIds.spinner_registration_region)
            spinner?.setSelection(
                    v!!.findViewById<AppCompatSpinner>(ViewIds.spinner_home_region)
                    .selectedItemPosition)

            spinner = v?.findViewById(ViewIds.spinner_registration_region)
            // Visibility is mirrored so the registration block shows the same set of spinners and
            // labels as the home block.
            spinner?.visibility =
                    v!!.findViewById<AppCompatSpinner>(ViewIds.spinner_home_region)
                    .visibility

            var tx = v?.findViewById<TextView>(ViewIds.tv_registration_region)
            tx?.visibility = v!!.findViewById<TextView>(ViewIds.tv_home_region)
                    .visibility

            spinner = v?.findViewById(ViewIds.spinner_registration_district)
            // The district adapter is shared the same way. Because the registration region
            // listener is suppressed, it does not reload villages and reset this choice.
            spinner?.adapter = v!!.findViewById<AppCompatSpinner>(ViewIds.spinner_home_district).
                    adapter

            spinner = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_district)
            spinner?.setSelection(
                    v!!.findViewById<AppCompatSpinner>(ViewIds.spinner_home_district)
                            .selectedItemPosition)

            spinner = v?.findViewById(ViewIds.spinner_registration_district)
            spinner?.visibility =
                    v!!.findViewById<AppCompatSpinner>(ViewIds.spinner_home_district)
                            .visibility

            tx = v?.findViewById(ViewIds.tv_registration_district)
            tx?.visibility = v!!.findViewById<TextView>(ViewIds.tv_home_district)
                    .visibility

            spinner = v?.findViewById(ViewIds.spinner_registration_city)
            spinner?.adapter = v!!.findViewById<AppCompatSpinner>(ViewIds.spinner_home_city).
                    adapter

            spinner = v?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_city)
            spinner?.setSelection(
                    v!!.findViewById<AppCompatSpinner>(ViewIds.spinner_home_city)
                            .selectedItemPosition)

            spinner = v?.findViewById(ViewIds.spinner_registration_city)
            spinner?.visibility =
                    v!!.findViewById<AppCompatSpinner>(ViewIds.spinner_home_city)
                            .visibility

            tx = v?.findViewById(ViewIds.tv_registration_city)
            tx?.visibility = v!!.findViewById<TextView>(ViewIds.tv_home_city)
                    .visibility


            spinner = v?.findViewById(ViewIds.spinner_registration_city)
            // A ResetFlagRunnable for this fragment is posted 500 ms later on the registration
            // city spinner through View.postDelayed, so it runs on the UI thread.
            spinner?.postDelayed(ResetFlagRunnable(f), 500)

            var ed = v?.findViewById<AppCompatEditText>(ViewIds.et_registration_zip)
            if (ed != null) {
                // Each registration field gets the home field's current text; a missing
                // registration field is skipped.
                ed.setText(v!!.findViewById<AppCompatEditText>(ViewIds.et_home_zip).text)
            }
            ed = v?.findViewById(ViewIds.et_registration_city)
            if (ed != null) {
                ed.setText(v!!.findViewById<AppCompatEditText>(ViewIds.et_home_city).text)
            }
            ed = v?.findViewById(ViewIds.et_registration_street)
            if (ed != null) {
                ed.setText(v!!.findViewById<AppCompatEditText>(ViewIds.et_home_street).text)
            }
            ed = v?.findViewById(ViewIds.et_registration_building_number)
            if (ed != null) {
                ed.setText(
                        v!!.findViewById<AppCompatEditText>(ViewIds.et_home_building_number).text)
            }
            ed = v?.findViewById(ViewIds.et_registration_block)
            if (ed != null) {
                ed.setText(v!!.findViewById<AppCompatEditText>(ViewIds.et_home_block).text)
            }
            ed = v?.
                    findViewById<AppCompatEditText>(ViewIds.et_registration_apartment_number)
            if (ed != null) {
                ed.setText(
                        v!!.findViewById<AppCompatEditText>(ViewIds.et_home_apartment_number).text)
            }

            f.regionData?.streets?.clear()
            // Streets is replaced with a copy of towns; if towns is null, streets is only cleared.
            // For example, a home city "A" found in towns is then also found when saveFormToModel
            // looks up the registration city in streets.
            f.regionData?.streets?.putAll(f.regionData?.towns ?: mutableMapOf())
            f.regionData?.villages?.clear()
            // Villages is replaced with the home districts, so the copied registration district
            // resolves to the same id and name as the home one.
            f.regionData?.villages?.putAll(f.regionData?.districts ?: mutableMapOf())
        }
    }
}

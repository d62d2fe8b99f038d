/*
 * Edits two postal addresses, home and registration, as one step of a multi-step form backed by
 * persDataModel. The overridden hooks split the work: initDependencies attaches a country binder
 * and an address presenter, loadFormFromModel pushes model values into the widgets, setupListeners
 * fills the country spinners and links the cascading pickers, and saveFormToModel reads everything
 * back. Each address switches between a free-text city field and region, district and city
 * spinners, depending on whether the chosen country has id "219". Label-keyed maps on the two
 * collaborators turn spinner labels back into references with ids. A copy button mirrors the home
 * address into the registration widgets while a flag mutes the cascade listeners.
 */
package ua.gov.lanrodex.userdata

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
import androidx.navigation.Navigation

import app.main.ViewIds
import app.claim.dictionary.AddressPresenter
import app.claim.dictionary.BaseFormFragment
import app.claim.dictionary.ClearFlagRunnable
import app.claim.dictionary.ReferenceSpinnerBinder
import app.claim.core.state.AppUtils
import app.claim.ui.ReferenceSpinner.selectByIntId

import com.google.android.material.textfield.TextInputLayout

import common.ui.extensions.CollectionUtils

import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R

/**
 * Holds no address state of its own beyond the two collaborators and the mute flag; all values
 * live in the widgets until saveFormToModel copies them into persDataModel.
 */
class ChangeUserDataStepThreeFragment : BaseFormFragment() {

    /**
     * Supplies a label-keyed map of country references and fills both country spinners. It is set
     * in initDependencies, so it is null before that runs, and every use goes through ?. so that a
     * missing binder silently skips the step.
     */
    private var countryData: ReferenceSpinnerBinder? = null
    /**
     * Supplies the regions map and four label-keyed caches. districtCache and townCache serve the
     * home district and city spinners, while streetCache and buildingCache serve the registration
     * district and city spinners.
     */
    private var locationData: AddressPresenter? = null

    /**
     * Both collaborators are taken from the component's providers, and their view is pointed at
     * this fragment before super.initDependencies runs, so they are attached before the base
     * implementation executes.
     */
    override fun initDependencies() {
        val component = App.requireComponent()

        countryData = component.wrapperProvider.get()
        locationData = component.valueProvider.get()

        countryData?.view = this
        locationData?.view = this

        super.initDependencies()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.change_user_data_step_three_fragment, container, false)
    }

    /**
     * Restores only country, postcode, city, street, building, block and apartment for each
     * address; the region, district and city reference ids written by saveFormToModel are not
     * pushed back into the spinners here. Does nothing when persDataModel is null. The !! calls
     * require every edit text to exist in the layout, otherwise a NullPointerException is thrown.
     */
    override fun loadFormFromModel() {
        val model = persDataModel
        if (model != null) {
            // The stored country is an Int while reference ids are strings (saveFormToModel parses
            // them with Integer.parseInt), so selection goes through selectByIntId rather than a
            // label lookup.
            selectByIntId(countryData?.countries, model.vstpi_adh_cn, view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_country))
            CollectionUtils.setText(view?.findViewById<AppCompatEditText>(ViewIds.et_home_zip)!!, model.vstpi_adh_postcode)
            CollectionUtils.setText(view?.findViewById<AppCompatEditText>(ViewIds.et_home_city)!!, model.vstpi_adh_city)
            CollectionUtils.setText(view?.findViewById<AppCompatEditText>(ViewIds.et_home_street)!!, model.vstpi_adh_street)
            CollectionUtils.setText(view?.findViewById<AppCompatEditText>(ViewIds.et_home_building_number)!!, model.vstpi_adh_building)
            CollectionUtils.setText(view?.findViewById<AppCompatEditText>(ViewIds.et_home_block)!!, model.vstpi_adh_block)
            CollectionUtils.setText(view?.findViewById<AppCompatEditText>(ViewIds.et_home_apartment_number)!!, model.vstpi_adh_apartment)

            selectByIntId(countryData?.countries, model.vstpi_adr_cn, view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_country))
            CollectionUtils.setText(view?.findViewById<AppCompatEditText>(ViewIds.et_registration_zip)!!, model.vstpi_adr_postcode)
            CollectionUtils.setText(view?.findViewById<AppCompatEditText>(ViewIds.et_registration_city)!!, model.vstpi_adr_city)
            CollectionUtils.setText(view?.findViewById<AppCompatEditText>(ViewIds.et_registration_street)!!, model.vstpi_adr_street)
            CollectionUtils.setText(view?.findViewById<AppCompatEditText>(ViewIds.et_registration_building_number)!!, model.vstpi_adr_building)
            CollectionUtils.setText(view?.findViewById<AppCompatEditText>(ViewIds.et_registration_block)!!, model.vstpi_adr_block)
            CollectionUtils.setText(view?.findViewById<AppCompatEditText>(ViewIds.et_registration_apartment_number)!!, model.vstpi_adr_apartment)
        }
    }

    /**
     * Each widget lookup goes through view?, so a missing view or id just skips that piece of
     * wiring. The six item-selected listeners form two matching cascades, country → region →
     * district → city, one per address.
     */
    override fun setupListeners() {
        // The continue button is found inside the footer container by R.id.btn_continue, not by a
        // ViewIds id like the other widgets.
        val footerContainer = view?.findViewById<View>(ViewIds.footer_buttons)
        if (footerContainer != null) {
            val nextButton = footerContainer.findViewById<Button>(R.id.btn_continue)
            if (nextButton != null) {
                nextButton.setOnClickListener { onContinue() }
            }
        }

        // Both country spinners get the same list, so a label picked in either resolves through
        // the same countryData.countries map.
        countryData?.fillCountrySpinner(view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_country))
        countryData?.fillCountrySpinner(view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_country))

        // setupRegion receives the region spinner together with that address's district spinner
        // and label; the region listeners below look up the chosen label in locationData.regions,
        // so both addresses share one region map.
        locationData?.setupRegion(
            view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_region),
            view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_district),
            view?.findViewById<TextView>(ViewIds.tv_home_district)
        )

        locationData?.setupRegion(
            view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_region),
            view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_district),
            view?.findViewById<TextView>(ViewIds.tv_registration_district)
        )

        val homeCountrySpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_country)
        if (homeCountrySpinner != null) {
            // Unlike the region and district listeners, this one does not check
            // suppressSpinnerEvents.
            homeCountrySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, selectedView: View?, which: Int, l: Long) {
                    if (selectedView != null) {
                        val textView = selectedView as TextView
                        // Recolors the selected item's text; this assumes the item view is a
                        // TextView and the host activity is MainActivity, otherwise the cast
                        // throws.
                        textView.setTextColor(ContextCompat.getColor(activity as MainActivity, R.color.spinner_text_color))
                    }

                    // The selected label is mapped back to a country reference; a label missing
                    // from the map gives a null pair and falls through to the position test below.
                    val country = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_country)?.getItemAtPosition(which) as String
                    val pair = countryData?.countries?.get(country)

                    // Country id "219" switches this address to the structured pickers: the
                    // free-text city is hidden and the region label and spinner are shown.
                    // District and city stay as they are until a region is chosen.
                    if ("219" == pair?.id) {
                        val tilHomeCity = view?.findViewById<TextInputLayout>(ViewIds.til_home_city)
                        if (tilHomeCity != null) tilHomeCity.visibility = View.GONE

                        val tvHomeRegion = view?.findViewById<TextView>(ViewIds.tv_home_region)
                        if (tvHomeRegion != null) tvHomeRegion.visibility = View.VISIBLE

                        val homeRegionSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_region)
                        if (homeRegionSpinner != null) homeRegionSpinner.visibility = View.VISIBLE
                    } else if (which > 0) {
                        val tilHomeCity = view?.findViewById<TextInputLayout>(ViewIds.til_home_city)
                        if (tilHomeCity != null) tilHomeCity.visibility = View.VISIBLE

                        val tvHomeRegion = view?.findViewById<TextView>(ViewIds.tv_home_region)
                        if (tvHomeRegion != null) tvHomeRegion.visibility = View.GONE

                        val homeRegionSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_region)
                        if (homeRegionSpinner != null) homeRegionSpinner.visibility = View.GONE

                        val tvHomeDistrict = view?.findViewById<TextView>(ViewIds.tv_home_district)
                        if (tvHomeDistrict != null) tvHomeDistrict.visibility = View.GONE

                        val homeDistrictSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_district)
                        if (homeDistrictSpinner != null) homeDistrictSpinner.visibility = View.GONE

                        val tvHomeCity = view?.findViewById<TextView>(ViewIds.tv_home_city)
                        if (tvHomeCity != null) tvHomeCity.visibility = View.GONE

                        val homeCitySpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_city)
                        if (homeCitySpinner != null) homeCitySpinner.visibility = View.GONE
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
        }

        val homeRegionSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_region)
        if (homeRegionSpinner != null) {
            homeRegionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, selectedView: View?, which: Int, l: Long) {
                    // Returns early while copyHomeToRegistration is replaying selections;
                    // otherwise replacing the adapter and selection there would reset the district
                    // and city it has just copied.
                    if (suppressSpinnerEvents) {
                        return
                    }

                    val tvHomeCity = view?.findViewById<TextView>(ViewIds.tv_home_city)
                    if (tvHomeCity != null) tvHomeCity.visibility = View.GONE

                    // A new region invalidates the lower levels: the city and district spinners
                    // are hidden and reset to position 0 before the new district list is
                    // requested.
                    var homeCitySpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_city)
                    if (homeCitySpinner != null) homeCitySpinner.visibility = View.GONE

                    homeCitySpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_city)
                    if (homeCitySpinner != null) homeCitySpinner.setSelection(0)

                    val tvHomeDistrict = view?.findViewById<TextView>(ViewIds.tv_home_district)
                    if (tvHomeDistrict != null) tvHomeDistrict.visibility = View.GONE

                    var homeDistrictSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_district)
                    if (homeDistrictSpinner != null) homeDistrictSpinner.visibility = View.GONE

                    homeDistrictSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_district)
                    if (homeDistrictSpinner != null) homeDistrictSpinner.setSelection(0)

                    // The label is resolved through the shared regions map. setupDistrict is given
                    // districtCache, the map the home district listener later queries by label,
                    // and a null region id is passed as an empty string.
                    val regionSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_region)
                    val region = regionSpinner?.getItemAtPosition(which) as String
                    val pair = locationData?.regions?.get(region)

                    // An unmatched label loads nothing, leaving district and city hidden from the
                    // reset above.
                    if (pair != null) {
                        locationData?.setupDistrict(locationData?.districtCache, pair.id.orEmpty(), homeDistrictSpinner, tvHomeDistrict)
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
        }

        val homeDistrictSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_district)
        if (homeDistrictSpinner != null) {
            homeDistrictSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, selectedView: View?, which: Int, l: Long) {
                    if (suppressSpinnerEvents) {
                        return
                    }

                    val districtSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_district)
                    val district = districtSpinner?.getItemAtPosition(which) as String
                    // Looks up the label in districtCache, the map handed to setupDistrict by the
                    // home region listener; a match loads cities for that district id via
                    // townCache.
                    val pair = locationData?.districtCache?.get(district)
                    if (pair != null) {
                        val spinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_city)
                        val tv = view?.findViewById<TextView>(ViewIds.tv_home_city)
                        locationData?.setupTown(locationData?.townCache, pair.id.orEmpty(), spinner, tv)
                    } else if (which > 0) {
                        val tv = view?.findViewById<TextView>(ViewIds.tv_home_city)
                        if (tv != null) tv.visibility = View.GONE

                        val spinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_city)
                        if (spinner != null) {
                            spinner.visibility = View.GONE
                            spinner.setSelection(0)
                        }
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
        }

        val regCountrySpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_country)
        if (regCountrySpinner != null) {
            // Mirrors the home country listener, including the id "219" switch and the position 0
            // no-op, and likewise ignores suppressSpinnerEvents, so the selection set by
            // copyHomeToRegistration can still reshape the registration layout.
            regCountrySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, selectedView: View?, which: Int, l: Long) {
                    if (selectedView != null) {
                        val colorPrimaryTextView = selectedView as TextView
                        colorPrimaryTextView.setTextColor(ContextCompat.getColor(activity as MainActivity, R.color.spinner_text_color))
                    }
                    val country = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_country)?.getItemAtPosition(which) as String
                    val pair = countryData?.countries?.get(country)
                    if ("219" == pair?.id) {
                        val cityInput = view?.findViewById<TextInputLayout>(ViewIds.til_registration_city)
                        if (cityInput != null) cityInput.visibility = View.GONE

                        val tvRegionLabel = view?.findViewById<TextView>(ViewIds.tv_registration_region)
                        if (tvRegionLabel != null) tvRegionLabel.visibility = View.VISIBLE

                        val regionSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_region)
                        if (regionSpinner != null) regionSpinner.visibility = View.VISIBLE
                    } else if (which > 0) {
                        val cityInput = view?.findViewById<TextInputLayout>(ViewIds.til_registration_city)
                        if (cityInput != null) cityInput.visibility = View.VISIBLE

                        val tvRegionLabel = view?.findViewById<TextView>(ViewIds.tv_registration_region)
                        if (tvRegionLabel != null) tvRegionLabel.visibility = View.GONE

                        val regionSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_region)
                        if (regionSpinner != null) regionSpinner.visibility = View.GONE

                        val tvDistrictLabel = view?.findViewById<TextView>(ViewIds.tv_registration_district)
                        if (tvDistrictLabel != null) tvDistrictLabel.visibility = View.GONE

                        val districtSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_district)
                        if (districtSpinner != null) districtSpinner.visibility = View.GONE

                        val tvCityLabel = view?.findViewById<TextView>(ViewIds.tv_registration_city)
                        if (tvCityLabel != null) tvCityLabel.visibility = View.GONE

                        val citySpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_city)
                        if (citySpinner != null) citySpinner.visibility = View.GONE
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
        }

        val regRegionSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_region)
        if (regRegionSpinner != null) {
            // Same reset-then-load sequence as the home region listener, except that districts go
            // through streetCache, the registration district map.
            regRegionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, selectedView: View?, which: Int, l: Long) {
                    if (suppressSpinnerEvents) {
                        return
                    }
                    val tvCityLabel = view?.findViewById<TextView>(ViewIds.tv_registration_city)
                    if (tvCityLabel != null) tvCityLabel.visibility = View.GONE

                    var citySpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_city)
                    if (citySpinner != null) citySpinner.visibility = View.GONE

                    citySpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_city)
                    if (citySpinner != null) citySpinner.setSelection(0)

                    val tvDistrictLabel = view?.findViewById<TextView>(ViewIds.tv_registration_district)
                    if (tvDistrictLabel != null) tvDistrictLabel.visibility = View.GONE

                    var districtSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_district)
                    if (districtSpinner != null) districtSpinner.visibility = View.GONE

                    districtSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_district)
                    if (districtSpinner != null) districtSpinner.setSelection(0)

                    val regionSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_region)
                    val region = regionSpinner?.getItemAtPosition(which) as String
                    val pair = locationData?.regions?.get(region)
                    if (pair != null) {
                        locationData?.setupDistrict(locationData?.streetCache, pair.id.orEmpty(), districtSpinner, tvDistrictLabel)
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
        }

        val regDistrictSpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_district)
        if (regDistrictSpinner != null) {
            // Registration districts are resolved through streetCache and their cities loaded via
            // buildingCache; copyHomeToRegistration refills both from the home caches so that
            // copied labels still resolve.
            regDistrictSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, selectedView: View?, which: Int, l: Long) {
                    if (suppressSpinnerEvents) {
                        return
                    }
                    val spinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_district)
                    val district = spinner?.getItemAtPosition(which) as String
                    val pair = locationData?.streetCache?.get(district)

                    if (pair != null) {
                        val citySpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_city)
                        val tvCityLabel = view?.findViewById<TextView>(ViewIds.tv_registration_city)
                        locationData?.setupTown(locationData?.buildingCache, pair.id.orEmpty(), citySpinner, tvCityLabel)
                    } else if (which > 0) {
                        val tvCityLabel = view?.findViewById<TextView>(ViewIds.tv_registration_city)
                        if (tvCityLabel != null) tvCityLabel.visibility = View.GONE
                        val spinnerCity = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_city)
                        if (spinnerCity != null) spinnerCity.visibility = View.GONE
                        val citySpinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_city)
                        if (citySpinner != null) citySpinner.setSelection(0)
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
        }

        // The fragment passes itself because the copier lives in the companion object and reaches
        // view, suppressSpinnerEvents and locationData through that reference.
        val btnCopyAddress = view?.findViewById<Button>(ViewIds.btn_copy_address)
        if (btnCopyAddress != null) {
            btnCopyAddress.setOnClickListener { copyHomeToRegistration(this@ChangeUserDataStepThreeFragment) }
        }
    }

    /**
     * Writes both addresses into persDataModel, mapping each spinner label to a reference through
     * the same maps the listeners use. Does nothing when the model is null, and the !! calls
     * require every edit text to exist.
     */
    override fun saveFormToModel() {
        val model = persDataModel
        if (model != null) {
            val countryKey = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_country)?.selectedItem as String?
            val pair = countryData?.countries?.get(countryKey)
            val countryId = pair?.id
            // The country id is parsed to an Int, e.g. id "219" stores 219. No selection or an
            // unknown label gives null and clears vstpi_adh_cn, while a non-numeric id is reported
            // through AppUtils.helper and leaves the previous value in place.
            try {
                model.vstpi_adh_cn = if (countryId != null) Integer.parseInt(countryId) else null
            } catch (e: NumberFormatException) {
                AppUtils.helper.report(Exception("NumberFormatException home country " + countryId))
            }

            // Free-text fields are copied verbatim, so a blank field stores an empty string, not
            // null.
            model.vstpi_adh_postcode = view?.findViewById<AppCompatEditText>(ViewIds.et_home_zip)!!.text.toString()
            model.vstpi_adh_city = view?.findViewById<AppCompatEditText>(ViewIds.et_home_city)!!.text.toString()
            model.vstpi_adh_street = view?.findViewById<AppCompatEditText>(ViewIds.et_home_street)!!.text.toString()
            model.vstpi_adh_building = view?.findViewById<AppCompatEditText>(ViewIds.et_home_building_number)!!.text.toString()
            model.vstpi_adh_block = view?.findViewById<AppCompatEditText>(ViewIds.et_home_block)!!.text.toString()
            model.vstpi_adh_apartment = view?.findViewById<AppCompatEditText>(ViewIds.et_home_apartment_number)!!.text.toString()

            // Unlike the city below, region and district are read from the spinners whatever their
            // visibility. A selection whose label is not in the map stores null for both id and
            // name, overwriting earlier values.
            val regionRef = locationData?.regions?.get(view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_region)?.selectedItem as String?)
            model.vstpi_adh_kt_rg = regionRef?.id
            model.vstpi_adh_region = regionRef?.name

            val districtRef = locationData?.districtCache?.get(view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_district)?.selectedItem as String?)
            model.vstpi_adh_kt_ds = districtRef?.id
            model.vstpi_adh_district = districtRef?.name

            // townCache is the map the home district listener loaded cities through.
            val cityRef = locationData?.townCache?.get(view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_city)?.selectedItem as String?)
            // The city id and name are set only when a listed city is selected and the city list is
            // shown. In that case the listed name replaces the free text saved a few lines above.
            // Otherwise the typed city stays and the previous city id is left as it was.
            if (cityRef != null && view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_city)?.visibility == View.VISIBLE) {
                model.vstpi_adh_kt_ct = cityRef.id
                model.vstpi_adh_city = cityRef.name
            }

            // The registration fields follow the same rules as the home ones, with their own
            // parse-and-report step for the country id.
            val regCountryKey = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_country)?.selectedItem as String?
            val regCountryRef = countryData?.countries?.get(regCountryKey)
            val regCountryId = regCountryRef?.id
            try {
                model.vstpi_adr_cn = if (regCountryId != null) Integer.parseInt(regCountryId) else null
            } catch (e: NumberFormatException) {
                AppUtils.helper.report(Exception("NumberFormatException home country " + regCountryId))
            }

            model.vstpi_adr_postcode = view?.findViewById<AppCompatEditText>(ViewIds.et_registration_zip)!!.text.toString()
            model.vstpi_adr_city = view?.findViewById<AppCompatEditText>(ViewIds.et_registration_city)!!.text.toString()
            model.vstpi_adr_street = view?.findViewById<AppCompatEditText>(ViewIds.et_registration_street)!!.text.toString()
            model.vstpi_adr_building = view?.findViewById<AppCompatEditText>(ViewIds.et_registration_building_number)!!.text.toString()
            model.vstpi_adr_block = view?.findViewById<AppCompatEditText>(ViewIds.et_registration_block)!!.text.toString()
            model.vstpi_adr_apartment = view?.findViewById<AppCompatEditText>(ViewIds.et_registration_apartment_number)!!.text.toString()

            val regRegionRef = locationData?.regions?.get(view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_region)?.selectedItem as String?)
            model.vstpi_adr_kt_rg = regRegionRef?.id
            model.vstpi_adr_region = regRegionRef?.name

            // streetCache and buildingCache are the registration district and city maps, the same
            // ones the registration listeners use.
            val regDistrictRef = locationData?.streetCache?.get(view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_district)?.selectedItem as String?)
            model.vstpi_adr_kt_ds = regDistrictRef?.id
            model.vstpi_adr_district = regDistrictRef?.name

            // As for the home address, the typed registration city is replaced only when a listed
            // city is picked and its spinner is visible.
            val regCityRef = locationData?.buildingCache?.get(view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_city)?.selectedItem as String?)
            if (regCityRef != null && view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_city)?.visibility == View.VISIBLE) {
                model.vstpi_adr_kt_ct = regCityRef.id
                model.vstpi_adr_city = regCityRef.name
            }
        }
    }

    /**
     * Clears the shared validationFailed flag, then hands each country spinner with the country
     * map to the base-class markSpinnerError. onContinue reads the flag right after this, so a
     * failure left over from an earlier run cannot block this one.
     */
    fun refreshCountrySpinners() {
        BaseFormFragment.validationFailed = false
        var spinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_country)
        markSpinnerError(spinner, countryData?.countries)
        spinner = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_country)
        markSpinnerError(spinner, countryData?.countries)
    }

    /**
     * Saves before validating, so the model holds the entered values even when the step is
     * rejected. On success the footer is hidden and navigation moves to step four; otherwise the
     * all_fields_should_be_correct message is shown and the user stays on this step.
     */
    fun onContinue() {
        saveFormToModel()
        refreshCountrySpinners()
        if (!BaseFormFragment.validationFailed) {
            val footerButtonsContainer = view?.findViewById<View>(ViewIds.footer_buttons)
            if (footerButtonsContainer != null) CollectionUtils.hide(footerButtonsContainer)
            // activity is cast to MainActivity for findNavController on the nav_pfu_fragment host;
            // a different host throws ClassCastException.
            Navigation.findNavController(activity as MainActivity, R.id.nav_pfu_fragment).navigate(R.id.change_user_data_step_four, null)
        } else {
            val message = getString(R.string.all_fields_should_be_correct)
            CollectionUtils.showMessage(this, message)
        }
    }

    // Keeps the region and district listeners from resetting selections while the home address is being copied
    var suppressSpinnerEvents = false

    companion object {
        /**
         * Copies in a fixed order: country first, then the region, district and city spinners with
         * their labels, then the text fields, and finally the home caches into the registration
         * caches. Afterwards the registration spinners share the home spinners' adapter objects.
         * The !! calls on home widgets require each one to exist whenever its registration
         * counterpart does.
         */
        private fun copyHomeToRegistration(fragment: ChangeUserDataStepThreeFragment) {
            val view = fragment.view

            var spinnerSource = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_home_country)
            var spinnerDestination = view?.findViewById<AppCompatSpinner>(ViewIds.spinner_registration_country)
            if (spinnerDestination != null) {
                // The country is copied before suppressSpinnerEvents is set. The registration
                // country listener ignores the flag anyway, so it still applies the id "219"
                // layout switch for the copied country.
                spinnerDestination.setSelection(spinnerSource!!.selectedItemPosition)
            }

            // From here on, the registration region and district listeners return early, so the
            // adapter and selection swaps below do not wipe the district and city being copied.
            fragment.suppressSpinnerEvents = true

            spinnerSource = view?.findViewById(ViewIds.spinner_home_region)
            spinnerDestination = view?.findViewById(ViewIds.spinner_registration_region)
            if (spinnerDestination != null) {
                // The order is adapter, then selection, then visibility: the copied position only
                // means the same entry once the registration spinner holds the home spinner's
                // adapter.
                spinnerDestination.adapter = spinnerSource!!.adapter
            }
            if (spinnerDestination != null) {
                spinnerDestination.setSelection(spinnerSource!!.selectedItemPosition)
            }
            if (spinnerDestination != null) {
                spinnerDestination.visibility = spinnerSource!!.visibility
            }

            var tvSource = view?.findViewById<TextView>(ViewIds.tv_home_region)
            var tvDestination = view?.findViewById<TextView>(ViewIds.tv_registration_region)
            if (tvDestination != null) {
                // Labels are copied separately from their spinners because the listeners toggle
                // each label's visibility on its own.
                tvDestination.visibility = tvSource!!.visibility
            }

            spinnerSource = view?.findViewById(ViewIds.spinner_home_district)
            spinnerDestination = view?.findViewById(ViewIds.spinner_registration_district)
            if (spinnerDestination != null) {
                spinnerDestination.adapter = spinnerSource!!.adapter
            }
            if (spinnerDestination != null) {
                spinnerDestination.setSelection(spinnerSource!!.selectedItemPosition)
            }
            if (spinnerDestination != null) {
                spinnerDestination.visibility = spinnerSource!!.visibility
            }

            tvSource = view?.findViewById(ViewIds.tv_home_district)
            tvDestination = view?.findViewById(ViewIds.tv_registration_district)
            if (tvDestination != null) {
                tvDestination.visibility = tvSource!!.visibility
            }

            spinnerSource = view?.findViewById(ViewIds.spinner_home_city)
            spinnerDestination = view?.findViewById(ViewIds.spinner_registration_city)
            if (spinnerDestination != null) {
                spinnerDestination.adapter = spinnerSource!!.adapter
            }

            if (spinnerDestination != null) {
                spinnerDestination.setSelection(spinnerSource!!.selectedItemPosition)
            }

            if (spinnerDestination != null) {
                spinnerDestination.visibility = spinnerSource!!.visibility
            }

            tvSource = view?.findViewById(ViewIds.tv_home_city)
            tvDestination = view?.findViewById(ViewIds.tv_registration_city)

            if (tvDestination != null) {
                tvDestination.visibility = tvSource!!.visibility
            }

            if (spinnerDestination != null) {
                // ClearFlagRunnable receives the fragment and runs 500 ms later.
                // suppressSpinnerEvents is set to false nowhere else in this class, so the
                // registration region and district listeners stay muted until that runnable has
                // run. Nothing is posted if the registration city spinner is absent.
                spinnerDestination.postDelayed(ClearFlagRunnable(fragment), 500)
            }

            // Each registration text field takes the home field's current text; the free-text city
            // is copied even when it is hidden, so it matches whichever layout the copied country
            // selects.
            var source = view?.findViewById<AppCompatEditText>(ViewIds.et_home_zip)
            var destination = view?.findViewById<AppCompatEditText>(ViewIds.et_registration_zip)
            if (destination != null) {
                destination.setText(source!!.text)
            }

            source = view?.findViewById(ViewIds.et_home_city)
            destination = view?.findViewById(ViewIds.et_registration_city)
            if (destination != null) {
                destination.setText(source!!.text)
            }

            source = view?.findViewById(ViewIds.et_home_street)
            destination = view?.findViewById(ViewIds.et_registration_street)
            if (destination != null) {
                destination.setText(source!!.text)
            }

            source = view?.findViewById(ViewIds.et_home_building_number)
            destination = view?.findViewById(ViewIds.et_registration_building_number)
            if (destination != null) {
                destination.setText(source!!.text)
            }

            source = view?.findViewById(ViewIds.et_home_block)
            destination = view?.findViewById(ViewIds.et_registration_block)
            if (destination != null) {
                destination.setText(source!!.text)
            }

            source = view?.findViewById(ViewIds.et_home_apartment_number)
            destination = view?.findViewById(ViewIds.et_registration_apartment_number)
            if (destination != null) {
                destination.setText(source!!.text)
            }

            // The registration caches are rebuilt from the home ones, so saveFormToModel and the
            // registration listeners, which look up labels in buildingCache and streetCache,
            // resolve the copied city and district labels. A null townCache leaves buildingCache
            // empty after the clear.
            if (fragment.locationData != null) {
                fragment.locationData?.buildingCache?.clear()
            }
            if (fragment.locationData != null) {
                val registrationCities = fragment.locationData!!.buildingCache
                if (registrationCities != null) {
                    registrationCities.putAll(fragment.locationData!!.townCache ?: LinkedHashMap())
                }
            }

            // Same for districts: streetCache becomes a copy of districtCache's entries, or stays
            // empty when districtCache is null.
            if (fragment.locationData != null) {
                fragment.locationData?.streetCache?.clear()
            }
            if (fragment.locationData != null) {
                val registrationDistricts = fragment.locationData!!.streetCache
                if (registrationDistricts != null) {
                    registrationDistricts.putAll(fragment.locationData!!.districtCache ?: LinkedHashMap())
                }
            }
        }
    }
}

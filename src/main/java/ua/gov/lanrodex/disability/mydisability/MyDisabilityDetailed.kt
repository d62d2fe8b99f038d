/*
 * Shows the details of one DisabilityItem taken from the fragment arguments. onCreateView only
 * inflates the layout. onStart runs on every return to the screen, reads the item and hands each
 * field, with its row container and text view, to setTextOrHide, so the fields are filled again
 * each time the fragment starts.
 */
package ua.gov.lanrodex.disability.mydisability

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import app.claim.core.state.AppUtils
import common.ui.extensions.CollectionUtils

import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.disabilitylist.DisabilityItem

class MyDisabilityDetailed : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.my_disability_detailed, container, false)
    }


    override fun onStart() {
        super.onStart()

        // The key must match the one MyDisabilityFragment.onResult writes; a different key
        // leaves the value null.
        val args = this.arguments
        // The cast to the non-null DisabilityItem type throws when the arguments or the value are
        // missing, so this screen must be opened with the item in its bundle.
        val serializable = args?.getSerializable("MyDisabilityDetailed")
        val item = serializable as DisabilityItem
        // These lookups run after onCreateView has returned the inflated layout, so view holds
        // that layout by the time onStart reads it.
        AppUtils.helper.setTextOrHide(item.wICNUM, view?.findViewById(R.id.ll_my_disability_number), view?.findViewById(R.id.tv_my_disability_number))
        // The two date fields go through formatDateTime and the reason goes through
        // CollectionUtils.formatValue before display; the other fields are passed as stored.
        AppUtils.helper.setTextOrHide(AppUtils.helper.formatDateTime(item.wICDTBEGIN), view?.findViewById(R.id.ll_my_disability_start_date), view?.findViewById(R.id.tv_my_disability_start_date))
        AppUtils.helper.setTextOrHide(AppUtils.helper.formatDateTime(item.wICDTEND), view?.findViewById(R.id.ll_my_disability_end_date), view?.findViewById(R.id.tv_my_disability_end_date))
        AppUtils.helper.setTextOrHide(item.wICSTATUSNAME, view?.findViewById(R.id.ll_my_disability_status), view?.findViewById(R.id.tv_my_disability_status))
        AppUtils.helper.setTextOrHide(CollectionUtils.formatValue(item.cDNAME), view?.findViewById(R.id.ll_my_disability_reason), view?.findViewById(R.id.tv_my_disability_reason))
        AppUtils.helper.setTextOrHide(item.hSPNUMIDENT, view?.findViewById(R.id.ll_my_disability_hospital_code), view?.findViewById(R.id.tv_my_disability_hospital_code))
        AppUtils.helper.setTextOrHide(item.hSPNAME, view?.findViewById(R.id.ll_my_disability_hospital_name), view?.findViewById(R.id.tv_my_disability_hospital_name))
        AppUtils.helper.setTextOrHide(item.hSPADDRESS, view?.findViewById(R.id.ll_my_disability_hospital_address), view?.findViewById(R.id.tv_my_disability_hospital_address))
        AppUtils.helper.setTextOrHide(item.nINUMIDENT, view?.findViewById(R.id.ll_my_disability_inn), view?.findViewById(R.id.tv_my_disability_inn))
        AppUtils.helper.setTextOrHide(item.nINAME, view?.findViewById(R.id.ll_my_disability_fio), view?.findViewById(R.id.tv_my_disability_fio))
        AppUtils.helper.setTextOrHide(item.wICDATASRCNAME, view?.findViewById(R.id.ll_my_disability_source), view?.findViewById(R.id.tv_my_disability_source))
    }
}

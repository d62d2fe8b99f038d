/*
 * Shows the details of the item held in KmesDetailedFragment.item. It inflates a fixed layout. On
 * every resume it passes six of the item's values, each with its row and text view, to
 * AppUtils.setTextOrHide.
 */
package app.galleno.detailed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.mobile.main.common.AppUtils
import app.claim.ui2.BaseFragment
import kotlinx.android.synthetic.main.kmes_detailed_info.*
import ua.gov.lanrodex.R
import ua.gov.lanrodex.kmes.detailed.KmesDetailedFragment

class KmesDetailedInfoFragment : BaseFragment() {
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.kmes_detailed_info, container, false)
	}

	override fun onResume() {
		super.onResume()
		// The fields are refilled on each resume, so the tab shows the currently selected item.
		// With no item it returns early and the views keep their layout state.
		val item = KmesDetailedFragment.item ?: return
		AppUtils.setTextOrHide(AppUtils.formatDate(item.rEQDT), ll_date, tv_date, null)
		AppUtils.setTextOrHide(item.rEQTPNAME, ll_type, tv_type)
		AppUtils.setTextOrHide(item.rEQSTNAME, ll_status, tv_status)
		AppUtils.setTextOrHide(item.rEQEDRPOU, ll_insurer_code, tv_insurer_code)
		AppUtils.setTextOrHide(item.rEQNUMIDENT, ll_inn, tv_inn)
		AppUtils.setTextOrHide(item.rEQPIB, ll_name, tv_name)
	}
}

package app.galleno.detailed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.claim.state.ClaimStorage
import app.claim.ui2.BaseFragment
import kotlinx.android.synthetic.main.kmes_detailed_info.*
import ua.gov.lanrodex.R
import ua.gov.lanrodex.kmes.detailed.KmesDetailedFragment

/**
 * Read-only detail tab for the current KMES item.
 */
class KmesDetailedInfoFragment : BaseFragment() {
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.kmes_detailed_info, container, false)
	}

	/**
	 * Filled in onResume instead of onCreateView so the synthetic views exist and the shared item
	 * is read fresh each time the tab shows.
	 */
	override fun onResume() {
		super.onResume()
		// With no current item the fields keep their layout defaults.
		val item = KmesDetailedFragment.getItem() ?: return
		// The extra null argument selects a different setTextOrHide overload from the other rows;
		// each row is hidden when its value is empty.
		ClaimStorage.setTextOrHide(ClaimStorage.formatDate(item.getREQDT()), ll_date, tv_date, null)
		ClaimStorage.setTextOrHide(item.getREQTPNAME(), ll_type, tv_type)
		ClaimStorage.setTextOrHide(item.getREQSTNAME(), ll_status, tv_status)
		ClaimStorage.setTextOrHide(item.getREQEDRPOU(), ll_insurer_code, tv_insurer_code)
		ClaimStorage.setTextOrHide(item.getREQNUMIDENT(), ll_inn, tv_inn)
		ClaimStorage.setTextOrHide(item.getREQPIB(), ll_name, tv_name)
	}
}

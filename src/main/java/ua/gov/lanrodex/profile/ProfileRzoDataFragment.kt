/*
 * Shows the pension account fields of the ProfileResponse that ProfileFragment passes under
 * "rzoData". In onStart it reads the arguments and turns isNotFull into a yes or no string. It
 * then hands each value with its row to the AppUtils helpers: the text variant for the experience
 * and the flag, and the date variant for the last contribution date.
 */
package ua.gov.lanrodex.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.claim.core.state.AppUtils
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.profile.ProfileResponse

/**
 * Shows the pension account data: full experience, last contribution date
 * and whether the data is incomplete.
 */
class ProfileRzoDataFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.profile_rzo_data, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The "rzoData" argument is required. A missing bundle or key makes this cast to the
        // non-null ProfileResponse throw.
        val resp = arguments?.getSerializable("rzoData") as ProfileResponse
        val expFull = resp.expFull
        val lastContribDt = resp.lastContribDt
        // This uses the same mapping as ProfileFragment, so both screens agree on which fields are
        // present: null stays null, and true or false becomes the localized yes or no.
        val isNotFullFlag = resp.isNotFull?.let { bool ->
            if (bool) getString(R.string.yes) else getString(R.string.no)
        }
        AppUtils.helper.setTextOrHide(
            expFull,
            view?.findViewById<LinearLayout>(R.id.ll_rzo_exp_full),
            view?.findViewById<TextView>(R.id.tv_rzo_exp_full)
        )
        // Rows here pass no separator view, unlike the rows on the main profile screen.
        AppUtils.helper.setDateOrHide(
            lastContribDt,
            view?.findViewById<LinearLayout>(R.id.ll_rzo_last_date),
            view?.findViewById<TextView>(R.id.tv_rzo_last_date_value)
        )
        AppUtils.helper.setTextOrHide(
            isNotFullFlag,
            view?.findViewById<LinearLayout>(R.id.ll_rzo_is_not_full),
            view?.findViewById<TextView>(R.id.tv_rzo_is_not_full)
        )
    }
}

/*
 * Shows the details of one temporary disability record. onStart reads the item from the arguments
 * and sends each field to a helper with its row container and text view: the date to
 * setDateOrHide, the two whole-number fields to setIntOrHide, and the two amounts, after
 * formatAmount, to setTextOrHide.
 */
package ua.gov.lanrodex.disability.norvatro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.claim.core.state.AppUtils
import common.ui.extensions.formatAmount

import app.claim.ui2.BaseFragment

import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.norvatro.NorvaTroItem

/**
 * Detail screen for one NorvaTroItem passed under "chosenNorvaTroItem".
 */
class DetailedNorvaTroFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates the layout whose ids the lookups in onStart rely on; those lookups run after
        // this returns, so view is set by then.
        return inflater.inflate(R.layout.temporary_disability_detailed, container, false)
    }

    override fun onStart() {
        super.onStart()

        // This check covers only a missing bundle. A bundle without the chosenNorvaTroItem value
        // still reaches the cast, which throws because NorvaTroItem is a non-null type.
        if (arguments != null) {
            val item =
                this.arguments?.getSerializable("chosenNorvaTroItem") as NorvaTroItem
            AppUtils.helper.setDateOrHide(
                item.tVPPERIODDATE,
                view?.findViewById(R.id.ll_temp_dis_date),
                view?.findViewById(R.id.tv_temp_dis_date)
            )
            AppUtils.helper.setTextOrHide(
                item.aPED46ZOTXT,
                view?.findViewById(R.id.ll_temp_dis_type),
                view?.findViewById(R.id.tv_temp_dis_type)
            )
            AppUtils.helper.setIntOrHide(
                item.aPED46DDNWORK,
                view?.findViewById(R.id.ll_temp_dis_duration),
                view?.findViewById(R.id.tv_temp_dis_duration)
            )
            AppUtils.helper.setIntOrHide(
                item.aPED46KDVP,
                view?.findViewById(R.id.ll_temp_dis_pregnancy),
                view?.findViewById(R.id.tv_temp_dis_pregnancy)
            )
            AppUtils.helper.setTextOrHide(
                formatAmount(item.aPED46SUM),
                view?.findViewById(R.id.ll_temp_dis_sum),
                view?.findViewById(R.id.tv_temp_dis_sum)
            )
            AppUtils.helper.setTextOrHide(
                formatAmount(item.aPED46SUMPV),
                view?.findViewById(R.id.ll_temp_dis_sum_max),
                view?.findViewById(R.id.tv_temp_dis_sum_max)
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

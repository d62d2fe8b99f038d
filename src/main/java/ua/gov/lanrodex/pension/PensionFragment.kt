/*
 * Shows a pensioner's pension details in a scroll view, or a no-info title when there is nothing
 * to show. onResume hides the details, resolves a presenter from App.dagger, attaches this
 * fragment as its view and asks it to load. setPresenter then renders whatever pensInfo the
 * presenter holds, ignoring its own argument. Each field row is filled or hidden through AppUtils,
 * and the credit and debit lists go through showDebitsList. A protocol row navigates to
 * PensionProtocol with the protocol text, and onPause detaches the fragment from the presenter.
 */
package ua.gov.lanrodex.pension

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.main.ViewIds
import app.pension.ui.DebitsAdapter
import app.pension.ui.PensionInfoPresenter
import app.claim.core.state.AppUtils
import app.claim.ui2.BaseFragment
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract

import common.ui.extensions.CollectionUtils
import common.ui.extensions.formatAmount

import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.pensinfo.DebitsItem

class PensionFragment : BaseFragment() {
  /**
   * Resolved again on every onResume, so it is null before the first resume.
   */
  private var presenter: PensionInfoPresenter? = null
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.pension, container, false)
  }

  /**
   * Clears the presenter's cached pensInfo only when the hosting activity is itself destroyed; if
   * only the fragment goes away, the info stays on the presenter.
   */
  override fun onDestroy() {
    if (activity != null) {
      val activity = activity
      if (activity != null) {
        if (activity.isDestroyed) {
          presenter?.pensInfo = null
        }
      }
    }
    super.onDestroy()
  }

  override fun onResume() {
    super.onResume()
    // Hidden before loading so details from an earlier resume are not shown until setPresenter
    // renders again.
    view?.findViewById<ScrollView>(ViewIds.sv_info_holder)?.visibility = View.GONE
    presenter = App.dagger.resolverProvider.get()
    presenter?.view = this
    presenter?.loadPensInfo()
  }

  override fun onPause() {
    super.onPause()
    // Drops the presenter's reference to this fragment while it is not in the foreground; onResume
    // sets it again.
    presenter?.view = null
  }

  /**
   * Renders from presenter.pensInfo, not from the argument; with no info it shows the no-info
   * title and hides the scroll view instead.
   */
  override fun setPresenter(any: Presenter<ViewContract>) {
    val info = presenter?.pensInfo
    if (info != null) {
      (view?.findViewById<TextView>(ViewIds.tv_non_info_title))?.visibility = View.GONE
      (view?.findViewById<ScrollView>(ViewIds.sv_info_holder))?.visibility = View.VISIBLE

      AppUtils.setTextOrHide(
        formatAmount(info?.pensSumAppointed) + getString(R.string.currency),
        view?.findViewById(ViewIds.ll_total_pens_sum),
        view?.findViewById(ViewIds.tv_total_pens_sum_value),
        view?.findViewById(ViewIds.separator_total_pens_sum)
      )

      AppUtils.setTextOrHide(
        formatAmount(info?.pensSumForPay) + getString(R.string.currency),
        view?.findViewById(ViewIds.ll_pay_sum),
        view?.findViewById(ViewIds.tv_pay_sum_value),
        view?.findViewById(ViewIds.separator_pay_sum)
      )

      AppUtils.setTextOrHide(
        CollectionUtils.formatValue(info?.pensTypeName ?: ""),
        view?.findViewById(ViewIds.ll_pens_type),
        view?.findViewById(ViewIds.tv_pens_type_value),
        view?.findViewById(ViewIds.separator_pens_type)
      )
      AppUtils.setDateOrHide(
        info?.nextPayDate,
        view?.findViewById(ViewIds.ll_next_pay_date),
        view?.findViewById(ViewIds.tv_next_pay_date_value),
        view?.findViewById(ViewIds.separator_next_pay_date)
      )

      AppUtils.setDateOrHide(
        info?.lastPayDate,
        view?.findViewById(ViewIds.ll_last_pay_date),
        view?.findViewById(ViewIds.tv_last_pay_date_value),
        view?.findViewById(ViewIds.separator_last_pay_date)
      )

      AppUtils.setTextOrHide(
        CollectionUtils.formatValue(info?.termin),
        view?.findViewById(ViewIds.ll_pens_termin),
        view?.findViewById(ViewIds.tv_pens_termin_value),
        view?.findViewById(ViewIds.separator_pens_termin)
      )

      var pensInfoText = CollectionUtils.formatValue(info?.paymentType ?: "")
      // Post office payouts show the postal code, all others the bank details
      if (pensInfoText.toLowerCase() == "відділення пошти") {
        if (pensInfoText.isNullOrEmpty()) {
          pensInfoText = ""
        }
        // The postal code line is added only when postIndex is non-empty, so a missing index
        // leaves just the payment type.
        if ((info?.postIndex ?: "").isNotEmpty()) {
          pensInfoText += "\n" + getString(R.string.post_code) + (info?.postIndex ?: "")
        }

        AppUtils.setTextOrHide(
          pensInfoText,
          view?.findViewById(ViewIds.ll_pay_info),
          view?.findViewById(ViewIds.tv_pay_info_value),
          view?.findViewById(ViewIds.separator_pay_info)
        )
      } else {
        // Bank details always add three lines, even when a part is null; a null account becomes
        // the empty string, which leaves a trailing line break.
        pensInfoText += "\n" + CollectionUtils.formatValue(info?.bankFilialName ?: "") +
            "\n" + CollectionUtils.formatValue(info?.bankName ?: "") +
            "\n" + (info?.bankAccount ?: "")

        AppUtils.setTextOrHide(
          pensInfoText,
          view?.findViewById(ViewIds.ll_pay_info),
          view?.findViewById(ViewIds.tv_pay_info_value),
          view?.findViewById(ViewIds.separator_pay_info)
        )
      }

      // A null or empty protocol hides the row and its separator; otherwise tapping the row opens
      // the protocol screen.
      if (info?.protocol == null || (info.protocol?.length ?: 0) <= 0) {
        view?.findViewById<LinearLayout>(ViewIds.ll_pens_protocol)?.visibility = View.GONE
        view?.findViewById<View>(ViewIds.separator_protocol)?.visibility = View.GONE
      } else {
        view?.findViewById<LinearLayout>(ViewIds.ll_pens_protocol)?.setOnClickListener(
          object : View.OnClickListener {
            override fun onClick(v: View?) {
              val bundle = Bundle()
              // The key must match the one PensionProtocol reads its HTML from.
              bundle.putSerializable("protocolKey", info.protocol)
              val mainActivity =
                activity as MainActivity
              Navigation.findNavController(mainActivity, R.id.nav_info_fragment)
                .navigate(R.id.pension_protocol, bundle)
              // Logged after navigating, with no event parameters.
              App.requireAnalytics()
                .logEvent("pension_protocol_clicked", null)
            }

          }
        )
      }

      // requireView throws if the view is gone, while the separators, looked up through view?, may
      // simply be null.
      showDebitsList(
        info?.credits,
        requireView().findViewById(ViewIds.ll_credits),
        requireView().findViewById(ViewIds.rv_credits),
        view?.findViewById(ViewIds.separator_credits)
      )
      showDebitsList(
        info?.debits,
        requireView().findViewById(ViewIds.ll_pens_components),
        requireView().findViewById(ViewIds.rv_pens_components),
        view?.findViewById(ViewIds.separator_pens_components)
      )
    } else {
      (view?.findViewById<TextView>(ViewIds.tv_non_info_title))?.visibility = View.VISIBLE
      (view?.findViewById<ScrollView>(ViewIds.sv_info_holder))?.visibility = View.GONE
    }
  }

  /**
   * Shows the holder and separator and attaches a new layout manager and DebitsAdapter only for a
   * non-null, non-empty list; null or empty input hides both and leaves the recycler's old adapter
   * in place.
   */
  fun showDebitsList(
    debitsItem: List<DebitsItem>?,
    holder: LinearLayout,
    recycler: RecyclerView,
    separator: View?
  ) {
    if (debitsItem != null && debitsItem.isNotEmpty()) {
      holder.visibility = View.VISIBLE
      separator?.visibility = View.VISIBLE
      recycler.layoutManager = LinearLayoutManager(activity)
      recycler.adapter = DebitsAdapter(debitsItem)
    } else {
      holder.visibility = View.GONE
      separator?.visibility = View.GONE
    }
  }
}

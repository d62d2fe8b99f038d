/*
 * Lets the user choose between a digital and a paper pension card before the card info screen
 * opens. onViewCreated disables both choice buttons, makes this fragment the view of a
 * ClaimPresenter and a PersDataPresenter, starts their loads, and sets click handlers that store
 * the type on AppealStepFragment and navigate to claim_pension_card_info. The buttons become
 * usable only through release(), which turns both of them back on.
 */
package ua.gov.lanrodex.penscardappeal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.navigation.Navigation
import app.main.ViewIds
import app.claim.pdf.AppealStepFragment
import app.claim.pdf.ClaimPresenter
import app.claim.ui2.BaseFragment
import app.claim.data.PersDataPresenter
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R

class ChooseQuaviNixTypeFragment : BaseFragment() {

  private var presenter: ClaimPresenter? = null
  private var persDataPresenter: PersDataPresenter? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    return inflater.inflate(R.layout.pension_card_choose_type, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    // Both buttons stay disabled until release() is called
    requireView().findViewById<Button>(ViewIds.btn_digit)?.isEnabled = false
    requireView().findViewById<Button>(ViewIds.btn_paper)?.isEnabled = false

    val component = App.requireComponent()
    presenter = component.writerProvider.get()
    persDataPresenter = component.serializerProvider.get()
    // Both presenters get this fragment as their view before any load call, so they have a view to
    // report to.
    presenter?.view = this
    persDataPresenter?.view = this
    persDataPresenter?.loadData()
    presenter?.loadQuaviNixInfo()
    presenter?.fillOpfuSpinner(null)
    presenter?.fillSexSpinner(null)
    presenter?.fillBankSpinner(null)
    presenter?.loadReferences()

    // Listeners are set only while an activity is attached; with a null activity the buttons get
    // no click handlers at all.
    activity?.let {
      val navController = Navigation.findNavController(it, R.id.nav_pfu_fragment)

      requireView().findViewById<Button>(ViewIds.btn_digit)?.setOnClickListener {
        // The chosen type is stored statically on AppealStepFragment and read by
        // QuaviNixAppealInfo to pick its texts.
        AppealStepFragment.setQuaviNixType("EPP")
        navController.navigate(R.id.claim_pension_card_info, null)
      }
      requireView().findViewById<Button>(ViewIds.btn_paper)?.setOnClickListener {
        // QuaviNixAppealInfo shows the paper texts only for the exact value PPP and the digital
        // texts for anything else.
        AppealStepFragment.setQuaviNixType("PPP")
        navController.navigate(R.id.claim_pension_card_info, null)
      }
    }
  }

  /**
   * Goes through view? rather than requireView, so a call after the view is destroyed does nothing
   * instead of throwing.
   */
  override fun release() {
    view?.findViewById<Button>(ViewIds.btn_digit)?.isEnabled = true
    view?.findViewById<Button>(ViewIds.btn_paper)?.isEnabled = true
  }
}

/*
 * Shows the info screen for the pension card type chosen earlier, with a Continue button that
 * leads to claim_pension_card_step_one. onCreateView attaches a ClaimPresenter and starts its
 * loads. onResume creates a ProfilePresenter, disables Continue and fills the texts. setPresenter,
 * an override of BaseFragment, turns Continue back on and rebuilds the views. The header and
 * message depend on the type stored on AppealStepFragment.
 */
package ua.gov.lanrodex.penscardappeal

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.navigation.Navigation
import app.main.ViewIds
import app.claim.pdf.AppealStepFragment
import app.claim.pdf.ClaimPresenter
import app.claim.ui2.BaseFragment
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import app.profile.ui.ProfilePresenter
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R

class QuaviNixAppealInfo : BaseFragment() {

  private var presenter: ClaimPresenter? = null
  private var quaviNixPresenter: ProfilePresenter? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    // The presenter is attached and its loads start before the layout below is inflated.
    presenter = App.requireComponent().writerProvider.get()
    presenter?.view = this

    presenter?.loadQuaviNixInfo()
    presenter?.fillOpfuSpinner(null)
    presenter?.fillSexSpinner(null)
    presenter?.fillBankSpinner(null)
    presenter?.loadReferences()

    return inflater.inflate(R.layout.pens_card_appeal_info, container, false)
  }

  /**
   * Enables Continue and reruns initViews, so the click listener and the type-dependent texts are
   * applied again.
   */
  override fun setPresenter(presenter: Presenter<ViewContract>) {
    view?.findViewById<View>(ViewIds.footer_buttons)
      ?.findViewById<Button>(R.id.btn_continue)?.isEnabled = true
    initViews()
  }

  override fun onResume() {
    super.onResume()

    // A new ProfilePresenter is created on every resume and replaces the one held before.
    quaviNixPresenter = App.requireComponent().createResource()
    quaviNixPresenter?.view = this
    quaviNixPresenter?.loadProfile()

    (activity as MainActivity).onFragmentResumed()
    // Continue stays disabled until setPresenter enables it again.
    requireView().findViewById<View>(ViewIds.footer_buttons)
      ?.findViewById<Button>(R.id.btn_continue)?.isEnabled = false
    initViews()
    quaviNixPresenter?.view = this
    quaviNixPresenter?.loadProfile()
  }

  /**
   * Running this again replaces the listener and the texts instead of adding to them.
   */
  private fun initViews() {

    val footerButtons = view?.findViewById<View>(ViewIds.footer_buttons)
    val continueButton = footerButtons?.findViewById<Button>(R.id.btn_continue)
    continueButton?.setOnClickListener {
      val navController = Navigation.findNavController(activity as MainActivity, R.id.nav_pfu_fragment)
      navController.navigate(R.id.claim_pension_card_step_one, null)
    }

    // LinkMovementMethod makes links in the message text clickable.
    view?.findViewById<TextView>(ViewIds.tv_message)?.movementMethod = LinkMovementMethod.getInstance()
    // Only the exact value PPP selects the paper texts; EPP or any other value falls through to
    // the digital texts.
    if (AppealStepFragment.getQuaviNixType() == "PPP") {
      view?.findViewById<TextView>(ViewIds.tv_message)?.text = getString(R.string.pens_card_info_paper)
      view?.findViewById<TextView>(ViewIds.tv_header)?.text = getString(R.string.pens_card_info_header_paper)
    } else {
      view?.findViewById<TextView>(ViewIds.tv_message)?.text = getString(R.string.pens_card_info_digit)
      view?.findViewById<TextView>(ViewIds.tv_header)?.text = getString(R.string.pens_card_info_header_digit)
    }
  }
}

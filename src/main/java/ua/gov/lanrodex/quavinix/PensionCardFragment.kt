/*
 * Displays the user's pension card and a QR code for checking it. onStart hides the card, the QR
 * card and the no-info title, attaches a QuaviNixAppealPresenter and asks it to load the card.
 * release() then reads presenter.card. It either shows the no-info title, or fills in the card
 * fields, builds the QR code and wires two buttons that swap between the card and the QR view.
 * After the swap buttons are used, only one of the two cards is visible at a time.
 */
package ua.gov.lanrodex.quavinix

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.main.ViewIds
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseFragment
import app.quavinix.appeal.QuaviNixAppealPresenter
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R

class PensionCardFragment : BaseFragment() {

  private var presenter: QuaviNixAppealPresenter? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {

    return inflater.inflate(R.layout.pension_card_fragment, container, false)
  }

  override fun onStart() {
    super.onStart()
    // A fresh presenter is fetched on every onStart, so coming back to the fragment loads the card
    // again.
    presenter = App.requireComponent().parserProvider.get()
    // Everything starts hidden, so nothing from a previous load shows while this one runs;
    // release() decides what becomes visible.
    requireView().findViewById<CardView>(ViewIds.root_view)?.visibility = View.GONE
    requireView().findViewById<CardView>(ViewIds.card_view_qr)?.visibility = View.GONE
    requireView().findViewById<TextView>(ViewIds.tv_non_info_title)?.visibility = View.GONE
    presenter?.view = this
    presenter?.loadCard()
  }

  override fun release() {
    val card = presenter?.card

    // With no card, only the no-info title is shown and both cards stay hidden.
    if (card == null) {
      view?.findViewById<TextView>(ViewIds.tv_non_info_title)?.visibility = View.VISIBLE
      return
    }

    view?.findViewById<CardView>(ViewIds.card_view_qr)?.visibility = View.GONE
    view?.findViewById<CardView>(ViewIds.root_view)?.visibility = View.VISIBLE
    // Malformed Base64 makes decode throw IllegalArgumentException; bytes that are not an image
    // make decodeByteArray return null, which leaves the photo empty.
    val imageByte = Base64.decode(card.foto_data, 0)
    val bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.size)
    view?.findViewById<ImageView>(ViewIds.iv_photo)?.setImageBitmap(bitmap)
    view?.findViewById<TextView>(ViewIds.tv_date_of_birth)?.text = card.date_birth
    view?.findViewById<TextView>(ViewIds.tv_pens_type)?.text = card.pens_vid
    view?.findViewById<TextView>(ViewIds.tv_pens_doc_date)?.text = card.date_start
    view?.findViewById<TextView>(ViewIds.tv_pens_doc_date_to)?.text = card.date_stop
    view?.findViewById<TextView>(ViewIds.tv_pens_number)?.text = card.pp_num
    view?.findViewById<TextView>(ViewIds.tv_full_name)?.text = "${card.ln} ${card.nm} ${card.ftn}"
    // pp_type is shown as it is, except EPP, which is replaced by a localized string just below.
    view?.findViewById<TextView>(ViewIds.tv_pens_doc_type)?.text = card.pp_type
    if (card.pp_type == "EPP") {
      view?.findViewById<TextView>(ViewIds.tv_pens_doc_type)?.text = getString(R.string.pens_doc_type_epp)
    }

    // Give the QR card the same height as the pension card once it is laid out
    view?.findViewById<CardView>(ViewIds.card_view_qr)?.post {
      // post runs after layout, when root_view, made visible above, has its measured height; a
      // missing pension card view gives a height of 0.
      val cardQrvVew = requireView().findViewById<CardView>(ViewIds.card_view_qr)
      val lp = cardQrvVew.layoutParams
      val cardPensionView = requireView().findViewById<CardView>(ViewIds.root_view)
      lp.height = cardPensionView?.height ?: 0
      // Assigning layoutParams again is what makes the view apply the new height.
      requireView().findViewById<CardView>(ViewIds.card_view_qr)?.layoutParams = lp
    }

    // The IS_TEST_SERVER preference chooses the host, and the card's id_pp is appended as the id
    // query parameter.
    val url = if (SharedPrefUtils.instance.getBoolean("IS_TEST_SERVER", false)) {
      "http://203.0.113.10:16315/sidebar/Templates/DocPensConfirm?id=" + card.id_pp
    } else {
      "https://portal.example/sidebar/Templates/DocPensConfirm?id=" + card.id_pp
    }
    // The confirmation URL is encoded into a QR bitmap, with 500 and 500 as its size arguments.
    val code = presenter?.generateQrCode(url, 500,500)
    view?.findViewById<ImageView>(ViewIds.iv_qr_code)?.setImageBitmap(code)

    // The QR button hides the pension card and shows the QR card in its place.
    view?.findViewById<Button>(ViewIds.btn_qr_code)?.setOnClickListener {
      view?.findViewById<CardView>(ViewIds.root_view)?.visibility = View.GONE
      view?.findViewById<CardView>(ViewIds.card_view_qr)?.visibility = View.VISIBLE
    }

    // Close reverses the QR button, showing the pension card again and hiding the QR card.
    view?.findViewById<Button>(ViewIds.btn_close)?.setOnClickListener {
      view?.findViewById<CardView>(ViewIds.root_view)?.visibility = View.VISIBLE
      view?.findViewById<CardView>(ViewIds.card_view_qr)?.visibility = View.GONE
    }
  }
}

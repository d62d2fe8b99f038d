/*
 * Shows a social insurance card built from the user's profile and a photo held by the card
 * presenter, plus a second card with a QR code of the registration number. onStart takes a
 * QuaviNixAppealPresenter and a ProfilePresenter from the app component, hides all three views and
 * asks the presenter to load the card. When no profile is loaded yet, onStart also registers this
 * fragment as a profile listener and requests the profile. release draws the card, or shows only
 * the no-info title while the profile is null. onStop removes the listener and clears the
 * presenter's view.
 */
package ua.gov.lanrodex.insurancecard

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
import androidx.core.content.ContextCompat
import app.main.ViewIds
import app.quavinix.appeal.QuaviNixAppealPresenter
import app.profile.ui.ProfilePresenter
import app.claim.core.state.AppUtils
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseFragment
import common.ui.extensions.CollectionUtils
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R

class InsuranceCardFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.social_insurance_card_fragment, container, false)
    }

    var presenter: QuaviNixAppealPresenter? = null
    var profileState: ProfilePresenter? = null

    /**
     * Without a profile both cards are hidden and only the no-info title is shown; nothing else is
     * drawn.
     */
    override fun release() {
        if (profileState?.profile == null) {
            view?.findViewById<CardView>(ViewIds.root_view)?.visibility = View.GONE
            view?.findViewById<CardView>(ViewIds.card_view_qr)?.visibility = View.GONE
            view?.findViewById<TextView>(ViewIds.tv_non_info_title)?.visibility = View.VISIBLE
            return
        }

        profileState?.profile?.let { profile ->
            view?.findViewById<CardView>(ViewIds.card_view_qr)?.visibility = View.GONE
            view?.findViewById<CardView>(ViewIds.root_view)?.visibility = View.VISIBLE

            // The photo is Base64 text decoded with flags 0; BitmapFactory returns null for bytes
            // it cannot decode, which leaves the image empty. Without photo data, a placeholder
            // icon tinted with the primary colour is shown instead.
            if(presenter?.card?.foto_data != null) {
                val imageByteArray: ByteArray = Base64.decode(presenter?.card?.foto_data!!, 0)
                val imageBmp = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.size)
                view?.findViewById<ImageView>(ViewIds.iv_photo)?.setImageBitmap(imageBmp)
            } else {
                view?.findViewById<ImageView>(ViewIds.iv_photo)?.setImageResource(R.mipmap.ic_user)
                view?.findViewById<ImageView>(ViewIds.iv_photo)?.setColorFilter(ContextCompat.getColor(App.getAppContext(), R.color.colorPrimary))
            }
            // Each row gets a null container here, so only the TextView itself is set or hidden.
            AppUtils.setTextOrHide(profile.regNumber,
                    null, view?.findViewById<TextView>(ViewIds.tv_number))

            AppUtils.setTextOrHide(CollectionUtils.formatValue(profile.sexName),
                    null, view?.findViewById<TextView>(ViewIds.tv_gender))

            AppUtils.setDateOrHide(profile.birthDate,
                    null, view?.findViewById<TextView>(ViewIds.tv_date_of_birth))

            // the last document of type 1 gives the number
            val rnokpp = profile.docs?.filter { it?.typeId == 1 }?.lastOrNull()?.docNumber
            // This is null when docs is null or has no type 1 document.
            AppUtils.setTextOrHide(rnokpp,
                    null, view?.findViewById<TextView>(ViewIds.tv_rnokpp))

            // With AUTH_TYPE "LOGIN_TYPE_LOGIN", the stored last login name is used instead of
            // profile.fullName, and it is empty if nothing was stored.
            val name: String? = if (SharedPrefUtils.getInstance().getString("AUTH_TYPE", "") == "LOGIN_TYPE_LOGIN")
                SharedPrefUtils.getInstance().getString("LAST_LOGIN_NAME", "")
            else
                profile.fullName

            AppUtils.setTextOrHide(CollectionUtils.formatName(name),
                    null, view?.findViewById<TextView>(ViewIds.tv_full_name))

            // the QR card takes the height of the insurance card
            view?.findViewById<CardView>(ViewIds.card_view_qr)?.post(Runnable {
                // post runs after layout, so root_view, made visible above, has a measured height
                // by then; the height falls back to 0 if the view is gone.
                val layoutParams = view!!.findViewById<CardView>(ViewIds.card_view_qr).layoutParams
                layoutParams.height = view?.findViewById<CardView>(ViewIds.root_view)?.height ?: 0
                view?.findViewById<CardView>(ViewIds.card_view_qr)?.layoutParams = layoutParams
            })

            val text = profile.regNumber.toString()
            // The QR bitmap for the registration number text is requested at 500 by 500.
            val bitmap = presenter?.generateQrCode(text, 500, 500)
            view?.findViewById<ImageView>(ViewIds.iv_qr_code)?.setImageBitmap(bitmap)

            // The two buttons swap which card is visible, so only one of them shows at a time.
            view?.findViewById<Button>(ViewIds.btn_qr_code)?.setOnClickListener {
                view?.findViewById<CardView>(ViewIds.root_view)?.visibility = View.GONE
                view?.findViewById<CardView>(ViewIds.card_view_qr)?.visibility = View.VISIBLE
            }
            view?.findViewById<Button>(ViewIds.btn_close)?.setOnClickListener {
                view?.findViewById<CardView>(ViewIds.root_view)?.visibility = View.VISIBLE
                view?.findViewById<CardView>(ViewIds.card_view_qr)?.visibility = View.GONE
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Both presenters are fetched from the component on every start.
        App.requireComponent().let {
            presenter = it.parserProvider.get()
            profileState = it.queueProvider.get()
        }
        // All three views stay hidden until release decides which of them to show.
        view?.findViewById<CardView>(ViewIds.root_view)?.visibility = View.GONE
        view?.findViewById<CardView>(ViewIds.card_view_qr)?.visibility = View.GONE
        view?.findViewById<TextView>(ViewIds.tv_non_info_title)?.visibility = View.GONE
        presenter?.let {
            it.view = this
            it.loadCard()
        }
        // The card needs the profile; when no other screen has loaded it yet, it is loaded here and
        // the card is drawn again once it arrives (the presenter releases its listeners).
        profileState?.let {
            if (it.profile == null) {
                // The contains check keeps repeated starts from adding this fragment to the
                // listeners twice.
                if (!it.listeners.contains(this)) it.listeners.add(this)
                it.loadProfile()
            }
        }
    }

    override fun onStop() {
        // Detaches from both presenters, so they no longer hold this fragment as listener or view.
        profileState?.listeners?.remove(this)
        presenter?.view = null
        super.onStop()
    }


}

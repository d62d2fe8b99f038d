/*
 * Shows one reception passed in through the fragment arguments, lets the user share it as plain
 * text and, while its start time is still ahead of a reference time, lets them cancel it. In
 * onStart the fragment takes a ReceptionDeleteState from the app component, attaches itself as
 * that object's view, fills the detail rows and wires the share and cancel buttons. Cancelling
 * sends one of two storage requests, chosen by the item's src. Each request runs on an IO thread,
 * and its result comes back on the main thread through an observer built around the
 * ReceptionDeleteState. Cancel mode, switched on in onStart for a reception that can still be
 * cancelled, is reset in onPause.
 */
package ua.gov.lanrodex.reception

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.main.ViewIds
import app.claim.state.AppUtils
import app.logging.AppLogger
import app.claim.ui2.BaseFragment
import app.reception.ui.DeleteReceptionObserver
import app.reception.ui.ReceptionDeleteState
import app.reception.ui.RemoveReceptionObserver
import com.google.android.material.floatingactionbutton.FloatingActionButton
import androidx.navigation.Navigation
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.reception.ReceptionItem

class ReceptionDetailedFragment : BaseFragment() {

    /**
     * Replaced on every onStart. The share and cancel handlers do their work only while it is
     * non-null.
     */
    private var presenter: ReceptionDeleteState? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.reception_detailed, container, false)
    }

    /**
     * Moves one step up the navigation graph hosted at nav_pfu_fragment, back to the screen that
     * opened this one.
     */
    override fun release() {
        Navigation.findNavController(activity as MainActivity, R.id.nav_pfu_fragment).navigateUp()
    }

    override fun onStart() {
        super.onStart()

        // This is read again on every start, so the fragment holds whatever the provider returns
        // at that moment.
        presenter = App.requireComponent().resourceProvider.get()
        // The cancel handlers reach this fragment's showProgress and showMessage through
        // presenter.view, so the view must be attached before they can run.
        presenter?.view = this

        // The item is cast without a null check, so opening this screen without
        // "chosenAgendaItemKey" throws here; a missing server time ("calendar") falls back to the
        // device's clock.
        val item = arguments?.getSerializable("chosenAgendaItemKey") as ReceptionItem
        val calendar: Calendar = arguments?.getSerializable("calendar") as Calendar? ?: Calendar.getInstance()

        // Each row call passes the value together with the row's container and its text view. If
        // the fragment has no view, both lookups yield null.
        AppUtils.helper.setTextOrHide(item.ticketNumber, view?.findViewById(ViewIds.ll_agenda_number), view?.findViewById(ViewIds.tv_agenda_number))
        AppUtils.helper.setTextOrHide(item.namePers, view?.findViewById(ViewIds.ll_agenda_user_name), view?.findViewById(ViewIds.tv_agenda_user_name))
        AppUtils.helper.setTextOrHide(item.orgName, view?.findViewById(ViewIds.ll_agenda_pfu_branch), view?.findViewById(ViewIds.tv_agenda_pfu_branch))
        AppUtils.helper.setTextOrHide(item.themaName, view?.findViewById(ViewIds.ll_agenda_topic), view?.findViewById(ViewIds.tv_agenda_topic))

        // The date row and the time row both come from startDt, formatted by two different
        // helpers. These two calls use the four-argument form, with null as the last argument.
        AppUtils.helper.setTextOrHide(AppUtils.helper.formatDate( item.startDt), view?.findViewById(ViewIds.ll_agenda_date), view?.findViewById(ViewIds.tv_agenda_date), null)
        AppUtils.helper.setTextOrHide(AppUtils.helper.formatTime( item.startDt), view?.findViewById(ViewIds.ll_agenda_time), view?.findViewById(ViewIds.tv_agenda_time), null)

        // Duration is numeric, so it goes through setIntOrHide rather than setTextOrHide.
        AppUtils.helper.setIntOrHide(item.duration, view?.findViewById(ViewIds.ll_agenda_duration), view?.findViewById(ViewIds.tv_agenda_duration))
        AppUtils.helper.setTextOrHide(item.room, view?.findViewById(ViewIds.ll_agenda_office), view?.findViewById(ViewIds.tv_agenda_office))

        AppUtils.helper.setTextOrHide(item.inspectorName, view?.findViewById(ViewIds.ll_agenda_inspector), view?.findViewById(ViewIds.tv_agenda_inspector))
        AppUtils.helper.setTextOrHide(item.statusName, view?.findViewById(ViewIds.ll_agenda_status), view?.findViewById(ViewIds.tv_agenda_status))

        val fabShare: FloatingActionButton? = view?.findViewById(ViewIds.fab_share)
        fabShare?.setOnClickListener {

            // The presenter is needed here only as the target for the error logging below. If it
            // is null, no share is attempted.
            presenter?.let { reception ->
                val activity  = activity as MainActivity

                // The message is a header line, then one "label - value" line for each non-empty
                // field, in this order: organisation, person, ticket number, date-time, room,
                // inspector. For example, an item with only ticketNumber "A12" gives the header, a
                // newline, then "<reception_number label> - A12" and a newline.
                val builder = StringBuilder()
                builder.append(App.appContext.getString(R.string.share_reception_header))
                builder.append("\n")


                if (!item.orgName.isNullOrEmpty()) {
                    builder.append(App.appContext.getString(R.string.share_reception_prefix))
                    builder.append(" - ")
                    builder.append(item.orgName)
                    builder.append("\n")
                }

                if (!item.namePers.isNullOrEmpty()) {
                    builder.append(App.appContext.resources.getString(R.string.share_reception_fio))
                    builder.append(" - ")
                    builder.append(item.namePers)
                    builder.append("\n")
                }

                if (!item.ticketNumber.isNullOrEmpty()) {
                    builder.append(App.appContext.resources.getString(R.string.reception_number))
                    builder.append(" - ")
                    builder.append(item.ticketNumber)
                    builder.append("\n")
                }

                // Unlike the separate date and time rows on screen, the shared text puts both on
                // one line through formatDateTime.
                if (!item.startDt.isNullOrEmpty()) {
                    builder.append(App.appContext.resources.getString(R.string.reception_detailed_date))
                    builder.append(" - ")
                    builder.append(AppUtils.helper.formatDateTime(item.startDt))
                    builder.append("\n")
                }

                if (!item.room.isNullOrEmpty()) {
                    builder.append(App.appContext.resources.getString(R.string.reception_office))
                    builder.append(" - ")
                    builder.append(item.room)
                    builder.append("\n")
                }

                if (!item.inspectorName.isNullOrEmpty()) {
                    builder.append(App.appContext.resources.getString(R.string.share_reception_inspector))
                    builder.append(" - ")
                    builder.append(item.inspectorName)
                    builder.append("\n")
                }

                val message = builder.toString()

                try {
                    // ACTION_SEND with type text/plain can be handled by any app that accepts
                    // plain text. EXTRA_SUBJECT gives mail apps a subject line.
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_TEXT, message)
                    intent.putExtra(Intent.EXTRA_SUBJECT, App.appContext.getString(R.string.reception_email_subject))
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    AppLogger.logValues(reception,"Cant send email with logs ActivityNotFoundException")
                    AppUtils.helper.showMessage(activity, App.appContext.getString(R.string.email_activity_not_found_exception))
                } catch (ex: Exception) {
                    AppLogger.logValues(reception,"Cant send email with logs Exception $ex")
                    AppUtils.helper.showMessage(activity, App.appContext.getString(R.string.error_message))
                }
            }

            // This sits outside the presenter block, so the event is logged on every tap, even
            // when no share was started or sending failed.
            App.requireAnalytics().logEvent("reception_ticket_shared",null)
        }

        // A reception that has already started can no longer be cancelled
        if (calendar.timeInMillis > (AppUtils.helper.parseIsoDate(item.startDt)?.timeInMillis ?: 0L)) {
            // If startDt is null or cannot be parsed, the fallback 0L is below any real time, so
            // the button is hidden. The check is strict: with the reference time and the start
            // both at 10:00, the button stays and cancelling is allowed.
            view?.findViewById<Button>(ViewIds.btn_cancel_record)?.visibility = View.GONE
        } else {
            (activity as MainActivity).enableCancelMode()

            // enableCancelMode, called just above, stays in effect until onPause calls
            // resetScreenMode.
            val cancelRecord: Button? = view?.findViewById(ViewIds.btn_cancel_record)
            cancelRecord?.setOnClickListener {
                // A "PFU" item goes through confirmFreeReception with its id and NewStatusId "1".
                // An "EQ" item goes through withdrawEq with its id only. Any other src, null
                // included, shows the error message and sends no request.
                if (item.src == "PFU") {
                    presenter?.let {
                        // An item with a null id sends nothing and shows the error message through
                        // the presenter's view instead.
                        item.id?.let { id ->
                            it.view?.showProgress()

                            // The request map holds only strings, so the id is converted with
                            // toString.
                            val map = hashMapOf<String,String>().apply {
                                this["id"] = id.toString()
                                this["NewStatusId"] = "1"

                            }

                            // subscribeOn moves the request off the main thread. observeOn
                            // delivers the result to the observer on the UI thread, where views
                            // may be touched.
                            App.requireComponent().createStorage().confirmFreeReception(map)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(DeleteReceptionObserver(it))
                        } ?: run {
                            it.view?.showMessage(App.appContext.getString(R.string.error_message))
                        }
                    }

                } else if (item.src == "EQ") {
                    presenter?.let {
                        item.id?.let { id ->
                            it.view?.showProgress()

                            val map = hashMapOf<String,String>().apply {
                                this["id"] = id.toString()
                            }

                            App.requireComponent().createStorage().withdrawEq(map)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(RemoveReceptionObserver(it))
                        } ?: run {
                            it.view?.showMessage(App.appContext.getString(R.string.error_message))
                        }
                    }
                } else {
                    // No presenter is involved on this path; the fragment's own showMessage is
                    // used.
                    showMessage(getString(R.string.error_message))
                }
            }
        }
    }

    /**
     * This runs on every pause, so a cancel mode switched on in onStart never outlasts the screen.
     */
    override fun onPause() {
        super.onPause()

        (activity as MainActivity).resetScreenMode()
    }
}

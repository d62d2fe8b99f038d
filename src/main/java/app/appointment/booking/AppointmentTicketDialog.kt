/*
 * Shows the details of one schedule slot in a dialog and books that slot when the send button is
 * tapped. The caller sets scheduleItem and parentView, directly or through listener, before the
 * dialog is shown. onResume then fetches a fresh TicketPresenter and profile source from the app
 * component, points the presenter at parentView, fills the rows and wires the button. The button
 * picks a request by the item's src, shows progress on the parent, starts the request off the main
 * thread and dismisses the dialog at once. The result goes to a callback that reports through the
 * presenter's view, which is the parent screen, not this dialog.
 */
package app.appointment.booking

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import app.profile.ui.ProfilePresenter
import app.core.main.state.AppUtils
import app.claim.ui2.ViewContract
import common.ui.extensions.showMessage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.appointment_ticket_dialog.*
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.reception.appointment.schedule.ScheduleItem

class AppointmentTicketDialog : DialogFragment() {

    /**
     * Must be set before the dialog resumes: onResume reads it, and reading an unset lateinit
     * property throws.
     */
    lateinit var parentView: ViewContract

    /**
     * The parent screen under the name the schedule screen sets.
     */
    var listener: ViewContract
        get() = parentView
        set(value) {
            parentView = value
        }
    private var rootView: View? = null
    /**
     * The slot to show and book; if it is null, onResume shows an error on the parent and
     * dismisses.
     */
    var scheduleItem: ScheduleItem? = null
    private var presenter: TicketPresenter? = null
    private var profileHolder: ProfilePresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.appointment_ticket_dialog, container, false)
        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only affects a dialog created after the call, so it runs here, before the
        // dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.AlertDialogStyle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Both are fetched again on every resume, so the button's click handler uses the presenter
        // from the latest resume.
        presenter = App.requireComponent().transformerProvider.get()
        profileHolder = App.requireComponent().queueProvider.get()
        presenter?.view = parentView
        val viewHelper = AppUtils.helper

        // The method goes on after dismiss(): the run block below is skipped because the item is
        // null, but the button and width code still run.
        if (scheduleItem == null) {
            val error = getString(R.string.error_message)
            showMessage(parentView, error)
            dismiss()
        }

        scheduleItem?.run {
            viewHelper.setTextOrHide(ticketNumber,
                    ll_ticket_number,
                    tv_ticket_number)
            viewHelper.setTextOrHide("",
                    ll_full_name,
                    tv_full_name)
            viewHelper.setTextOrHide(orgName,
                    ll_ticket_opfu,
                    tv_ticket_opfu)
            viewHelper.setTextOrHide(themaName,
                    ll_ticket_subject,
                    tv_ticket_subject)
            viewHelper.setTextOrHide(AppUtils.helper.formatDate(startDt),
                    ll_ticket_date,
                    tv_ticket_date,
                    null)
            viewHelper.setTextOrHide(AppUtils.helper.formatTime(startDt),
                    ll_ticket_time,
                    tv_ticket_time,
                    null)
            viewHelper.setIntOrHide(duration,
                    ll_ticket_duration,
                    tv_ticket_duration)
            viewHelper.setTextOrHide(inspectorName,
                    ll_ticket_inspector,
                    tv_ticket_inspector)
            viewHelper.setTextOrHide(room,
                    ll_ticket_office,
                    tv_ticket_office)
            viewHelper.setTextOrHide(statusName,
                    ll_ticket_status,
                    tv_ticket_status)
        }

        val sendRecord = btn_send_record
        sendRecord?.run {
            setOnClickListener {
                when {
                    // PFU slots are booked by sending a form of three string fields built from the
                    // item id and the user's full name.
                    scheduleItem?.src == "PFU" -> {
                        presenter?.run {
                            val schedule = scheduleItem
                            val profile = profileHolder?.profile
                            // If no profile or name is loaded, the literal "FIO" is sent as the
                            // name.
                            val name = profile?.fullName ?: "FIO"
                            if (schedule != null) {
                                view?.showProgress()
                                val data = HashMap<String, String>()
                                data["Id"] = schedule.id.toString()
                                data["NamePers"] = name
                                data["NewStatusId"] = "2"

                                // Runs the network call on the io scheduler and delivers the reply
                                // on the main thread, where the callback touches views.
                                App.requireComponent().createStorage()
                                        .bookFreeReception(data)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(AppointmentSendCallback(this))
                            } else {
                                view?.run { showMessage(this, App.getContext().getString(R.string.error_message)) }
                            }
                        }
                        // Dismisses whether or not a request was started, because the callback
                        // does not need this dialog.
                        dismiss()
                    }
                    scheduleItem?.src == "EQ" -> {
                        presenter?.run {
                            val schedule = scheduleItem
                            val profile = profileHolder?.profile
                            val name = profile?.fullName ?: "FIO"
                            if (schedule != null) {
                                view?.showProgress()
                                // The EQ request sends the whole item, so the name is written into
                                // the item itself before sending.
                                schedule.namePers = name
                                App.requireComponent().createStorage()
                                        .registerEq(schedule)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(AppointmentUpdateCallback(this))
                            } else {
                                view?.run { showMessage(this, App.getContext().getString(R.string.error_message)) }
                            }
                        }
                        dismiss()
                    }
                    else -> parentView.let {
                        val appError = getString(R.string.error_message)
                        showMessage(it, appError)
                    }
                }
            }
        }


        // The dialog takes 90% of the screen width
        val display = activity?.windowManager?.defaultDisplay
        val size = Point()
        display?.getSize(size)
        val width: Int = size.x
        // Example: a display 1080 px wide gives (1080 * 0.9).toInt() = 972 px.
        val dialogWidth: Int = (width.toDouble() * 0.9).toInt()

        val layoutParams = rootView?.layoutParams
        layoutParams?.run {
            this.width = dialogWidth
        }

    }

    override fun onStart() {
        super.onStart()
        dialog?.run {
            window?.run {
                // Lets the dialog window resize when the soft keyboard opens.
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
        }
    }
}

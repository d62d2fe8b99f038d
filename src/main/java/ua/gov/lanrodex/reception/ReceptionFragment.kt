/*
 * Lists the user's receptions and opens the detail screen for the one tapped. In onStart the
 * fragment takes a ReceptionListModel and an AppointmentPresenter from the app component and
 * attaches itself as the model's view. It then loads the user's receptions through a
 * ReceptionLoadObserver on the main thread and has the AppointmentPresenter populate months,
 * years, service centers, subjects and regional offices, each with null arguments. release draws
 * the model's items and may replace the booking button's action. onResult passes the tapped item
 * and the model's calendar to the detail screen, and onPause detaches the view.
 */
package ua.gov.lanrodex.reception

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.main.ViewIds
import app.claim.state.AppUtils
import app.claim.state.ItemClickCallback
import app.claim.ui2.BaseFragment
import app.reception.ui.ReceptionAdapter
import app.reception.ui.ReceptionListModel
import app.reception.ui.ReceptionLoadObserver
import app.appointment.booking.AppointmentPresenter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import androidx.navigation.Navigation
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.reception.ReceptionItem

class ReceptionFragment : BaseFragment(), ItemClickCallback<ReceptionItem> {

    private var presenter: ReceptionListModel? = null
    private var dataSource: AppointmentPresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.reception, container, false)
    }

    override fun onStart() {
        super.onStart()

        val component = App.requireComponent()
        presenter = component.tokenProvider.get()
        dataSource = component.observerProvider.get()
        // The view is set before showProgress below, which reaches this fragment through
        // reception.view.
        presenter?.view = this

        presenter?.let { reception ->
            reception.view?.showProgress()

            App.requireComponent().createStorage().getUserReception()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReceptionLoadObserver(reception))
        }

        dataSource?.populateMonths(null)
        dataSource?.populateYears(null)
        dataSource?.loadServiceCenters(null,null, null)
        dataSource?.populateSubjects(null)
        dataSource?.populateRegionalOffices(null)

        val fab: FloatingActionButton? = view?.findViewById(ViewIds.fab)
        // This is the default action, opening the booking screen. release replaces it when an
        // upcoming ticket exists.
        fab?.setOnClickListener {
            activity?.let {
                Navigation.findNavController(it,R.id.nav_pfu_fragment).navigate(R.id.reception_appointment,null)
            }
        }

        (activity as MainActivity).resetScreenMode()
    }

    override fun onPause() {
        super.onPause()
        // Clears the link set in onStart; the next onStart sets it again.
        presenter?.view = null
    }

    override fun onResult(item: ReceptionItem) {
        // These keys must match the ones ReceptionDetailedFragment reads. If the model's calendar
        // is null, the detail screen falls back to the device clock.
        val bundle = Bundle().apply {
            this.putSerializable("chosenAgendaItemKey", item)
            this.putSerializable("calendar", presenter?.calendar)
        }
        Navigation.findNavController(activity as MainActivity, R.id.nav_pfu_fragment).navigate(R.id.agenda_detailed,bundle)

        App.requireAnalytics().logEvent("reception_detailed_opened",null)
    }

    override fun release() {
        val reception = presenter
        var isTicketDuplication = false

        // A missing model or an empty list only shows the placeholder text. The adapter is left
        // unset.
        if (reception == null || reception.items.isNullOrEmpty()) {
            view?.findViewById<TextView>(ViewIds.tv_non_info_title)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(ViewIds.tv_non_info_title)?.visibility = View.GONE

            view?.findViewById<RecyclerView>(ViewIds.recycler_view)?.adapter = ReceptionAdapter(presenter?.items, this)

            // The check below uses the device clock, not the model's calendar.
            val currentDate = Calendar.getInstance()

            presenter?.items?.forEach {
                val calendar = AppUtils.helper.parseIsoDate(it?.startDt)

                // The elvis operator binds tighter than >, so an unparseable start becomes -1 and
                // does not count as upcoming. A start one day ahead compares as positive and sets
                // the flag.
                if (calendar?.compareTo(currentDate) ?: -1 > 0) {
                    isTicketDuplication = true
                }
            }

            // An upcoming ticket blocks booking another one
            if (isTicketDuplication) {
                // This replaces the navigate listener set in onStart, so the button now only shows
                // only_one_ticket_allowed. With no upcoming ticket, the original listener stays.
                val fab: FloatingActionButton? = view?.findViewById(ViewIds.fab)
                fab?.setOnClickListener {
                    showMessage(getString(R.string.only_one_ticket_allowed), true)
                }
            }
        }
    }
}

package app.galleno.request

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import app.main.ViewIds
import common.ui.extensions.showMessage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.kmes.request.KmesRequestFragment
import ua.gov.lanrodex.models.kmes.KmesRequestBody

class KmesRequestClickListener(private val fragment: KmesRequestFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // validateFields runs first because the branch below reads the static
        // KmesRequestFragment.hasErrors that it updates. The request is built only when hasErrors is
        // false; otherwise the all_fields_should_be_correct message is shown.
        fragment.validateFields()
        if (!KmesRequestFragment.hasErrors) {
            val calendar: Calendar = KmesRequestFragment.calendar
            // The date goes out as yyyy-MM-dd, so day 5 of month 3 becomes "-03-05" after the
            // year. The shared calendar is set on the formatter.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            simpleDateFormat.calendar = calendar
            val format = simpleDateFormat.format(calendar.time)
            val editText =
                fragment.requireView().findViewById(ViewIds.et_kmes_request_edrpou) as AppCompatEditText
            val obj = editText.text.toString()
            val editText2 =
                fragment.requireView().findViewById(ViewIds.et_kmes_request_inn) as AppCompatEditText
            val obj2 = editText2.text.toString()
            val editText3 =
                fragment.requireView().findViewById(ViewIds.et_kmes_request_name) as AppCompatEditText
            val obj3 = editText3.text.toString()
            // A missing requestType shows error_message, and nothing is sent.
            if (KmesRequestFragment.requestType == null || format == null) {
                showMessage(
                    fragment,
                    fragment.getString(R.string.error_message)
                )
            } else {
                val presenter = fragment.presenter
                // Without a presenter the click does nothing.
                if (presenter != null) {
                    val body = KmesRequestBody(
                        format,
                        KmesRequestFragment.requestType!!,
                        obj,
                        obj2,
                        obj3
                    )
                    presenter.view?.showProgress()
                    // showProgress is called before the request starts; KmesRequestObserver calls
                    // hideProgress when the request completes or fails.
                    App.dagger.createStorage().registerCmes(body).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(KmesRequestObserver(presenter))
                }
            }
        } else {
            showMessage(
                fragment,
                fragment.getString(R.string.all_fields_should_be_correct)
            )
        }
    }
}

/*
 * Runs a feedback screen that opens on a QR panel and switches to a form once a scanned link has
 * been parsed. On create it gets a presenter from the dagger graph and loads OPFU items twice:
 * once to act on the launching intent, once to fill the OPFU spinner. It also loads the rating
 * dictionary. A successful scan reaches `parseUrl`, which preselects the OPFU, service-centre and
 * staff spinners through presenter loads whose callbacks run later. `scanEnabled` and `starCount`
 * are shared between those callbacks and the rating helpers. The progress overlay blocks all
 * touches until it is hidden again.
 */
package ua.gov.lanrodex.zennora

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat

import app.claim.core.state.AppUtils
import app.claim.state.ResultCallback
import app.logging.AppLogger
import app.claim.ui2.BaseActivity
import app.claim.ui2.Presenter
import app.claim.ui2.ViewContract
import app.zennora.ui.EnableFlagRunnable
import app.zennora.ui.IntentDataCallback
import app.zennora.ui.OpfuSpinnerListener
import app.zennora.ui.RatingsCallback
import app.zennora.ui.ReferenceListCallback
import app.zennora.ui.ReferenceSpinnerPresenter
import app.zennora.ui.ServiceCenterSpinnerListener
import app.zennora.ui.StaffSpinnerListener
import app.zennora.ui.TerminalLoadCallback

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.qr_feedback_activity.*

import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.auth.AuthActivity
import ua.gov.lanrodex.zalritor.QrCodeScanner
import ua.gov.lanrodex.models.claim.Reference
import ua.gov.lanrodex.models.reception.appointment.OpfuItem

import unnamed.ZennoRaClickListener

class ZennoRaActivity : BaseActivity(), ViewContract {

    /**
     * Holds the view passed to `setView`. `onCreate` passes `root_view`, and `getRootView` returns
     * it.
     */
    private var rootView: View? = null
    @JvmField var hasResult: Boolean = false
    /**
     * `markSpinnerError` sets this to true. Nothing in this class sets it back to false.
     */
    @JvmField var hasSpinnerError: Boolean = false

    /**
     * Only this request code is treated as the camera request in `onRequestPermissionsResult`.
     */
    @JvmField val cameraPermissionRequest = 300
    /**
     * Used both to launch `QrCodeScanner` and to recognise its result in `onActivityResult`.
     */
    @JvmField val scanRequestCode = 101

    @JvmField var presenter: ReferenceSpinnerPresenter? = null

    /**
     * Set to the size of the rating dictionary by `setupRatingBar` and read by `ratingScore`. It
     * keeps the default of 3 until a non-empty dictionary arrives.
     */
    var starCount: Int = 3

    /**
     * Cleared as soon as parsing starts. It is set back to true after 2 s on the paths that cannot
     * preselect staff.
     */
    var scanEnabled: Boolean = true

    // Reads opfu_id, sc_id and staff_id from the query of the scanned link and preselects the spinners
    fun parseUrl(url: String?) {
        try {
            AppLogger.logValues(this, "parse $url")
            // Takes the part after the first `?` and splits it into pairs, so
            // `a?opfu_id=5&sc_id=7` gives `[opfu_id=5, sc_id=7]`. A link with no `?` throws here,
            // and the outer catch handles it.
            val params = url?.split('?')?.get(1)?.split("&")
            // The first pair whose text contains the key wins, and its value is whatever follows
            // the first `=`.
            val opfuId = params?.firstOrNull { it.contains("opfu_id") }?.split("=")?.get(1)

            // A non-numeric value throws here, which skips every later step apart from the panel
            // switch at the end.
            val opfuIdInt = opfuId?.toInt()
            val scId: String? = params?.firstOrNull { it.contains("sc_id") }?.split("=")?.get(1)
            val staffId: String? =
                    params?.firstOrNull { it.contains("staff_id") }?.split("=")?.get(1)

            scanEnabled = false
            // Preselection is only tried once the presenter's OPFU map has been loaded.
            if (opfuIdInt != null && !presenter?.opfuItems.isNullOrEmpty()) {
                val spinnerIndex = presenter?.opfuItems?.values?.indexOfFirst { it?.id == opfuIdInt }
                        ?: 0
                // An id that is not in the map gives -1 from `indexOfFirst`, which falls back to
                // position 0.
                val spinnerPosition = if (spinnerIndex < 0) 0 else spinnerIndex
                spinner_opfu?.setSelection(spinnerPosition)
            }
            if (!scId.isNullOrEmpty()){
                // Service centres are loaded for the chosen OPFU, and `sc_id` can only be matched
                // once that asynchronous load reports a result.
                presenter?.populateServiceCenters(spinner_service_center, opfuIdInt, tv_service_center, object : ResultCallback<String>{
                    override fun onResult(result: String) {
                        try {
                            val scIndex: Int = presenter?.findPositionById(scId, presenter?.offices, spinner_service_center) ?: 0
                            spinner_service_center?.setSelection(scIndex)
                        } catch (e: Exception){
                            ll_qr?.visibility = View.GONE
                            constraint_data?.visibility = View.VISIBLE
                        }
                    }

                    override fun onError(errMessage: String) {
                    }
                })
            }
            val staffCallback = object : StaffCallback(this) {
                override fun onResult(result: String?) {
                    try {
                        // A missing `staff_id` selects position 0. An unknown one also falls back
                        // to 0, because `takeIf` turns -1 into null.
                        val spinnerPosition =
                                if (staffId == null) 0 else presenter?.getStaffReferences()?.entries?.indexOfFirst { it.value?.id == staffId }?.takeIf { it >= 0 } ?: 0
                        spinner_staff_full_name?.setSelection(spinnerPosition)


                        // Runs `EnableFlagRunnable` after a 2 s delay, once the staff selection
                        // has been applied.
                        Handler().postDelayed(EnableFlagRunnable(this), 2000)
                    } catch (e: Exception) {
                        ll_qr?.visibility = View.GONE
                        constraint_data?.visibility = View.VISIBLE
                    }
                }

                override fun onError(errMessage: String) {
                    AppLogger.logValues(this, "parse url staffcallback error $errMessage")
                    // Scanning is allowed again 2 s after a failed staff load.
                    Handler().postDelayed({ scanEnabled = true }, 2000)
                }
            }

            // Staff are loaded by `sc_id` when it is present, and by `opfu_id` otherwise. With
            // neither id, only the scan flag is restored.
            if (!scId.isNullOrEmpty()) {
                presenter?.loadStaffByCenter(spinner_staff_full_name, scId, tv_staff_full_name, staffCallback)
            } else if (opfuIdInt != null) {
                presenter?.loadStaffByCenterId(spinner_staff_full_name, opfuIdInt, tv_staff_full_name, staffCallback)
            } else {
                Handler().postDelayed({ scanEnabled = true }, 2000)
            }
            AppLogger.logValues(this, "parse url $url. opfu = $opfuIdInt. sc = $scId. staffId = $staffId")
        } catch (e: Exception) {
            AppLogger.logValues(this, "can't parse url $url")
            AppUtils.helper.logException(Exception("can't parse url $url"))
        }
        // Runs on success and on failure alike, so the QR panel always gives way to the form.
        ll_qr?.visibility = View.GONE
        constraint_data?.visibility = View.VISIBLE
    }

    override fun showProgress() {
        showProgress2()
    }

    /**
     * The caches are cleared immediately, while the move to `AuthActivity` waits 1 s so the
     * message can be seen. Because the OPFU map is cleared, a later `parseUrl` skips the OPFU
     * preselection.
     */
    override fun release() {
        showMessage(getString(R.string.qr_feedback_sent))
        Handler().postDelayed({ startActivity(Intent(this, AuthActivity::class.java)) }, 1000)
        presenter?.let {
            it.opfuItems.clear()
            it.offices.clear()
            it.staffReferences.clear()
        }
    }

    override fun hideProgress() {
        hideProgress2()
    }

    /**
     * Only a successful result for the scan request code is parsed. `super` still receives every
     * result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == scanRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    val url = data?.getStringExtra(QrCodeScanner.qrKey())
                    parseUrl(url)
                } catch (e: ArrayIndexOutOfBoundsException) {
                    val url = data?.getStringExtra(QrCodeScanner.qrKey())
                    AppLogger.logValues(this, "$url > ${e.message}")
                    showMessage(getString(R.string.wrong_qr_code))
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back presses are ignored while the loading indicator is visible.
        if (loading_indicator?.visibility == View.GONE)
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.qr_feedback_activity)
        ll_qr?.visibility = View.VISIBLE
        // Starts with only the QR panel visible. The staff, service-centre and rating widgets are
        // hidden as well.
        constraint_data?.visibility = View.GONE

        spinner_staff_full_name?.visibility = View.GONE
        tv_staff_full_name?.visibility = View.GONE
        spinner_service_center?.visibility = View.GONE
        tv_service_center?.visibility = View.GONE
        tv_rating_competence?.visibility = View.GONE
        rating_competence?.visibility = View.GONE
        tv_rating_manners?.visibility = View.GONE
        rating_manners?.visibility = View.GONE

        presenter = App.dagger.metricsProvider.get()
        // The view is attached before any load starts, so presenter callbacks can reach this
        // activity.
        presenter?.view = this
        showProgress2()

        setView(root_view)
        val intent = this.intent
        // This load has no spinner and only drives the callback chain built from the launching
        // intent.
        presenter?.let { p -> p.loadOpfuItems(null, TerminalLoadCallback(p, IntentDataCallback(this, intent))) }
        toolbar?.setNavigationOnClickListener { onBackPressed() }
        spinner_opfu?.onItemSelectedListener = OpfuSpinnerListener(this)
        spinner_service_center?.onItemSelectedListener = ServiceCenterSpinnerListener(this)
        spinner_staff_full_name?.onItemSelectedListener = StaffSpinnerListener(this)
        // One listener class serves all three buttons, told apart by the index 0, 1 or 2.
        btn_continue?.setOnClickListener(ZennoRaClickListener(0, this))
        btn_scan_qr_code?.setOnClickListener(ZennoRaClickListener(1, this))
        btn_skip?.setOnClickListener(ZennoRaClickListener(2, this))

        // The second load fills `spinner_opfu` itself.
        presenter?.loadOpfuItems(spinner_opfu, null)
        presenter?.let { p ->
            val ratingsCallback = RatingsCallback(this)
            // Loads the "ANKET_QUERY_RESULT" rating values on a background scheduler. Results are
            // delivered on the main thread.
            App.dagger.createStorage().getDictionary("ANKET_QUERY_RESULT")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ReferenceListCallback(p, ratingsCallback))
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent delivered to the running activity goes through the same intent-driven load
        // as the one from `onCreate`.
        presenter?.let { p -> p.loadOpfuItems(null, TerminalLoadCallback(p, IntentDataCallback(this, intent))) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == cameraPermissionRequest) {
            // An empty result array is treated as a denial and logged to analytics with `false`.
            if (grantResults.isNotEmpty()) {
                val isGranted: Boolean
                // The scanner opens only if every requested permission was granted.
                isGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                val bundle = Bundle()
                bundle.putBoolean("camera_permission", isGranted)
                App.getAnalytics().logEvent("camera_permission", bundle)
                if (isGranted) {
                    val intent = Intent(this, QrCodeScanner::class.java)
                    startActivityForResult(intent, scanRequestCode)
                    AppLogger.logValues(this, "camera permission is granted $isGranted")
                } else {
                    AppLogger.logValues(this, "camera permission denied")
                }
            } else {
                val bundle = Bundle()
                bundle.putBoolean("camera_permission", false)
                App.getAnalytics().logEvent("camera_permission", bundle)
                AppLogger.logValues(this, "camera permission denied")
            }
        } else {
            // Any other request code is reported to analytics as an unexpected request.
            val bundle = Bundle()
            bundle.putString("permission_request_code", requestCode.toString())
            App.firebaseAnalytics.logEvent("permission_request_code", bundle)
            AppLogger.logValues(this, "strange onRequestPermissionsResult requestcode $requestCode")

        }
    }

    override fun setView(view: View?) {
        rootView = view
    }

    override fun getRootView(): View? {
        return rootView
    }

    /**
     * Wrapped in `runOnUiThread` so presenter callbacks on other threads can call it.
     */
    override fun hideProgress2() {
        runOnUiThread {
            loading_indicator?.visibility = View.GONE
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    override fun showProgress2() {
        runOnUiThread {
            loading_indicator?.visibility = View.VISIBLE
            // `FLAG_NOT_TOUCHABLE` lets touches pass through the window while loading, which
            // blocks input on this screen.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * Left empty: the presenter is wired up in `onCreate`.
     */
    override fun setPresenter(presenter: Presenter<ViewContract>) {}

    // Inverts the bar's rating, so that one star gives the highest value
    fun ratingScore(bar: AppCompatRatingBar?): String {
        // With 5 stars, a rating of 1 gives "5" and a rating of 5 gives "1". A null bar counts as
        // 0 and gives "6".
        return (starCount - (bar?.rating ?: 0f) + 1).toInt().toString()
    }

    fun setupRatingBar(data: List<Reference>?, bar: AppCompatRatingBar?, tv: TextView?) {
        // An empty or null dictionary hides both the label and the bar.
        if (data.isNullOrEmpty()) {
            tv?.visibility = View.GONE
            bar?.visibility = View.GONE
        } else {
            // Shows one star per dictionary entry in whole-star steps. `starCount` is shared, so
            // the last bar set up decides what `ratingScore` uses for every bar.
            starCount = data.size

            bar?.numStars = starCount
            bar?.stepSize = 1f
        }
    }

    override fun showMessage(message: String, longDuration: Boolean) {
        AppUtils.helper.showMessage(this, message, longDuration)
    }

    fun markSpinnerError(spinner: AppCompatSpinner?, items: LinkedHashMap<String, OpfuItem>?) {
        if (spinner != null) {
            // Position 0 or no selection (-1) counts as an error, as does an empty or null item
            // map.
            if (items.isNullOrEmpty() || spinner.selectedItemPosition < 1) {
                hasSpinnerError = true
                // The error is marked by colouring the text of the spinner's first child red.
                val textView = spinner.getChildAt(0) as TextView?
                textView?.setTextColor(ContextCompat.getColor(App.getAppContext(), R.color.soft_red))
            }
        } else {
            // A missing spinner is also counted as an error.
            hasSpinnerError = true
        }
    }
}

/*
 * Shows one appeal in a tabbed pager and downloads its attached files, asking for storage
 * permission first when it is missing. onCreateView reads the appeal from the arguments and logs
 * analytics. onResume rebuilds the tabs on every resume and attaches the presenter, which onPause
 * detaches again. openFile either starts the download or stores its arguments and requests
 * permission, and onRequestPermissionsResult replays the stored download once every permission is
 * granted. The last viewed tab index is kept in the companion object, so it is shared by all
 * instances of this fragment.
 */
package ua.gov.lanrodex.appeals

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.appeal.detail.AppealDetailFragment
import app.appeal.detail.AppealFilesFragment
import app.appeal.detail.DetailedAppealTabListener
import app.appeal.detail.FileAppealPresenter
import app.claim.core.state.AppUtils
import app.claim.state.AppealActions
import app.claim.state.DownloadListener
import app.claim.state.SharedPrefUtils
import app.claim.state.TabsPagerAdapter
import app.claim.ui2.BaseFragment
import app.logging.AppLogger
import com.google.android.material.tabs.TabLayout
import ua.gov.lanrodex.App
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.appeals.AppealItem

/**
 * Екран з деталями звернення
 */
class DetailedAppealFragment : BaseFragment(), DownloadListener {

    /**
     * Fetched again on every onResume and has its view cleared in onPause, so it is wired to this
     * fragment only while the fragment is resumed.
     */
    var presenter: FileAppealPresenter? = null
    var appeal: AppealItem? = null
    /**
     * Only results carrying this code trigger the download replay in onRequestPermissionsResult.
     */
    private val STORAGE_PERMISSION_REQUEST_CODE = 100
    /**
     * Together with the next three fields, this holds the arguments of a download that was blocked
     * by missing permission, so the download can be replayed after a grant. All four stay empty
     * until the first permission request.
     */
    private var pendingFileName: String = ""
    private var pendingFileId: String = ""
    private var pendingEaId: String = ""
    private var pendingSubSys: String = ""

    /**
     * Being in the companion, the index outlives this instance and applies to the next appeal
     * opened. A null value means the first tab.
     */
    companion object {
        // Зберігаеться номер останьої відкьитої вкладки
        var savedTabIndex : Int? = null
    }

    override fun onResume() {
        super.onResume()

        presenter = App.requireComponent().componentModule.provideFileAppealPresenter()
        presenter?.view = this

        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .tabGravity = TabLayout.GRAVITY_FILL
        val tabIconColor: Int =
            ContextCompat.getColor(activity as MainActivity, R.color.tab_normal_color)
        val tabSelectedIconColor: Int =
            ContextCompat.getColor(activity as MainActivity, R.color.tab_selected_color)
        requireView().findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(
            tabIconColor,
            tabSelectedIconColor
        )
        // onResume runs again after every return to this screen, so the old tabs are cleared
        // first; otherwise each resume would append duplicate tabs.
        requireView().findViewById<TabLayout>(R.id.tabLayout).removeAllTabs()
        val tabList: MutableList<Fragment> =
            ArrayList<Fragment>()
        tabList.add(AppealDetailFragment.newInstance(appeal))
        requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(
            requireView().findViewById<TabLayout>(R.id.tabLayout).newTab()
                .setText(getString(R.string.appeal_main_info_tab_title))
        )

        // The files tab appears only when the appeal or its reply has a non-empty file list; a
        // null at any level counts as no files.
        val files = appeal?.data?.files?.isNotEmpty() == true || appeal?.data?.reply?.files?.isNotEmpty() == true
        if (files) {
            tabList.add(AppealFilesFragment.newInstance(appeal))
            requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(
                requireView().findViewById<TabLayout>(R.id.tabLayout).newTab()
                    .setText(getString(R.string.appeal_file_tab_title))
            )
            AppLogger.logValues(this,"Detailed Appeal files tab added")
        }
        // With only the details tab present, the tab bar is hidden and the pager shows that single
        // page.
        if (tabList.size < 2) {
            requireView().findViewById<TabLayout>(R.id.tabLayout).setVisibility(View.GONE)
        }
        val tabsPagerAdapter =
            TabsPagerAdapter(childFragmentManager, tabList)
        val viewPager: ViewPager = requireView().findViewById(R.id.view_pager)
        viewPager.adapter = tabsPagerAdapter
        // This listener keeps the selected tab in step with swipes, while the tab listener added
        // below receives taps on tabs.
        viewPager
            .addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(
                requireView().findViewById<TabLayout>(R.id.tabLayout)
            ))
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(
            DetailedAppealTabListener(this)
        )

        // If the saved index is 1 but this appeal has no files tab, ViewPager clamps the page to
        // 0, and getTabAt(1) below returns null, so no tab is selected explicitly.
        viewPager.currentItem = savedTabIndex ?: 0

        // Независимо от того, перешли на новую вкладку или вернулись, ставим нужный таб выбранным
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(savedTabIndex ?: 0)?.select()

    }

    override fun onPause() {
        super.onPause()
        presenter?.view = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The non-null cast requires the "appealKey" argument; if it is missing, creating the view
        // throws.
        appeal = arguments?.getSerializable("appealKey") as AppealItem
        AppLogger.logValues(this,"Detailed Appeal subsys " + appeal?.subSys)
        val eventBundle = Bundle()
        eventBundle.putString("appeal_detailed_subsys", appeal?.subSys)
        App.requireAnalytics().logEvent("appeal_detailed_subsys", eventBundle)
        return inflater.inflate(R.layout.appeal_detailed, container, false)
    }

    /**
     * Entry point for download requests made through DownloadListener; it takes the same
     * permission check as a direct openFile call.
     */
    override fun startDownload(fileName: String, fileId: String, eaId: String, subSys: String) =
        openFile(fileName, fileId, eaId, subSys)

    /**
     * Cкачать файл
     */
    fun openFile(
            fileName: String,
            fileId: String,
            eaId: String,
            subSys: String
    ) {
        // Needs the fragment to be attached, because activity is force-unwrapped here.
        if (AppUtils.helper.hasStoragePermissions(activity!!)) {
            // Remembers the open page so the same tab is selected again when the screen resumes
            // after the download.
            savedTabIndex = requireView().findViewById<ViewPager>(R.id.view_pager).currentItem
            presenter?.let { presenter ->
                val parentActivity: AppCompatActivity = (activity as AppCompatActivity)
                AppLogger.logValues(presenter,"file downloading " + fileId)
                val eventBundle = Bundle()
                eventBundle.putString("appeal_detailed_file_download", "detailed_appeal")
                App.requireAnalytics().logEvent("appeal_detailed_file_download", eventBundle)

                val actions = AppealActions()
                // presenter.view is this fragment while resumed, so download callbacks are routed
                // back here.
                actions.downloadAppealFile(fileName, fileId, eaId,subSys, parentActivity, presenter.view)
            }
        } else {
            // Требуем разрешение
            pendingFileName = fileName
            pendingFileId = fileId
            pendingEaId = eaId
            pendingSubSys = subSys
            // Requested through the fragment, so the result is delivered to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                STORAGE_PERMISSION_REQUEST_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            STORAGE_PERMISSION_REQUEST_CODE -> {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty())) {
                    // Counts as granted only if every entry is granted; for example, write granted
                    // with read denied gives false.
                    var granted = true
                    grantResults.forEach {
                        if (it != PackageManager.PERMISSION_GRANTED) granted = false
                    }
                    val eventBundle = Bundle()
                    eventBundle.putBoolean("storage_permission", granted)
                    App.requireAnalytics().logEvent("storage_permission", eventBundle)

                    if (granted) {
                        // Saves the outcome under a shared key so other code can read the latest
                        // permission state.
                        SharedPrefUtils.getInstance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", granted)
                        // Replays the stored download; openFile checks the permission again before
                        // downloading.
                        openFile(pendingFileName, pendingFileId, pendingEaId, pendingSubSys)
                        AppLogger.logValues(this,"Storage permission is granted $granted")
                    } else {
                        AppLogger.logValues(this,"Storage  permission denied")

                        SharedPrefUtils.getInstance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", false)
                        showMessage(getString(R.string.explain_storage_permission_file), true)
                    }
                } else {
                    val eventBundle = Bundle()
                    eventBundle.putBoolean("storage_permission", false)
                    App.requireAnalytics().logEvent("storage_permission", eventBundle)
                    AppLogger.logValues(this,"Storage permission denied")

                    // An empty result array is logged and handled the same way as an explicit
                    // denial.
                    SharedPrefUtils.getInstance().putBoolean("DATA_STORAGE_PERMISSION_GRANTED", false)
                    showMessage(getString(R.string.explain_storage_permission_file), true)
                }
            } else -> {
                // Unknown request codes are only logged to analytics and the app log; no action is
                // taken.
                val eventBundle = Bundle()
                eventBundle.putString("permission_request_code", requestCode.toString())
                App.requireAnalytics().logEvent("permission_request_code", eventBundle)
                AppLogger.logValues(this,"strange onRequestPermissionsResult requestcode $requestCode")
            }
        }
    }
}

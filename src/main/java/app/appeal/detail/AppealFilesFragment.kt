/*
 * Shows the files attached to an appeal and the files attached to its reply as two lists, and
 * hands a tapped file to the parent DetailedAppealFragment to open. The appeal comes from
 * newInstance, which stores it both in the field and in the arguments bundle; the getter reads the
 * bundle when the field is null. Rows are rebuilt in onResume through AppUtils.addFilesRow, with
 * this fragment passed as the DownloadListener, so each row's tap comes back through
 * startDownload. The fragment must be hosted by MainActivity and nested in DetailedAppealFragment,
 * because both casts throw ClassCastException otherwise.
 */
package app.appeal.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.main.ViewIds
import app.claim.state.AppUtils
import app.claim.state.DownloadListener
import java.util.Locale
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R
import ua.gov.lanrodex.appeals.DetailedAppealFragment
import ua.gov.lanrodex.models.appeals.AppealItem

class AppealFilesFragment : Fragment(), DownloadListener {


    /**
     * Set through newInstance and saved to arguments, so a recreated fragment reads it back.
     */
    var appeal: AppealItem? = null
        get() = field ?: arguments?.getSerializable("appeal") as AppealItem?

    companion object {
        // Writing the appeal to the arguments as well as the field lets a fragment recreated by
        // the system, whose field starts null, still find it; passing null stores null, and
        // onResume then skips all list and button work.
        fun newInstance(appeal: AppealItem?): AppealFilesFragment {
            val fragment: AppealFilesFragment = AppealFilesFragment()
            fragment.appeal = appeal
            fragment.arguments = Bundle().apply { putSerializable("appeal", appeal) }
            return fragment
        }
    }

    /**
     * Building here rather than in onCreateView refreshes the lists and button each time the
     * fragment comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        appeal?.let {
            val appealData = it.data
            val subSys = it.subSys ?: ""

            // Rows are added on every resume, so the containers are emptied first.
            requireView().findViewById<LinearLayout>(ViewIds.ll_files).removeAllViews()
            requireView().findViewById<LinearLayout>(ViewIds.ll_result_files).removeAllViews()
            // Guards both a null data or file list and an empty one, so addFilesRow is only called
            // when there is at least one file.
            if (appealData?.files != null && appealData.files!!.isNotEmpty()) {
                AppUtils.addFilesRow(
                    context, requireView().findViewById(ViewIds.ll_files),
                    subSys, appealData.files, this
                )
            }
            // Same guard for the reply's files; the reply itself may be null, which also skips
            // this section.
            if (appealData?.reply?.files != null && appealData.reply?.files!!.isNotEmpty()) {
                AppUtils.addFilesRow(
                    context, requireView().findViewById(ViewIds.ll_result_files),
                    subSys, appealData.reply?.files, this
                )
            }

            // Visibility follows what addFilesRow actually added to the container, not the source
            // list, so a section with no rows hides together with its title.
            if (requireView().findViewById<LinearLayout>(ViewIds.ll_files).childCount == 0) {
                requireView().findViewById<LinearLayout>(ViewIds.ll_files).visibility = View.GONE
                requireView().findViewById<TextView>(ViewIds.tv_files).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(ViewIds.ll_files).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tv_files).visibility = View.VISIBLE
            }
            if (requireView().findViewById<LinearLayout>(ViewIds.ll_result_files).childCount == 0) {
                requireView().findViewById<LinearLayout>(ViewIds.ll_result_files).visibility =
                    View.GONE
                requireView().findViewById<TextView>(ViewIds.tv_result_files).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(ViewIds.ll_result_files).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.tv_result_files).visibility =
                    View.VISIBLE
            }

            // Files can be added only to visit appeals with status "ND"
            val appealId = it.typeId ?: ""
            // Lowercasing lets "Visit" or "VISIT" match; the nullable equals returns false when
            // data or VSTSTATUS is null, so, for example, typeId "Visit" with status null hides
            // the button.
            if (appealId.lowercase(Locale.getDefault()) == "visit" && appealData?.VSTSTATUS.equals("ND")) {
                // The listener is set again on every resume, replacing the previous one rather
                // than adding a second.
                requireView().findViewById<Button>(ViewIds.btn_add_files)?.setOnClickListener(
                    AddFileClickListener(
                        this
                    )
                )
                requireView().findViewById<Button>(ViewIds.btn_add_files)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<Button>(ViewIds.btn_add_files)?.visibility = View.GONE
            }
        }
        (activity as MainActivity).onFragmentResumed()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.appeal_detailed_files, container, false)
    }

    /**
     * The fragment only forwards the request; opening the file is left to the parent
     * DetailedAppealFragment.
     */
    override fun startDownload(fileName: String, fileId: String, eaId: String, subSys: String) {
        (parentFragment as DetailedAppealFragment).openFile(fileName, fileId, eaId, subSys)
    }
}

/*
 * Shows the details of one appeal as labelled rows grouped into sections of a single inflated
 * layout. The appeal comes from the fragment's field or, after re-creation, from its arguments
 * Bundle. On each resume, onResume empties every section container and picks showAppeal, showEpp
 * or showVisits by comparing the item's subSys with the AppealType names. The chosen method fills
 * the containers through AppUtils row helpers, then calls updateSectionVisibility so that empty
 * sections and their headings are hidden. The show methods use requireView(), so they rely on the
 * view created in onCreateView still being attached.
 */
package app.appeal.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.main.ViewIds
import app.claim.state.AppUtils
import app.logging.AppLogger
import common.ui.extensions.CollectionUtils
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.appeals.AppealItem
import ua.gov.lanrodex.models.appeals.AppealType

/**
 * Keeps no view references between calls. Each section is looked up by id through requireView()
 * whenever it is needed, so every access happens while the view exists.
 */
class AppealDetailFragment : Fragment() {

    /**
     * The getter reads the Bundle only while the backing field is null, and never writes the
     * result back to the field. After re-creation, every access therefore reads and casts the
     * "appeal" argument again. A null field with no arguments gives null, and onResume then shows
     * nothing.
     */
    private var appeal: AppealItem? = null
        get() = field ?: arguments?.getSerializable("appeal") as AppealItem?

    companion object {
        /**
         * The appeal is kept in a field and in the arguments Bundle, so a fragment re-created
         * through its default constructor reads it back from the arguments.
         */
        @JvmStatic
        fun newInstance(appeal_: AppealItem?): AppealDetailFragment {
            val fragment = AppealDetailFragment()
            // Setting the field as well as the arguments means reads on this instance use the
            // field and skip the Bundle lookup.
            fragment.appeal = appeal_
            fragment.arguments = Bundle().apply { putSerializable("appeal", appeal_) }
            return fragment
        }
    }

    /**
     * Must run after a show method has added its rows, because it decides visibility from the
     * current child counts. For each of the ten sections, the LinearLayout container and its
     * TextView heading are set together: both GONE when the container has no children, and both
     * VISIBLE otherwise. For example, a VISIT appeal with no valid invalidity group adds nothing
     * to ll_invalidity, so that section and tv_invalidity are hidden.
     */
    private fun updateSectionVisibility() {
        // The VISIBLE branch is needed as well as GONE. A section hidden on an earlier resume has
        // to be shown again if it now has rows.
        if (requireView().findViewById<LinearLayout>(ViewIds.ll_main_info).childCount == 0) {
            requireView().findViewById<LinearLayout>(ViewIds.ll_main_info).visibility =
                View.GONE
            requireView().findViewById<TextView>(ViewIds.tv_main_info).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.ll_main_info).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tv_main_info).visibility =
                View.VISIBLE
        }
        if (requireView().findViewById<LinearLayout>(ViewIds.ll_appeal_proved_doc).childCount == 0) {
            requireView().findViewById<LinearLayout>(ViewIds.ll_appeal_proved_doc).visibility =
                View.GONE
            requireView().findViewById<TextView>(ViewIds.tv_appeal_proved_doc).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.ll_appeal_proved_doc).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tv_appeal_proved_doc).visibility =
                View.VISIBLE
        }
        if (requireView().findViewById<LinearLayout>(ViewIds.ll_appeal_doc_title).childCount == 0) {
            requireView().findViewById<LinearLayout>(ViewIds.ll_appeal_doc_title).visibility =
                View.GONE
            requireView().findViewById<TextView>(ViewIds.tv_appeal_doc_title).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.ll_appeal_doc_title).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tv_appeal_doc_title).visibility =
                View.VISIBLE
        }
        if (requireView().findViewById<LinearLayout>(ViewIds.ll_appeal_result).childCount == 0) {
            requireView().findViewById<LinearLayout>(ViewIds.ll_appeal_result).visibility =
                View.GONE
            requireView().findViewById<TextView>(ViewIds.tv_appeal_result).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.ll_appeal_result).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tv_appeal_result).visibility =
                View.VISIBLE
        }
        if (requireView().findViewById<LinearLayout>(ViewIds.ll_appeal_additional).childCount == 0) {
            requireView().findViewById<LinearLayout>(ViewIds.ll_appeal_additional).visibility =
                View.GONE
            requireView().findViewById<TextView>(ViewIds.tv_appeal_additional).visibility =
                View.GONE
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.ll_appeal_additional).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.tv_appeal_additional).visibility =
                View.VISIBLE
        }

        // From here on, the heading is set before its container, while the sections above set the
        // container first. Both are changed in the same pass, so the order makes no visible
        // difference.
        if (requireView().findViewById<LinearLayout>(ViewIds.ll_appeal_pens_case).childCount == 0) {
            requireView().findViewById<TextView>(ViewIds.tv_appeal_pens_case).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.ll_appeal_pens_case).visibility =
                View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_appeal_pens_case).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.ll_appeal_pens_case).visibility =
                View.VISIBLE
        }

        if (requireView().findViewById<LinearLayout>(ViewIds.ll_ttr).childCount == 0) {
            requireView().findViewById<TextView>(ViewIds.tv_ttr).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.ll_ttr).visibility =
                View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_ttr).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.ll_ttr).visibility =
                View.VISIBLE
        }

        if (requireView().findViewById<LinearLayout>(ViewIds.ll_epp).childCount == 0) {
            requireView().findViewById<TextView>(ViewIds.tv_epp).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.ll_epp).visibility =
                View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_epp).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.ll_epp).visibility = View.VISIBLE
        }

        if (requireView().findViewById<LinearLayout>(ViewIds.ll_moved_person).childCount == 0) {
            requireView().findViewById<TextView>(ViewIds.tv_moved_person).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.ll_moved_person).visibility =
                View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_moved_person).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.ll_moved_person).visibility =
                View.VISIBLE
        }

        if (requireView().findViewById<LinearLayout>(ViewIds.ll_invalidity).childCount == 0) {
            requireView().findViewById<TextView>(ViewIds.tv_invalidity).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.ll_invalidity).visibility =
                View.GONE
        } else {
            requireView().findViewById<TextView>(ViewIds.tv_invalidity).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.ll_invalidity).visibility =
                View.VISIBLE
        }
    }

    /**
     * Inflates the whole detail layout with attachToRoot set to false, because the fragment
     * framework attaches the returned view to the container itself. No rows are added here, since
     * onResume builds them.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.appeal_detailed_info, container, false)
        return view
    }

    /**
     * Only delegates to the superclass. No view references are held that would need releasing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Rebuilds the entire screen every time the fragment resumes, so returning to it shows current
     * rows rather than duplicates.
     */
    override fun onResume() {
        super.onResume()
        // Logs an empty string in place of the subsystem when the appeal or its subSys is null.
        AppLogger.logValues(this, "Appeal subsys ${appeal?.subSys?:""}")
        // Rows are rebuilt on every resume, so the sections are emptied first.
        for (id in intArrayOf(ViewIds.ll_main_info, ViewIds.ll_appeal_proved_doc, ViewIds.ll_appeal_doc_title,
                ViewIds.ll_appeal_result, ViewIds.ll_appeal_additional, ViewIds.ll_appeal_pens_case, ViewIds.ll_ttr,
                ViewIds.ll_epp, ViewIds.ll_moved_person, ViewIds.ll_invalidity)) {
            requireView().findViewById<LinearLayout>(id).removeAllViews()
        }
        // A null appeal skips everything after the clearing loop, so the sections stay empty and
        // their visibility keeps whatever state the layout or the last updateSectionVisibility
        // pass left.
        appeal?.let {
            // Dispatch compares the raw subSys string with each enum constant's name, so the match
            // is exact and case-sensitive.
            if (it.subSys == AppealType.APPEAL.name) {
                showAppeal(it)
            } else if (it.subSys == AppealType.EPP.name) {
                showEpp(it)
            } else if (it.subSys == AppealType.VISIT.name) {
                showVisits(it)
            } else {
                // An unmatched subSys is only logged. No show method runs, so
                // updateSectionVisibility is not called on this path. Missing id and subSys values
                // are logged as -1 and "null".
                AppLogger.logValues(this, "Wrong appeal. Id ${it.id?:-1}. Subsys ${it.subSys?:"null"}")
            }
        }
    }

    /**
     * Lays out an APPEAL item. The main info rows come first, then a reply-contact row chosen by
     * sendType, then the three document rows, and finally the reply rows in ll_appeal_result. All
     * data reads go through safe calls, so a null data object still passes nulls to each row
     * helper.
     */
    private fun showAppeal(appealItem: AppealItem) {
        val appealData = appealItem.data
        // The user-type label is resolved once, before any rows are built, and reused for the
        // person type row below.
        val personType = AppUtils.userTypeName(appealData?.userType)
        AppUtils.addTextRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_number,
            appealData?.appealNumber
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info), R.string.appeal_date,
            AppUtils.formatDateTime(
                appealData?.createDt
            )
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info), R.string.appeal_processing_date,
            AppUtils.formatDateTime(
                appealData?.closeDt
            )
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info), R.string.appeal_type,
            appealItem.typeName
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info), R.string.appeal_pfu_branch,
            appealData?.orgName
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info), R.string.appeal_status,
            appealData?.statusName
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info), R.string.appeal_person_type,
            personType
        )
        // The isSecondary flag goes through AppUtils.yesNo, so this row gets that helper's text
        // rather than the raw Boolean.
        AppUtils.addTextRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_repeated_appeal_title,
            AppUtils.yesNo(appealData?.isSecondary)
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info), R.string.appeal_subject,
            appealData?.text
        )


        // At most one contact row is added. sendType 1 adds the address under the post label, 2
        // adds the fax, and 4 adds the email. Any other value, or null data, adds no row.
        when (appealData?.sendType) {
            1 -> AppUtils.addTextRow(
                context, requireView().findViewById(ViewIds.ll_main_info),
                R.string.appeal_answer_post, appealData.address
            )

            2 -> AppUtils.addTextRow(
                context, requireView().findViewById(ViewIds.ll_main_info),
                R.string.appeal_answer_fax, appealData.fax
            )

            4 -> AppUtils.addTextRow(
                context, requireView().findViewById(ViewIds.ll_main_info),
                R.string.appeal_answer_email, appealData.email
            )
        }
        // The three copy rows are added all together or not at all. If any one flag is true, all
        // three check rows appear, including those whose flag is false or null. If none is true,
        // ll_appeal_doc_title stays empty and is hidden later.
        if (appealData?.copy1 == true || appealData?.copy2 == true || appealData?.copy3 == true) {
            AppUtils.addCheckRow(
                context, requireView().findViewById(ViewIds.ll_appeal_doc_title),
                R.string.appeal_first_doc, appealData.copy1
            )
            AppUtils.addCheckRow(
                context, requireView().findViewById(ViewIds.ll_appeal_doc_title),
                R.string.appeal_second_doc, appealData.copy2
            )
            AppUtils.addCheckRow(
                context, requireView().findViewById(ViewIds.ll_appeal_doc_title),
                R.string.appeal_third_doc, appealData.copy3
            )
        }
        // The reply fields are read through two safe calls, so a missing data object or reply
        // gives nulls here. These three result rows are still passed to addTextRow
        // unconditionally.
        val text = appealData?.reply?.text
        val who = appealData?.reply?.who
        val createdt = AppUtils.formatDateTime(appealData?.reply?.createdt)
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_appeal_result), R.string.appeal_result_date,
            createdt
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_appeal_result), R.string.appeal_result_author_name,
            who
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_appeal_result), R.string.appeal_result_text,
            text
        )
        // Runs last, so the visibility check sees every row added above.
        updateSectionVisibility()
    }


    /**
     * Lays out an EPP item. Main info rows cover identity, contacts and two address blocks. Later
     * rows go to the document, moved-person, ttr, pension-case, additional and epp sections, and
     * some of those sections are filled only when their guard holds.
     */
    private fun showEpp(appealItem: AppealItem) {
        val eppData = appealItem.data
        // The number field goes through addIntRow, unlike the string fields that follow, which use
        // addTextRow.
        AppUtils.addIntRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_number,
            eppData?.VPPNUM
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_date,
            AppUtils.formatDateTime(eppData?.VPPAPPEALDT)
        )
        AppUtils.addTextRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_type,
            eppData?.VISITTPNAME
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_source,
            eppData?.SOURCETPNAME
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_pfu_branch,
            eppData?.VPPORGNAME
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_send_date,
            AppUtils.formatDateTime(eppData?.PFUSENDDT)
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_pfu_proc_date,
            AppUtils.formatDateTime(eppData?.VSTPROCDT)
        )
        AppUtils.addTextRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_status,
            eppData?.VPPSTATUSNAME
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_inn,
            eppData?.VPPNUMIDENT
        )
        // The three name parts are passed through CollectionUtils.formatName before display. Other
        // string fields are shown as they come.
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_last_name,
            CollectionUtils.formatName(eppData?.VPPSURNAME)
        )
        AppUtils.addTextRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_first_name,
            CollectionUtils.formatName(eppData?.VPPNAME)
        )
        AppUtils.addTextRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_patronymic,
            CollectionUtils.formatName(eppData?.VPPFATHER)
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_birth_date,
            AppUtils.formatDateTime(eppData?.VPPBIRTHDT)
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_gender,
            eppData?.VPPSEXNAME
        )
        AppUtils.addTextRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_phone_number,
            eppData?.VPPPHONE
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_email, eppData?.VPPMAIL
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_displaced,
            eppData?.VPPISMOVENAME
        )
        // This block of registration-address rows reuses the same labels as the residence block
        // further down. Only the data fields differ, VPP... here and VPPREAL... there, so the two
        // blocks appear in this fixed order within ll_main_info.
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_place_reg,
            eppData?.VPPADR
        )
        AppUtils.addTextRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_country,
            eppData?.VPPCNTR
        )
        AppUtils.addTextRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_zip,
            eppData?.VPPINDNAME
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_region,
            eppData?.VPPARNAME
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_district,
            eppData?.VPPDSTRNAME
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_settlement,
            eppData?.VPPSTLMNAME
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_street,
            eppData?.VPPULNAME
        )
        AppUtils.addTextRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_house,
            eppData?.VPPHOUSE
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_corpus,
            eppData?.VPPCORPUS
        )
        AppUtils.addTextRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_flat,
            eppData?.VPPFLAT
        )
        // Starts the residence-address block, which takes its values from the VPPREAL fields.
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_place_residence,
            eppData?.VPPREALADR
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_country,
            eppData?.VPPREALCNTR
        )
        AppUtils.addTextRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_zip,
            eppData?.VPPREALINDNAME
        )
        AppUtils.addTextRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_region,
            eppData?.VPPREALARNAME
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_district,
            eppData?.VPPREALDSTRNAME
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_settlement,
            eppData?.VPPREALSTLMNAME
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_street,
            eppData?.VPPREALULNAME
        )
        AppUtils.addTextRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_house,
            eppData?.VPPREALHOUSE
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_corpus,
            eppData?.VPPREALCORPUS
        )
        AppUtils.addTextRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_flat,
            eppData?.VPPREALFLAT
        )
        // The proving-document rows go to their own section, so updateSectionVisibility can hide
        // its heading independently of the main info.
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_appeal_proved_doc),
            R.string.appeal_doc_type,
            eppData?.VPPPASSTPNAME
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_appeal_proved_doc),
            R.string.appeal_doc_number,
            eppData?.VPPPASSSN
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_appeal_proved_doc),
            R.string.appeal_doc_issued_by,
            eppData?.VPPPASSREG
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_appeal_proved_doc),
            R.string.appeal_doc_date,
            AppUtils.formatDateTime(eppData?.VPPPASSDT)
        )
        // Null certificate fields become empty strings. formatDateTime returns a non-null String
        // here, since isNotEmpty is called on it directly.
        val certSn = eppData?.VPPCERTSN ?: ""
        val certReg = eppData?.VPPCERTREG ?: ""
        val certDt = AppUtils.formatDateTime(eppData?.VPPCERTDT)
        // The moved-person section is filled only when at least one of the number, issuer or date
        // is non-empty. For example, a certificate with only a date still adds all three rows, two
        // of them with empty values, while one with all three empty leaves ll_moved_person empty
        // and hidden.
        if (certSn.isNotEmpty() || certReg.isNotEmpty() || certDt.isNotEmpty()) {
            AppUtils.addTextRow(
                context, requireView().findViewById(ViewIds.ll_moved_person),
                R.string.appeal_cert_sn,
                certSn
            )
            AppUtils.addTextRow(
                context, requireView().findViewById(ViewIds.ll_moved_person),
                R.string.appeal_cert_reg,
                certReg
            )
            AppUtils.addTextRow(
                context, requireView().findViewById(ViewIds.ll_moved_person),
                R.string.appeal_cert_date,
                certDt
            )
        }
        // The four ttr rows are added unconditionally. Whether the section shows therefore depends
        // only on whether AppUtils.addTextRow adds children for null values.
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_ttr),
            R.string.appeal_ttr_tp_name,
            eppData?.VPPTTRTPNAME
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_ttr),
            R.string.appeal_ttr_surname,
            eppData?.VPPTTRSURNAME
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_ttr),
            R.string.appeal_ttr_name,
            eppData?.VPPTTRNAME
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_ttr),
            R.string.appeal_ttr_father,
            eppData?.VPPTTRFATHER
        )

        // The pension-case rows are added without a guard. The award and deadline dates are
        // formatted through formatDateTime.
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_appeal_pens_case),
            R.string.appeal_acc_number,
            eppData?.VPPNUMBER
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_appeal_pens_case),
            R.string.appeal_award_date,
            AppUtils.formatDateTime(eppData?.VPPAWARDDT)
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_appeal_pens_case),
            R.string.appeal_award_branch,
            eppData?.VPPORGPENS
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_appeal_pens_case),
            R.string.appeal_payment_deadline,
            AppUtils.formatDateTime(eppData?.VPPCANCELDT)
        )
        // The smart cast after the null check lets the block use eppData without safe calls. An
        // empty or missing group skips all three rows, so the end date and reason are never shown
        // without a group.
        if (eppData?.VPPINVGR != null && eppData.VPPINVGR.isNotEmpty()) {
            AppUtils.addTextRow(
                context, requireView().findViewById(ViewIds.ll_appeal_additional),
                R.string.appeal_group,
                eppData.VPPINVGR
            )
            AppUtils.addTextRow(
                context, requireView().findViewById(ViewIds.ll_appeal_additional),
                R.string.appeal_date_until,
                AppUtils.formatDateTime(eppData.VPPINVSTOPDT)
            )
            AppUtils.addTextRow(
                context, requireView().findViewById(ViewIds.ll_appeal_additional),
                R.string.appeal_reason,
                eppData.RINNAME
            )
        }

        // Fills the epp section from the VPPPP fields: the document number, its date and its
        // expiry date.
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_epp),
            R.string.appeal_pens_doc_number,
            eppData?.VPPPPNUM
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_epp),
            R.string.appeal_pens_doc_date,
            AppUtils.formatDateTime(eppData?.VPPPPDT)
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_epp),
            R.string.appeal_pens_doc_exp_date,
            AppUtils.formatDateTime(eppData?.VPPPPSTOPDT)
        )
        // Runs after every section has been written, including the ones filled conditionally.
        updateSectionVisibility()
    }

    /**
     * Lays out a VISIT item. The main info rows include a case row whose label depends on the
     * visit type, and bank rows that are added only for one payment type. The document,
     * additional, invalidity and result rows follow, with some result rows filtered by a literal
     * text match.
     */
    private fun showVisits(appealItem: AppealItem) {
        val visitData = appealItem.data
        // The visit number goes through addIntRow, like the number in showEpp.
        AppUtils.addIntRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_number,
            visitData?.RSTNUMTP
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_date,
            AppUtils.formatDateTime(visitData?.RSTCREATEDT)
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_type,
            visitData?.VSTVISITTPNAME
        )
        AppUtils.addTextRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_source,
            visitData?.VSTSOURCETPNAME
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_pfu_branch,
            visitData?.COMORGNAME
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_send_date,
            AppUtils.formatDateTime(visitData?.PFUSENDDT)
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_pfu_proc_date,
            AppUtils.formatDateTime(visitData?.VSTPROCDT)
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_status,
            visitData?.VSTSTATUSNAME
        )
        // The label for the case row is picked by exact match of the visit type name against the
        // three literals below. Any other name, including null, gives -1.
        val typeVisitCase = visitData?.VSTVISITTPNAME
        val visitCaseResTitle = when (typeVisitCase) {
            "Призначення пенсії" -> R.string.appeal_pens_type
            "Перерахунок пенсії" -> R.string.appeal_recalc_type
            "Інші щодо пенсій" -> R.string.appeal_operation_type
            else -> -1
        }
        // Always added. The label id comes from the when above, and the value is NPTNAME whatever
        // the type.
        AppUtils.addTextRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            visitCaseResTitle,
            visitData?.NPTNAME
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_inn,
            visitData?.VSTNUMIDENT
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_last_name,
            CollectionUtils.formatName(visitData?.VSTSURNAME)
        )
        AppUtils.addTextRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_first_name,
            CollectionUtils.formatName(visitData?.VSTNAME)
        )
        AppUtils.addTextRow(
            context,
            requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_patronymic,
            CollectionUtils.formatName(visitData?.VSTFATHER)
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_birth_date,
            AppUtils.formatDateTime(visitData?.VSTBIRTHDAY)
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_phone_number,
            visitData?.VSTPHONE
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_email, visitData?.VSTEMAIL
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_place_reg,
            visitData?.VSADDRESSTREG
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_main_info),
            R.string.appeal_place_residence,
            visitData?.VSTADDRESS
        )

        // Both bank rows are added only when the payment type name equals this exact literal, and
        // the null-safe comparison makes a null name skip them. The smart cast lets visitData be
        // used without ?. inside the block.
        if (visitData?.VSTPAYMENTTPNAME == "Банк") {
            AppUtils.addTextRow(
                context, requireView().findViewById(ViewIds.ll_main_info),
                R.string.appeal_bank_branch_title,
                visitData.VSTBANKINFO
            )
            AppUtils.addTextRow(
                context, requireView().findViewById(ViewIds.ll_main_info),
                R.string.appeal_acc_number_title,
                visitData.VSTBANKACCOUNT
            )
        }

        // Unlike showEpp, no document-type row is written here. Only the number, issuer and date
        // are shown.
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_appeal_proved_doc),
            R.string.appeal_doc_number,
            visitData?.VSTPASSPORTSN
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_appeal_proved_doc),
            R.string.appeal_doc_issued_by,
            visitData?.VSTPASSPORTREG
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_appeal_proved_doc),
            R.string.appeal_doc_date,
            AppUtils.formatDateTime(visitData?.VSTPASSPORTDT)
        )

        // Work status, dependents count and payment type are added unconditionally. The dependents
        // count goes through addIntRow.
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_appeal_additional),
            R.string.appeal_is_person_works_title,
            visitData?.VSTISWORKNAME
        )
        AppUtils.addIntRow(
            context, requireView().findViewById(ViewIds.ll_appeal_additional),
            R.string.appeal_dependents_number_title,
            visitData?.VSTDPNNUM
        )
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_appeal_additional),
            R.string.appeal_payment_type_title,
            visitData?.VSTPAYMENTTPNAME
        )
        // A null group becomes "0" and fails the > 0 test, and an empty string is stopped by
        // isNotEmpty before parseInt runs. For example, "2" parses to 2 and adds all four
        // invalidity rows, while "0" adds none, which leaves ll_invalidity hidden.
        val invg_corr = visitData?.VSTINVG ?: "0"
        if (invg_corr.isNotEmpty() && Integer.parseInt(invg_corr) > 0) {
            AppUtils.addTextRow(
                context, requireView().findViewById(ViewIds.ll_invalidity),
                R.string.appeal_inv_group,
                invg_corr
            )
            // Within this block visitData is non-null, because invg_corr would be "0" otherwise,
            // but the safe calls are still written.
            AppUtils.addTextRow(
                context, requireView().findViewById(ViewIds.ll_invalidity),
                R.string.appeal_inv_sub_group,
                visitData?.VSTSUBGROUP
            )
            AppUtils.addTextRow(
                context, requireView().findViewById(ViewIds.ll_invalidity),
                R.string.appeal_inv_start_date,
                AppUtils.formatDateTime(visitData?.VSTINVSTARTDT)
            )
            AppUtils.addTextRow(
                context, requireView().findViewById(ViewIds.ll_invalidity),
                R.string.appeal_inv_end_date,
                AppUtils.formatDateTime(visitData?.VSTINVSTOPDT)
            )
        }

        // The content row is skipped only when the text equals the literal exactly. A null content
        // is not equal to it, so a null still reaches addTextRow. This row and the message row
        // pass an extra true argument that the other rows do not.
        val avstContet = visitData?.VSTCONTENT
        if (avstContet != "Не визначено"){
            AppUtils.addTextRow(
                context, requireView().findViewById(ViewIds.ll_appeal_result), R.string.appeal_vst_content, avstContet, true)
        }

        // The solution date row has no filter, so ll_appeal_result always gets at least this call.
        AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_appeal_result),
            R.string.appeal_result_date,
            AppUtils.formatDateTime(visitData?.RSTSOLUTIONDT)
        )
        // Same rule as the content row: it is skipped only on an exact match with the literal, and
        // a null name still gets a row.
        val sltName = visitData?.SLTNAME
        if (sltName != "Не визначено") {
            AppUtils.addTextRow(context, requireView().findViewById(ViewIds.ll_appeal_result),
                R.string.appeal_result_text,
                sltName)
        }
        // The message row follows the same filter and passes the same extra true argument as the
        // content row.
        val retEm = visitData?.VSTEMESSAGE
        if (retEm != "Не визначено") AppUtils.addTextRow(
            context, requireView().findViewById(ViewIds.ll_appeal_result),
            R.string.appeal_message, retEm, true)
        // Runs last, so the sections filled conditionally above are hidden only if they really
        // ended up empty.
        updateSectionVisibility()
    }

}

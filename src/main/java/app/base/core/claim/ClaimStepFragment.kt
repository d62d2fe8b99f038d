package app.base.core.claim

import app.claim.pdf.AppealStepFragment
import app.claim.ui2.BaseFragment
import ua.gov.lanrodex.models.claim.ClaimFile

/**
 * Base of an appeal's attachments step (QuaviNixAppealStepThree). The chosen files and the
 * required-files flag live in the companion, so they outlive the step's fragment; the list is
 * saved in preferences under "FILES_SP_KEY" + claimHash, the key the PDF step reads it from.
 */
abstract class ClaimStepFragment : BaseFragment() {

    abstract fun persistChosenFiles()

    abstract fun checkRequiredFiles()

    abstract fun goToNextStep()

    abstract fun initDoctypeRecyclerView()

    abstract fun populateDoctypeRecyclerView()

    abstract fun hideDoctypeRecyclerView()

    abstract fun initChosenFilesRecyclerView()

    /**
     * Builds both lists each time the step starts; hideDoctypeRecyclerView also asks for the
     * document types, which arrive through release().
     */
    override fun onStart() {
        super.onStart()
        initDoctypeRecyclerView()
        initChosenFilesRecyclerView()
        // Called last: the types it requests arrive through release(), which fills the list
        // initialised just above.
        hideDoctypeRecyclerView()
    }

    /** The document types have loaded. */
    override fun release() {
        populateDoctypeRecyclerView()
    }

    /** Shows the loader. */
    fun showLoading() {
        showProgress()
    }

    /**
     * Everything here is static, shared by every step fragment until the process ends.
     */
    companion object {
        /** The appeal the files belong to: its card type, the same key the PDF step uses. */
        @JvmStatic
        val claimHash: String
            get() = AppealStepFragment.claimType()

        private var chosenFiles: ArrayList<ClaimFile> = arrayListOf()

        /** True while a required document type has no file. */
        private var requiredFilesMissing = false

        @JvmStatic
        fun getChosenFiles(): ArrayList<ClaimFile> = chosenFiles

        @JvmStatic
        fun setChosenFiles(files: ArrayList<ClaimFile>) {
            // Keeps the caller's list itself, so the caller's later changes show here too.
            chosenFiles = files
        }

        @JvmStatic
        fun setRequiredFIlesUploaded(missing: Boolean) {
            // Stored as given; isRequiredFIlesUploaded returns this same value.
            requiredFilesMissing = missing
        }

        @JvmStatic
        fun isRequiredFIlesUploaded(): Boolean = requiredFilesMissing
    }
}

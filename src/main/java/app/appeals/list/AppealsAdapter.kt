/*
 * Shows a list of appeals in a RecyclerView, one row per item, with a date, a text, an optional
 * document number and up to two file buttons. For each row the adapter looks through the item's
 * files, keeps one PDF-kind file and one signature-kind file by typecode, and shows a button only
 * for a kind it found. A tap on a button is handled by an AppealFileClickListener built with the
 * button's index, this adapter, the chosen file and the item.
 */
package app.appeals.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.claim.state.AppUtils
import app.claim.state.DownloadListener
import kotlin.jvm.internal.Ref
import unnamed.AppealFileClickListener
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.appeals.AppealItem
import ua.gov.lanrodex.models.appeals.PfuFile

class AppealsAdapter(
    var items: List<AppealItem>?,
    val fileClickCallback: DownloadListener
) : RecyclerView.Adapter<AppealViewHolder>() {

    /**
     * The click callback under the name AppealFileClickListener reads.
     */
    @JvmField
    val downloadListener: DownloadListener = fileClickCallback

    /**
     * Typecodes counted as the PDF file; a file's typecode must match one of these strings
     * exactly.
     */
    val pdfTypecodes: ArrayList<String> = arrayListOf("info_rzo_v", "info_incom_rzo", "info_ok5_d",
        "dodatok10", "dodatok01", "dodatok06", "dodatok07", "info_ok7_d", "rzo_form", "info_exp_d")
    /**
     * Typecodes counted as the signature file. No string is in both lists, so one file fills at
     * most one button.
     */
    val signatureTypecodes: ArrayList<String> = arrayListOf("info_incom_ecp")

    override fun getItemCount(): Int {
        // A null list shows no rows instead of failing.
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: AppealViewHolder, position: Int) {
        // When items is null, item stays null, so the row is bound from nulls.
        val item: AppealItem? = items?.get(position)

        holder.dateText.text = AppUtils.formatDate(item?.appealDate)
        holder.typeText.text = item?.text

        // A null or empty number hides the whole number layout: "" gives GONE, while "12" shows
        // "12".
        if(item?.number != null && item!!.number!!.isNotEmpty()){
            holder.docNumberText.text = item.number
            holder.docNumberLayout.visibility = View.VISIBLE
        } else {
            holder.docNumberLayout.visibility = View.GONE
        }

        var pdfFile: PfuFile? = null
        var signatureFile: PfuFile? = null
        // Files are checked in order and later matches overwrite earlier ones, so if two files
        // carry "dodatok01" and "rzo_form", the second one is used.
        item?.let { appealItem ->
            appealItem.data?.files?.forEach { pfuFile ->
                if(pdfTypecodes.contains(pfuFile.typecode)){
                    pdfFile = pfuFile
                }
                if(signatureTypecodes.contains(pfuFile.typecode)){
                    signatureFile = pfuFile
                }
            }
        }
        // Visibility is set in both branches because holders are reused, and a button left visible
        // from an earlier row would show for a row without that file.
        if (pdfFile != null){
            holder.pdfButton.visibility = View.VISIBLE
            // Index 0 is passed for the PDF button and 1 for the signature button below. The file
            // is handed over wrapped in an ObjectRef.
            holder.pdfButton.setOnClickListener(AppealFileClickListener(0, this@AppealsAdapter, Ref.ObjectRef<PfuFile>().also { it.element = pdfFile }, item))
        } else{
            holder.pdfButton.visibility = View.GONE
        }

        if (signatureFile != null){
            holder.p7sButton.visibility = View.VISIBLE
            holder.p7sButton.setOnClickListener(AppealFileClickListener(1, this@AppealsAdapter, Ref.ObjectRef<PfuFile>().also { it.element = signatureFile }, item))
        } else {
            holder.p7sButton.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppealViewHolder {
        return AppealViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.document_item, parent, false)
        )
    }
}

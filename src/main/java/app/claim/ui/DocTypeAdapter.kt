/*
 * Lists document types from pairs of a Reference and a checked flag. A null Reference, or one
 * marked as a header, becomes a bold title row with an info icon; any other Reference becomes a
 * checkable row. Clicks on the info icon and on checkable rows go to ReferenceClickListener with
 * this adapter, which passes 1 for header icons and 0 for rows. Night mode is read when a holder
 * is created and decides the text colours at bind time.
 */
package app.claim.ui

import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.claim.state.Logger2
import common.ui.extensions.CollectionUtils.isNightMode
import common.ui.extensions.CollectionUtils.nullToEmpty
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.claim.Reference
import unnamed.ReferenceClickListener

/**
 * Список типов документов
 */
class DocTypeAdapter(val docTypeInterface: Logger2, val items: ArrayList<Pair<Reference?, Boolean>>, val fragmentManager: FragmentActivity?) : RecyclerView.Adapter<DocTypeViewHolder>() {

    internal var nightMode = false
    /**
     * Maps each document type name string to its description string, and is filled once in init
     * from the app's resources.
     */
    val descriptions: HashMap<String, String>;

    init {

        descriptions = HashMap<String, String>()
        with(App.getContext()) {
            descriptions.put(getString(R.string.vpp2), getString(R.string.vpp2_description))
            descriptions.put(getString(R.string.vpp3), getString(R.string.vpp3_description))
            descriptions.put(getString(R.string.vpp4), getString(R.string.vpp4_description))
            descriptions.put(getString(R.string.vpp11), getString(R.string.vpp11_description))
            descriptions.put(getString(R.string.vpp5), getString(R.string.vpp5_description))
            descriptions.put(getString(R.string.vpp7), getString(R.string.vpp7_description))
        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: DocTypeViewHolder, position: Int) {
        val item = items[position].first
        // Each view property set in one branch is set again in the other, because a recycled
        // holder keeps the listener, visibility and typeface of the row it showed before.
        if (item == null || item.header == true) {
            //это заголовок с информацией
            val textColor: Int = if (nightMode) {
                ContextCompat.getColor(App.getContext(), R.color.file_title_text_color_trick_night)
            } else {
                ContextCompat.getColor(App.getContext(), R.color.appeal_title_text_color_trick)
            }
            holder.infoIcon.setOnClickListener(ReferenceClickListener(1, this, item))
            holder.titleText.setTextColor(textColor)
            // nullToEmpty handles a null item, so a null header still shows a title ending in a
            // colon.
            holder.titleText.text = "${nullToEmpty(item?.name)}:"
            holder.infoIcon.visibility = View.VISIBLE
            holder.checkBox.visibility = View.GONE
            // The shared do-nothing listener replaces any row click that a recycled holder still
            // carries from a checkable row.
            holder.parentLayout.setOnClickListener(NoOpClickListener.shared)
            holder.titleText.setTypeface(null, Typeface.BOLD)
        } else {
            // если обязательный файл - добавляем суффикс
            if (item.isRequiredFile() == true) {
                // The name plus the required suffix is parsed as HTML, so any markup in the suffix
                // resource is rendered. From API 24 the overload that takes flags is used, because
                // the one-argument form is deprecated there.
                val name = nullToEmpty(item.name) + App.getAppContext().getString(R.string.required_suffix)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.titleText.setText(Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY))
                } else {
                    holder.titleText.setText(Html.fromHtml(name))
                }
            } else {
                holder.titleText.text = nullToEmpty(item.name)
            }

            val textColor: Int = if (nightMode) {
                ContextCompat.getColor(App.getContext(), R.color.appeal_title_text_color_trick_night)
            } else {
                ContextCompat.getColor(App.getContext(), R.color.appeal_title_text_color_trick)
            }
            holder.titleText.setTextColor(textColor)
            // метка для выбора файлов
            holder.infoIcon.visibility = View.GONE
            holder.checkBox.visibility = View.VISIBLE
            // The checked state comes only from the second value of the pair, so a change in
            // selection must be written to items and the row bound again.
            holder.checkBox.isChecked = items[position].second
            // клик по строке
            holder.parentLayout.setOnClickListener(ReferenceClickListener(0, this, item))
            holder.titleText.setTypeface(null, Typeface.NORMAL)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocTypeViewHolder {
        // This is a shared field, so every bind that follows uses the latest value.
        nightMode = isNightMode(App.getContext())
        return DocTypeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.claim_file_type_item, parent, false))
    }
}

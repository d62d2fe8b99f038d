/*
 * Binds an optional list of profile addresses to RecyclerView rows, each showing the address type,
 * a line with country, city and post code, and a line with street, building and apartment.
 */
package app.profile.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.toDisplayText
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.RzoAddress

class AddressAdapter(private val addresses: List<RzoAddress>?) :
    RecyclerView.Adapter<AddressViewHolder>() {

    override fun getItemCount(): Int {
        // A null list is treated as empty, so the view shows no rows.
        return addresses?.size ?: 0
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        val item = addresses?.get(position)
        item?.let {
            holder.typeView.text = it.typeName ?: ""
            // When country is null the fallback is the empty string passed through toDisplayText;
            // a present country is used unchanged, and city and street follow the same rule.
            val name = it.country ?: "".toDisplayText()
            val mainName = it.city ?: "".toDisplayText()
            holder.addressLine0View.text =
                "$name $mainName ${App.getAppContext().getString(R.string.post_code)}${it.postCode
                    ?: ""}"
            val street = it.street ?: "".toDisplayText()
            holder.addressLine1View.text = "$street ${it.building ?: ""} ${it.appartment ?: ""}"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        return AddressViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.profile_address_item, parent, false)
        )
    }
}

/*
 * Lists the addresses of a profile that ProfileFragment passes in under the "addresses" argument.
 * onCreateView inflates the layout. onStart runs once the view exists: it reads the whole
 * ProfileResponse back from the arguments and binds its addresses list to a vertical RecyclerView
 * through AddressAdapter.
 */
package ua.gov.lanrodex.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.profile.ui.AddressAdapter
import ua.gov.lanrodex.R
import ua.gov.lanrodex.models.profile.ProfileResponse

class ProfileAddressesFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.profile_addresses, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The argument is required. A missing bundle or key gives null, and casting that to the
        // non-null ProfileResponse type throws.
        val resp = arguments?.getSerializable("addresses") as ProfileResponse
        val rv: RecyclerView? = view?.findViewById(R.id.recycler_view)
        // The layout manager and adapter are rebuilt on every onStart, replacing any set before.
        rv?.layoutManager = LinearLayoutManager(activity)
        rv?.adapter = AddressAdapter(resp.addresses)

    }
}

/*
 * Shows a menu screen with two buttons, each navigating through the navigation controller of the
 * nav_info_fragment host in MainActivity: one to the disability list destination, the other to the
 * temporary disability destination.
 */
package ua.gov.lanrodex.disability

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.navigation.Navigation

import app.claim.ui2.BaseFragment

import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.R

class MainDisabilityFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.main_disability, container, false)
        // Casting activity to MainActivity requires the fragment to be attached to that activity
        // when the button is tapped; a null or different activity makes the cast throw.
        view.findViewById<Button>(R.id.btn_disability_list).setOnClickListener { Navigation
            .findNavController(activity as MainActivity, R.id.nav_info_fragment)
            .navigate(R.id.menu_my_disability_list, null)
        }

        view.findViewById<Button>(R.id.btn_temporary_disability).setOnClickListener { Navigation
            .findNavController(activity as MainActivity, R.id.nav_info_fragment)
            .navigate(R.id.menu_temporary_disability, null)
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

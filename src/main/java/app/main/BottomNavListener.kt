/*
 * Handles bottom navigation taps by switching the activity to the chosen tab's navigation and
 * restoring that tab's last toolbar title from static state on MainActivity. It then shows or
 * hides the action bar controls based on the current controller's destination. An unknown item id
 * returns false, so that item is not shown as selected.
 */
package app.main

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import ua.gov.lanrodex.MainActivity
import ua.gov.lanrodex.MenuInfoFragment
import ua.gov.lanrodex.R

class BottomNavListener(val activity: MainActivity) : BottomNavigationView.OnNavigationItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        var result = false

        when(item.itemId){
            R.id.bottom_menu_pfu -> {
                activity.showPfuNav()
                result = true
                val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
                // If the toolbar lookup returns null, the title is simply left unchanged.
                if( toolbar != null ) toolbar.setTitle(MainActivity.lastPfuLabel)
            }

            R.id.bottom_menu_info -> {
                activity.showInfoNav()
                result = true
                val navController = activity.navInfoController
                // When the info tab sits on its root menu screen, the remembered title is reset to
                // the menu's label before it is applied.
                if( navController.currentDestination?.label == activity.getString(R.string.menu_info_fragment)){
                    MainActivity.lastInfoLabel = MenuInfoFragment.menuInfoLabel
                }
                val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
                if( toolbar != null ) toolbar.setTitle(MainActivity.lastInfoLabel)
            }

            R.id.bottom_menu_profile -> {
                activity.showProfileNav()
                result = true
                val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
                if( toolbar != null ) toolbar.setTitle(MainActivity.lastProfileLabel)
            }
        }

        // Top-level tabs hide the action bar controls, nested screens show them
        if ( activity.currentController?.currentDestination?.id == R.id.bottom_menu_info ||
                activity.currentController?.currentDestination?.id == R.id.bottom_menu_pfu ||
                activity.currentController?.currentDestination?.id == R.id.bottom_menu_profile
        ){
            activity.hideActionBarControls()
        }else{
            activity.showActionBarControls()
        }

        return result
    }
}

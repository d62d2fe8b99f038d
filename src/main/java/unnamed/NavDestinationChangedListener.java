/*
 * Keeps MainActivity's toolbar title in step with one of its nested navigation controllers. On
 * each destination change it reads the current destination of the pfu (mode 0), info (mode 1) or
 * profile (mode 2) controller, stores that label as a string in a static field of MainActivity,
 * and sets it as the toolbar title. The controller and destination passed into the callback are
 * only checked for null, and labels are read from the activity's own controller getters. In mode
 * 1, when the info controller is on the menu info screen, the title comes from MenuInfoFragment
 * and the stored label is left alone.
 */
package unnamed;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import app.main.ViewIds;
import kotlin.jvm.internal.Intrinsics;

import ua.gov.lanrodex.MainActivity;
import ua.gov.lanrodex.MenuInfoFragment;
import ua.gov.lanrodex.R;

public final class NavDestinationChangedListener implements NavController.OnDestinationChangedListener {
    /**
     * 0, 1 or 2 picks the controller, and any other value throws NullPointerException.
     */
    public final int mode;
    /**
     * Must be a MainActivity, because it is cast on every call.
     */
    public final Object activity;

    public NavDestinationChangedListener(int mode, Object activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onDestinationChanged(NavController navController, NavDestination navDestination, Bundle bundle) {
        // Stays null when the chosen controller has no current destination.
        CharSequence label = null;
        switch (mode) {
            case 0:
                // A null callback argument is reported through Kotlin's parameter check, which
                // throws before the throw null below.
                if (navController == null) {
                    Intrinsics.checkNotNullParameter(navController, "<anonymous parameter 0>");
                    throw null;
                }
                if (navDestination == null) {
                    Intrinsics.checkNotNullParameter(navDestination, "<anonymous parameter 1>");
                    throw null;
                }
                NavController pfuController = ((MainActivity) activity).getNavPfuController();
                Intrinsics.checkExpressionValueIsNotNull(pfuController, "navPfuController");
                NavDestination currentDestination = pfuController.getCurrentDestination();
                if (currentDestination != null)
                    label = currentDestination.getLabel();
                // String.valueOf turns a missing label into the text "null", and that text is what
                // gets stored.
                MainActivity.lastPfuLabel = String.valueOf(label);
                // Without a toolbar the title update is skipped, but the label has already been
                // recorded above.
                Toolbar toolbar = ((Toolbar) ((MainActivity) activity).findViewById(ViewIds.toolbar));
                if (toolbar != null)
                    toolbar.setTitle(label);
                return;
            case 1:
                if (navController == null) {
                    Intrinsics.checkNotNullParameter(navController, "<anonymous parameter 0>");
                    throw null;
                }
                if (navDestination == null) {
                    Intrinsics.checkNotNullParameter(navDestination, "<anonymous parameter 1>");
                    throw null;
                }
                NavController infoController = ((MainActivity) activity).getNavInfoController();
                Intrinsics.checkExpressionValueIsNotNull(infoController, "navInfoController");
                NavDestination destinationInfo = infoController.getCurrentDestination();
                // A null info destination compares as null against the menu_info_fragment string,
                // so it takes this first branch.
                if (!Intrinsics.areEqual(destinationInfo != null ? (CharSequence) destinationInfo.getLabel() : null, (CharSequence) ((MainActivity) activity).getString(R.string.menu_info_fragment))) {
                    // The info controller is fetched a second time here.
                    NavController currentInfoController = ((MainActivity) activity).getNavInfoController();
                    Intrinsics.checkExpressionValueIsNotNull(currentInfoController, "navInfoController");
                    destinationInfo = currentInfoController.getCurrentDestination();
                    if (destinationInfo != null) {
                        label = destinationInfo.getLabel();
                    }
                    // Only the non-menu branch updates lastInfoLabel, so the value from the last
                    // non-menu screen is kept while the menu is shown.
                    MainActivity.lastInfoLabel = String.valueOf(label);
                    Toolbar toolbar2 = ((Toolbar) ((MainActivity) activity).findViewById(ViewIds.toolbar));
                    if (toolbar2 != null)
                        toolbar2.setTitle(label);
                } else {
                    // On the menu info screen the title is MenuInfoFragment's label, not the
                    // destination label.
                    Toolbar menuToolbar = ((Toolbar) ((MainActivity) activity).findViewById(ViewIds.toolbar));
                    if (menuToolbar != null)
                        menuToolbar.setTitle(MenuInfoFragment.getMenuInfoLabel());
                }
                return;
            case 2:
                if (navController == null) {
                    Intrinsics.checkNotNullParameter(navController, "<anonymous parameter 0>");
                    throw null;
                }
                if (navDestination == null) {
                    Intrinsics.checkNotNullParameter(navDestination, "<anonymous parameter 1>");
                    throw null;
                }
                NavController profileController = ((MainActivity) activity).getNavProfileController();
                Intrinsics.checkExpressionValueIsNotNull(profileController, "navProfileController");
                NavDestination currentDestination2 = profileController.getCurrentDestination();
                if (currentDestination2 != null)
                    label = currentDestination2.getLabel();
                // Same handling as mode 0, but recorded in the profile field.
                MainActivity.lastProfileLabel = String.valueOf(label);
                Toolbar toolbar3 = ((Toolbar) ((MainActivity) activity).findViewById(ViewIds.toolbar));
                if (toolbar3 != null)
                    toolbar3.setTitle(label);
                return;
            default:
                throw null;
        }
    }
}

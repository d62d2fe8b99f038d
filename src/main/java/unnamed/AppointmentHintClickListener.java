/*
 * Dialog button handler for the appointment history hint. DISMISS only closes the dialog, while
 * CONFIRM also stores APPOINTMENT_HISTORY_HINT_SHOWN as true in shared preferences.
 */
package unnamed;

import android.content.DialogInterface;

import app.claim.state.SharedPrefUtils;

public final class AppointmentHintClickListener implements DialogInterface.OnClickListener {
    public static final AppointmentHintClickListener DISMISS;
    public static final AppointmentHintClickListener CONFIRM;

    static {
        AppointmentHintClickListener dismiss0 = new AppointmentHintClickListener(0);
        DISMISS = dismiss0;
        AppointmentHintClickListener confirm1 = new AppointmentHintClickListener(1);
        CONFIRM = confirm1;
    }

    public final int mode;

    public AppointmentHintClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0:
                dialogInterface.dismiss();
                break;
            case 1:
                dialogInterface.dismiss();
                SharedPrefUtils.getInstance().putBoolean("APPOINTMENT_HISTORY_HINT_SHOWN", true);
                break;
            default:
                // Any mode other than 0 or 1 throws NullPointerException.
                throw null;
        }
    }
}

/*
 * Dialog button handler for the employment history hint. DISMISS only closes the dialog, while
 * CONFIRM also stores EMPLOYMENT_HISTORY_HINT_SHOWN as true in shared preferences.
 */
package unnamed;

import android.content.DialogInterface;

import app.claim.state.SharedPrefUtils;

public final class EmploymentHintClickListener implements DialogInterface.OnClickListener {
    public static final EmploymentHintClickListener DISMISS;
    public static final EmploymentHintClickListener CONFIRM;

    static {
        EmploymentHintClickListener dismiss0 = new EmploymentHintClickListener(0);
        DISMISS = dismiss0;
        EmploymentHintClickListener confirm1 = new EmploymentHintClickListener(1);
        CONFIRM = confirm1;
    }

    public final int mode;

    public EmploymentHintClickListener(int mode) {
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
                SharedPrefUtils.companion.getInstance().putBoolean("EMPLOYMENT_HISTORY_HINT_SHOWN", true);
                break;
            default:
                // Any mode other than 0 or 1 throws NullPointerException.
                throw null;
        }
    }
}

package ua.gov.lanrodex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import ua.gov.lanrodex.auth.AuthActivity;

/**
 * The start command's host (README): Robolectric creates App, the launcher AuthActivity opens
 * against the stand-in server, and what its first screen shows is printed. Not part of the test
 * run; started by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram extends AppTest {

    @Test
    public void start() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // The login button's presence shows the chooser has been inflated before anything is
        // printed.
        TestSupport.waitFor("the first screen", () -> activity.findViewById(R.id.btn_auth_login) != null);
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    /**
     * A hidden view is skipped together with its whole subtree. Only TextViews with non-empty text
     * are printed, buttons included.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

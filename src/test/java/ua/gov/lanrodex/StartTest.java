/*
 * Checks that the running application is App and that its component creates storage and a session
 * config, then builds AuthActivity through its lifecycle and asserts that all six sign-in and help
 * controls are visible.
 */
package ua.gov.lanrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ua.gov.lanrodex.auth.AuthActivity;

/** The program's start: the application with its component, then the launcher's sign-in chooser. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {
    @Test
    public void appBuildsItsComponentAndLauncherShowsTheChooser() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNotNull(App.getDagger().createStorage());
        assertNotNull(App.getDagger().createSessionConfig());

        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        TestSupport.waitFor("the chooser", () -> activity.findViewById(R.id.btn_auth_login) != null);
        // Each id is checked for VISIBLE once btn_auth_login exists; a control that is missing
        // fails with a NullPointerException rather than an assertion.
        for (int id : new int[] {R.id.btn_auth_login, R.id.btn_auth_signature, R.id.btn_gov_id_login,
                R.id.btn_feedback, R.id.iv_help, R.id.iv_doc_verification}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }
}

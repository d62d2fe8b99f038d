/*
 * Covers sign-in with a login and password through AuthActivity and the fake server, and what
 * SharedPrefUtils holds afterwards. It also checks the launcher's routing for a stored session,
 * how an unauthorized answer ends the session, and how extra cookies are handled. A final test
 * checks that the CA list comes from the server or, failing that, from a raw resource.
 * openLoginForm and submit work as a pair: the sign-in screen and the form use the same button id,
 * first to open the form and then to send it. Request-count checks take the count before acting.
 */
package ua.gov.lanrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import app.claim.state.AcskRepository;
import app.claim.state.SharedPrefUtils;
import java.util.Collections;
import java.util.List;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ua.gov.lanrodex.auth.AuthActivity;
import ua.gov.lanrodex.kmes.KmesActivity;
import ua.gov.lanrodex.models.auth.Acsk;

/** Sign-in with login and password, the stored session, its expiry and the CA list. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {
    /**
     * The button with this id opens the form here; submit taps it again to send.
     */
    private AuthActivity openLoginForm() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        activity.findViewById(R.id.btn_auth_login).performClick();
        TestSupport.waitFor("the login form", () -> activity.findViewById(R.id.et_login) != null);
        return activity;
    }

    private void submit(AuthActivity activity, String login, String password) {
        ((EditText) activity.findViewById(R.id.et_login)).setText(login);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_auth_login).performClick();
    }

    @Test
    public void signInOpensMainActivityAndLaterCallsCarryTheCookie() {
        AuthActivity activity = openLoginForm();
        submit(activity, TestSupport.LOGIN, TestSupport.PASSWORD);
        // Waits for the stored login flag, then expects MainActivity, the login auth type and the
        // entered login remembered as the last login name.
        TestSupport.waitFor("the session", () -> SharedPrefUtils.getInstance().getBoolean("IS_LOGED_IN", false));
        TestSupport.follow(activity, MainActivity.class);
        assertEquals("LOGIN_TYPE_LOGIN", SharedPrefUtils.getInstance().getString("AUTH_TYPE", ""));
        assertEquals(TestSupport.LOGIN, SharedPrefUtils.getInstance().getString("LAST_LOGIN_NAME", ""));

        // The first request recorded after this index is the profile call; its Cookie header must
        // hold SID=, so the sign-in cookie is sent on later calls.
        int before = server.received.size();
        App.getDagger().createStorage().getProfile().blockingGet();
        RecordedRequest later = server.received.get(before);
        assertTrue(later.getHeader("Cookie").contains("SID="));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        AuthActivity activity = openLoginForm();
        submit(activity, TestSupport.LOGIN, "wrong");
        // The message text comes from the server's answer, not from app resources.
        TestSupport.waitFor("the message", () -> TestSupport.shows(activity, "Wrong login or password"));
        assertFalse(SharedPrefUtils.getInstance().getBoolean("IS_LOGED_IN", false));
    }

    @Test
    public void emptyPasswordSendsNothing() {
        AuthActivity activity = openLoginForm();
        // An empty password must show the resource message and record no new login call.
        int before = server.bodiesOf("Account/LoginSimple").size();
        submit(activity, TestSupport.LOGIN, "");
        String expected = activity.getString(R.string.enter_password);
        TestSupport.waitFor("the field message", () -> TestSupport.shows(activity, expected));
        assertEquals(before, server.bodiesOf("Account/LoginSimple").size());
    }

    @Test
    public void storedSessionGoesStraightOnByType() {
        // With a stored session the launcher goes straight on without the form. Login type "I"
        // goes to KmesActivity and "F" to MainActivity; each check builds its own launcher.
        SharedPrefUtils prefs = SharedPrefUtils.getInstance();
        prefs.putBoolean("IS_LOGED_IN", true);
        prefs.putString("AUTH_TYPE", "LOGIN_TYPE_ECP");
        prefs.putString("LOGIN_TYPE", "I");
        AuthActivity legal = Robolectric.buildActivity(AuthActivity.class).setup().get();
        Intent next = shadowOf(legal).getNextStartedActivity();
        assertEquals(KmesActivity.class.getName(), next.getComponent().getClassName());

        prefs.putString("LOGIN_TYPE", "F");
        AuthActivity person = Robolectric.buildActivity(AuthActivity.class).setup().get();
        next = shadowOf(person).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unauthorizedAnswerEndsTheSessionAndReturnsToSignIn() {
        SharedPrefUtils.getInstance().putBoolean("IS_LOGED_IN", true);
        // The stored cookie marks an expired session, so the profile call is answered as
        // unauthorized. The session flag must then be cleared, and AuthActivity is started from
        // the application context, which is why the application shadow is asked.
        SharedPrefUtils.getInstance().putString("FULL_COOKIES", "SID=expired; ");
        App.getDagger().createStorage().getProfile().blockingGet();
        assertFalse(SharedPrefUtils.getInstance().getBoolean("IS_LOGED_IN", true));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anAnswerSettingAnotherCookieKeepsTheSessionCookie() throws Exception {
        // A separate MockWebServer answers with only a cookie of another name. Passing that answer
        // through CookieSaveInterceptor must leave the stored SID value unchanged.
        SharedPrefUtils.getInstance().putString("SID_COOCKIES", "SID=abc");
        try (okhttp3.mockwebserver.MockWebServer other = new okhttp3.mockwebserver.MockWebServer()) {
            other.enqueue(new okhttp3.mockwebserver.MockResponse().addHeader("Set-Cookie", "lb=node2; path=/"));
            okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder().addInterceptor(new app.network.CookieSaveInterceptor()).build();
            assertEquals(200, client.newCall(new okhttp3.Request.Builder().url(other.url("/")).build()).execute().code());
        }
        assertEquals("SID=abc", SharedPrefUtils.getInstance().getString("SID_COOCKIES", ""));
    }

    @Test
    public void caListComesFromTheServerElseFromRaw() {
        // The server serves a one-entry CA list, and after the fetch the repository must hold
        // exactly that entry.
        Acsk acsk = new Acsk();
        acsk.setAddress("ca.local");
        acsk.setIssuerCNs(new java.util.ArrayList<>(Collections.singletonList("Local CA")));
        server.put("mt.crypto/caUtf.js", Collections.singletonList(acsk));
        AcskRepository.Companion.fetchAcskFromServer();
        TestSupport.waitFor("the server's list", () -> AcskRepository.Companion.getAcskList().size() == 1
                && "ca.local".equals(AcskRepository.Companion.getAcskList().get(0).getAddress()));

        // Once the path is removed the fetch falls back to the raw resource. The list must then
        // have the raw file's size and none of the server's entry.
        server.data.remove("mt.crypto/caUtf.js");
        AcskRepository.Companion.fetchAcskFromServer();
        int rawSize = rawListSize();
        TestSupport.waitFor("the raw list", () -> AcskRepository.Companion.getAcskList().size() == rawSize);
        List<Acsk> list = AcskRepository.Companion.getAcskList();
        assertFalse(list.stream().anyMatch(a -> "ca.local".equals(a.getAddress())));
    }

    /**
     * Counts the entries of the raw JSON array read as UTF-8; any read or parse failure becomes an
     * AssertionError so the test fails with its cause.
     */
    private static int rawListSize() {
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.acsk)) {
            return new org.json.JSONArray(new String(in.readAllBytes(), "UTF-8")).length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

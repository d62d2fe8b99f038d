/*
 * Robolectric tests that drive AuthActivity against the test server from AppTest. They build the
 * activity, tap through its screens and wait with TestSupport.waitFor for asynchronous work. They
 * then check the server's recorded request bodies, its data map and the session flags in
 * SharedPrefUtils. signInWithKey is shared by the three key-file tests and returns as soon as
 * login is tapped, so each test waits for its own outcome. The ID-service test plays the browser
 * itself with OkHttp and hands the redirect back to the WebView's client.
 */
package ua.gov.lanrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.auth.ecp.LinkClickSpan;
import app.claim.state.SharedPrefUtils;
import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import ua.gov.lanrodex.auth.AuthActivity;
import ua.gov.lanrodex.auth.GovIdFragment;

/** Sign-in with a key file, registration confirmation, sign-in through the ID service, and help. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest extends AppTest {
    /**
     * The exact text TestSupport.shows must find after a key file is opened with the wrong
     * password.
     */
    static final String BAD_PASSWORD = "Виникла помилка при відкритті особистого ключа (невірний пароль чи ключ пошкоджений)";

    /** Opens the key form, picks the file in the file picker, chooses the first CA and a person, and submits. */
    private AuthActivity signInWithKey(File file, String password) {
        // Storage permissions are granted up front, so reading the picked key file does not wait
        // on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        activity.findViewById(R.id.btn_auth_signature).performClick();
        // The key form appears only after the button's action, so the test waits until et_key_file
        // exists before clicking it.
        TestSupport.waitFor("the key form", () -> activity.findViewById(R.id.et_key_file) != null);
        activity.findViewById(R.id.et_key_file).performClick();
        TestSupport.pick(activity, file);
        ((Spinner) activity.findViewById(R.id.spinner_acsk)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.spinner_login_type)).setSelection(1);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        // Returns right after submitting. Callers wait for the session, a message or a dialog
        // themselves.
        activity.findViewById(R.id.btn_auth_login).performClick();
        return activity;
    }

    @Test
    public void keySignInSendsTheSignedSecretAndOpensMain() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "ivan.jks");
        // The Certificates entry is keyed by "1001", the digits of the 0x1001 passed to keyFile,
        // and maps to TestSupport.LOGIN, so the server knows this certificate's owner.
        X509Certificate cert = TestSupport.keyFile(file, 0x1001, "keypass1");
        server.put("Account/Certificates", Collections.singletonMap("1001", TestSupport.LOGIN));
        AuthActivity activity = signInWithKey(file, "keypass1");
        TestSupport.waitFor("the session", () -> SharedPrefUtils.getInstance().getBoolean("IS_LOGED_IN", false));
        TestSupport.follow(activity, MainActivity.class);
        assertEquals("LOGIN_TYPE_ECP", SharedPrefUtils.getInstance().getString("AUTH_TYPE", ""));
        // The first login request body must carry the certificate's DER bytes, from getEncoded(),
        // in standard Base64.
        assertTrue(server.bodiesOf("Account/LoginPkiZero").get(0).contains(Base64.getEncoder().encodeToString(cert.getEncoded())));
    }

    @Test
    public void wrongKeyPasswordShowsTheLibrarysError() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "other.jks");
        TestSupport.keyFile(file, 0x1002, "keypass1");
        // Number of login requests so far. The wrong password must add none, because the key fails
        // to open before anything is sent.
        int sent = server.bodiesOf("Account/LoginPkiZero").size();
        AuthActivity activity = signInWithKey(file, "wrong");
        TestSupport.waitFor("the message", () -> TestSupport.shows(activity, BAD_PASSWORD));
        // The loading indicator must be hidden again after the failure.
        assertEquals(View.GONE, activity.findViewById(R.id.loading_indicator).getVisibility());
        assertEquals(sent, server.bodiesOf("Account/LoginPkiZero").size());
        assertFalse(SharedPrefUtils.getInstance().getBoolean("IS_LOGED_IN", false));
    }

    @Test
    public void newCertificateIsRegisteredWhenTheDialogIsAgreed() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "new.jks");
        TestSupport.keyFile(file, 0x2002, "keypass1");
        // With no Certificates entry the server knows no owner for the key, and the test expects
        // the registration dialog in its place.
        server.data.remove("Account/Certificates");
        AuthActivity activity = signInWithKey(file, "keypass1");
        TestSupport.waitFor("the dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.follow(activity, MainActivity.class);
        // Agreeing must send exactly one ConfirmRegistration, after which the server's
        // Certificates map holds "2002" for the test login.
        assertEquals(1, server.bodiesOf("Account/ConfirmRegistration").size());
        assertEquals(TestSupport.LOGIN, server.data.get("Account/Certificates").getAsJsonObject().get("2002").getAsString());
    }

    @Test
    public void idServiceRedirectSignsIn() throws Exception {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        activity.findViewById(R.id.btn_gov_id_login).performClick();
        // The fragment instance and its presenter's govIdUrl appear asynchronously, so the test
        // waits for both.
        TestSupport.waitFor("the page address", () -> GovIdFragment.Companion.getInstance() != null
                && GovIdFragment.Companion.getInstance().getAuthPresenter().govIdUrl != null);
        String page = GovIdFragment.Companion.getInstance().getAuthPresenter().govIdUrl;
        WebView web = activity.findViewById(R.id.web_view);
        // The WebView must have loaded exactly the address the presenter built.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // the person signs in on the service's page, which sends the browser back with a code
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        // With redirects turned off, the Location header of the service's answer is the address a
        // browser would be sent to. The login and password travel as query parameters.
        String back = browser.newCall(new Request.Builder().url(page + "&login=" + TestSupport.LOGIN + "&password=" + TestSupport.PASSWORD)
                .build()).execute().header("Location");
        // Reporting that address through doUpdateVisitedHistory is how the WebView client learns
        // of the redirect here, which completes the sign-in.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, back, false);
        TestSupport.follow(activity, MainActivity.class);
        assertEquals("LOGIN_TYPE_GOVID", SharedPrefUtils.getInstance().getString("AUTH_TYPE", ""));
    }

    @Test
    public void helpCardOpensItsTextAndItsLink() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        activity.findViewById(R.id.iv_help).performClick();
        String title = activity.getString(R.string.help_ecp_how_to_get_title);
        TestSupport.waitFor("the help cards", () -> TestSupport.shows(activity, title));
        // find with the title returns the card's title view, and clicking it opens the help
        // dialog.
        find(activity.getWindow().getDecorView(), title).performClick();
        TestSupport.waitFor("the help text", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With null, find returns the longest shown text in the dialog, which is expected to be
        // the help body.
        TextView text = find(dialog.getWindow().getDecorView(), null);
        assertTrue(text.getText().toString().startsWith("How to get a key file"));

        Spanned spanned = (Spanned) text.getText();
        // Clicking the first LinkClickSpan in the body must start an activity for the help
        // address.
        spanned.getSpans(0, spanned.length(), LinkClickSpan.class)[0].onClick(text);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1/help/ecp", opened.getDataString());
    }

    /** The shown TextView with this text, or (text null) the one whose text is longest. */
    private static TextView find(View view, String text) {
        // Checks the view itself, then every child in order, keeping the match with the longest
        // text. With a given text all matches are equally long, so the first one found stays. With
        // null and shown texts of 5 and 12 characters, the 12-character one wins.
        TextView best = null;
        if (view instanceof TextView && view.isShown() && (text == null || text.equals(((TextView) view).getText().toString()))) {
            best = (TextView) view;
        }
        // The loop condition doubles as the type check: for a view that is not a group, the loop
        // never runs.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null && (best == null || found.getText().length() > best.getText().length())) {
                best = found;
            }
        }
        return best;
    }
}

/*
 * Drives the legal-entity screens end to end under Robolectric. Each test seeds canned answers
 * into the inherited fake server by path, signs in through the real session call, and lets the
 * launcher route to KmesActivity. It then taps views and polls with TestSupport.waitFor until the
 * screen or the server's recorded bodies show the result. The helpers build list items in the
 * shape the request list returns, find a shown text view by its exact trimmed text, and climb from
 * it to the nearest clickable ancestor. Tests that check what was sent read the count of recorded
 * bodies before acting, so only calls made by the action itself are counted.
 */
package ua.gov.lanrodex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import app.claim.state.SharedPrefUtils;
import com.google.android.material.textfield.TextInputLayout;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ua.gov.lanrodex.auth.AuthActivity;
import ua.gov.lanrodex.kmes.KmesActivity;

/** The legal entity's screens after a key sign-in: requests, their files, a new request, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class KmesTest extends AppTest {
    /**
     * Builds one list item with the keys the request list reads; the date is fixed and files is
     * passed through unchanged, so a test can give an empty list or a list of file maps carrying
     * an archive id and a name.
     */
    private static Map<String, Object> request(int id, String edrpou, String typeName, Object files) {
        Map<String, Object> item = new HashMap<>();
        item.put("REQ_ID", id);
        item.put("REQ_DT", "2024-03-05T00:00:00");
        item.put("REQ_TP_NAME", typeName);
        item.put("REQ_EDRPOU", edrpou);
        item.put("Files", files);
        return item;
    }

    /** Signs in as the key sign-in does for a legal entity; the launcher then routes to KmesActivity. */
    private KmesActivity signedInLegalEntity() {
        HashMap<String, String> body = new HashMap<>();
        body.put("UserName", TestSupport.LOGIN);
        body.put("Password", TestSupport.PASSWORD);
        // The real login call sets up the session; the two preferences then mark it as a key
        // sign-in of login type "I", which the launcher sends to KmesActivity
        // (storedSessionGoesStraightOnByType checks the same routing).
        App.getDagger().createSessionConfig().loginSimple(body).blockingGet();
        SharedPrefUtils.getInstance().putString("AUTH_TYPE", "LOGIN_TYPE_ECP");
        SharedPrefUtils.getInstance().putString("LOGIN_TYPE", "I");
        AuthActivity launcher = Robolectric.buildActivity(AuthActivity.class).setup().get();
        return TestSupport.follow(launcher, KmesActivity.class);
    }

    /**
     * Depth-first search that checks a view before its children and children in index order,
     * returning the first shown TextView whose trimmed text equals text exactly, or null when none
     * does; views that are not shown never match.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row that shows this text. */
    private static void tapRow(KmesActivity activity, String text) {
        // The rows appear only after the list has loaded, so it waits first; the second search
        // then finds the same view.
        TestSupport.waitFor("a row with " + text, () -> withText(activity.getWindow().getDecorView(), text) != null);
        View row = withText(activity.getWindow().getDecorView(), text);
        // The match is usually a label inside the row, so it walks up the parents to the first
        // view that has a click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    @Test
    public void listShowsTheServersRequestsAndGreetsByName() {
        // Two items, one with an 8-digit and one with a 10-digit code; the wait needs the first
        // one's code and the second one's type name on screen.
        server.put("CmesReqList", Map.of("Items", List.of(request(1, "12345678", "Employee list", List.of()),
                request(2, "1234567890", "Employment relation", List.of()))));
        KmesActivity activity = signedInLegalEntity();
        TestSupport.waitFor("the requests", () -> TestSupport.shows(activity, "12345678")
                && TestSupport.shows(activity, "Employment relation"));
        String title = String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // The expected title is the welcome string, one space, then the account's full name.
        assertEquals(activity.getString(R.string.welcome) + " Ivan Petrenko", title);
    }

    @Test
    public void aRequestsFileDownloads() throws Exception {
        // The file is 12 bytes of PDF-like text, served Base64-encoded under archive id 77, the id
        // of the request's one file, so tapping that file row fetches CmesAttach/77.
        byte[] pdf = "%PDF-1.4 act".getBytes("UTF-8");
        server.put("CmesReqList", Map.of("Items", List.of(request(5, "12345678", "Employee list",
                List.of(Map.of("RF_ELARCH_IDN", "77", "RF_NAME", "act.pdf"))))));
        server.put("CmesAttach/77", Map.of("FileName", "act.pdf", "Base64", Base64.getEncoder().encodeToString(pdf)));
        // Storage permissions are granted up front so the download can write to external storage
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        KmesActivity activity = signedInLegalEntity();
        tapRow(activity, "12345678");
        tapRow(activity, "act.pdf");
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/pfu/act.pdf");
        // Waits until the saved length equals the source's 12 bytes, then compares the bytes
        // themselves.
        TestSupport.waitFor("the saved file", () -> saved.length() == pdf.length);
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
    }

    /**
     * Seeds a request-type dictionary with one unblocked type, then goes from the list through the
     * add button and the kinds screen to the request form.
     */
    private KmesActivity openNewRequest() {
        server.put("UtilApi/Dic/CMES_REQ_TP", List.of(Map.of("Id", "EMPLIST", "Name", "Employee list", "IsBlocked", false)));
        KmesActivity activity = signedInLegalEntity();
        TestSupport.waitFor("the list", () -> activity.findViewById(R.id.fab) != null);
        activity.findViewById(R.id.fab).performClick();
        TestSupport.waitFor("the request kinds", () -> activity.findViewById(R.id.btn_kmes_current_employee_list) != null);
        // the kinds screen loads the request types ahead of the form, which then preselects the chosen one
        TestSupport.waitFor("the request types", () -> !App.getDagger().configProvider.get().getReferences().isEmpty());
        activity.findViewById(R.id.btn_kmes_current_employee_list).performClick();
        // The form counts as ready only once its send button exists and the type spinner has moved
        // to position 1, the preselected type.
        TestSupport.waitFor("the request form", () -> activity.findViewById(R.id.btn_send) != null
                && ((android.widget.Spinner) activity.findViewById(R.id.spinner_kmes_type)).getSelectedItemPosition() == 1);
        return activity;
    }

    @Test
    public void aNewRequestReachesTheServerAndShowsInTheList() {
        server.put("CmesReqList", Map.of("Items", List.of()));
        KmesActivity activity = openNewRequest();
        int before = server.bodiesOf("CmesRegister").size();
        ((EditText) activity.findViewById(R.id.et_kmes_request_edrpou)).setText("87654321");
        // An 8-digit code passes the form's check. The wait ends when the form is gone (btn_send
        // is null) and the list shows the new code.
        activity.findViewById(R.id.btn_send).performClick();
        TestSupport.waitFor("the request in the list", () -> activity.findViewById(R.id.btn_send) == null
                && TestSupport.shows(activity, "87654321"));
        // The body at index before is the first one sent after the tap. It must carry the
        // dictionary id EMPLIST, seeded for "Employee list", and the typed code.
        String sent = server.bodiesOf("CmesRegister").get(before);
        assertTrue(sent, sent.contains("\"REQ_TP\":\"EMPLIST\"") && sent.contains("\"REQ_EDRPOU\":\"87654321\""));
        assertTrue(TestSupport.shows(activity, "Employee list"));
    }

    @Test
    public void anInvalidCompanyCodeStopsTheRequest() {
        KmesActivity activity = openNewRequest();
        int before = server.bodiesOf("CmesRegister").size();
        ((EditText) activity.findViewById(R.id.et_kmes_request_edrpou)).setText("123");
        // A three-digit code must produce the field error.
        activity.findViewById(R.id.btn_send).performClick();
        String error = activity.getString(R.string.error_kmes_edrpou);
        TestSupport.waitFor("the field error", () -> error.equals(String.valueOf(
                ((TextInputLayout) activity.findViewById(R.id.til_kmes_request_edrpou)).getError())));
        // The count is unchanged, so nothing was sent.
        assertEquals(before, server.bodiesOf("CmesRegister").size());
    }

    @Test
    public void signOutReturnsToTheSignInScreen() {
        server.put("CmesReqList", Map.of("Items", List.of()));
        KmesActivity activity = signedInLegalEntity();
        TestSupport.waitFor("the list", () -> activity.findViewById(R.id.fab) != null);
        // clickMenuItem returns true only when the menu handled the item. The flag is read with a
        // default of true, so the assert fails if the key was left set or missing.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.kmes_logout));
        TestSupport.follow(activity, AuthActivity.class);
        assertFalse(SharedPrefUtils.getInstance().getBoolean("IS_LOGED_IN", true));
    }
}

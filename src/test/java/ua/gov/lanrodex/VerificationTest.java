/*
 * Exercises, without signing in, the document check in AuthActivity and the service feedback
 * screen against the test server. The check takes a 16-digit code in four fields, and sending it
 * shows a second step. There the key the server holds for the code downloads the document into
 * Download/pfu. The scanner test hands a scan result to QrCodeScanner and passes its result back
 * to the verification screen. The feedback tests seed the office, centre, staff and answer lists,
 * then look at the body posted to QualityControl, or check that none was posted.
 */
package ua.gov.lanrodex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ua.gov.lanrodex.auth.AuthActivity;
import ua.gov.lanrodex.zalritor.QrCodeScanner;
import ua.gov.lanrodex.zennora.ZennoRaActivity;

/** Document verification by code (typed or scanned) and service-quality feedback, before sign-in. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest extends AppTest {
    /**
     * Sixteen digits, typed or scanned as four groups of four.
     */
    private static final String CODE = "1234567812345678";
    /**
     * The document's bytes; the test compares the saved file to them byte for byte.
     */
    private static final byte[] PDF = "%PDF-1.4 confirmed".getBytes(java.nio.charset.StandardCharsets.UTF_8);

    private AuthActivity openVerification() {
        // The server keeps one document under CODE with its file name and base64 content; the key
        // test later reads the Key stored beside them.
        server.put("ConfirmDoc", Map.of(CODE, Map.of("FileName", "confirmed.pdf", "Base64", Base64.getEncoder().encodeToString(PDF))));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The screen is opened from its own button, and the fields are looked up only after they
        // appear.
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        activity.findViewById(R.id.iv_doc_verification).performClick();
        TestSupport.waitFor("the code fields", () -> activity.findViewById(R.id.code_i) != null);
        return activity;
    }

    private static void typeCode(Activity activity, String... parts) {
        // parts must hold at least four values, one per field. Example: "1234", "5678", "12", ""
        // gives ten digits, the short-code case.
        int[] ids = {R.id.code_i, R.id.code_ii, R.id.code_iii, R.id.code_iiii};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(parts[i]);
        }
    }

    private static boolean stepTwo(Activity activity) {
        return activity.findViewById(R.id.ll_step_two).getVisibility() == View.VISIBLE;
    }

    @Test
    public void goodCodeAndKeySaveTheServersDocument() throws Exception {
        AuthActivity activity = openVerification();
        typeCode(activity, "1234", "5678", "1234", "5678");
        activity.findViewById(R.id.btn_send_code).performClick();
        TestSupport.waitFor("the key step", () -> stepTwo(activity));
        // The key the server stored for CODE once the code was sent, read back from the server's
        // data.
        String key = server.data.get("ConfirmDoc").getAsJsonObject().getAsJsonObject(CODE).get("Key").getAsString();
        ((EditText) activity.findViewById(R.id.et_verification_code)).setText(key);
        activity.findViewById(R.id.btn_download_file).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/pfu/confirmed.pdf");
        // Waits on the length first, since the file can exist before all bytes are written; then
        // compares the content.
        TestSupport.waitFor("the saved document", () -> saved.length() == PDF.length);
        assertArrayEquals(PDF, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aShortCodeStopsWithItsError() {
        AuthActivity activity = openVerification();
        // Counts earlier SendSms bodies so the check after the click sees only this test's
        // requests.
        int before = server.bodiesOf("ConfirmDoc/SendSms").size();
        typeCode(activity, "1234", "5678", "12", "");
        activity.findViewById(R.id.btn_send_code).performClick();
        String error = activity.getString(R.string.paste_from_clipboard_16_letters_error);
        TestSupport.waitFor("the error", () -> TestSupport.shows(activity, error));
        assertEquals(before, server.bodiesOf("ConfirmDoc/SendSms").size());
    }

    @Test
    public void theScannerReturnsTheTextItWasHandedAndTheCodeIsSent() {
        AuthActivity activity = openVerification();
        activity.findViewById(R.id.iv_qr_code).performClick();
        QrCodeScanner scanner = TestSupport.follow(activity, QrCodeScanner.class);
        String text = "1234 5678 1234 5678";
        // Passes the result straight to the scanner instead of using the camera; the scanner must
        // finish with RESULT_OK and the text unchanged under its key.
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(text, result.getStringExtra(QrCodeScanner.qrKey()));
        // The scanner's own intent is used as the request, so the screen treats the result as the
        // answer to its scan.
        shadowOf(activity).receiveResult(scanner.getIntent(), Activity.RESULT_OK, result);
        TestSupport.waitFor("the key step", () -> stepTwo(activity));
        List<String> sent = server.bodiesOf("ConfirmDoc/SendSms");
        // The spaced text reaches the server as four parts, the last of them 5678.
        assertTrue(sent.get(sent.size() - 1).contains("\"Part4\":\"5678\""));
        activity.findViewById(R.id.btn_clear_state).performClick(); // the kept code would greet the next screen
    }

    private void seedFeedbackLists() {
        // Two offices; the centre's Code 28000 matches the Kyiv office's Id, and staff 9 belongs
        // to centre 5, so the link's ids resolve along that chain.
        server.put("Opfu", List.of(Map.of("Id", 27000, "Code", "27", "Name", "Lviv office"),
                Map.of("Id", 28000, "Code", "28", "Name", "Kyiv office")));
        // Five answer values, the first four of which the next entry continues.
        server.put("UtilApi/Dic/EQ_TERMINALS", List.of(Map.of("Id", "5", "Code", "28000", "Name", "Centre 5", "IsBlocked", false)));
        server.put("scstaff/5", List.of(Map.of("Id", "9", "Name", "Olena Koval", "IsBlocked", false)));
        server.put("UtilApi/Dic/ANKET_QUERY_RESULT", List.of(Map.of("Id", "1", "Name", "1", "IsBlocked", false), Map.of("Id", "2", "Name", "2", "IsBlocked", false),
                Map.of("Id", "3", "Name", "3", "IsBlocked", false), Map.of("Id", "4", "Name", "4", "IsBlocked", false), Map.of("Id", "5", "Name", "5", "IsBlocked", false)));
    }

    @Test
    public void feedbackByLinkPreselectsItsOfficeAndReachesTheServer() {
        seedFeedbackLists();
        // The link carries the office, centre and staff ids; the office spinner shows the office
        // as its Code and Name, "28 Kyiv office".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://feedback.example/zennora?opfu_id=28000&sc_id=5&staff_id=9"),
                RuntimeEnvironment.getApplication(), ZennoRaActivity.class);
        // Only bodies past this count belong to this test, so the first new one is read at index
        // before.
        int before = server.bodiesOf("QualityControl").size();
        ZennoRaActivity activity = Robolectric.buildActivity(ZennoRaActivity.class, link).setup().get();
        Spinner office = activity.findViewById(R.id.spinner_opfu);
        TestSupport.waitFor("the office from the link", () -> "28 Kyiv office".equals(String.valueOf(office.getSelectedItem())));
        Spinner staff = activity.findViewById(R.id.spinner_staff_full_name);
        TestSupport.waitFor("the staff from the link", () -> String.valueOf(staff.getSelectedItem()).contains("Olena Koval"));
        ((RatingBar) activity.findViewById(R.id.rating_general)).setRating(4);
        ((EditText) activity.findViewById(R.id.et_comment)).setText("Polite and quick");
        activity.findViewById(R.id.btn_continue).performClick();
        TestSupport.waitFor("the feedback", () -> server.bodiesOf("QualityControl").size() > before);
        String sent = server.bodiesOf("QualityControl").get(before);
        assertTrue(sent, sent.contains("\"QCS_ORG\":28000") && sent.contains("\"QCSR_CODE1\":\"2\"")
                && sent.contains("\"QCS_WU\":9") && sent.contains("Polite and quick"));
        TestSupport.waitFor("the thanks", () -> TestSupport.shows(activity, activity.getString(R.string.qr_feedback_sent)));
        // Advances the main looper's clock by one second, after which the screen must start
        // AuthActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.follow(activity, AuthActivity.class);
    }

    @Test
    public void feedbackWithoutAnOfficeIsNotSent() {
        seedFeedbackLists();
        int before = server.bodiesOf("QualityControl").size();
        ZennoRaActivity activity = Robolectric.buildActivity(ZennoRaActivity.class).setup().get();
        activity.findViewById(R.id.btn_skip).performClick();
        // Three rows, one more than the two seeded offices, mark the office list as loaded;
        // continue is pressed with no office chosen.
        TestSupport.waitFor("the offices", () -> ((Spinner) activity.findViewById(R.id.spinner_opfu)).getCount() == 3);
        activity.findViewById(R.id.btn_continue).performClick();
        String error = activity.getString(R.string.qr_feedback_opfu_error);
        TestSupport.waitFor("the error", () -> TestSupport.shows(activity, error));
        // The QualityControl count is unchanged, so the feedback without an office was not sent.
        assertEquals(before, server.bodiesOf("QualityControl").size());
    }
}

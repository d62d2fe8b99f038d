/*
 * Robolectric tests of three services reached from the pfu tab of a signed-in MainActivity. They
 * cover the digital document order form with its period pickers and saved draft, and the
 * notification settings, which are sent signed with a key made during the test. openService seeds
 * a pensioner profile and taps a tile, and openDigitalDoc also seeds personal data and document
 * types and fills the form up to sending. waitOrDump wraps TestSupport.waitFor so that a timeout
 * reports the requests seen and the state of the form.
 */
package ua.gov.lanrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The pension-card appeal, the digital document order and the notification settings. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest extends AppTest {

    /**
     * Profile is seeded with IsPention true before sign-in, and the tile is awaited until shown
     * before it is tapped.
     */
    private MainActivity openService(int tile) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("IsPention", true);
        server.put("Profile", profile);
        MainActivity activity = TestSupport.signedIn("LOGIN_TYPE_ECP");
        activity.findViewById(R.id.bottom_menu_pfu).performClick();
        waitOrDump(activity, "the services menu", () -> activity.findViewById(tile) != null
                && activity.findViewById(tile).isShown());
        activity.findViewById(tile).performClick();
        return activity;
    }

    /**
     * One dictionary entry, not blocked, with Caption and Name set to the same text.
     */
    private static Map<String, Object> ref(String id, String caption) {
        Map<String, Object> r = new HashMap<>();
        r.put("IsBlocked", false);
        r.put("Id", id);
        r.put("Caption", caption);
        r.put("Name", caption);
        return r;
    }

    /**
     * The personal data is seeded in upper case. The form is awaited until the tax number is
     * filled from it and the type spinner holds 3 entries, one more than the 2 seeded types.
     */
    private MainActivity openDigitalDoc() {
        Map<String, Object> pers = new HashMap<>();
        pers.put("VSTPI_LN_NAME", "ПЕТРЕНКО");
        pers.put("VSTPI_FN_NAME", "ІВАН");
        pers.put("VSTPI_SN_NAME", "ПЕТРОВИЧ");
        pers.put("VSTPI_NUMIDENT", "1234567890");
        pers.put("VSTPI_CD_PHONE_MOB", "+380501234567");
        Map<String, Object> persData = new HashMap<>();
        persData.put("Data", pers);
        server.put("PersDataForAppeal", persData);
        server.put("UtilApi/Dic/INFO_APPEAL_TP", Arrays.asList(ref("7", "Довідка про стаж"),
                ref("8", "Довідка про доходи пенсіонера")));
        MainActivity activity = openService(R.id.menu_digital_doc);
        waitOrDump(activity, "the form", () -> activity.findViewById(R.id.et_inn) != null
                && "1234567890".equals(TestSupport.text(activity, R.id.et_inn))
                && ((Spinner) activity.findViewById(R.id.spinner_doc_type)).getCount() == 3);

        ((Spinner) activity.findViewById(R.id.spinner_doc_type)).setSelection(1);
        activity.findViewById(R.id.ll_personal_data).performClick();
        return activity;
    }

    /**
     * On timeout, rethrows with the original error as its cause. The message adds every request
     * seen (method and path), the pfu destination, the three contact fields and the spinner's
     * count, or "none" when the spinner is absent.
     */
    private void waitOrDump(MainActivity activity, String what, java.util.function.BooleanSupplier cond) {
        try {
            TestSupport.waitFor(what, cond);
        } catch (AssertionError e) {
            StringBuilder b = new StringBuilder(e.getMessage());
            // Holds the list's lock while walking it, as asked() in ClaimsTest does.
            synchronized (server.received) {
                for (okhttp3.mockwebserver.RecordedRequest r : server.received) {
                    b.append("\n ").append(r.getMethod()).append(' ').append(r.getPath());
                }
            }
            b.append("\n dest ").append(androidx.navigation.Navigation.findNavController(activity, R.id.nav_pfu_fragment)
                    .getCurrentDestination());
            b.append("\n inn=").append(TestSupport.text(activity, R.id.et_inn)).append(" phone=")
                    .append(TestSupport.text(activity, R.id.et_phone_number)).append(" mail=").append(TestSupport.text(activity, R.id.et_mail));
            View sp = activity.findViewById(R.id.spinner_doc_type);
            b.append(" spinner=").append(sp == null ? "none" : String.valueOf(((Spinner) sp).getCount()));
            throw new AssertionError(b.toString(), e);
        }
    }

    private static View continueButton(MainActivity activity) {
        return activity.findViewById(R.id.footer_buttons).findViewById(R.id.btn_continue);
    }

    /**
     * Sending stores the order in DigitalDocOrders. Its Data must carry the chosen type, the
     * seeded tax number and phone, and the names changed from all upper case to a capital first
     * letter.
     */
    @Test
    public void digitalDocOrderReachesTheServerAndTheSuccessDialogShows() {
        MainActivity activity = openDigitalDoc();
        continueButton(activity).performClick();
        waitOrDump(activity, "the order", () -> server.data.get("DigitalDocOrders") != null);
        JsonObject order = server.data.get("DigitalDocOrders").getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonObject("Data");
        assertEquals("7", order.get("X_TYPE").getAsString());
        assertEquals("1234567890", order.get("X_NUMIDENT").getAsString());
        assertEquals("Петренко", order.get("X_SURNAME").getAsString());
        assertEquals("Іван", order.get("X_NAME").getAsString());
        assertEquals("+380501234567", order.get("X_PHONE").getAsString());
        TestSupport.waitFor("the success dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_navigate_to_appeals) != null;
        });
    }

    @Test
    public void periodEndPickedInAShorterMonthStaysInThatMonth() {
        MainActivity activity = openDigitalDoc();
        // The assertions read end back, so it must be the calendar that the picker writes into; it
        // starts on the 31st of January.
        Calendar end = app.pelvelio.PelveLioBaseFragment.Companion.getFirstCalendar();
        end.set(2025, Calendar.JANUARY, 31);
        activity.findViewById(R.id.et_document_term_to).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picked February has 28 days, so the 31st carried over must clamp to the 28th rather
        // than roll into March. The field must show the month as MM/yyyy.
        picker.updateDate(2025, Calendar.FEBRUARY, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button answers through the main looper, so the looper is drained before the
        // field is read.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("02/2025", TestSupport.text(activity, R.id.et_document_term_to));
        assertEquals(Calendar.FEBRUARY, end.get(Calendar.MONTH));
        assertEquals(28, end.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void savedDraftKeepsItsDatesWhenRestored() {
        // A draft saved under the key for this tax number, in single-quoted JSON. Reopening the
        // form must show its yyyy-MM-dd start and end as MM/yyyy.
        app.claim.state.SharedPrefUtils.getInstance().putString("digital_doc_key1234567890_1",
                "{'StartPeriodDt':'2024-03-01','EndPeriodDt':'2024-05-31','PeriodMonthes':'3'}");
        MainActivity activity = openDigitalDoc();
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("03/2024", TestSupport.text(activity, R.id.et_document_term_from));
        assertEquals("05/2024", TestSupport.text(activity, R.id.et_document_term_to));
    }

    @Test
    public void invalidTaxNumberBlocksSending() {
        MainActivity activity = openDigitalDoc();
        ((EditText) activity.findViewById(R.id.et_inn)).setText("12345");
        continueButton(activity).performClick();
        String error = activity.getString(R.string.wrong_inn_length);
        waitOrDump(activity, "the field error", () -> TestSupport.shows(activity, error));
        assertTrue(server.bodiesOf("PensAppealClear").isEmpty());
    }

    @Test
    public void notificationSettingsShowTheServersContactsAndAChangeReachesTheServerSigned() throws Exception {
        // createTempFile leaves an empty file behind. It is deleted so that keytool creates a new
        // keystore at that path instead of trying to read an empty one.
        java.io.File store = java.io.File.createTempFile("key", ".p12");
        store.delete();
        // The JDK's keytool makes a PKCS12 store holding one 2048-bit RSA key and its self-signed
        // certificate. Its output goes to the test console, and any exit code but 0 fails the
        // test.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "ivan", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Ivan Petrenko", "-validity",
                "30", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret1", "-keypass",
                "secret1").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = new java.io.FileInputStream(store)) {
            keys.load(in, "secret1".toCharArray());
        }
        java.util.Base64.Encoder base64 = java.util.Base64.getEncoder();
        // The private key, in its PKCS#8 encoding, is served Base64 under PkiSetupProfile/Key. The
        // certificate is saved as AUTH_SERVER_CERT, next to the keystore path and the CA name in
        // preferences.
        server.put("PkiSetupProfile/Key", base64.encodeToString(keys.getKey("ivan", "secret1".toCharArray()).getEncoded()));
        TestSupport.localCa();
        app.claim.state.SharedPrefUtils prefs = app.claim.state.SharedPrefUtils.getInstance();
        prefs.putString("AUTH_CHOSEN_ACSK_NAME", "Local CA");
        prefs.putString("AUTH_CHOSEN_ECP_FILE", store.getPath());
        prefs.putString("AUTH_SERVER_CERT", base64.encodeToString(keys.getCertificate("ivan").getEncoded()));
        Map<String, Object> info = new HashMap<>();
        info.put("CdPhoneNum", "+380501234567");
        info.put("CdEmail", "ivan@mail.ua");
        server.put("MsgInforming", info);

        // The form must first show both seeded contacts. Only the e-mail is then changed, and the
        // key password is typed before sending.
        MainActivity activity = openService(R.id.menu_remote_info);
        waitOrDump(activity, "the server's contacts", () -> "+380501234567".equals(TestSupport.text(activity, R.id.et_phone_number))
                && "ivan@mail.ua".equals(TestSupport.text(activity, R.id.et_mail)));
        ((EditText) activity.findViewById(R.id.et_mail)).setText("new@mail.ua");
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret1");
        activity.findViewById(R.id.btn_send).performClick();
        // The stored settings must hold the new e-mail and keep the phone, and the first
        // PkiSetupProfiles entry must name the ca.local CA.
        waitOrDump(activity, "the signed settings", () -> "new@mail.ua".equals(
                server.data.get("MsgInforming").getAsJsonObject().get("CdEmail").getAsString()));
        assertEquals("+380501234567", server.data.get("MsgInforming").getAsJsonObject().get("CdPhoneNum").getAsString());
        assertEquals("ca.local", server.data.get("PkiSetupProfiles").getAsJsonArray().get(0).getAsJsonObject()
                .get("acsk").getAsString());
    }
}

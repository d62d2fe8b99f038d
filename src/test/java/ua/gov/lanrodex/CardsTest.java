package ua.gov.lanrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The pension-card appeal, the digital document order and the notification settings. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest extends AppTest {

    private MainActivity openService(int tile) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("IsPention", true);
        server.put("Profile", profile);
        MainActivity activity = TestSupport.signedIn("LOGIN_TYPE_ECP");
        activity.findViewById(R.id.bottom_menu_pfu).performClick();
        TestSupport.waitFor("the services menu", () -> activity.findViewById(tile) != null
                && activity.findViewById(tile).isShown());
        activity.findViewById(tile).performClick();
        return activity;
    }

    private static Map<String, String> ref(String id, String caption) {
        Map<String, String> r = new HashMap<>();
        r.put("Id", id);
        r.put("Caption", caption);
        r.put("Name", caption);
        return r;
    }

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
        TestSupport.waitFor("the form", () -> activity.findViewById(R.id.et_inn) != null
                && "1234567890".equals(TestSupport.text(activity, R.id.et_inn))
                && ((Spinner) activity.findViewById(R.id.spinner_doc_type)).getCount() == 3);
        ((Spinner) activity.findViewById(R.id.spinner_doc_type)).setSelection(1);
        activity.findViewById(R.id.ll_personal_data).performClick();
        return activity;
    }

    private static View continueButton(MainActivity activity) {
        return activity.findViewById(R.id.footer_buttons).findViewById(R.id.btn_continue);
    }

    @Test
    public void digitalDocOrderReachesTheServerAndTheSuccessDialogShows() {
        MainActivity activity = openDigitalDoc();
        continueButton(activity).performClick();
        TestSupport.waitFor("the order", () -> server.data.get("DigitalDocOrders") != null);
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
    public void invalidTaxNumberBlocksSending() {
        MainActivity activity = openDigitalDoc();
        ((EditText) activity.findViewById(R.id.et_inn)).setText("12345");
        continueButton(activity).performClick();
        String error = activity.getString(R.string.wrong_inn_length);
        TestSupport.waitFor("the field error", () -> TestSupport.shows(activity, error));
        assertTrue(server.bodiesOf("PensAppealClear").isEmpty());
    }
}

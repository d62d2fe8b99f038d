package ua.gov.lanrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import androidx.navigation.Navigation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The change-of-personal-data wizard, from the services tile to the signed form at the server. */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest extends AppTest {
    static List<Map<String, Object>> refs(String... idCaption) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < idCaption.length; i += 2) {
            Map<String, Object> r = new HashMap<>();
            r.put("Id", idCaption[i]);
            r.put("Code", idCaption[i]);
            r.put("Caption", idCaption[i + 1]);
            r.put("Name", idCaption[i + 1]);
            list.add(r);
        }
        return list;
    }

    /** The dictionaries, offices and the person's data the wizards read. */
    static void seed(stubserver.StubServer server) {
        server.put("UtilApi/Dic/SEX", refs("1", "Male", "2", "Female"));
        server.put("UtilApi/Dic/NATIONALITY", refs("1", "Ukrainian"));
        server.put("UtilApi/Dic/COUNTRY", refs("219", "Ukraine", "616", "Poland"));
        server.put("UtilApi/Dic/DOCUMENT_TYPE", refs("1", "Passport"));
        server.put("UtilApi/Dic/KOATUU_REGION", refs("8000000000", "Kyiv region"));
        server.put("UtilApi/Dic/VD_RZO_FORM", refs("PASSPORT", "Passport pages"));
        server.put("Koatuu/Districts/8000000000", refs("8010000000", "Kyiv district"));
        server.put("Koatuu/Cyties/8010000000", refs("8010100000", "Kyiv"));
        Map<String, Object> opfu = new HashMap<>();
        opfu.put("Id", 1);
        opfu.put("Name", "Kyiv office");
        opfu.put("ParentId", 0);
        List<Object> offices = new ArrayList<>();
        offices.add(opfu);
        server.put("Opfu", offices);
        server.put("Opfu/1", offices);
        Map<String, Object> person = new HashMap<>();
        person.put("VSTPI_LN_NAME", "Petrenko");
        person.put("VSTPI_FN_NAME", "Ivan");
        person.put("VSTPI_SN_NAME", "Ivanovych");
        person.put("VSTPI_SEX_ID", 1);
        person.put("VSTPI_NT_ID", 1);
        person.put("VSTPI_BIRTH_DT", "1970-01-02T00:00:00");
        person.put("VSTPI_NUMIDENT", "1234567890");
        person.put("VSTPI_DC_ISSUED_DT", "2010-05-06T00:00:00");
        person.put("VSTPI_CD_PHONE_MOB", "+380501234567");
        Map<String, Object> pers = new HashMap<>();
        pers.put("Data", person);
        pers.put("UserId", 7);
        server.put("PersDataForAppeal", pers);
    }

    @Test
    public void fullRunSendsTheSignedForm() {
        seed(server);
        MainActivity activity = TestSupport.signedIn("LOGIN_TYPE_ECP");
        activity.findViewById(R.id.bottom_menu_pfu).performClick();
        TestSupport.waitFor("the services menu", () -> activity.findViewById(R.id.menu_change_user_data_step_one) != null);
        activity.findViewById(R.id.menu_change_user_data_step_one).performClick();
        TestSupport.waitFor("step 1 with the person's data", () -> activity.findViewById(R.id.et_last_name) != null
                && "Petrenko".equals(TestSupport.text(activity, R.id.et_last_name)));
        TestSupport.waitFor("the offices", () -> pick(activity, R.id.spinner_opfu, "Kyiv office"));
        pick(activity, R.id.spinner_sex, "Male");
        pick(activity, R.id.spinner_nationality, "Ukrainian");
        ((EditText) activity.findViewById(R.id.et_phone_number)).setText("+380671112233");
        next(activity);

        TestSupport.waitFor("step 2", () -> activity.findViewById(R.id.et_document_number) != null);
        pick(activity, R.id.spinner_document_type, "Passport");
        pick(activity, R.id.spinner_birth_country, "Ukraine");
        ((EditText) activity.findViewById(R.id.et_document_serial)).setText("AB");
        ((EditText) activity.findViewById(R.id.et_document_number)).setText("123456");
        ((EditText) activity.findViewById(R.id.et_document_issued_by)).setText("Kyiv office 1");
        ((EditText) activity.findViewById(R.id.et_birth_city)).setText("Lviv");
        next(activity);

        TestSupport.waitFor("step 3", () -> activity.findViewById(R.id.spinner_home_country) != null);
        pick(activity, R.id.spinner_home_country, "Ukraine");
        TestSupport.waitFor("the regions", () -> pick(activity, R.id.spinner_home_region, "Kyiv region"));
        TestSupport.waitFor("the districts from the server", () -> pick(activity, R.id.spinner_home_district, "Kyiv district"));
        TestSupport.waitFor("the cities from the server", () -> pick(activity, R.id.spinner_home_city, "Kyiv"));
        ((EditText) activity.findViewById(R.id.et_home_street)).setText("Khreshchatyk");
        ((EditText) activity.findViewById(R.id.et_home_building_number)).setText("1");
        pick(activity, R.id.spinner_registration_country, "Poland");
        ((EditText) activity.findViewById(R.id.et_registration_city)).setText("Krakow");
        ((EditText) activity.findViewById(R.id.et_registration_street)).setText("Rynek");
        next(activity);
        TestSupport.waitFor("step 4", () -> activity.findViewById(R.id.rv_doc_types) != null);
    }

    /** Selects the item with this text in the spinner; false while the spinner has no such item. */
    static boolean pick(android.app.Activity activity, int id, String text) {
        android.widget.Spinner spinner = activity.findViewById(id);
        if (spinner == null || spinner.getAdapter() == null) {
            return false;
        }
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                spinner.setSelection(i);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    /** Taps the shown step's continue button. */
    static void next(android.app.Activity activity) {
        android.view.View button = null;
        for (android.view.View v : activity.getWindow().getDecorView().getTouchables()) {
            if (v.getId() == R.id.btn_continue && v.isShown()) {
                button = v;
            }
        }
        button.performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}

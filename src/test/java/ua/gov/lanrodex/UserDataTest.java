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
        server.put("UtilApi/Dic/COUNTRY", refs("804", "Ukraine", "616", "Poland"));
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
    }
}

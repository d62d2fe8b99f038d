package ua.gov.lanrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import app.claim.files.ClaimFormBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The claim lists and the wizard's checks. */
@RunWith(RobolectricTestRunner.class)
public class ClaimsTest extends AppTest {

    private static JsonArray refs(String... idCodeName) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < idCodeName.length; i += 3) {
            JsonObject r = new JsonObject();
            r.addProperty("Id", idCodeName[i]);
            r.addProperty("Code", idCodeName[i + 1]);
            r.addProperty("Name", idCodeName[i + 2]);
            r.addProperty("IsBlocked", false);
            list.add(r);
        }
        return list;
    }

    private void seed(boolean pensioner) {
        JsonObject p = new JsonObject();
        p.addProperty("UserId", 7);
        p.addProperty("IsPention", pensioner);
        p.addProperty("Phone", "+380501112233");
        p.addProperty("Email", "ivan@example.com");
        p.addProperty("Surname", "петренко");
        p.addProperty("Name", "іван");
        p.addProperty("Patronymic", "іванович");
        // lower case: the name check's CASE_INSENSITIVE folds only ASCII on the JVM (Android's ICU folds all)
        p.addProperty("BirthDate", "1960-01-02T00:00:00");
        server.put("Profile", p);
        server.put("PersDataForAppeal", new JsonObject());
        server.put("UtilApi/Dic/PENSTP", refs("1", "INVITE", "За віком", "9", "RECALC", "Перерахунок"));
        server.put("UtilApi/Dic/PP_WANTED", refs("P", null, "Паперове посвідчення", "N", null, "Не потрібне"));
        server.put("UtilApi/Dic/OPFU5", refs("101", null, "Київське управління"));
        server.put("UtilApi/Dic/MIL_BANK", refs("5", null, "ОЩАДБАНК"));
        server.put("MilBankFilia/101", new JsonArray());
        server.put("UtilApi/Dic/DOC_TP", refs("7", null, "Внутрішній паспорт громадянина України (біометричний)"));
        server.put("UtilApi/Dic/INV_GROUP", refs("1", null, "I група"));
        server.put("UtilApi/Dic/INV_SUB_GROUP", refs("A", null, "підгрупа А"));
        server.put("UtilApi/Dic/WORKING", refs("W0", null, "Не працюю"));
        server.put("UtilApi/Dic/OTHER_PENS", refs("O0", null, "Не отримую"));
        server.put("UtilApi/Dic/PAYMENT_TP", refs("POST", null, "Пошта"));
        server.put("UtilApi/Dic/VD_INVITE-VPP", refs("passport", "T", "Паспорт", "extra", "F", "Інше"));
        server.put("UtilApi/Dic/VD_OTHERS", refs("passport", "F", "Паспорт"));
    }

    private static Fragment current(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.nav_pfu_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static <T extends View> T v(MainActivity a, int id) {
        return current(a).requireView().findViewById(id);
    }

    private static int at(MainActivity a) {
        return Navigation.findNavController(a, R.id.nav_pfu_fragment).getCurrentDestination().getId();
    }

    private static void goesTo(MainActivity a, int destination) {
        TestSupport.waitFor("destination " + a.getResources().getResourceEntryName(destination),
                () -> at(a) == destination && current(a) != null && current(a).getView() != null);
    }

    private static void next(MainActivity a) {
        v(a, R.id.footer_buttons).findViewById(R.id.btn_continue).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void choose(MainActivity a, int spinnerId, int position) {
        TestSupport.waitFor("spinner items", () -> {
            Spinner s = v(a, spinnerId);
            return s.getAdapter() != null && s.getAdapter().getCount() > position;
        });
        ((Spinner) v(a, spinnerId)).setSelection(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void type(MainActivity a, int id, String text) {
        ((EditText) v(a, id)).setText(text);
    }

    private MainActivity openClaims(boolean pensioner) {
        seed(pensioner);
        MainActivity a = TestSupport.signedIn("LOGIN_TYPE_ECP");
        a.findViewById(R.id.bottom_menu_pfu).performClick();
        TestSupport.waitFor("the services menu", () -> a.findViewById(R.id.menu_claims) != null);
        a.findViewById(R.id.menu_claims).performClick();
        goesTo(a, R.id.menu_claims);
        return a;
    }

    /** From the list through steps 0-1 to step 2 of an appointment claim with a paper card. */
    private MainActivity toStepTwo() {
        MainActivity a = openClaims(false);
        TestSupport.waitFor("the appointment button", () -> v(a, R.id.btn_pension_appointment).isShown());
        v(a, R.id.btn_pension_appointment).performClick();
        goesTo(a, R.id.claim_step_zero);
        next(a);
        goesTo(a, R.id.claim_step_one);
        choose(a, R.id.spinner_pension_type, 1);
        choose(a, R.id.spinner_get_pensioner_card, 1);
        choose(a, R.id.spinner_pfu_region, 1);
        next(a);
        goesTo(a, R.id.claim_step_two);
        return a;
    }

    @Test
    public void listsStartTheWizardWithTheirType() {
        MainActivity a = openClaims(true);
        TestSupport.waitFor("the pensioner's buttons", () -> v(a, R.id.btn_pension_recalculation).isShown());
        assertFalse(v(a, R.id.btn_pension_appointment).isShown());
        v(a, R.id.btn_claim_add_additional_documents).performClick();
        goesTo(a, R.id.claim_step_zero);
        assertEquals("RECALC", ClaimFormBase.Companion.getClaimNumber());
        assertEquals("X350", ClaimFormBase.Companion.getClaimCode());

        Navigation.findNavController(a, R.id.nav_pfu_fragment).popBackStack();
        goesTo(a, R.id.menu_claims);
        TestSupport.waitFor("the edit button", () -> v(a, R.id.btn_pension_edit).isShown());
        v(a, R.id.btn_pension_edit).performClick();
        goesTo(a, R.id.claim_edit_buttons);
        TestSupport.waitFor("the follow-up claims", () -> v(a, R.id.btn_pension_share).isShown());
        v(a, R.id.btn_pension_share).performClick();
        goesTo(a, R.id.claim_step_zero);
        assertEquals("OTHERS", ClaimFormBase.Companion.getClaimNumber());
        assertEquals("DET_PART", ClaimFormBase.Companion.getClaimCode());
    }

    @Test
    public void missingRequiredFieldStopsStepTwo() {
        MainActivity a = toStepTwo();
        assertEquals("петренко", ((EditText) v(a, R.id.et_first_name)).getText().toString());
        type(a, R.id.et_inn, "1234567890");
        type(a, R.id.et_registration, "Київ, вул. Хрещатик, 1");
        next(a);
        TestSupport.waitFor("the message", () -> TestSupport.shows(a, a.getString(R.string.all_fields_should_be_correct)));
        assertEquals(R.id.claim_step_two, at(a));
    }
}

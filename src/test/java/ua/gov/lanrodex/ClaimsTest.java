/*
 * Robolectric tests of the claims service. They cover the lists that start the claim wizard with a
 * type and code, the wizard's steps from zero to send, the signed claim and a visit's signed file
 * change, the checks that keep a step from moving on, and the retry of failed dictionary loads.
 * seed stores a profile and every dictionary the steps read, and toStepTwo and toStepFive walk the
 * wizard choosing position 1 in each spinner. attach adds a photo through the file picker. until
 * reports the destination, ClaimFormBase's hasErrors and the visible texts when a wait times out.
 */
package ua.gov.lanrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.gov.lanrodex.Wizard.at;
import static ua.gov.lanrodex.Wizard.decoded;
import static ua.gov.lanrodex.Wizard.goesTo;
import static ua.gov.lanrodex.Wizard.next;
import static ua.gov.lanrodex.Wizard.refs;
import static ua.gov.lanrodex.Wizard.sentFiles;
import static ua.gov.lanrodex.Wizard.type;
import static ua.gov.lanrodex.Wizard.v;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import app.claim.files.ClaimFormBase;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The claim lists, the wizard from the first step to the signed claim at the server, and its checks. */
@RunWith(RobolectricTestRunner.class)
public class ClaimsTest extends AppTest {
    /**
     * The pensioner flag decides which buttons the claims list offers: false shows the appointment
     * button, true shows recalculation and edit. Each dictionary has one or a few entries, so
     * position 1 picks the first seeded one.
     */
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
        server.put("UtilApi/Dic/PP_WANTED", refs("E", null, "Електронне посвідчення", "P", null, "Паперове посвідчення", "N", null, "Не потрібне"));
        server.put("UtilApi/Dic/OPFU5", refs("101", null, "Київське управління"));
        server.put("UtilApi/Dic/MIL_BANK", refs("5", null, "ОЩАДБАНК"));
        // Office 101 has a single bank branch. The card application must print its code 1010
        // followed by its address.
        server.put("MilBankFilia/101", JsonParser.parseString("[{'VPP_FILIA_NAME':'Відділення 10','VPP_FILIA_ADR':'вул. Банкова, 1',"
                + "'VPP_FILIA_MFO':'300465','VPP_FILIA_CODE':'1010','VPP_FBANK_MIL':12}]"));
        server.put("UtilApi/Dic/DOC_TP", refs("7", null, "Внутрішній паспорт громадянина України (біометричний)"));
        server.put("UtilApi/Dic/INV_GROUP", refs("1", null, "I група"));
        server.put("UtilApi/Dic/INV_SUB_GROUP", refs("A", null, "підгрупа А"));
        server.put("UtilApi/Dic/WORKING", refs("W0", null, "Не працюю"));
        server.put("UtilApi/Dic/OTHER_PENS", refs("O0", null, "Не отримую"));
        server.put("UtilApi/Dic/PAYMENT_TP", refs("POST", null, "Пошта"));
        // Two document types for the INVITE-VPP claim: Паспорт marked T and Інше marked F. Tests
        // attach to one or the other, either to pass step five or to be stopped there.
        server.put("UtilApi/Dic/VD_INVITE-VPP", refs("passport", "T", "Паспорт", "extra", "F", "Інше"));
        server.put("UtilApi/Dic/VD_OTHERS", refs("passport", "F", "Паспорт"));
    }

    /** TestSupport.waitFor, telling on failure where the wizard stands and what it shows. */
    private static void until(MainActivity a, String what, java.util.function.BooleanSupplier condition) {
        try {
            TestSupport.waitFor(what, condition);
        } catch (AssertionError e) {
            // On timeout, the message gains the destination's resource name, ClaimFormBase's
            // hasErrors and the texts on screen, and the first error is kept as the cause.
            throw new AssertionError(e.getMessage() + "; at " + a.getResources().getResourceEntryName(at(a))
                    + ", hasErrors " + ClaimFormBase.Companion.getHasErrors() + ", shown: " + shown(a.getWindow().getDecorView()), e);
        }
    }

    /** What the screen shows: texts and field errors (for failure messages). */
    private static String shown(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getError() != null) {
            out.append(a11y(view)).append(" error '").append(((TextInputLayout) view).getError()).append("'; ");
        } else if (view instanceof Spinner) {
            out.append(a11y(view)).append(" = ").append(((Spinner) view).getSelectedItem()).append("; ");
        } else if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append('"').append(((TextView) view).getText()).append("\"; ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Resource entry name of the view's id, or "?" when the view has none.
     */
    private static String a11y(View view) {
        return view.getId() == View.NO_ID ? "?" : view.getResources().getResourceEntryName(view.getId());
    }

    /**
     * Waits until the adapter holds more than position items, so the selection lands on loaded
     * data. After setSelection, the main looper is idled so the spinner's queued selection
     * callback runs before the next step reads the form.
     */
    private static void choose(MainActivity a, int spinnerId, int position) {
        TestSupport.waitFor("spinner items", () -> {
            Spinner s = v(a, spinnerId);
            return s.getAdapter() != null && s.getAdapter().getCount() > position;
        });
        ((Spinner) v(a, spinnerId)).setSelection(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Seeds the data, signs in, opens the pfu tab and taps menu_claims, returning once the graph
     * stands on the claims list.
     */
    private MainActivity openClaims(boolean pensioner) {
        seed(pensioner);
        MainActivity a = TestSupport.signedIn("LOGIN_TYPE_ECP");
        a.findViewById(R.id.bottom_menu_pfu).performClick();
        TestSupport.waitFor("the services menu", () -> a.findViewById(R.id.menu_claims) != null);
        a.findViewById(R.id.menu_claims).performClick();
        goesTo(a, R.id.menu_claims);
        return a;
    }

    /** From the list through steps 0-1 to step 2 of an appointment claim with an electronic card, its bank and branch. */
    private MainActivity toStepTwo() {
        MainActivity a = openClaims(false);
        TestSupport.waitFor("the appointment button", () -> v(a, R.id.btn_pension_appointment).isShown());
        v(a, R.id.btn_pension_appointment).performClick();
        goesTo(a, R.id.claim_step_zero);
        next(a);
        goesTo(a, R.id.claim_step_one);
        // Position 1 in each spinner picks the first pension type (INVITE), the electronic card,
        // the only office and its only branch. The agreement box is ticked as well before moving
        // on.
        choose(a, R.id.spinner_pension_type, 1);
        choose(a, R.id.spinner_get_pensioner_card, 1);
        choose(a, R.id.spinner_pfu_region, 1);
        choose(a, R.id.spinner_epp_bank_branch, 1);
        v(a, R.id.cb_epp_agreement).performClick();
        next(a);
        goesTo(a, R.id.claim_step_two);
        return a;
    }

    /** On through steps 2-4 to step 5. */
    private MainActivity toStepFive() {
        MainActivity a = toStepTwo();
        type(a, R.id.et_inn, "1234567890");
        type(a, R.id.et_registration, "Київ, вул. Хрещатик, 1");
        type(a, R.id.et_residence, "Київ, вул. Хрещатик, 1");
        type(a, R.id.et_latin_name, "PETRENKO IVAN");
        next(a);
        goesTo(a, R.id.claim_step_three);
        choose(a, R.id.spinner_document_type, 1);
        type(a, R.id.et_doc_number, "123456789");
        type(a, R.id.et_doc_issued_by, "1234");
        v(a, R.id.et_doc_issued_date).performClick();
        // The picker is the latest dialog shown. Month 4 is zero-based, so it means May, written
        // as 05 in the dd.MM.yyyy value the statement must contain.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2015, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog's button answers through its handler: let it run before going on
        shadowOf(android.os.Looper.getMainLooper()).idle();
        next(a);
        goesTo(a, R.id.claim_step_four);
        choose(a, R.id.spinner_working, 1);
        choose(a, R.id.spinner_other_pension, 1);
        choose(a, R.id.spinner_payment_type, 1);
        next(a);
        goesTo(a, R.id.claim_step_five);
        return a;
    }

    /** Attaches a photo, through the file picker, for the document type whose title starts with this name. */
    private void attach(MainActivity a, String docType) throws Exception {
        // Grants storage, writes a 40x60 photo to external storage and waits for the doc types.
        // The chosen-file count is taken first, so the final wait expects exactly one more file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(Environment.getExternalStorageDirectory(), "passport.jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        until(a, "the doc types", () -> ((RecyclerView) v(a, R.id.rv_doc_types)).getAdapter().getItemCount() > 0);
        int before = ((RecyclerView) v(a, R.id.rv_chosen_file)).getAdapter().getItemCount();
        v(a, R.id.fab).performClick();
        RecyclerView types = v(a, R.id.rv_doc_types);
        // The list is laid out so its rows exist as children, then every row whose title starts
        // with docType is tapped.
        types.measure(0, 0);
        types.layout(0, 0, 1000, 2000);
        for (int i = 0; i < types.getChildCount(); i++) {
            if (((TextView) types.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().startsWith(docType)) {
                types.getChildAt(i).findViewById(R.id.ll_parent).performClick();
            }
        }
        // Item 1 of the alert dialog that opens is chosen, and TestSupport.pick then answers the
        // picker with the photo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.pick(a, photo);
        until(a, "the file in the list", () -> ((RecyclerView) v(a, R.id.rv_chosen_file)).getAdapter().getItemCount() == before + 1);
    }

    /**
     * Taps both consent rows on the send step; send() then types the key password and moves on.
     */
    private static void agree(MainActivity a) {
        v(a, R.id.ll_personal_data).performClick();
        v(a, R.id.ll_pension_type_agreement).performClick();
    }

    private static void send(MainActivity a, String password) {
        type(a, R.id.et_password, password);
        next(a);
    }

    /**
     * A wrong key password must first show AuthTest.BAD_PASSWORD and leave the SignedAppeal body
     * count unchanged. The right password must then add exactly one body.
     */
    @Test
    public void wizardSendsTheSignedClaimThatThenShowsAsAnAppeal() throws Exception {
        TestSupport.keyChosenAtSignIn("keypass1");
        MainActivity a = toStepFive();
        attach(a, "Паспорт");
        next(a);
        goesTo(a, R.id.claim_step_pdf);
        until(a, "both PDFs written", () -> v(a, R.id.footer_buttons).findViewById(R.id.btn_continue).isEnabled());
        next(a);
        goesTo(a, R.id.claim_step_send);
        agree(a);
        int before = server.bodiesOf("SignedAppeal").size();

        // a wrong key password: the library's message, nothing sent
        send(a, "wrong");
        until(a, "the message", () -> TestSupport.shows(a, AuthTest.BAD_PASSWORD));
        assertEquals(before, server.bodiesOf("SignedAppeal").size());

        send(a, "keypass1");
        until(a, "the claim at the server", () -> server.bodiesOf("SignedAppeal").size() == before + 1);
        // The new body is at index before, the first one sent after the count was taken.
        JsonObject sent = JsonParser.parseString(server.bodiesOf("SignedAppeal").get(before)).getAsJsonObject();
        assertEquals("INVITE", sent.get("AppealType").getAsString());
        // Sign decodes to the claim data, which must carry the surname in the lower case seeded in
        // the profile.
        assertTrue(decoded(sent.get("Sign")).contains("\"X_SURNAME\":\"петренко\""));
        Map<String, JsonObject> files = sentFiles(sent);
        files.values().forEach(file -> assertNotNull(file.get("SignContent")));
        // Exactly three signed files must be sent, keyed by type: the attached passport, the
        // statement and the card application.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("passport", "statement_pens", "zav_vyg_epp")), files.keySet());
        // the filled template carries a value of every step
        String statement = decoded(files.get("statement_pens").get("DataContent"));
        for (String value : new String[] { "Київське управління", "петренко", "1234567890", "123456789", "20.05.2015", "Не працюю", "Не отримую", "Пошта" }) {
            assertTrue(value, statement.contains(value));
        }
        String card = decoded(files.get("zav_vyg_epp").get("DataContent"));
        assertTrue(card, card.contains("петренко") && card.contains("1010 вул. Банкова, 1"));

        // The number the appeals list must later show is the Id of the last entry in the server's
        // Claims.
        JsonArray kept = server.data.get("Claims").getAsJsonArray();
        String number = kept.get(kept.size() - 1).getAsJsonObject().get("Id").getAsString();
        until(a, "the success dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_navigate_to_appeals) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.btn_navigate_to_appeals).performClick();
        // The list is laid out on each try so its rows get bound and the number can be found among
        // the texts on screen.
        until(a, "the claim in the appeals list", () -> {
            RecyclerView list = a.findViewById(R.id.nav_info_fragment).findViewById(R.id.recycler_view);
            if (list == null || list.getAdapter() == null) {
                return false;
            }
            list.measure(0, 0);
            list.layout(0, 0, 1000, 4000);
            return TestSupport.shows(a, number);
        });
    }

    /**
     * A visit with VSTSTATUS ND is opened from the appeals list, and its add-files button must
     * lead straight to step five. After signing, one body must reach SignedAppealChange carrying
     * the visit's id 555 and a single Pdfs entry.
     */
    @Test
    public void filesAddedToAVisitReachTheServerWithItsId() throws Exception {
        seed(true);
        TestSupport.keyChosenAtSignIn("keypass1");
        JsonObject visit = JsonParser.parseString("{'Id':555,'TypeId':'visit','Subsys':'VISIT','Number':'V-555','Text':'Visit',"
                + "'ViewStatus':'R','Data':{'VSTVISITTPCODE':'OTHERS','VSTSTATUS':'ND','Files':[{'Id':'f8','Name':'answer.pdf'}]}}").getAsJsonObject();
        JsonObject appeals = new JsonObject();
        appeals.add("Items", new JsonArray());
        appeals.getAsJsonArray("Items").add(visit);
        server.data.put("Appeals", appeals);
        MainActivity a = TestSupport.signedIn("LOGIN_TYPE_ECP");
        a.findViewById(R.id.menu_appeals).performClick();
        // Each try lays out the list and the wait holds until row 0 has a view holder, so its card
        // can be tapped below.
        until(a, "the appeal", () -> {
            RecyclerView list = a.findViewById(R.id.nav_info_fragment).findViewById(R.id.recycler_view);
            if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0) {
                return false;
            }
            list.measure(0, 0);
            list.layout(0, 0, 1000, 4000);
            return list.findViewHolderForAdapterPosition(0) != null;
        });
        RecyclerView list = a.findViewById(R.id.nav_info_fragment).findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        until(a, "the files tab", () -> a.findViewById(R.id.ll_files) != null && ((ViewGroup) a.findViewById(R.id.ll_files)).getChildCount() > 0);
        ((com.google.android.material.tabs.TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(1).select();
        a.findViewById(R.id.btn_add_files).performClick();
        goesTo(a, R.id.claim_step_five);
        attach(a, "Паспорт");
        next(a);
        goesTo(a, R.id.claim_step_send);
        agree(a);
        int before = server.bodiesOf("SignedAppealChange").size();
        send(a, "keypass1");
        until(a, "the files at the server", () -> server.bodiesOf("SignedAppealChange").size() == before + 1);
        JsonObject sent = JsonParser.parseString(server.bodiesOf("SignedAppealChange").get(before)).getAsJsonObject();
        assertEquals(555, sent.get("Id").getAsInt());
        assertEquals(1, sent.getAsJsonArray("Pdfs").size());
        // visit is the same object seeded into server.data, so this reads the FileType recorded
        // for the attached file, passport.
        assertEquals("passport", visit.getAsJsonArray("Files").get(0).getAsJsonObject().get("FileType").getAsString());
    }

    /**
     * A pensioner sees recalculation but not appointment. The additional-documents button must
     * start the wizard as RECALC with code X350, and after going back, edit then share must start
     * it as OTHERS with code DET_PART.
     */
    @Test
    public void listsStartTheWizardWithTheirType() {
        MainActivity a = openClaims(true);
        TestSupport.waitFor("the pensioner's buttons", () -> v(a, R.id.btn_pension_recalculation).isShown());
        assertFalse(v(a, R.id.btn_pension_appointment).isShown());
        v(a, R.id.btn_claim_add_additional_documents).performClick();
        goesTo(a, R.id.claim_step_zero);
        assertEquals("RECALC", ClaimFormBase.Companion.getClaimNumber());
        assertEquals("X350", ClaimFormBase.Companion.getClaimCode());

        // Pops step zero off the pfu stack, which must bring back the claims list.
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

    /**
     * Counts the requests whose path starts with /api/ plus path, holding the list's lock. The
     * match is by prefix, so query strings still count.
     */
    private long asked(String path) {
        synchronized (server.received) {
            return server.received.stream().filter(r -> r.getPath().startsWith("/api/" + path)).count();
        }
    }

    /**
     * First loads fill both lists with 2 entries each. Then PENSTP is removed and branch 102 was
     * never seeded, so the next loads fail. Loading again must ask the server again, each count
     * going from base + 1 to base + 2, rather than reuse the earlier lists.
     */
    @Test
    public void aTypeOrBankWhoseLoadFailedIsAskedAgainNotShownTheLastOnesList() {
        seed(true);
        TestSupport.signedIn("LOGIN_TYPE_ECP");
        // The presenter is built directly, outside any screen, and driven only through its load
        // methods, with null as their first argument.
        app.claim.files.PensionSpinnerPresenter lists = new app.claim.files.PensionSpinnerPresenter();
        lists.loadTypes(null, "INVITE", "INVITE");
        lists.loadBankBranches(null, "101");
        TestSupport.waitFor("the lists", () -> lists.getTypeReferences().size() == 2 && lists.getBankBranches().size() == 2);
        server.data.remove("UtilApi/Dic/PENSTP");
        long types = asked("UtilApi/Dic/PENSTP");
        long branches = asked("MilBankFilia/102");
        lists.loadTypes(null, "RECALC", "RECALC");
        lists.loadBankBranches(null, "102");
        TestSupport.waitFor("the failed loads", () -> asked("UtilApi/Dic/PENSTP") == types + 1 && asked("MilBankFilia/102") == branches + 1);
        lists.loadTypes(null, "RECALC", "RECALC");
        lists.loadBankBranches(null, "102");
        TestSupport.waitFor("the loads asked again", () -> asked("UtilApi/Dic/PENSTP") == types + 2 && asked("MilBankFilia/102") == branches + 2);
    }

    @Test
    public void missingRequiredFieldStopsStepTwo() {
        MainActivity a = toStepTwo();
        // the field the code fills with the surname is the one labelled so
        TextInputLayout surname = v(a, R.id.til_first_name);
        assertEquals(a.getString(R.string.appeal_last_name), String.valueOf(surname.getHint()));
        assertEquals("петренко", surname.getEditText().getText().toString());
        // Only the tax number and registration are typed, so residence and the Latin name stay
        // empty. The step must show all_fields_should_be_correct and stay on claim_step_two.
        type(a, R.id.et_inn, "1234567890");
        type(a, R.id.et_registration, "Київ, вул. Хрещатик, 1");
        next(a);
        TestSupport.waitFor("the message", () -> TestSupport.shows(a, a.getString(R.string.all_fields_should_be_correct)));
        assertEquals(R.id.claim_step_two, at(a));
    }

    @Test
    public void missingRequiredDocumentTypeStopsStepFive() throws Exception {
        MainActivity a = toStepFive();
        // The file goes to Інше only, leaving Паспорт without one, so step five must show
        // not_all_required_files_attached and keep the wizard there.
        attach(a, "Інше");
        next(a);
        TestSupport.waitFor("the message", () -> TestSupport.shows(a, a.getString(R.string.not_all_required_files_attached)));
        assertEquals(R.id.claim_step_five, at(a));
    }

    @Test
    public void aStepKeepsWhatWasTypedWhenLeftAndReopened() {
        MainActivity a = toStepTwo();
        type(a, R.id.et_inn, "1234567890");
        // Going back to step one and forward again must restore the typed tax number in its field.
        a.onBackPressed();
        goesTo(a, R.id.claim_step_one);
        next(a);
        goesTo(a, R.id.claim_step_two);
        assertEquals("1234567890", ((EditText) v(a, R.id.et_inn)).getText().toString());
    }
}

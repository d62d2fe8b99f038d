/*
 * Drives the auto-pension claim wizard in order: the intro, step one (personal data), step two
 * (identity document), step three (addresses), the bank step, step four (attachments), the PDF
 * preview and step five (signing). seed puts the server answers, stepOne and toStepFour fill the
 * early steps, and the tests then attach, delete or leave out files. Results are checked in the
 * claim the server keeps, in its signed payload, files and PDF text, and in the attached-file list
 * stored in SharedPrefUtils under FILES_SP_KEYtalsaTorModelFileListKey.
 */
package ua.gov.lanrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.gov.lanrodex.Wizard.decoded;
import static ua.gov.lanrodex.Wizard.goesTo;
import static ua.gov.lanrodex.Wizard.next;
import static ua.gov.lanrodex.Wizard.refs;
import static ua.gov.lanrodex.Wizard.sentFiles;
import static ua.gov.lanrodex.Wizard.type;
import static ua.gov.lanrodex.Wizard.v;
import static ua.gov.lanrodex.UserDataTest.addresses;
import static ua.gov.lanrodex.UserDataTest.choose;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.claim.state.SharedPrefUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.File;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The auto-pension claim wizard, from the services menu to the signed claim at the server. */
@RunWith(RobolectricTestRunner.class)
public class TalsaTorTest extends AppTest {

    /**
     * DataForTalsaTor supplies the INN 1234567890 and the birthday 1960-03-07, which step one must
     * show as 07/03/1960. Wizard.refs is given its values in threes here.
     */
    private void seed() {
        UserDataTest.seedCommon(server);
        JsonObject data = new JsonObject();
        data.addProperty("VST_NUMIDENT", "1234567890");
        data.addProperty("VST_BIRTHDAY", "1960-03-07");
        JsonObject answer = new JsonObject();
        answer.addProperty("UserId", 7);
        answer.add("Data", data);
        server.put("DataForTalsaTor", answer);
        server.put("UtilApi/Dic/PAYMENT_TP", refs("1", null, "на рахунок у банку"));
        server.put("UtilApi/Dic/PP_WANTED", refs("E", null, "електронне", "P", null, "паперове", "N", null, "не потрібне"));
        server.put("UtilApi/Dic/MIL_BANK", refs("26", null, "ощадбанк"));
        JsonObject branch = new JsonObject();
        branch.addProperty("VPP_FILIA_NAME", "відділення 10");
        branch.addProperty("VPP_FILIA_ADR", "хрещатик 22");
        branch.addProperty("VPP_FILIA_CODE", "1010");
        JsonArray branches = new JsonArray();
        branches.add(branch);
        server.put("MilBankFilia/26002", branches); // the bank code of the Kyiv region
        // Every document group first gets empty lists under both keys, and group 2 is then
        // overwritten, so only group 2 offers a type: the paper passport in the plain list and the
        // digital one in the VPP list. The tests expect the digital type after "електронне" or
        // "паперове" and only the paper type after "не потрібне".
        for (String group : new String[] { "2", "3", "4", "11", "5", "7" }) {
            server.put("UtilApi/Dic/VD_AUTO_PENS:" + group, new JsonArray());
            server.put("UtilApi/Dic/VD_AUTO_PENS-VPP:" + group, new JsonArray());
        }
        server.put("UtilApi/Dic/VD_AUTO_PENS:2", refs("ID_PAPER", "T", "паспорт (паперове)"));
        server.put("UtilApi/Dic/VD_AUTO_PENS-VPP:2", refs("ID_DIGITAL", "T", "паспорт (електронне)"));
    }

    /** Chooses the date in the date picker that the tap on this field opens. */
    private static void date(MainActivity a, int field, int year, int month, int day) {
        v(a, field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument counts from 1 while the picker counts from 0, so date(..., 2010, 5,
        // 6) sets May 6, which the PDF shows as 06.05.2010. Idling the main looper lets the
        // picker's result reach the field before the next step.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the attachment list and returns the titles of its rows once they are shown. */
    private static java.util.List<String> docTypes(MainActivity a) {
        v(a, R.id.fab).performClick();
        RecyclerView types = v(a, R.id.rv_doc_types);
        java.util.List<String> titles = new java.util.ArrayList<>();
        // Each poll measures and lays out the list again so its rows exist, and it clears the
        // titles first so that repeated polls do not add duplicates; the list is filled in place
        // because the lambda cannot reassign it.
        TestSupport.waitFor("the document types", () -> {
            types.measure(0, 0);
            types.layout(0, 0, 1000, 2000);
            titles.clear();
            for (int i = 0; i < types.getChildCount(); i++) {
                titles.add(((TextView) types.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
            }
            return !titles.isEmpty();
        });
        return titles;
    }

    /** Taps the document type whose name starts so, chooses "from storage" and picks the photo. */
    private static void attach(MainActivity a, String typeName, File photo) {
        java.util.List<String> titles = docTypes(a);
        // Clicks every row whose title starts with the name, not only the first one; item 1 of the
        // dialog that opens next is the from-storage choice.
        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i).startsWith(typeName)) {
                ((RecyclerView) v(a, R.id.rv_doc_types)).getChildAt(i).performClick();
            }
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.pick(a, photo);
    }

    /** Opens the intro, goes on to step 1, waits for the server's data and fills the step with this surname. */
    private MainActivity stepOne(String surname) {
        seed();
        MainActivity a = UserDataTest.openTile(R.id.menu_auto_pens_step_info);
        goesTo(a, R.id.menu_auto_pens_step_info);
        assertTrue(TestSupport.shows(a, a.getString(R.string.auto_pention_header)));
        next(a);

        goesTo(a, R.id.auto_pens_step_one);
        // Typing waits until the INN field holds the server's value, so the fields typed next are
        // not written before the server's data arrives.
        TestSupport.waitFor("the server's data", () -> "1234567890".equals(((EditText) v(a, R.id.et_inn)).getText().toString()));
        assertEquals("07/03/1960", ((EditText) v(a, R.id.et_date_of_birth)).getText().toString());
        type(a, R.id.et_last_name, surname);
        type(a, R.id.et_first_name, "тарас");
        type(a, R.id.et_patronymic, "григорович");
        type(a, R.id.et_phone_number, "+380671234567");
        // Each agreement row is tapped once after its field is typed; the signed claim later
        // carries X_AGREE true.
        v(a, R.id.ll_phone_agreement).performClick();
        type(a, R.id.et_mail, "taras@example.com");
        v(a, R.id.ll_mail_agreement).performClick();
        choose(a, R.id.spinner_sex, "жіноча");
        choose(a, R.id.spinner_nationality, "українець");
        next(a);
        return a;
    }

    /** Runs the wizard from the intro to step 4 with this document choice. */
    private MainActivity toStepFour(String docForm) {
        MainActivity a = stepOne("шевченко");
        goesTo(a, R.id.auto_pens_step_two);
        choose(a, R.id.spinner_document_type, "Паспорт");
        type(a, R.id.et_document_serial, "кв");
        type(a, R.id.et_document_number, "654321");
        type(a, R.id.et_document_issued_by, "київський рвумвс");
        date(a, R.id.et_document_issue_date, 2010, 5, 6);
        choose(a, R.id.spinner_doc_form, docForm);
        next(a);

        goesTo(a, R.id.auto_pens_step_three);
        addresses(a);

        goesTo(a, R.id.auto_pens_step_three_half);
        choose(a, R.id.spinner_payment_type, "на рахунок у банку");
        choose(a, R.id.spinner_bank, "ощадбанк");
        // The branch item's text is the seeded VPP_FILIA_NAME and VPP_FILIA_ADR, each followed by
        // a newline.
        choose(a, R.id.spinner_bank_branch, "відділення 10\nхрещатик 22\n");
        type(a, R.id.et_bank_account, "UA213223130000026007233566001");
        next(a);

        goesTo(a, R.id.auto_pens_step_four);
        return a;
    }

    @Test
    public void wizardSendsTheSignedClaimWithEveryStepsFieldsAndFiles() throws Exception {
        // The key password given at sign-in, keypass1, is the one typed on step five to sign.
        TestSupport.keyChosenAtSignIn("keypass1");
        File photo = UserDataTest.photo("passport.png");
        MainActivity a = toStepFour("електронне");
        attach(a, "паспорт (електронне)", photo);
        // The stored file list names the attached type's code, ID_DIGITAL, once the photo has been
        // taken in.
        TestSupport.waitFor("the attached photo", () -> SharedPrefUtils.getInstance()
                .getString("FILES_SP_KEYtalsaTorModelFileListKey", "").contains("ID_DIGITAL"));
        next(a);

        goesTo(a, R.id.auto_pens_step_pdf);
        TestSupport.waitFor("the PDF", () -> v(a, R.id.footer_buttons).findViewById(R.id.btn_continue).isEnabled());
        next(a);

        goesTo(a, R.id.auto_pens_step_five);
        v(a, R.id.ll_personal_data).performClick();
        v(a, R.id.ll_one_pention).performClick();
        type(a, R.id.et_password, "keypass1");
        v(a, R.id.btn_continue).performClick();
        TestSupport.waitFor("the signed claim at the server", () -> UserDataTest.kept(server) != null);

        JsonObject claim = UserDataTest.kept(server);
        assertEquals("AOUTOPENS", claim.get("AppealType").getAsString());
        String signed = decoded(claim.get("Sign"));
        // The signed payload must carry a field from step one (the surname), the agreement flag,
        // the document-form code E and the branch code 1010.
        assertTrue(signed, signed.contains("\"VST_SURNAME\":\"шевченко\"") && signed.contains("\"X_AGREE\":true")
                && signed.contains("\"RST_ADD_REQ\":\"E\"") && signed.contains("\"VPP_FILIA_CODE\":\"1010\""));
        Map<String, JsonObject> files = sentFiles(claim);
        String pdf = decoded(files.get("auto_pens_form").get("DataContent"));
        // Exactly two files are sent: the claim PDF under auto_pens_form and the photo under
        // ID_DIGITAL, which also has SignContent.
        assertEquals(2, files.size());
        assertTrue(files.get("ID_DIGITAL").has("SignContent"));
        // In the PDF, dates appear as dd.MM.yyyy, so 07.03.1960 and 06.05.2010 appear here; the
        // bank and its branch are joined with commas.
        for (String typed : new String[] { "шевченко", "тарас", "1234567890", "07.03.1960", "українець", "+380671234567",
                "taras@example.com", "Паспорт", "654321", "київський рвумвс", "06.05.2010", "Київська область", "Ірпінь",
                "соборна", "Польща", "варшава", "на рахунок у банку", "ощадбанк, відділення 10, хрещатик 22",
                "UA213223130000026007233566001" }) {
            assertTrue(typed + " in the PDF", pdf.contains(typed));
        }
        assertTrue(pdf, pdf.contains("[V] female"));
        TestSupport.waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_navigate_to_appeals) != null);
        // After the success dialog, the stored file list is empty.
        assertEquals("", SharedPrefUtils.getInstance().getString("FILES_SP_KEYtalsaTorModelFileListKey", ""));
    }

    @Test
    public void deletedFileLeavesTheClaimAndStopsStepFour() throws Exception {
        File photo = UserDataTest.photo("passport.png");
        MainActivity a = toStepFour("паперове");
        attach(a, "паспорт (електронне)", photo);
        TestSupport.waitFor("the attached photo", () -> SharedPrefUtils.getInstance()
                .getString("FILES_SP_KEYtalsaTorModelFileListKey", "").contains("ID_DIGITAL"));
        RecyclerView files = v(a, R.id.rv_chosen_file);
        files.measure(0, 0);
        files.layout(0, 0, 1000, 2000);
        files.getChildAt(0).findViewById(R.id.iv_close).performClick();
        // Removing the only file leaves "[]" stored, not an empty string, and step four must then
        // stop with the missing-files toast and stay current.
        assertEquals("[]", SharedPrefUtils.getInstance().getString("FILES_SP_KEYtalsaTorModelFileListKey", ""));
        next(a);
        assertEquals(a.getString(R.string.not_all_required_files_attached), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.auto_pens_step_four,
                androidx.navigation.Navigation.findNavController(a, R.id.nav_pfu_fragment).getCurrentDestination().getId());
    }

    @Test
    public void noDocumentWantedOffersThePlainDocumentTypes() {
        // With "не потрібне" as the document form, the attachment list must offer the paper
        // passport and not the digital one.
        MainActivity a = toStepFour("не потрібне");
        java.util.List<String> titles = docTypes(a);
        assertTrue(titles.toString(), titles.stream().anyMatch(t -> t.startsWith("паспорт (паперове)")));
        assertTrue(titles.toString(), titles.stream().noneMatch(t -> t.startsWith("паспорт (електронне)")));
    }

    @Test
    public void emptySurnameStopsStepOne() {
        // An empty surname must keep step one current and show the common message, with the
        // surname layout's error set to a single space.
        MainActivity a = stepOne("");
        TestSupport.waitFor("the message", () -> TestSupport.shows(a, a.getString(R.string.all_fields_should_be_correct)));
        assertEquals(R.id.auto_pens_step_one,
                androidx.navigation.Navigation.findNavController(a, R.id.nav_pfu_fragment).getCurrentDestination().getId());
        assertEquals(" ", String.valueOf(((com.google.android.material.textfield.TextInputLayout) v(a, R.id.til_last_name)).getError()));
    }
}

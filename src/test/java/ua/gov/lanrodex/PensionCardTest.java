/*
 * Walks the pension-card appeal wizard inside MainActivity against a fake server whose data map is
 * seeded per path. seed supplies a pensioner profile, prefill data and the dictionaries the form's
 * spinners and file types use. toStepOne goes from the bottom menu through the type choice and
 * info page to a prefilled step one. toStepFour continues through step two, attaches a generated
 * photo, passes the PDF step and ticks both agreements. The tests then sign with the key password
 * and inspect the claim the server stored, or check that step one's validation holds the wizard in
 * place. freshAppeal clears the wizard's static state before each test.
 */
package ua.gov.lanrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ua.gov.lanrodex.Wizard.at;
import static ua.gov.lanrodex.Wizard.decoded;
import static ua.gov.lanrodex.Wizard.goesTo;
import static ua.gov.lanrodex.Wizard.sentFiles;
import static ua.gov.lanrodex.Wizard.type;
import static ua.gov.lanrodex.Wizard.v;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import java.util.Map;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The pension-card appeal wizard, from the card type to the signed appeal at the server. */
@RunWith(RobolectricTestRunner.class)
public class PensionCardTest extends AppTest {

    /**
     * Gson's lenient parsing accepts these single-quoted literals. OpfuId 101 matches the region
     * dictionary's Id '101' and the MilBankFilia/101 path, and SexId 'M' matches the first sex
     * entry. The one document type, pens_photo, is the key the sent photo is later looked up by.
     */
    private void seed() {
        server.data.put("Profile", JsonParser.parseString("{'IsPention':true}"));
        server.data.put("PersDataForAppeal", new JsonObject());
        server.data.put("DataForVpp", JsonParser.parseString("{'Data':{'OpfuId':101,'SexId':'M','Surname':'петренко',"
                + "'Name':'іван','Patronymic':'іванович','PibLat':'IVAN PETRENKO','BirthDt':'1958-03-07T00:00:00',"
                + "'Phone':'+380501234567','Email':'ivan@mail.ua'}}"));
        server.data.put("UtilApi/Dic/OPFU5", JsonParser.parseString("[{'Id':'101','Name':'Київське управління','IsBlocked':false}]"));
        server.data.put("UtilApi/Dic/SEXFM", JsonParser.parseString("[{'Id':'M','Name':'Чоловіча','IsBlocked':false},"
                + "{'Id':'F','Name':'Жіноча','IsBlocked':false}]"));
        server.data.put("UtilApi/Dic/MIL_BANK", JsonParser.parseString("[{'Id':'5','Name':'ОЩАДБАНК','IsBlocked':false}]"));
        server.data.put("UtilApi/Dic/VD_VPP", JsonParser.parseString("[{'Id':'pens_photo','Code':'T','Name':'Фото','IsBlocked':false}]"));
        server.data.put("MilBankFilia/101", JsonParser.parseString("[]"));
    }

    private static void next(MainActivity a) {
        // Waits for Continue to be enabled, taps it, then idles the main looper so the navigation
        // runs before the helper returns.
        TestSupport.waitFor("Continue enabled", () -> v(a, R.id.footer_buttons).findViewById(R.id.btn_continue).isEnabled());
        v(a, R.id.footer_buttons).findViewById(R.id.btn_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's outstanding loads answer (each one refills the form when it does). */
    private static void settle() {
        // Polls until 500 ms of wall time have passed. Late answers that refill the form then land
        // before the test types, instead of overwriting typed values.
        long end = System.currentTimeMillis() + 500;
        TestSupport.waitFor("a quiet moment", () -> System.currentTimeMillis() > end);
    }

    /** From the services tile through the type choice and the info to step one, prefilled. */
    private MainActivity toStepOne() {
        seed();
        return toStepOne(TestSupport.signedIn("LOGIN_TYPE_ECP"));
    }

    /**
     * Starts from an activity that is already signed in, so the sending test can begin a second
     * appeal in the same activity.
     */
    private static MainActivity toStepOne(MainActivity a) {
        a.findViewById(R.id.bottom_menu_pfu).performClick();
        TestSupport.waitFor("the pension-card tile", () -> a.findViewById(R.id.menu_pension_card_choose_type) != null
                && a.findViewById(R.id.menu_pension_card_choose_type).isShown());
        a.findViewById(R.id.menu_pension_card_choose_type).performClick();
        goesTo(a, R.id.menu_pension_card_choose_type);
        TestSupport.waitFor("the type buttons", () -> v(a, R.id.btn_digit).isEnabled());
        v(a, R.id.btn_digit).performClick();
        goesTo(a, R.id.claim_pension_card_info);
        // The header confirms the digital card variant was chosen.
        assertEquals(a.getString(R.string.pens_card_info_header_digit), TestSupport.text(a, R.id.tv_header));
        next(a);
        goesTo(a, R.id.claim_pension_card_step_one);
        // The region and sex seeded are each the first entry of their dictionaries, and both waits
        // expect spinner position 1.
        TestSupport.waitFor("the prefilled form", () -> "петренко".equals(TestSupport.text(a, R.id.et_last_name))
                && ((android.widget.Spinner) v(a, R.id.spinner_pfu_region)).getSelectedItemPosition() == 1
                && ((android.widget.Spinner) v(a, R.id.spinner_sex)).getSelectedItemPosition() == 1);
        settle();
        return a;
    }

    @org.junit.Before
    public void freshAppeal() {
        // the wizard keeps its form and chosen files in statics, which outlive a test's app
        app.claim.pdf.AppealStepFragment.clearClaim(null);
    }

    /** Step two typed, on to step three. */
    private static void stepTwo(MainActivity a) {
        goesTo(a, R.id.claim_pension_card_step_two);
        type(a, R.id.et_pass_ser_no, "МЕ123456");
        type(a, R.id.et_pass_date, "2010-05-06");
        type(a, R.id.et_ident_number, "1234567890");
        type(a, R.id.et_live_city, "київ");
        type(a, R.id.et_live_street, "хрещатик");
        type(a, R.id.et_live_house, "22");
        type(a, R.id.et_account_number, "UA213223130000026007233566001");
        next(a);
        goesTo(a, R.id.claim_pension_card_step_three);
    }

    /** The whole wizard up to step four: the form typed over the server's data, a photo and the PDF. */
    private MainActivity toStepFour() throws Exception {
        // The photo is a 40×50 RGB PNG written to external storage. The key is set up with
        // keypass1, the password the signing test types later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        ImageIO.write(new BufferedImage(40, 50, BufferedImage.TYPE_INT_RGB), "png", photo);
        TestSupport.keyChosenAtSignIn("keypass1");

        MainActivity a = toStepOne();
        // The patronymic and email typed here replace the prefilled values; the signed form is
        // later checked for the typed ones.
        type(a, R.id.et_patronymic, "петрович");
        type(a, R.id.et_mail, "petro@mail.ua");
        next(a);

        stepTwo(a);
        RecyclerView types = v(a, R.id.rv_doc_types);
        // The list must hold the one seeded document type before the add button is used.
        TestSupport.waitFor("the document types", () -> types.getAdapter() != null && types.getAdapter().getItemCount() == 1);
        v(a, R.id.fab).performClick();
        // Measuring and laying out by hand makes the RecyclerView create its child views, so the
        // first row can be clicked.
        types.measure(0, 0);
        types.layout(0, 0, 1000, 2000);
        types.getChildAt(0).performClick();
        // Picks item 1 of the dialog the row opens, then hands the photo to the app.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.pick(a, photo);
        TestSupport.waitFor("the chosen photo", () -> ((RecyclerView) v(a, R.id.rv_chosen_file)).getAdapter().getItemCount() == 1);
        next(a);

        goesTo(a, R.id.claim_pension_card_step_pdf);
        // The PDF step needs no input, so it only continues.
        next(a);

        goesTo(a, R.id.claim_pension_card_step_four);
        // Both the personal-data and card-agreement rows are tapped so step four can continue.
        v(a, R.id.ll_personal_data).performClick();
        v(a, R.id.ll_pens_card_agreement).performClick();
        return a;
    }

    @Test
    public void wizardSendsTheSignedFormFilesAndPdf() throws Exception {
        MainActivity a = toStepFour();
        // Counts signed bodies first; the wait then needs one more, and the result dialog with its
        // appeals button.
        int sent = server.bodiesOf("SignedAppeal").size();
        type(a, R.id.et_password, "keypass1");
        next(a);
        TestSupport.waitFor("the signed appeal", () -> server.bodiesOf("SignedAppeal").size() > sent);
        TestSupport.waitFor("the result dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_navigate_to_appeals) != null;
        });

        // The newest stored claim must be of type VPP. Its Sign field decodes to the form JSON
        // holding typed values, the prefilled region id and the ticked personal-data flag.
        JsonArray claims = server.data.get("Claims").getAsJsonArray();
        JsonObject claim = claims.get(claims.size() - 1).getAsJsonObject();
        assertEquals("VPP", claim.get("AppealType").getAsString());
        String form = decoded(claim.get("Sign"));
        assertTrue(form, form.contains("\"Patronymic\":\"петрович\"") && form.contains("\"Email\":\"petro@mail.ua\"")
                && form.contains("\"OpfuId\":101") && form.contains("\"PassSerNo\":\"МЕ123456\"")
                && form.contains("\"PersonalDataChecked\":true"));
        // Files are keyed by document type. The PNG photo arrives as image/jpeg with both
        // signature and data, and the PDF arrives signed.
        Map<String, JsonObject> files = sentFiles(claim);
        JsonObject pdf = files.get("zav_vyg_epp");
        JsonObject photoFile = files.get("pens_photo");
        assertEquals("image/jpeg", photoFile.get("ContentType").getAsString());
        assertTrue(photoFile.has("SignContent") && photoFile.has("DataContent"));
        assertEquals("application/pdf", pdf.get("ContentType").getAsString());
        assertTrue(pdf.has("SignContent"));
        // The PDF's decoded data must hold each typed or prefilled value, including the Latin name
        // from the server's data.
        String text = decoded(pdf.get("DataContent"));
        for (String typed : new String[] { "Київське управління", "петренко", "петрович", "IVAN PETRENKO", "petro@mail.ua",
                "МЕ123456", "1234567890", "хрещатик", "UA213223130000026007233566001" }) {
            assertTrue(typed, text.contains(typed));
        }
        assertTrue(text, text.contains("<img src=\"file://") && text.contains("pens_photo_"));
        // no placeholder of the template is left unfilled
        assertFalse(text, Pattern.compile("\\b(x[a-z]+|vpp[a-z]+|[a-z]+_[a-z_]+|orgid|createdt)\\b").matcher(text.replaceAll("<img[^>]*>", "")).find());
        // the sent appeal's draft is dropped
        assertEquals("", app.claim.state.SharedPrefUtils.getInstance().getString("VPP_APPEALEPP", ""));
        // The server's appeal list must now include one of type VPP.
        assertTrue(server.data.get("Appeals").toString().contains("\"TypeName\":\"VPP\""));

        // a new appeal starts with none of the sent one's files
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_navigate_to_appeals).performClick();
        // Runs steps one and two again; the chosen-file list must start empty.
        toStepOne(a);
        next(a);
        stepTwo(a);
        assertEquals(0, ((RecyclerView) v(a, R.id.rv_chosen_file)).getAdapter().getItemCount());
    }

    @Test
    public void wrongKeyPasswordShowsTheSigningErrorAndTheKeyPanelAgain() throws Exception {
        // A wrong key password must show the signing error, show the password field again and send
        // no signed body.
        MainActivity a = toStepFour();
        int sent = server.bodiesOf("SignedAppeal").size();
        type(a, R.id.et_password, "wrong");
        next(a);
        TestSupport.waitFor("the message", () -> TestSupport.shows(a, a.getString(R.string.claim_error_during_json_signing)));
        assertTrue(v(a, R.id.et_password).isShown());
        assertEquals(sent, server.bodiesOf("SignedAppeal").size());
    }

    @Test
    public void invalidNameOrEmailStopsStepOne() {
        // A Latin last name must show the Cyrillic-only error and keep the wizard on step one.
        MainActivity a = toStepOne();
        type(a, R.id.et_last_name, "petrenko");
        next(a);
        assertEquals(a.getString(R.string.only_cyrillic_char), String.valueOf(((TextInputLayout) v(a, R.id.til_last_name)).getError()));
        assertEquals(R.id.claim_pension_card_step_one, at(a));

        type(a, R.id.et_last_name, "петренко");
        // With the name fixed, an email with no dot in its domain must show the email error and
        // the all-fields message, and the wizard stays on step one.
        type(a, R.id.et_mail, "ivan@mail");
        next(a);
        assertEquals(a.getString(R.string.unvalidate_email), String.valueOf(((TextInputLayout) v(a, R.id.til_mail)).getError()));
        assertTrue(TestSupport.shows(a, a.getString(R.string.all_fields_should_be_correct)));
        assertEquals(R.id.claim_pension_card_step_one, at(a));
    }
}

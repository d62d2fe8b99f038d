/*
 * Drives the change-of-personal-data wizard through its screens against the test server. seed puts
 * the dictionaries, office list and personal data the server answers with. openTile signs in and
 * opens the wizard's tile, and stepOne, toStepThree and toStepFive fill the steps in order, each
 * building on the one before. Spinner lists arrive by request, so choose waits for the row and
 * then settle waits until requests stop. The server outlives each test, so claimsBefore records
 * the claims already kept, and kept and the tests compare against such counts rather than against
 * zero.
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

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import app.claim.state.SharedPrefUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.File;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The change of personal data wizard, from the services menu to the signed form at the server. */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest extends AppTest {

    /** The dictionaries both wizards share, with the address chain of Kyiv. */
    static void seedCommon(stubserver.StubServer server) {
        JsonObject profile = new JsonObject();
        profile.addProperty("IsPention", false);
        server.put("Profile", profile);
        server.put("UtilApi/Dic/SEX", refs("1", null, "чоловіча", "2", null, "жіноча"));
        server.put("UtilApi/Dic/NATIONALITY", refs("1", null, "українець"));
        server.put("UtilApi/Dic/COUNTRY", refs("219", null, "Україна", "616", null, "Польща"));
        server.put("UtilApi/Dic/DOCUMENT_TYPE", refs("1", null, "Паспорт"));
        // The address paths chain: the district path ends with the region's code and the city path
        // with the district's code, so each choice leads the screen to the next list.
        server.put("UtilApi/Dic/KOATUU_REGION", refs("8000000000", null, "Київська область"));
        server.put("Koatuu/Districts/8000000000", refs("8010000000", null, "Київський район"));
        server.put("Koatuu/Cyties/8010000000", refs("8010100000", null, "Ірпінь"));
    }

    /** A small PNG in the external storage, for the file picker. */
    static File photo(String name) throws Exception {
        // A 40×30 RGB image written as PNG into external storage, the folder where
        // TestSupport.pick expects the picker to find it.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Waits for the spinner's row containing this text and chooses it. */
    static void choose(MainActivity a, int spinnerId, String item) {
        // A one-element array, because the lambda can only capture effectively final locals; it
        // carries the matching index out of the wait.
        int[] at = { -1 };
        TestSupport.waitFor("\"" + item + "\" in " + a.getResources().getResourceEntryName(spinnerId), () -> {
            Spinner s = v(a, spinnerId);
            // The adapter is checked for null on every pass because it may not be set until the
            // list arrives; matching uses contains, and the first row that contains the text wins.
            for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) {
                if (String.valueOf(s.getAdapter().getItem(i)).contains(item)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        ((Spinner) v(a, spinnerId)).setSelection(at[0]);
        // The selection can start a request for a dependent list, which must come back before the
        // next choice.
        settle();
    }

    /**
     * Lets the requests that a choice starts come back before the next choice (a chained list may be
     * asked for twice: the later answer would otherwise replace the list after the next choice).
     */
    static void settle() {
        // asked starts at -1 so the first pass always counts as a change and opens the 300 ms
        // window. Example: with 12 requests received, the first pass sets asked to 12 and the
        // deadline to now plus 300 ms; a 13th request resets both, and the method returns only
        // once the count has stayed the same for 300 ms. There is no overall time limit.
        int asked = -1;
        long end = 0;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            int now = TestSupport.server().received.size();
            if (now != asked) { // 300 ms with no new request
                asked = now;
                end = System.currentTimeMillis() + 300;
            } else if (System.currentTimeMillis() >= end) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The count of signed claims when the wizard was opened (the server outlives a test class). */
    private static int claimsBefore;

    static MainActivity openTile(int tile) {
        // Counted before signing in, so kept ignores claims left by earlier tests in this class.
        claimsBefore = claims(TestSupport.server());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Signs in with the key sign-in type, then opens the services menu from the bottom bar;
        // the tile is tapped only once it is shown, because the menu appears after the click is
        // handled.
        MainActivity a = TestSupport.signedIn("LOGIN_TYPE_ECP");
        a.findViewById(R.id.bottom_menu_pfu).performClick();
        TestSupport.waitFor("the services menu", () -> a.findViewById(tile) != null && a.findViewById(tile).isShown());
        a.findViewById(tile).performClick();
        return a;
    }

    /** The attachment step's list of document types, laid out. */
    static RecyclerView docTypes(MainActivity a) {
        RecyclerView types = v(a, R.id.rv_doc_types);
        // Nothing lays the list out in the test, so it is measured and laid out by hand in a tall
        // area; without this it holds no child rows to search.
        types.measure(0, 0);
        types.layout(0, 0, 1000, 4000);
        return types;
    }

    static boolean listsType(MainActivity a, String type) {
        // Lays the list out again on each call, so waitFor can poll it while the types are still
        // loading.
        RecyclerView types = docTypes(a);
        for (int i = 0; i < types.getChildCount(); i++) {
            if (String.valueOf(((android.widget.TextView) types.getChildAt(i).findViewById(R.id.tv_title)).getText()).contains(type)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the attachment list, taps the document type, chooses "from storage" and picks the photo. */
    static void attach(MainActivity a, String type, File photo) {
        // Opens the document type list; every row whose title contains the type is tapped, then
        // the dialog's second item is chosen, which the comment above names as taking the file
        // from storage.
        v(a, R.id.fab).performClick();
        TestSupport.waitFor("the document type " + type, () -> listsType(a, type));
        RecyclerView types = docTypes(a);
        for (int i = 0; i < types.getChildCount(); i++) {
            if (String.valueOf(((android.widget.TextView) types.getChildAt(i).findViewById(R.id.tv_title)).getText()).contains(type)) {
                types.getChildAt(i).performClick();
            }
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.pick(a, photo);
    }

    /** The signed claim the server kept last since the wizard was opened, or null. */
    static JsonObject kept(stubserver.StubServer server) {
        JsonElement claims = server.data.get("Claims");
        // Null when there is no Claims list or it has not grown past claimsBefore. Example:
        // claimsBefore 2 and a list of 3 returns the element at index 2.
        return claims == null || claims.getAsJsonArray().size() <= claimsBefore ? null
                : claims.getAsJsonArray().get(claims.getAsJsonArray().size() - 1).getAsJsonObject();
    }

    /** How many signed claims the server keeps (the server lives as long as the test sandbox). */
    static int claims(stubserver.StubServer server) {
        JsonElement claims = server.data.get("Claims");
        return claims == null ? 0 : claims.getAsJsonArray().size();
    }

    private void seed() throws Exception {
        seedCommon(server);
        // Adds this wizard's data on top of the shared dictionaries: the PASSPORT attachment type,
        // one office, and the personal data that fills step one, including the identification
        // number step one waits for.
        server.put("UtilApi/Dic/VD_RZO_FORM", refs("PASSPORT", "T", "Сторінки паспорта"));
        JsonObject office = new JsonObject();
        office.addProperty("Id", 1);
        office.addProperty("Code", "10");
        office.addProperty("Name", "Київське управління");
        office.addProperty("Leaf", "Y");
        JsonArray offices = new JsonArray();
        offices.add(office);
        server.put("Opfu", offices);
        JsonObject pers = new JsonObject();
        pers.addProperty("VSTPI_NUMIDENT", "1234567890");
        pers.addProperty("VSTPI_BIRTH_DT", "1970-01-02T00:00:00");
        pers.addProperty("VSTPI_DC_ISSUED_DT", "2010-05-06T00:00:00");
        JsonObject persData = new JsonObject();
        persData.addProperty("UserId", 7);
        persData.add("Data", pers);
        server.put("PersDataForAppeal", persData);
    }

    /** Opens step 1, waits for the server's data and fills the step with this surname. */
    private MainActivity stepOne(String surname) throws Exception {
        // Seeded before the tile is opened, because the step asks the server for its data as it
        // opens.
        seed();
        MainActivity a = openTile(R.id.menu_change_user_data_step_one);
        goesTo(a, R.id.menu_change_user_data_step_one);
        // Typing starts only after the server's identification number shows in et_inn, the sign
        // that the step has loaded.
        TestSupport.waitFor("the server's data", () -> "1234567890".equals(((EditText) v(a, R.id.et_inn)).getText().toString()));
        type(a, R.id.et_last_name, surname);
        type(a, R.id.et_first_name, "марія");
        type(a, R.id.et_patronymic, "петрівна");
        type(a, R.id.et_phone_number, "+380671234567");
        choose(a, R.id.spinner_sex, "жіноча");
        choose(a, R.id.spinner_nationality, "українець");
        choose(a, R.id.spinner_opfu, "Київське управління");
        // next is pressed without checking the result, so emptySurnameStopsStepOne can reach the
        // error with an empty surname.
        next(a);
        return a;
    }

    /** The address step: home in Kyiv region from the server's lists, registration abroad as free text. */
    static void addresses(MainActivity a) {
        homeFromLists(a);
        restOfAddresses(a);
    }

    /** The home country, region, district and city chosen from the server's lists. */
    static void homeFromLists(MainActivity a) {
        // The order matters: each region, district and city list is requested only after the
        // choice above it, and choose waits for each in turn.
        choose(a, R.id.spinner_home_country, "Україна");
        choose(a, R.id.spinner_home_region, "Київська область");
        choose(a, R.id.spinner_home_district, "Київський район");
        choose(a, R.id.spinner_home_city, "Ірпінь");
    }

    /** The home street, the registration abroad as free text, and on. */
    static void restOfAddresses(MainActivity a) {
        type(a, R.id.et_home_zip, "08200");
        type(a, R.id.et_home_street, "соборна");
        type(a, R.id.et_home_building_number, "12");
        // A country other than Україна turns the registration city into a text field, which is
        // asserted to be visible before typing into it.
        choose(a, R.id.spinner_registration_country, "Польща");
        assertEquals(View.VISIBLE, v(a, R.id.til_registration_city).getVisibility());
        type(a, R.id.et_registration_city, "варшава");
        type(a, R.id.et_registration_street, "маршалковська");
        next(a);
    }

    /** Steps 1 and 2 filled in, at the address step. */
    private MainActivity toStepThree() throws Exception {
        // Step one is filled with this surname; the PDF check in the first test looks for it.
        MainActivity a = stepOne("коваленко");

        goesTo(a, R.id.change_user_data_step_two);
        choose(a, R.id.spinner_document_type, "Паспорт");
        type(a, R.id.et_document_serial, "КВ");
        type(a, R.id.et_document_number, "654321");
        type(a, R.id.et_document_issued_by, "київський рвумвс");
        choose(a, R.id.spinner_birth_country, "Україна");
        type(a, R.id.et_birth_city, "житомир");
        next(a);
        goesTo(a, R.id.change_user_data_step_three);
        return a;
    }

    private MainActivity toStepFive() throws Exception {
        File photo = photo("passport.png");
        MainActivity a = toStepThree();
        // home: the region, district and city lists come from the server; registration: abroad, free text
        addresses(a);

        goesTo(a, R.id.change_user_data_step_four);
        attach(a, "Сторінки паспорта", photo);
        // Waits until the draft's file list, kept in SharedPrefUtils under this key, names
        // PASSPORT, so the attachment is stored before moving on.
        TestSupport.waitFor("the attached photo", () -> SharedPrefUtils.getInstance()
                .getString("FILES_SP_KEYchangeUserModelFileListKey", "").contains("PASSPORT"));
        next(a);

        goesTo(a, R.id.menu_change_user_data_step_pdf);
        // The PDF step enables its continue button once the PDF is ready; pressing it earlier
        // would not move on.
        TestSupport.waitFor("the PDF", () -> v(a, R.id.footer_buttons).findViewById(R.id.btn_continue).isEnabled());
        next(a);
        goesTo(a, R.id.change_user_data_step_five);
        v(a, R.id.ll_personal_data).performClick();
        return a;
    }

    @Test
    public void wizardSendsTheSignedFormWithEveryStepsFieldsAndFiles() throws Exception {
        TestSupport.keyChosenAtSignIn("keypass1");
        MainActivity a = toStepFive();
        // Counted after the wizard reaches the last step, so only the claim sent by this click can
        // raise it.
        int before = claims(server);
        type(a, R.id.et_password, "keypass1");
        v(a, R.id.btn_continue).performClick();
        TestSupport.waitFor("the signed form at the server", () -> claims(server) > before);

        JsonObject claim = kept(server);
        assertEquals("RZO_FORM", claim.get("AppealType").getAsString());
        // The signed data, once decoded, carries the identification number the server sent for
        // step one.
        assertTrue(decoded(claim.get("Sign")).contains("1234567890"));
        Map<String, JsonObject> files = sentFiles(claim);
        String pdf = decoded(files.get("rzo_form").get("DataContent"));
        // Exactly two files go with the claim: the form's PDF under rzo_form and the PASSPORT
        // attachment, which carries its own signature.
        assertEquals(2, files.size());
        assertTrue(files.get("PASSPORT").has("SignContent"));
        for (String typed : new String[] { "коваленко", "марія", "+380671234567", "654321", "київський рвумвс", "житомир",
                "Київська область", "Київський район", "Ірпінь", "соборна", "варшава" }) {
            assertTrue(typed + " in the PDF", pdf.contains(typed));
        }
        TestSupport.waitFor("the success dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_navigate_to_appeals) != null);
        // the server keeps it as an appeal; the draft and its files are cleared
        JsonArray appeals = server.data.get("Appeals").getAsJsonObject().getAsJsonArray("Items");
        // The server also lists the claim as its latest appeal, and the app empties both draft
        // keys in SharedPrefUtils after success.
        assertEquals("RZO_FORM", appeals.get(appeals.size() - 1).getAsJsonObject().get("TypeName").getAsString());
        assertEquals("", SharedPrefUtils.getInstance().getString("FILES_SP_KEYchangeUserModelFileListKey", ""));
        assertEquals("", SharedPrefUtils.getInstance().getString("changeUserModelKey", ""));
    }

    @Test
    public void wrongKeyPasswordShowsTheErrorAndSendsNothing() throws Exception {
        TestSupport.keyChosenAtSignIn("keypass1");
        MainActivity a = toStepFive();
        int before = claims(server);
        // A password that does not open the key file made with keypass1.
        type(a, R.id.et_password, "wrong");
        v(a, R.id.btn_continue).performClick();
        TestSupport.waitFor("the message", () -> TestSupport.shows(a, a.getString(R.string.claim_error_during_json_signing)));
        // The count after the error equals the count before the click, so nothing was sent.
        assertEquals(before, claims(server));
    }

    @Test
    public void cityTypedAfterLeavingTheListedCountryIsTheOneSaved() throws Exception {
        MainActivity a = toStepThree();
        // Lists are chosen first and the country is then switched, so the typed city must replace
        // the listed one in the saved model.
        homeFromLists(a);
        choose(a, R.id.spinner_home_country, "Польща");
        type(a, R.id.et_home_city, "краків");
        restOfAddresses(a);
        goesTo(a, R.id.change_user_data_step_four);
        // Read from the shared model after step four is reached, showing which city the address
        // step saved.
        assertEquals("краків", app.claim.dictionary.BaseFormFragment.Companion.getPersDataModel().getVstpi_adh_city());
    }

    @Test
    public void emptySurnameStopsStepOne() throws Exception {
        MainActivity a = stepOne("");
        TestSupport.waitFor("the message", () -> TestSupport.shows(a, a.getString(R.string.all_fields_should_be_correct)));
        // The wizard stays on step one, and the surname field's error text is a single space.
        assertEquals(R.id.menu_change_user_data_step_one,
                Navigation.findNavController(a, R.id.nav_pfu_fragment).getCurrentDestination().getId());
        assertEquals(" ", String.valueOf(((com.google.android.material.textfield.TextInputLayout) v(a, R.id.til_last_name)).getError()));
    }
}

/*
 * Robolectric tests that drive MainActivity as a user would, against seeded server answers. Each
 * test seeds JSON into server.data and opens the appeals list, an appeal's details, its files tab
 * or the simple-appeal steps. It then checks what the screen shows, which requests reached
 * server.received and bodiesOf, and what was left on disk and in SharedPrefUtils. The builders
 * appeal, withFile, refs and photo make the seeded data, and openAppeals, openDetails, filesTab
 * and simpleAppealStepOne reach a screen for several tests. Loads finish asynchronously, so checks
 * go through TestSupport.waitFor, and list layouts are forced by hand so rows get bound.
 */
package ua.gov.lanrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import ua.gov.lanrodex.appeals.AppealsFragment;
import ua.gov.lanrodex.models.appeals.AppealItem;

/** The appeals list, its filter and refresh, an appeal's details, and the simple appeal. */
@RunWith(RobolectricTestRunner.class)
public class AppealsTest extends AppTest {
    /**
     * Builds one list item in the seeded shape: the number is "A-" plus the id, and text and
     * status sit both on the item and in its nested Data object. For example, id 7 gives Id 7 and
     * Number "A-7", which the details test then looks for on screen.
     */
    private static JsonObject appeal(int id, String status, String text, String viewStatus) {
        JsonObject data = new JsonObject();
        data.addProperty("AppealNumber", "A-" + id);
        data.addProperty("Text", text);
        data.addProperty("StatusName", status);
        JsonObject item = new JsonObject();
        item.addProperty("Id", id);
        item.addProperty("Subsys", "APPEAL");
        item.addProperty("TypeId", "APPEAL");
        item.addProperty("Number", "A-" + id);
        item.addProperty("StatusName", status);
        item.addProperty("Text", text);
        item.addProperty("ViewStatus", viewStatus);
        item.add("Data", data);
        return item;
    }

    /**
     * Replaces the "Appeals" entry with a fresh object whose Items holds the given items in order.
     * Called with no arguments, it seeds an empty list, so after sending, the list holds only the
     * new appeal.
     */
    private void seedAppeals(JsonObject... items) {
        JsonArray list = new JsonArray();
        for (JsonObject item : items) {
            list.add(item);
        }
        JsonObject appeals = new JsonObject();
        appeals.add("Items", list);
        server.data.put("Appeals", appeals);
    }

    /**
     * Returns the primary fragment inside the NavHostFragment with the given container id; the
     * cast fails if that container holds another kind of fragment.
     */
    static Fragment current(MainActivity activity, int host) {
        NavHostFragment nav = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(host);
        return nav.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * The click starts navigation and a load, so the wait holds until an AppealsFragment is on top
     * and its RecyclerView has an adapter. Returning earlier could hand back a null or an older
     * fragment.
     */
    private AppealsFragment openAppeals(MainActivity activity) {
        activity.findViewById(R.id.menu_appeals).performClick();
        TestSupport.waitFor("the appeals list", () -> current(activity, R.id.nav_info_fragment) instanceof AppealsFragment
                && list(activity) != null && list(activity).getAdapter() != null);
        return (AppealsFragment) current(activity, R.id.nav_info_fragment);
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /**
     * RecyclerView creates and binds rows only during layout, which nothing triggers here. The
     * view is measured and laid out at a fixed 1000x4000, tall enough for a few rows to be bound
     * and their texts found. The count itself comes from the adapter.
     */
    private static int rows(MainActivity activity) {
        RecyclerView view = list(activity);
        view.measure(0, 0);
        view.layout(0, 0, 1000, 4000);
        return view.getAdapter().getItemCount();
    }

    /**
     * Three appeals are seeded, two of them Closed. Choosing the menu item titled Closed must cut
     * the rows from 3 to 2 and hide "Address change", the only Open one.
     */
    @Test
    public void listShowsTheServersAppealsFilterNarrowsAndRefreshAsksAgain() {
        seedAppeals(appeal(1, "Closed", "Pension question", "R"), appeal(2, "Open", "Address change", "R"),
                appeal(3, "Closed", "Work record", "R"));
        MainActivity activity = TestSupport.signedIn("LOGIN_TYPE_ECP");
        AppealsFragment fragment = openAppeals(activity);
        assertEquals(3, rows(activity));
        TestSupport.waitFor("a row", () -> TestSupport.shows(activity, "Address change"));

        fragment.onOptionsItemSelected(new RoboMenuItem(0).setTitle("Closed"));
        TestSupport.waitFor("the filtered list", () -> rows(activity) == 2);
        assertTrue(!TestSupport.shows(activity, "Address change"));

        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        // Requests made before the refresh are counted, so the check below looks only at later
        // ones; the list's first load would otherwise match too.
        int before = server.received.size();
        // setRefreshing(true) only shows the spinner and does not notify the listener. So the
        // private mListener is read by reflection and its onRefresh is called, as a swipe would
        // do.
        swipe.setRefreshing(true);
        org.robolectric.util.ReflectionHelpers.<androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener>getField(
                swipe, "mListener").onRefresh();
        TestSupport.waitFor("the refresh", () -> server.received.subList(before, server.received.size()).stream()
                .anyMatch(r -> r.getPath().startsWith("/api/Appeals?refresh=true")));
        fragment.onOptionsItemSelected(new RoboMenuItem(1));
    }

    /**
     * Seeds one Open appeal, id 7, with ViewStatus U, opens the list and taps the card of row 0.
     * It returns once the destination is detailed_appeal and the subject shows.
     */
    private MainActivity openDetails() {
        seedAppeals(appeal(7, "Open", "Pension question", "U"));
        MainActivity activity = TestSupport.signedIn("LOGIN_TYPE_ECP");
        openAppeals(activity);
        // rows() is called for its layout, so that findViewHolderForAdapterPosition(0) below finds
        // a bound row instead of null.
        rows(activity);
        list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        TestSupport.waitFor("the details", () -> Navigation.findNavController(activity, R.id.nav_info_fragment)
                .getCurrentDestination().getId() == R.id.detailed_appeal);
        TestSupport.waitFor("the subject row", () -> TestSupport.shows(activity, "Pension question"));
        return activity;
    }

    /**
     * The item is seeded with ViewStatus U; after the details open, the stored item must read R.
     */
    @Test
    public void cardOpensDetailsWithItsRowsAndMarksItRead() {
        MainActivity activity = openDetails();
        assertTrue(TestSupport.shows(activity, "A-7"));
        TestSupport.waitFor("read on the server", () -> "R".equals(server.data.get("Appeals").getAsJsonObject()
                .getAsJsonArray("Items").get(0).getAsJsonObject().get("ViewStatus").getAsString()));
    }

    @Test
    public void detailsShowAgainAfterTheActivityIsRecreated() {
        openDetails();
        // recreate() tears down and rebuilds the activity. The rebuilt instance is the one
        // checked, so the details must come back on the new views.
        MainActivity again = TestSupport.controller.recreate().get();
        TestSupport.waitFor("the subject row again", () -> TestSupport.shows(again, "Pension question"));
    }

    /**
     * Dictionary entries numbered by position from "1", all unblocked. For example, refs("Post",
     * "Fax", "E-mail") gives Post id 1 and E-mail id 3.
     */
    private static com.google.gson.JsonArray refs(String... names) {
        com.google.gson.JsonArray a = new com.google.gson.JsonArray();
        for (int i = 0; i < names.length; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("Id", String.valueOf(i + 1));
            r.addProperty("Name", names[i]);
            r.addProperty("IsBlocked", false);
            a.add(r);
        }
        return a;
    }

    /**
     * Only sets the selection; callers wait for whatever the selection brings up.
     */
    private static void choose(MainActivity activity, int spinner, int position) {
        androidx.appcompat.widget.AppCompatSpinner s = activity.findViewById(spinner);
        s.setSelection(position);
    }

    /** Step 1 with every field filled and this e-mail for the answer. */
    private MainActivity simpleAppealStepOne(String email) {
        // Seeds an empty appeal list, the three dictionaries the spinners read and a single Opfu
        // office with Id 5.
        seedAppeals();
        server.data.put("UtilApi/Dic/ST_APPEAL_TYPE_COM", refs("Statement", "Complaint"));
        server.data.put("UtilApi/Dic/ST_FJ_ST", refs("Person", "Company"));
        server.data.put("UtilApi/Dic/ST_AP_SEND_TYPE", refs("Post", "Fax", "E-mail"));
        JsonObject opfu = new JsonObject();
        opfu.addProperty("Id", 5);
        opfu.addProperty("Code", "05");
        opfu.addProperty("Name", "Kyiv office");
        com.google.gson.JsonArray opfus = new com.google.gson.JsonArray();
        opfus.add(opfu);
        server.data.put("Opfu", opfus);
        MainActivity activity = TestSupport.signedIn("LOGIN_TYPE_ECP");
        activity.findViewById(R.id.bottom_menu_pfu).performClick();
        TestSupport.waitFor("the pfu menu", () -> activity.findViewById(R.id.menu_simple_appeal) != null
                && activity.findViewById(R.id.menu_simple_appeal).isShown());
        activity.findViewById(R.id.menu_simple_appeal).performClick();
        int[] spinners = {R.id.spinner_type, R.id.spinner_user_type, R.id.spinner_response_type, R.id.spinner_pfu_branch};
        // Choices are made only once every spinner holds more than one entry, that is, once its
        // data has arrived.
        TestSupport.waitFor("the spinners", () -> java.util.Arrays.stream(spinners).allMatch(id -> activity.findViewById(id) != null
                && ((android.widget.Spinner) activity.findViewById(id)).getCount() > 1));
        // Position 0 is a leading entry ahead of the seeded items, so position 1 picks the first
        // seeded one. Position 3 for the send type picks the third, E-mail, which brings up the
        // e-mail field awaited next.
        choose(activity, R.id.spinner_type, 1);
        choose(activity, R.id.spinner_user_type, 1);
        choose(activity, R.id.spinner_response_type, 3);
        choose(activity, R.id.spinner_pfu_branch, 1);
        TestSupport.waitFor("the e-mail field", () -> activity.findViewById(R.id.til_response_email).isShown());
        ((android.widget.EditText) activity.findViewById(R.id.et_response_email)).setText(email);
        ((android.widget.EditText) activity.findViewById(R.id.et_subject)).setText("Recalculate my pension");
        // Continue is clicked without waiting; callers check for either the e-mail error or the
        // move to the file step.
        activity.findViewById(R.id.btn_continue).performClick();
        return activity;
    }

    /**
     * Destination id of the graph inside nav_pfu_fragment, used to tell which step of a flow is
     * shown.
     */
    private static int pfuDestination(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_pfu_fragment).getCurrentDestination().getId();
    }

    @Test
    public void invalidEmailStopsTheFirstStep() {
        // An address with nothing after @ must raise the unvalidate_email error, and the flow must
        // stay on menu_simple_appeal.
        MainActivity activity = simpleAppealStepOne("ivan@");
        String expected = activity.getString(R.string.unvalidate_email);
        TestSupport.waitFor("the e-mail error", () -> expected.equals(String.valueOf(
                ((com.google.android.material.textfield.TextInputLayout) activity.findViewById(R.id.til_response_email)).getError())));
        assertEquals(R.id.menu_simple_appeal, pfuDestination(activity));
    }

    /**
     * Grants both storage permissions on the shadow application, so permission checks pass before
     * files are picked or copied.
     */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A 3200x2400 JPEG in the external storage folder, where the file picker starts. */
    private static File photo(String name) throws java.io.IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Written with javax.imageio on the host JVM. At 3200x2400 the image exceeds the
        // 1600-pixel limit the sending test checks, so each side must shrink to at most half
        // before upload.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(3200, 2400, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * Three photos are added, the middle one is removed and the rest are sent. The test then
     * checks the draft folder, the request body, both draft keys and the appeals list.
     */
    @Test
    public void simpleAppealWithTwoPhotosReachesTheServerThenTheListAndClearsTheDraft() throws Exception {
        grantStorage();
        File[] photos = {photo("a.jpg"), photo("b.jpg"), photo("c.jpg")};
        MainActivity activity = simpleAppealStepOne("ivan@example.com");
        TestSupport.waitFor("step two", () -> pfuDestination(activity) == R.id.menu_simple_appeal_file);
        RecyclerView files = current(activity, R.id.nav_pfu_fragment).requireView().findViewById(R.id.recycler_view);
        for (int i = 0; i < photos.length; i++) {
            // The loop variable changes, so the expected count is copied into a local that the
            // lambda can capture; after photo i the list must hold i + 1 files.
            int count = i + 1;
            activity.findViewById(R.id.btn_add_file).performClick();
            TestSupport.pick(activity, photos[i]);
            TestSupport.waitFor("photo " + count + " listed", () -> files.getAdapter().getItemCount() == count);
        }
        // The draft copies of the listed photos live in SimpleAppeal under the app's files
        // directory.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SimpleAppeal");
        files.measure(0, 0);
        files.layout(0, 0, 1000, 2000);
        // Removing position 1 drops b.jpg, so the list falls from 3 to 2. The folder must then
        // hold exactly a.jpg and c.jpg, sorted first because File.list gives no order.
        files.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_close).performClick();
        assertEquals(2, files.getAdapter().getItemCount());
        assertEquals(java.util.Arrays.asList("a.jpg", "c.jpg"), java.util.Arrays.asList(folder.list()).stream().sorted().collect(java.util.stream.Collectors.toList()));

        activity.findViewById(R.id.btn_send).performClick();
        // Leaving the file step is not enough on its own: the folder must also be empty, so both
        // conditions are awaited together.
        TestSupport.waitFor("the draft cleared", () -> pfuDestination(activity) != R.id.menu_simple_appeal_file
                && folder.list().length == 0);
        // The first body sent to Papper carries the subject as Text and one Files entry per
        // remaining photo, each with Base64 Content.
        JsonObject sent = JsonParser.parseString(server.bodiesOf("Papper").get(0)).getAsJsonObject();
        assertEquals("Recalculate my pension", sent.get("Text").getAsString());
        assertEquals(2, sent.getAsJsonArray("Files").size());
        for (com.google.gson.JsonElement file : sent.getAsJsonArray("Files")) {
            // Each attachment is decoded back into an image, and neither of its sides may exceed
            // 1600 pixels.
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(
                    Base64.getDecoder().decode(file.getAsJsonObject().get("Content").getAsString())));
            assertTrue(image.getWidth() <= 1600 && image.getHeight() <= 1600);
        }
        // After sending, both draft keys must read back as the empty default.
        assertEquals("", app.claim.state.SharedPrefUtils.getInstance().getString("SimpleAppeal", ""));
        assertEquals("", app.claim.state.SharedPrefUtils.getInstance().getString("fileListKey", ""));

        // Although Appeals was seeded empty, reopening the list from the info tab must show
        // exactly one row, the appeal just sent.
        activity.findViewById(R.id.bottom_menu_info).performClick();
        openAppeals(activity);
        TestSupport.waitFor("the sent appeal in the list", () -> rows(activity) == 1 && TestSupport.shows(activity, "Recalculate my pension"));
    }

    /** An appeal with one attached file, answer.pdf (id f8). */
    private static JsonObject withFile(JsonObject appeal) {
        // Gson's parseString is lenient, so single-quoted JSON is accepted. The file entry goes
        // under Data, next to the appeal's other fields.
        appeal.getAsJsonObject("Data").add("Files", JsonParser.parseString("[{'Id':'f8','Name':'answer.pdf'}]"));
        return appeal;
    }

    /** Opens the only appeal's details on its files tab. */
    private MainActivity filesTab(JsonObject appeal) {
        // Taps the only card, waits until ll_files has children, then selects tab 1, the files
        // tab.
        seedAppeals(appeal);
        MainActivity activity = TestSupport.signedIn("LOGIN_TYPE_ECP");
        openAppeals(activity);
        rows(activity);
        list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        TestSupport.waitFor("the files tab", () -> activity.findViewById(R.id.ll_files) != null
                && ((ViewGroup) activity.findViewById(R.id.ll_files)).getChildCount() > 0);
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        return activity;
    }

    @Test
    public void fileRowDownloadsTheFileAndOpensIt() throws Exception {
        // These bytes, Base64-encoded, are the answer for AppealAttach/f8, the id that withFile
        // gives. The downloaded file must match them byte for byte.
        byte[] bytes = "%PDF-1.4 answer".getBytes("UTF-8");
        server.data.put("AppealAttach/f8", JsonParser.parseString("{'FileName':'answer.pdf','Base64':'"
                + Base64.getEncoder().encodeToString(bytes) + "'}"));
        grantStorage();
        MainActivity activity = filesTab(withFile(appeal(8, "Open", "Pension question", "R")));
        // An Open appeal that is not a visit offers no add-files button.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_add_files).getVisibility());
        RecyclerView files = activity.findViewById(R.id.ll_files).findViewById(R.id.recycler_view);
        files.measure(0, 0);
        files.layout(0, 0, 1000, 2000);
        files.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The expected download path comes from the app's own helper, so the test and the app
        // agree on where the file lands.
        File file = app.claim.core.state.AppUtils.Helper.getDownloadFile("answer.pdf");
        // A one-element array, because the lambda can't assign a local; it keeps the started
        // Intent for the checks after the wait.
        Intent[] opened = new Intent[1];
        TestSupport.waitFor("the file opened", () -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        org.junit.Assert.assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(file.toPath()));
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        // The Intent must carry a content URI from the app's FileProvider authority.
        assertEquals("ua.gov.lanrodex.fileprovider", opened[0].getData().getAuthority());
    }

    @Test
    public void addFilesOfAVisitNeedingDocumentsReachesTheClaimsFileStep() {
        // The appeal is turned into a visit by setting TypeId visit, Subsys VISIT and VSTSTATUS ND
        // in Data. Its add-files button must then lead into the claim wizard's file step.
        JsonObject visit = withFile(appeal(9, "Needs documents", "Visit to the office", "R"));
        visit.addProperty("TypeId", "visit");
        visit.addProperty("Subsys", "VISIT");
        visit.getAsJsonObject("Data").addProperty("VSTSTATUS", "ND");
        MainActivity activity = filesTab(visit);
        activity.findViewById(R.id.btn_add_files).performClick();
        TestSupport.waitFor("the claims' file step", () -> pfuDestination(activity) == R.id.claim_step_five);
        // The visit must arrive as the Serializable appealKey argument of the new back-stack
        // entry, with its id 9 intact.
        AppealItem passed = (AppealItem) Navigation.findNavController(activity, R.id.nav_pfu_fragment)
                .getCurrentBackStackEntry().getArguments().getSerializable("appealKey");
        assertEquals(Integer.valueOf(9), passed.getId());
    }
}

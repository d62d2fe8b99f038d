package ua.gov.lanrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import ua.gov.lanrodex.appeals.AppealsFragment;

/** The appeals list, its filter and refresh, an appeal's details, and the simple appeal. */
@RunWith(RobolectricTestRunner.class)
public class AppealsTest extends AppTest {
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

    private void seedAppeals(JsonObject... items) {
        JsonArray list = new JsonArray();
        for (JsonObject item : items) {
            list.add(item);
        }
        JsonObject appeals = new JsonObject();
        appeals.add("Items", list);
        server.data.put("Appeals", appeals);
    }

    static Fragment current(MainActivity activity, int host) {
        NavHostFragment nav = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(host);
        return nav.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private AppealsFragment openAppeals(MainActivity activity) {
        activity.findViewById(R.id.menu_appeals).performClick();
        TestSupport.waitFor("the appeals list", () -> current(activity, R.id.nav_info_fragment) instanceof AppealsFragment
                && list(activity) != null && list(activity).getAdapter() != null);
        return (AppealsFragment) current(activity, R.id.nav_info_fragment);
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static int rows(MainActivity activity) {
        RecyclerView view = list(activity);
        view.measure(0, 0);
        view.layout(0, 0, 1000, 4000);
        return view.getAdapter().getItemCount();
    }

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
        int before = server.received.size();
        swipe.setRefreshing(true);
        org.robolectric.util.ReflectionHelpers.<androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener>getField(
                swipe, "mListener").onRefresh();
        TestSupport.waitFor("the refresh", () -> server.received.subList(before, server.received.size()).stream()
                .anyMatch(r -> r.getPath().startsWith("/api/Appeals?refresh=true")));
        fragment.onOptionsItemSelected(new RoboMenuItem(1));
    }

    @Test
    public void cardOpensDetailsWithItsRowsAndMarksItRead() {
        seedAppeals(appeal(7, "Open", "Pension question", "U"));
        MainActivity activity = TestSupport.signedIn("LOGIN_TYPE_ECP");
        openAppeals(activity);
        rows(activity);
        list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        TestSupport.waitFor("the details", () -> Navigation.findNavController(activity, R.id.nav_info_fragment)
                .getCurrentDestination().getId() == R.id.detailed_appeal);
        TestSupport.waitFor("the subject row", () -> TestSupport.shows(activity, "Pension question"));
        assertTrue(TestSupport.shows(activity, "A-7"));
        TestSupport.waitFor("read on the server", () -> "R".equals(server.data.get("Appeals").getAsJsonObject()
                .getAsJsonArray("Items").get(0).getAsJsonObject().get("ViewStatus").getAsString()));
    }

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

    private static void choose(MainActivity activity, int spinner, int position) {
        androidx.appcompat.widget.AppCompatSpinner s = activity.findViewById(spinner);
        s.setSelection(position);
    }

    /** Step 1 with every field filled and this e-mail for the answer. */
    private MainActivity simpleAppealStepOne(String email) {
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
        TestSupport.waitFor("the spinners", () -> java.util.Arrays.stream(spinners).allMatch(id -> activity.findViewById(id) != null
                && ((android.widget.Spinner) activity.findViewById(id)).getCount() > 1));
        choose(activity, R.id.spinner_type, 1);
        choose(activity, R.id.spinner_user_type, 1);
        choose(activity, R.id.spinner_response_type, 3);
        choose(activity, R.id.spinner_pfu_branch, 1);
        TestSupport.waitFor("the e-mail field", () -> activity.findViewById(R.id.til_response_email).isShown());
        ((android.widget.EditText) activity.findViewById(R.id.et_response_email)).setText(email);
        ((android.widget.EditText) activity.findViewById(R.id.et_subject)).setText("Recalculate my pension");
        activity.findViewById(R.id.btn_continue).performClick();
        return activity;
    }

    private static int pfuDestination(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_pfu_fragment).getCurrentDestination().getId();
    }

    @Test
    public void invalidEmailStopsTheFirstStep() {
        MainActivity activity = simpleAppealStepOne("ivan@");
        String expected = activity.getString(R.string.unvalidate_email);
        TestSupport.waitFor("the e-mail error", () -> expected.equals(String.valueOf(
                ((com.google.android.material.textfield.TextInputLayout) activity.findViewById(R.id.til_response_email)).getError())));
        assertEquals(R.id.menu_simple_appeal, pfuDestination(activity));
    }
}

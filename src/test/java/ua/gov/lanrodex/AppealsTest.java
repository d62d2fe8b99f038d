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
}

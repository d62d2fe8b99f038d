/*
 * Tests the appointment screens by seeding the server's data map with JSON keyed by request path,
 * driving the UI with clicks, and then checking the navigation destination and what the server
 * holds. seed builds one day whose slots nest as day, then inspector group, then slot, plus the
 * dictionaries that step 1's spinners read. openReceptions signs in and reaches the list, and
 * stepOne goes on to the booking form. withText finds rows by their text. Each test calls seed
 * first, and a test that needs existing tickets puts UserReception after it, because seed removes
 * that key.
 */
package ua.gov.lanrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import app.claim.state.SharedPrefUtils;

/** My tickets, cancelling one, and booking an appointment in two steps. */
@RunWith(RobolectricTestRunner.class)
public class ReceptionTest extends AppTest {
    /**
     * Every slot shares office 5 and theme 3, which match the Opfu and THEMA dictionaries that
     * seed adds, so only Id, StartDt and StatusId set slots apart; the tests treat StatusId 1 as a
     * free slot and 2 as a taken one.
     */
    private static JsonObject slot(int id, String start, int status) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", id);
        o.addProperty("Src", "PFU");
        o.addProperty("OrgId", 5);
        o.addProperty("OrgName", "Kyiv office");
        o.addProperty("ThemaId", 3);
        o.addProperty("ThemaName", "Pension");
        o.addProperty("Duration", 15);
        o.addProperty("StatusId", status);
        o.addProperty("StartDt", start);
        return o;
    }

    /** One day, 15.03.2030, with these slots; the dictionaries step 1 reads. */
    private void seed(JsonObject... slots) {
        // The nesting built here is the path that the cancel test reads back with get(0) three
        // levels deep: day 0, then its inspector group 0, then that group's slot 0.
        JsonArray items = new JsonArray();
        for (JsonObject s : slots) {
            items.add(s);
        }
        JsonObject inspector = new JsonObject();
        inspector.addProperty("InspectorName", "Olena Koval");
        inspector.add("Items", items);
        JsonArray groups = new JsonArray();
        groups.add(inspector);
        JsonObject day = new JsonObject();
        day.addProperty("DateStr", "15.03.2030");
        day.add("Items", groups);
        JsonArray days = new JsonArray();
        days.add(day);
        server.data.put("FreeReception", days);
        server.data.remove("UserReception");
        // chooseAll later selects the month, year and subject by these names, and selects the
        // office by "05 Kyiv office", which carries the Code and Name of the Opfu entry below.
        server.data.put("UtilApi/Dic/MONTHES", refs("3", "March", "4", "April"));
        server.data.put("UtilApi/Dic/YEARS2", refs("2030", "2030"));
        server.data.put("UtilApi/Dic/THEMA", refs("3", "Pension"));
        server.data.put("UtilApi/Dic/EQ_TERMINALS", new JsonArray());
        JsonObject opfu = new JsonObject();
        opfu.addProperty("Id", 5);
        opfu.addProperty("Code", "05");
        opfu.addProperty("Name", "Kyiv office");
        JsonArray opfus = new JsonArray();
        opfus.add(opfu);
        server.data.put("Opfu", opfus);
    }

    /**
     * Arguments come in id/name pairs, so refs("3", "March", "4", "April") gives two entries, each
     * with IsBlocked false; an odd count would index past the end at idName[i + 1].
     */
    private static JsonArray refs(String... idName) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < idName.length; i += 2) {
            JsonObject r = new JsonObject();
            r.addProperty("Id", idName[i]);
            r.addProperty("Name", idName[i + 1]);
            r.addProperty("IsBlocked", false);
            a.add(r);
        }
        return a;
    }

    /**
     * This assumes UserReception is present, so call it only after a test has put that key or the
     * app has written it back.
     */
    private JsonArray tickets() {
        return server.data.get("UserReception").getAsJsonObject().getAsJsonArray("Items");
    }

    /**
     * Every wait on screen changes compares this id of the nav controller hosted in
     * nav_pfu_fragment.
     */
    private static int destination(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_pfu_fragment).getCurrentDestination().getId();
    }

    /**
     * Signs in with the ECP login type and opens the PFU bottom menu, then waits until the
     * reception item is shown before tapping it, and returns once that destination is current.
     */
    private MainActivity openReceptions() {
        MainActivity activity = TestSupport.signedIn("LOGIN_TYPE_ECP");
        activity.findViewById(R.id.bottom_menu_pfu).performClick();
        TestSupport.waitFor("the pfu menu", () -> activity.findViewById(R.id.menu_reception) != null
                && activity.findViewById(R.id.menu_reception).isShown());
        activity.findViewById(R.id.menu_reception).performClick();
        TestSupport.waitFor("the receptions", () -> destination(activity) == R.id.menu_reception);
        return activity;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly, or null
     * if none does. A RecyclerView is measured at 1080 wide and at most 4000 high and then laid
     * out, so that it has row children to search before they are walked.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            if (g instanceof RecyclerView) {
                g.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
                g.layout(0, 0, 1080, 4000);
            }
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Items are matched with equals against getItemAtPosition, so this needs an adapter of
     * Strings; when no item matches, the test fails with an AssertionError naming the text.
     */
    private static void choose(MainActivity activity, int spinner, String text) {
        AppCompatSpinner s = activity.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (text.equals(s.getItemAtPosition(i))) {
                s.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + text + " in the spinner");
    }

    /**
     * Sets APPOINTMENT_HISTORY_HINT_SHOWN before the screen opens, taps the fab, and then waits
     * until each of the four spinners holds more than one entry, so the choices made next are
     * already present.
     */
    private MainActivity stepOne() {
        SharedPrefUtils.getInstance().putBoolean("APPOINTMENT_HISTORY_HINT_SHOWN", true);
        MainActivity activity = openReceptions();
        activity.findViewById(R.id.fab).performClick();
        TestSupport.waitFor("step 1", () -> destination(activity) == R.id.reception_appointment);
        TestSupport.waitFor("the spinners", () -> ((AppCompatSpinner) activity.findViewById(R.id.spinner_opfu)).getCount() > 1
                && ((AppCompatSpinner) activity.findViewById(R.id.spinner_subject)).getCount() > 1
                && ((AppCompatSpinner) activity.findViewById(R.id.spinner_month)).getCount() > 1
                && ((AppCompatSpinner) activity.findViewById(R.id.spinner_year)).getCount() > 1);
        return activity;
    }

    /**
     * The month is a parameter so that a test can ask for March, which has the seeded day, or
     * April, which has none.
     */
    private static void chooseAll(MainActivity activity, String month) {
        choose(activity, R.id.spinner_opfu, "05 Kyiv office");
        TestSupport.waitFor("the office", () -> true);
        choose(activity, R.id.spinner_month, month);
        choose(activity, R.id.spinner_year, "2030");
        choose(activity, R.id.spinner_subject, "Pension");
        TestSupport.waitFor("the choices", () -> true);
    }

    @Test
    public void listShowsTicketsAndCancellingFreesTheSlot() {
        // The StatusId 2 slot is put both in the free schedule and, as a deep copy, in the user's
        // tickets, so the two lists hold separate objects.
        JsonObject mine = slot(11, "2030-03-15T10:00:00", 2);
        seed(mine);
        JsonArray items = new JsonArray();
        items.add(mine.deepCopy());
        JsonObject user = new JsonObject();
        user.add("Items", items);
        server.data.put("UserReception", user);

        MainActivity activity = openReceptions();
        TestSupport.waitFor("the ticket", () -> withText(activity.findViewById(R.id.recycler_view), "Pension") != null);
        View row = withText(activity.findViewById(R.id.recycler_view), "Pension");
        // Walks up from the matched TextView to the direct child of the RecyclerView, so that the
        // click goes to the whole row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        TestSupport.waitFor("the details", () -> destination(activity) == R.id.agenda_detailed);
        TestSupport.waitFor("the cancel button", () -> activity.findViewById(R.id.btn_cancel_record) != null
                && activity.findViewById(R.id.btn_cancel_record).isShown());
        activity.findViewById(R.id.btn_cancel_record).performClick();
        TestSupport.waitFor("back at the list", () -> destination(activity) == R.id.menu_reception);
        // Cancelling must leave the user with no tickets and set the same slot in FreeReception
        // back to StatusId 1.
        assertEquals(0, tickets().size());
        JsonObject slot = server.data.get("FreeReception").getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonArray("Items").get(0).getAsJsonObject().getAsJsonArray("Items").get(0).getAsJsonObject();
        assertEquals(1, slot.get("StatusId").getAsInt());
    }

    @Test
    public void bookingTakesAFreeSlotWhichBecomesMyTicket() {
        // Slot 21 at 09:00 is taken (2) and slot 22 at 09:30 is free (1); the test taps 09:30, so
        // the resulting ticket must carry Id 22.
        seed(slot(21, "2030-03-15T09:00:00", 2), slot(22, "2030-03-15T09:30:00", 1));
        MainActivity activity = stepOne();
        chooseAll(activity, "March");
        activity.findViewById(R.id.btn_load_schedule).performClick();
        TestSupport.waitFor("step 2", () -> destination(activity) == R.id.reception_appointment_schedule);
        TestSupport.waitFor("the free slot", () -> withText(activity.findViewById(R.id.recycler_view), "09:30") != null);
        withText(activity.findViewById(R.id.recycler_view), "09:30").performClick();
        // The booking confirmation is found as the most recent dialog that contains
        // btn_send_record.
        TestSupport.waitFor("the ticket dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_send_record) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_send_record).performClick();
        TestSupport.waitFor("back at the list", () -> destination(activity) == R.id.menu_reception);
        assertEquals(1, tickets().size());
        assertEquals(22, tickets().get(0).getAsJsonObject().get("Id").getAsInt());
        // Waiting for "Pension" checks that the list shown after booking includes the new ticket,
        // not only the server's data.
        TestSupport.waitFor("the new ticket", () -> withText(activity.findViewById(R.id.recycler_view), "Pension") != null);
    }

    @Test
    public void missingChoiceStopsStepOne() {
        seed(slot(31, "2030-03-15T09:00:00", 1));
        MainActivity activity = stepOne();
        // Counts the requests received before the tap, so that only requests made after it are
        // checked for a FreeReception path.
        int before = server.received.size();
        activity.findViewById(R.id.btn_load_schedule).performClick();
        String expected = activity.getString(R.string.all_fields_should_be_correct);
        TestSupport.waitFor("the message", () -> TestSupport.shows(activity, expected));
        assertTrue(server.received.subList(before, server.received.size()).stream()
                .noneMatch(r -> r.getPath().contains("FreeReception")));
    }

    @Test
    public void emptyMonthShowsTheEmptyScheduleDialog() {
        // The only slot is in March while April is chosen, so loading must show the empty-schedule
        // alert and leave step 1 as the current destination.
        seed(slot(41, "2030-03-15T09:00:00", 1));
        MainActivity activity = stepOne();
        chooseAll(activity, "April");
        activity.findViewById(R.id.btn_load_schedule).performClick();
        String expected = activity.getString(R.string.empty_schedule);
        TestSupport.waitFor("the dialog", () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && expected.equals(shadowMessage()));
        assertEquals(R.id.reception_appointment, destination(activity));
    }

    /**
     * Reads the message of the most recent AlertDialog through its Robolectric shadow;
     * String.valueOf turns a null message into "null", which never equals the expected text.
     */
    private static String shadowMessage() {
        return String.valueOf(org.robolectric.Shadows.shadowOf(
                org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}

/*
 * Test helpers that drive MainActivity's navigation host nav_pfu_fragment. current() takes the
 * primary navigation fragment from that host's child fragment manager, v() finds views inside it,
 * and at() reads the NavController's current destination id. goesTo() waits until that destination
 * is shown and its fragment has a view, and next() clicks the footer's continue button and then
 * runs the main looper's queued work. refs() builds the server's dictionary JSON for seeding, and
 * sentFiles() and decoded() take apart a sent claim.
 */
package ua.gov.lanrodex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Helpers of the wizard tests: the services tab's current screen and its views, moves between steps, and seeds. */
final class Wizard {
    private Wizard() {
    }

    /** Dictionary entries as the server lists them, from (id, code, name) triples; all unblocked. */
    static JsonArray refs(String... idCodeName) {
        JsonArray list = new JsonArray();
        // Steps through the arguments three at a time, so the count must be a multiple of 3: with
        // four strings, the second pass reads index 3 and then throws
        // ArrayIndexOutOfBoundsException at index 4.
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

    static Fragment current(MainActivity a) {
        // Can give null while the host has no primary fragment, for example during a transition,
        // and goesTo checks for that before any view is looked up.
        return a.getSupportFragmentManager().findFragmentById(R.id.nav_pfu_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static <T extends View> T v(MainActivity a, int id) {
        return current(a).requireView().findViewById(id);
    }

    static int at(MainActivity a) {
        return Navigation.findNavController(a, R.id.nav_pfu_fragment).getCurrentDestination().getId();
    }

    static void goesTo(MainActivity a, int destination) {
        // The destination id alone is not enough, because v() calls requireView(), which throws
        // until the fragment for that destination exists and has a view.
        TestSupport.waitFor("destination " + a.getResources().getResourceEntryName(destination),
                () -> at(a) == destination && current(a) != null && current(a).getView() != null);
    }

    static void next(MainActivity a) {
        v(a, R.id.footer_buttons).findViewById(R.id.btn_continue).performClick();
        // Idling the main looper runs the work the click queued, such as the navigation, so that
        // the test sees the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(MainActivity a, int id, String text) {
        ((EditText) v(a, id)).setText(text);
    }

    /** The files of a sent claim ("Pdfs"), by their file type. */
    static java.util.Map<String, JsonObject> sentFiles(JsonObject claim) {
        java.util.Map<String, JsonObject> files = new java.util.HashMap<>();
        for (JsonElement file : claim.getAsJsonArray("Pdfs")) {
            // When two files share a FileType, the later one replaces the earlier one in the map.
            files.put(file.getAsJsonObject().get("FileType").getAsString(), file.getAsJsonObject());
        }
        return files;
    }

    static String decoded(JsonElement base64) {
        // Uses the basic decoder, which throws IllegalArgumentException on line breaks or
        // characters outside the standard alphabet, and reads the bytes as UTF-8.
        return new String(Base64.getDecoder().decode(base64.getAsString()), StandardCharsets.UTF_8);
    }
}

/*
 * Robolectric tests of the signed-in main screen, run against the stub server held in the
 * inherited server field. Each test seeds that server's data map, signs in through
 * TestSupport.signedIn with a sign-in type, then clicks views. Because loads finish on other
 * threads, each test polls with TestSupport.waitFor until the expected view or text appears. The
 * sign-in type and the IsPention flag together decide which menu tiles are visible, which several
 * tests check tile by tile.
 */
package ua.gov.lanrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;
import app.claim.state.SharedPrefUtils;
import com.google.gson.JsonParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import ua.gov.lanrodex.auth.AuthActivity;

/** The main screen: tabs, the info menu, badges, the profile, the theme and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest extends AppTest {
    /**
     * Gson parses the single-quoted JSON leniently. Only IsPention varies; the other values are
     * what tests later assert, e.g. RegNumber marks a loaded profile, and DocSeria plus DocNumber
     * render as "AB123456".
     */
    private void seedProfile(boolean pensioner) {
        server.data.put("Profile", JsonParser.parseString("{'FullName':'KOVALENKO OLENA PETRIVNA','RegNumber':'1234567890',"
                + "'Email':'ivan@mail.ua','IsPention':" + pensioner + ",'ExpYears':31,'ExpMonthes':2,'ExpDays':5,"
                + "'ExpFull':'31 years','Docs':[{'TypeName':'Passport','DocSeria':'AB','DocNumber':'123456'}],"
                + "'AddressLive':{'City':'Kyiv'},'Addresses':[{'TypeName':'Living address','City':'Kyiv'}]}"));
        // The pension sum 4321.5 is the value the info menu tests expect, formatted.
        server.data.put("PensFile", JsonParser.parseString("{'PensSumAppointed':4321.5}"));
    }

    /**
     * Returns false when the id is absent from the current layout, or when the view or one of its
     * ancestors is not visible.
     */
    private static boolean shown(MainActivity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    /**
     * String.valueOf turns a null title into "null" instead of throwing.
     */
    private static String title(MainActivity a) {
        return String.valueOf(((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void tabsSwitchFrameAndTitle() {
        seedProfile(false);
        MainActivity a = TestSupport.signedIn("LOGIN_TYPE_ECP");
        assertTrue(shown(a, R.id.nav_info_frame));
        a.findViewById(R.id.bottom_menu_pfu).performClick();
        // Checks both that the new frame is shown and that the old one is hidden, so a
        // half-finished switch does not pass.
        TestSupport.waitFor("the services tab", () -> shown(a, R.id.nav_pfu_frame) && !shown(a, R.id.nav_info_frame));
        assertEquals(a.getString(R.string.menu_pfu_fragment), title(a));
        a.findViewById(R.id.bottom_menu_profile).performClick();
        TestSupport.waitFor("the profile tab", () -> shown(a, R.id.nav_profile_frame) && !shown(a, R.id.nav_pfu_frame));
        assertEquals(a.getString(R.string.bottom_menu_profile), title(a));
    }

    @Test
    public void infoMenuShowsPensionSumAndExperience() {
        seedProfile(true);
        MainActivity a = TestSupport.signedIn("LOGIN_TYPE_ECP");
        // Expected text is 4321.5 passed through formatAmount, followed by the currency string.
        String sum = common.ui.extensions.CollectionUtils.INSTANCE.formatAmount(4321.5) + a.getString(R.string.currency);
        TestSupport.waitFor("the pension sum", () -> sum.equals(TestSupport.text(a, R.id.tv_pension_value)));
        // From ExpYears 31, ExpMonthes 2 and ExpDays 5: each number is followed by its unit
        // string, with a space before the month and day parts.
        String exp = "31" + a.getString(R.string.year) + " 2" + a.getString(R.string.month) + " 5" + a.getString(R.string.day);
        assertEquals(exp, TestSupport.text(a, R.id.tv_insurance_exp_value));
        assertTrue(shown(a, R.id.menu_messages));
    }

    @Test
    public void profileThatFailsToLoadShowsTheServersMessage() {
        server.data.remove("Profile");
        MainActivity a = TestSupport.signedIn("LOGIN_TYPE_ECP");
        // TestSupport.shows also scans snack bars, so the message may appear there.
        TestSupport.waitFor("the message", () -> TestSupport.shows(a, "No data for Profile"));
    }

    @Test
    public void loginUserSeesFewerTiles() {
        seedProfile(false);
        MainActivity a = TestSupport.signedIn("LOGIN_TYPE_LOGIN");
        // Waiting for a tile that must appear first keeps the absence checks below from passing
        // before the menu is built.
        TestSupport.waitFor("the menu", () -> shown(a, R.id.menu_salary));
        assertFalse(shown(a, R.id.menu_messages));
        assertFalse(shown(a, R.id.menu_docs));
        assertFalse(shown(a, R.id.menu_pension));
    }

    @Test
    public void loginPensionerSeesNoPensionCardTile() {
        seedProfile(true);
        MainActivity a = TestSupport.signedIn("LOGIN_TYPE_LOGIN");
        String sum = common.ui.extensions.CollectionUtils.INSTANCE.formatAmount(4321.5) + a.getString(R.string.currency);
        TestSupport.waitFor("the pension sum", () -> sum.equals(TestSupport.text(a, R.id.tv_pension_value)));
        assertTrue(shown(a, R.id.menu_pension));
        // A login pensioner gets the pension tile but not the pension card tile.
        assertFalse(shown(a, R.id.menu_pension_card));
    }

    @Test
    public void servicesMenuShowsPensionCardTileToPensioner() {
        seedProfile(true);
        MainActivity a = TestSupport.signedIn("LOGIN_TYPE_ECP");
        a.findViewById(R.id.bottom_menu_pfu).performClick();
        TestSupport.waitFor("the pension card tile", () -> shown(a, R.id.menu_pension_card_choose_type));
        // An ECP pensioner sees the pension card tile instead of the automatic pension tile.
        assertFalse(shown(a, R.id.menu_auto_pens_step_info));
        assertTrue(shown(a, R.id.menu_claims));
    }

    @Test
    public void servicesMenuOfLoginNonPensioner() {
        seedProfile(false);
        MainActivity a = TestSupport.signedIn("LOGIN_TYPE_LOGIN");
        a.findViewById(R.id.bottom_menu_pfu).performClick();
        TestSupport.waitFor("the automatic pension tile", () -> shown(a, R.id.menu_auto_pens_step_info));
        assertTrue(shown(a, R.id.menu_reception));
        // Each of these service tiles must stay hidden for a login non-pensioner.
        for (int id : new int[] {R.id.menu_pension_card_choose_type, R.id.menu_claims, R.id.menu_digital_doc,
                R.id.menu_change_user_data_step_one, R.id.menu_remote_info}) {
            assertFalse(shown(a, id));
        }
    }

    @Test
    public void badgesShowServerCountsAnd99Plus() {
        seedProfile(false);
        StringBuilder msgs = new StringBuilder("{'Items':[");
        // Builds 100 unread messages, NtmId 0 to 99, all with ViewStatus 'U'.
        for (int i = 0; i < 100; i++) {
            msgs.append(i > 0 ? "," : "").append("{'NtmId':").append(i).append(",'ViewStatus':'U'}");
        }
        server.data.put("Msg", JsonParser.parseString(msgs + "]}"));
        server.data.put("Appeals", JsonParser.parseString("{'Items':[{'Id':1,'Subsys':'APPEAL','ViewStatus':'U'},"
                + "{'Id':2,'Subsys':'VISIT','ViewStatus':'U'},{'Id':3,'Subsys':'EPP','ViewStatus':'R'}]}"));
        MainActivity a = TestSupport.signedIn("LOGIN_TYPE_ECP");
        // With 100 unread messages the tab badge caps its text at "99+". The tile badges show the
        // full 100, and "2" for the two appeals marked 'U'; the 'R' appeal is not counted.
        TestSupport.waitFor("the tab badge", () -> TestSupport.shows(a, "99+"));
        TestSupport.waitFor("the tile badges", () -> TestSupport.shows(a, "100") && TestSupport.shows(a, "2"));
        server.data.remove("Msg");
        server.data.remove("Appeals");
    }

    private MainActivity openProfile() {
        seedProfile(false);
        MainActivity a = TestSupport.signedIn("LOGIN_TYPE_ECP");
        a.findViewById(R.id.bottom_menu_profile).performClick();
        // The seeded RegNumber showing up means the profile data has loaded.
        TestSupport.waitFor("the profile", () -> "1234567890".equals(TestSupport.text(a, R.id.tv_insurance_number_value)));
        return a;
    }

    /**
     * Opens one profile row, waits for a text from the seeded data, checks the destination of the
     * profile nav host, then goes back. The logout row becoming visible again confirms the return
     * to the profile.
     */
    private void openRow(MainActivity a, int row, int destination, String text) {
        a.findViewById(row).performClick();
        TestSupport.waitFor("screen " + text, () -> TestSupport.shows(a, text));
        assertEquals(destination, Navigation.findNavController(a, R.id.nav_profile_fragment).getCurrentDestination().getId());
        a.onBackPressed();
        TestSupport.waitFor("back on the profile", () -> shown(a, R.id.ll_logout));
    }

    @Test
    public void profileAndItsThreeScreensShowServerData() {
        MainActivity a = openProfile();
        assertEquals("ivan@mail.ua", TestSupport.text(a, R.id.tv_email_value));
        // The upper-case FullName from the server is shown in title case.
        assertEquals("Kovalenko Olena Petrivna", TestSupport.text(a, R.id.tv_fio));
        openRow(a, R.id.ll_rzo_docs, R.id.profile_doc, "AB123456");
        openRow(a, R.id.ll_addresses, R.id.profile_addresses, "Living address");
        openRow(a, R.id.ll_rzo_data, R.id.profile_rzo_data, "31 years");
    }

    @Test
    public void themeChoiceIsStored() {
        MainActivity a = openProfile();
        a.findViewById(R.id.ll_change_ui_mode).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks list item 1, which the test expects to be stored as UI_MODE 1 and to map to
        // MODE_NIGHT_YES.
        dialog.getListView().setItemChecked(1, true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the stored mode", () -> SharedPrefUtils.getInstance().getInt("UI_MODE", -1) == 1);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The default night mode is static in AppCompatDelegate, so it is reset here to keep it
        // from carrying over into other tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void signOutReturnsToAuthActivity() {
        MainActivity a = openProfile();
        a.findViewById(R.id.ll_logout).performClick();
        TestSupport.follow(a, AuthActivity.class);
        // Reading with a default of true makes the check fail if the flag was removed rather than
        // set to false.
        assertFalse(SharedPrefUtils.getInstance().getBoolean("IS_LOGED_IN", true));
    }
}

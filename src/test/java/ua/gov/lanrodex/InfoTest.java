package ua.gov.lanrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.navigation.Navigation;
import com.google.gson.JsonParser;
import common.ui.extensions.CollectionUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The information screens of the info menu, with the server's data. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest extends AppTest {
    private void seed(String path, String json) {
        server.data.put(path, JsonParser.parseString(json));
    }

    /** Signs in as a pensioner and taps the info menu's tile (its id is the destination it opens). */
    private MainActivity open(int tile) {
        seed("Profile", "{'FullName':'Petrenko Ivan','IsPention':true}");
        MainActivity a = TestSupport.signedIn("LOGIN_TYPE_ECP");
        TestSupport.waitFor("the tile", () -> a.findViewById(tile) != null && a.findViewById(tile).isShown());
        a.findViewById(tile).performClick();
        TestSupport.waitFor("the screen", () -> destination(a) == tile);
        return a;
    }

    private static int destination(MainActivity a) {
        return Navigation.findNavController(a, R.id.nav_info_fragment).getCurrentDestination().getId();
    }

    private static String money(double value, MainActivity a) {
        return CollectionUtils.INSTANCE.formatAmount(value) + a.getString(R.string.currency);
    }

    /** Taps the nearest clickable view around the shown text. */
    private static void tap(View root, String text) {
        View v = find(root, text);
        while (v != null && !v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pensionShowsSumsAndOpensProtocol() {
        seed("PensFile", "{'PensSumAppointed':4321.5,'PensSumForPay':4000.0,'PensTypeName':'Old age',"
                + "'Termin':'Lifelong','Protocol':'<p>protocol</p>'}");
        MainActivity a = open(R.id.menu_pension);
        TestSupport.waitFor("the sums", () -> money(4321.5, a).equals(TestSupport.text(a, R.id.tv_total_pens_sum_value)));
        assertEquals(money(4000.0, a), TestSupport.text(a, R.id.tv_pay_sum_value));
        a.findViewById(R.id.ll_pens_protocol).performClick();
        TestSupport.waitFor("the protocol", () -> destination(a) == R.id.pension_protocol);
    }

    @Test
    public void salaryShowsYearTotalsAndTheYearsMonths() {
        seed("Payment2", "{'Items':[{'Year':2020,'ForPens':[220.0],'Orgs':[{'Name':'Factory','Income':[1000.0],"
                + "'ForTax':[220.0],'ForTaxFlag':[true]}]}]}");
        MainActivity a = open(R.id.menu_salary);
        TestSupport.waitFor("the year", () -> TestSupport.shows(a, "2020"));
        assertTrue(TestSupport.shows(a, money(1000.0, a)));
        assertTrue(TestSupport.shows(a, money(220.0, a)));
        tap(a.getWindow().getDecorView(), "2020");
        TestSupport.waitFor("the year's detail", () -> destination(a) == R.id.salary_detailed);
        TestSupport.waitFor("the organisation", () -> TestSupport.shows(a, "Factory"));
    }

    @Test
    public void emptySalaryShowsNoInformation() {
        seed("Payment2", "{'Items':[]}");
        MainActivity a = open(R.id.menu_salary);
        TestSupport.waitFor("the placeholder", () -> a.findViewById(R.id.tv_non_info_title).isShown());
    }

    @Test
    public void experienceErrorAnswerIsShown() {
        server.data.remove("Expiriense");
        MainActivity a = open(R.id.menu_insurance_exp);
        TestSupport.waitFor("the server's message", () -> TestSupport.shows(a, "No data for Expiriense"));
    }

    @Test
    public void experienceShowsTotalAndYears() {
        seed("Expiriense", "{'ExpYears':10,'ExpMonths':1,'ExpDays':2,'Items':[{'Year':2020,'ExpYears':1,"
                + "'ExpMonths':0,'ExpDays':0,'Items':[{'Month':1,'ExpYears':0,'ExpMonths':1,'ExpDays':0}]}]}");
        MainActivity a = open(R.id.menu_insurance_exp);
        String total = "10" + a.getString(R.string.year) + " 1" + a.getString(R.string.month) + " 2" + a.getString(R.string.day);
        TestSupport.waitFor("the total", () -> total.equals(TestSupport.text(a, R.id.tv_insurance_exp_value)));
        assertTrue(TestSupport.shows(a, "2020"));
    }

    @Test
    public void messagesShowAndAnUnreadOneIsMarkedRead() {
        seed("Msg", "{'Items':[{'NtmId':7,'NtmText':'Your pension was recalculated','ViewStatus':'U',"
                + "'NtmRegisterDt':'2020-05-01T10:00:00'}]}");
        MainActivity a = open(R.id.menu_messages);
        TestSupport.waitFor("the message", () -> TestSupport.shows(a, "Your pension was recalculated"));
        tap(a.getWindow().getDecorView(), "Your pension was recalculated");
        TestSupport.waitFor("marked read", () -> server.data.get("Msg").toString().contains("\"ViewStatus\":\"R\""));
        server.data.remove("Msg");
    }

    @Test
    public void documentDownloadSavesTheFilesBytes() throws Exception {
        seed("Appeals", "{'Items':[{'Id':5,'TypeName':'Документ','StatusName':'Виконано','Text':'Income certificate',"
                + "'Subsys':'APPEAL','Data':{'Files':[{'Id':'f1','Name':'income.pdf','TypeCode':'info_incom_rzo','EaId':'e1'}]}}]}");
        byte[] bytes = "%PDF-1.4 income".getBytes("UTF-8");
        seed("AppealAttach/f1", "{'FileName':'income.pdf','Base64':'" + java.util.Base64.getEncoder().encodeToString(bytes) + "'}");
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity a = open(R.id.menu_docs);
        TestSupport.waitFor("the document", () -> TestSupport.shows(a, "Income certificate"));
        a.findViewById(R.id.ll_pdf).performClick();
        java.io.File file = app.claim.core.state.AppUtils.Helper.getDownloadFile("income.pdf");
        TestSupport.waitFor("the saved file", () -> file.length() == bytes.length);
        org.junit.Assert.assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(file.toPath()));
        server.data.remove("Appeals");
    }
}

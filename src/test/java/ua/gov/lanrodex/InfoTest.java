/*
 * Robolectric tests of the info menu's screens. Each test seeds the test server's data map with
 * JSON for the endpoints a screen reads. open then signs in, taps the screen's tile and waits for
 * the navigation destination. The test then checks the rendered texts, further navigation, and
 * what the screen sends back or saves. Helpers find text in the view tree, tap the clickable view
 * around it, build amount strings the way the screens do, and decode the shown QR code with zxing.
 * Some tests remove their seeded entry at the end, so it is gone from server.data afterwards.
 */
package ua.gov.lanrodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import app.claim.state.SharedPrefUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;
import common.ui.extensions.CollectionUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The information screens of the info menu, with the server's data. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest extends AppTest {
    private void seed(String path, String json) {
        // Stores the parsed JSON under the endpoint path. Gson's parseString is lenient, so the
        // single-quoted JSON used throughout is accepted.
        server.data.put(path, JsonParser.parseString(json));
    }

    /** Signs in as a pensioner and taps the info menu's tile (its id is the destination it opens). */
    private MainActivity open(int tile) {
        // Default profile: a pensioner named Petrenko Ivan.
        return open(tile, "{'FullName':'Petrenko Ivan','IsPention':true}");
    }

    private MainActivity open(int tile, String profile) {
        // The profile is seeded before signing in, so it is already in place whenever the app asks
        // for it.
        seed("Profile", profile);
        MainActivity a = TestSupport.signedIn("LOGIN_TYPE_ECP");
        // The tile must be shown, not merely present in the layout, before it is clicked.
        TestSupport.waitFor("the tile", () -> a.findViewById(tile) != null && a.findViewById(tile).isShown());
        a.findViewById(tile).performClick();
        // Relies on the tile's id being the id of the destination it opens.
        TestSupport.waitFor("the screen", () -> destination(a) == tile);
        return a;
    }

    private static int destination(MainActivity a) {
        // Id of the current destination of the nav_info_fragment controller.
        return Navigation.findNavController(a, R.id.nav_info_fragment).getCurrentDestination().getId();
    }

    private static String money(double value, MainActivity a) {
        // Amount text as the screens build it: formatAmount(value) followed by the currency
        // string.
        return CollectionUtils.INSTANCE.formatAmount(value) + a.getString(R.string.currency);
    }

    /** Taps the nearest clickable view around the shown text. */
    private static void tap(View root, String text) {
        // The row's click listener may sit on a parent of the text, so the search climbs until it
        // reaches a clickable view.
        View v = find(root, text);
        while (v != null && !v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View view, String text) {
        // Depth-first search in child order that returns the first shown TextView whose text
        // matches exactly, or null.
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
        // Appointed sum 4321.5 and payable sum 4000.0, plus an HTML protocol reached from the
        // pension screen.
        seed("PensFile", "{'PensSumAppointed':4321.5,'PensSumForPay':4000.0,'PensTypeName':'Old age',"
                + "'Termin':'Lifelong','Protocol':'<p>protocol</p>'}");
        MainActivity a = open(R.id.menu_pension);
        // Waits for the appointed sum, then checks the payable sum without waiting again.
        TestSupport.waitFor("the sums", () -> money(4321.5, a).equals(TestSupport.text(a, R.id.tv_total_pens_sum_value)));
        assertEquals(money(4000.0, a), TestSupport.text(a, R.id.tv_pay_sum_value));
        // Tapping the protocol row must navigate to pension_protocol.
        a.findViewById(R.id.ll_pens_protocol).performClick();
        TestSupport.waitFor("the protocol", () -> destination(a) == R.id.pension_protocol);
    }

    @Test
    public void salaryShowsYearTotalsAndTheYearsMonths() {
        // One year with one organisation: income 1000.0 and ForPens 220.0 are the figures the year
        // row must show.
        seed("Payment2", "{'Items':[{'Year':2020,'ForPens':[220.0],'Orgs':[{'Name':'Factory','Income':[1000.0],"
                + "'ForTax':[220.0],'ForTaxFlag':[true]}]}]}");
        MainActivity a = open(R.id.menu_salary);
        TestSupport.waitFor("the year", () -> TestSupport.shows(a, "2020"));
        assertTrue(TestSupport.shows(a, money(1000.0, a)));
        assertTrue(TestSupport.shows(a, money(220.0, a)));
        // Tapping the year's row opens the detailed screen, which must list the organisation.
        tap(a.getWindow().getDecorView(), "2020");
        TestSupport.waitFor("the year's detail", () -> destination(a) == R.id.salary_detailed);
        TestSupport.waitFor("the organisation", () -> TestSupport.shows(a, "Factory"));
    }

    @Test
    public void emptySalaryShowsNoInformation() {
        // An empty Items list must bring up the no-information placeholder.
        seed("Payment2", "{'Items':[]}");
        MainActivity a = open(R.id.menu_salary);
        TestSupport.waitFor("the placeholder", () -> a.findViewById(R.id.tv_non_info_title).isShown());
    }

    @Test
    public void experienceErrorAnswerIsShown() {
        // With no entry for Expiriense, the server's error text must appear on screen as it is.
        server.data.remove("Expiriense");
        MainActivity a = open(R.id.menu_insurance_exp);
        TestSupport.waitFor("the server's message", () -> TestSupport.shows(a, "No data for Expiriense"));
    }

    @Test
    public void experienceShowsTotalAndYears() {
        seed("Expiriense", "{'ExpYears':10,'ExpMonths':1,'ExpDays':2,'Items':[{'Year':2020,'ExpYears':1,"
                + "'ExpMonths':0,'ExpDays':0,'Items':[{'Month':1,'ExpYears':0,'ExpMonths':1,'ExpDays':0}]}]}");
        MainActivity a = open(R.id.menu_insurance_exp);
        // Each number is followed directly by its unit string, and the parts are joined with
        // single spaces.
        String total = "10" + a.getString(R.string.year) + " 1" + a.getString(R.string.month) + " 2" + a.getString(R.string.day);
        TestSupport.waitFor("the total", () -> total.equals(TestSupport.text(a, R.id.tv_insurance_exp_value)));
        assertTrue(TestSupport.shows(a, "2020"));
    }

    @Test
    public void messagesShowAndAnUnreadOneIsMarkedRead() {
        // ViewStatus 'U' marks the message unread.
        seed("Msg", "{'Items':[{'NtmId':7,'NtmText':'Your pension was recalculated','ViewStatus':'U',"
                + "'NtmRegisterDt':'2020-05-01T10:00:00'}]}");
        MainActivity a = open(R.id.menu_messages);
        TestSupport.waitFor("the message", () -> TestSupport.shows(a, "Your pension was recalculated"));
        tap(a.getWindow().getDecorView(), "Your pension was recalculated");
        // Tapping the unread message must change the server's stored item to ViewStatus R.
        TestSupport.waitFor("marked read", () -> server.data.get("Msg").toString().contains("\"ViewStatus\":\"R\""));
        server.data.remove("Msg");
    }

    @Test
    public void documentDownloadSavesTheFilesBytes() throws Exception {
        seed("Appeals", "{'Items':[{'Id':5,'TypeName':'Документ','StatusName':'Виконано','Text':'Income certificate',"
                + "'Subsys':'APPEAL','Data':{'Files':[{'Id':'f1','Name':'income.pdf','TypeCode':'info_incom_rzo','EaId':'e1'}]}}]}");
        // The attachment answer carries these bytes as Base64 under AppealAttach/f1, the id of the
        // document's file.
        byte[] bytes = "%PDF-1.4 income".getBytes("UTF-8");
        seed("AppealAttach/f1", "{'FileName':'income.pdf','Base64':'" + java.util.Base64.getEncoder().encodeToString(bytes) + "'}");
        // Write and read permissions are granted so that saving to the download folder is not held
        // up by a permission request.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity a = open(R.id.menu_docs);
        TestSupport.waitFor("the document", () -> TestSupport.shows(a, "Income certificate"));
        a.findViewById(R.id.ll_pdf).performClick();
        // The location where the app saves a download of this name.
        java.io.File file = app.claim.core.state.AppUtils.Helper.getDownloadFile("income.pdf");
        // Waits until the saved file reaches the full length, then compares every byte.
        TestSupport.waitFor("the saved file", () -> file.length() == bytes.length);
        org.junit.Assert.assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(file.toPath()));
        server.data.remove("Appeals");
    }

    @Test
    public void employmentHistoryHintTabsAndRecord() {
        seed("LaborList", "{'Items':[{'IAN_NAME1':'Factory','APED45_DATE_HIRE':'2001-02-03T00:00:00',"
                + "'APED45_BASE_END_WORK':'By agreement'}],'Files':[{'Id':'f2','Name':'labor.pdf','TypeName':'Scan'}]}");
        MainActivity a = open(R.id.menu_employment_history);
        // The hint dialog shows on opening. Its negative button closes it, and the preference
        // EMPLOYMENT_HISTORY_HINT_SHOWN must then be true.
        TestSupport.waitFor("the hint", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor("the record", () -> TestSupport.shows(a, "Factory"));
        assertTrue(SharedPrefUtils.getInstance().getBoolean("EMPLOYMENT_HISTORY_HINT_SHOWN", false));
        // The hire date 2001-02-03 must show as day/month/year.
        assertTrue(TestSupport.shows(a, "03/02/2001"));
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        // There are two tabs. The second lists files as the name followed by the type in brackets.
        assertEquals(2, tabs.getTabCount());
        tabs.getTabAt(1).select();
        TestSupport.waitFor("the files tab", () -> ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem() == 1
                && TestSupport.shows(a, "labor.pdf (Scan)"));
        // Tapping the record opens its detail screen, which must show the end-of-work reason.
        tap(a.getWindow().getDecorView(), "Factory");
        TestSupport.waitFor("the record's screen", () -> destination(a) == R.id.employment_history_detailed
                && "By agreement".equals(TestSupport.text(a, R.id.tv_employment_history_reason)));
        assertEquals(a.getString(R.string.employment_history_type_hired), TestSupport.text(a, R.id.tv_employment_history_type));
    }

    @Test
    public void disabilityListsAndDetails() {
        seed("WorkIncapacityPersonList", "{'Items':[{'WIC_NUM':'AB-77','WIC_DT_BEGIN':'2021-03-01T00:00:00',"
                + "'WIC_STATUS_NAME':'Closed','HSP_NAME':'City hospital'}]}");
        seed("PayVpList", "{'Items':[{'TVP_PERIOD_DATE':'2021-04-01T00:00:00','APED46_ZO_TXT':'Sick pay',"
                + "'APED46_DD_NWORK':14,'APED46_SUM':1500.25}]}");
        MainActivity a = open(R.id.menu_disability);
        // The list button opens the sick-leave list. Its start date 2021-03-01 must show as
        // 01/03/2021.
        a.findViewById(R.id.btn_disability_list).performClick();
        TestSupport.waitFor("the sick leave", () -> TestSupport.shows(a, "AB-77") && TestSupport.shows(a, "01/03/2021"));
        tap(a.getWindow().getDecorView(), "AB-77");
        TestSupport.waitFor("its detail", () -> destination(a) == R.id.my_disability_detailed
                && "City hospital".equals(TestSupport.text(a, R.id.tv_my_disability_hospital_name)));
        assertEquals("Closed", TestSupport.text(a, R.id.tv_my_disability_status));
        // Back twice: first to the sick-leave list, then to the disability menu.
        a.onBackPressed();
        TestSupport.waitFor("the list", () -> destination(a) == R.id.menu_my_disability_list);
        a.onBackPressed();
        TestSupport.waitFor("the disability menu", () -> destination(a) == R.id.menu_disability);
        a.findViewById(R.id.btn_temporary_disability).performClick();
        TestSupport.waitFor("the payment", () -> TestSupport.shows(a, "Sick pay") && TestSupport.shows(a, "01/04/2021"));
        tap(a.getWindow().getDecorView(), "Sick pay");
        // The detail screen shows the payment sum through formatAmount alone, without the currency
        // text.
        TestSupport.waitFor("its detail", () -> destination(a) == R.id.temporary_disability_detailed
                && CollectionUtils.formatAmount(1500.25).equals(TestSupport.text(a, R.id.tv_temp_dis_sum)));
        assertEquals("14", TestSupport.text(a, R.id.tv_temp_dis_duration));
    }

    /** The text of the QR code shown in iv_qr_code, read back with zxing. */
    private static String qr(MainActivity a) throws Exception {
        // Copies the bitmap's pixels into an int array, because RGBLuminanceSource reads packed
        // ARGB ints.
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) a.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The HybridBinarizer turns the luminance into a black-and-white bitmap, and QRCodeReader
        // decodes its text.
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    private static boolean photoShown(MainActivity a) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) a.findViewById(R.id.iv_photo)).getDrawable();
        // The photo counts as shown only once the ImageView holds a BitmapDrawable with a bitmap.
        return d instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) d).getBitmap() != null;
    }

    @Test
    public void insuranceAndPensionCardsShowDataAndQr() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A blank 4x4 PNG made with ImageIO, embedded in Base64 as the photo of the EdXml
        // document.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        seed("EdXml", "{'Data':'<Ed><ln>Petrenko</ln><nm>Ivan</nm><ftn>Ivanovych</ftn><pp_num>PP-1</pp_num><pp_type>EPP</pp_type>"
                + "<pens_vid>Old age</pens_vid><id_pp>77</id_pp><foto_data>" + java.util.Base64.getEncoder().encodeToString(png.toByteArray())
                + "</foto_data></Ed>'}");
        // The insurance card reads RegNumber, BirthDate and the documents from the profile, so
        // this test passes its own profile.
        MainActivity a = open(R.id.menu_insurance_card, "{'FullName':'Petrenko Ivan','IsPention':true,'RegNumber':'1234567890',"
                + "'BirthDate':'1960-02-01T00:00:00','Docs':[{'TypeId':1,'DocNumber':'3012345678'}]}");
        TestSupport.waitFor("the insurance card", () -> "1234567890".equals(TestSupport.text(a, R.id.tv_number)) && photoShown(a));
        // tv_rnokpp must show the DocNumber of the profile's document with TypeId 1.
        assertEquals("3012345678", TestSupport.text(a, R.id.tv_rnokpp));
        assertEquals("01/02/1960", TestSupport.text(a, R.id.tv_date_of_birth));
        a.findViewById(R.id.btn_qr_code).performClick();
        View qrCard = a.findViewById(R.id.card_view_qr);
        // Tapping the QR button shows the QR card while the card's root view is hidden.
        assertTrue(qrCard.isShown() && !((View) qrCard.getParent()).findViewById(R.id.root_view).isShown());
        // The insurance card's QR encodes the RegNumber.
        assertEquals("1234567890", qr(a));
        a.onBackPressed();
        // Back returns to the info menu. The pension-card tile must be shown there before it is
        // tapped.
        TestSupport.waitFor("the menu", () -> destination(a) == R.id.bottom_menu_info && a.findViewById(R.id.menu_pension_card).isShown());
        a.findViewById(R.id.menu_pension_card).performClick();
        // The full name is built from ln, nm and ftn in the XML, with spaces between them.
        TestSupport.waitFor("the pension card", () -> "Petrenko Ivan Ivanovych".equals(TestSupport.text(a, R.id.tv_full_name)) && photoShown(a));
        assertEquals("PP-1", TestSupport.text(a, R.id.tv_pens_number));
        // pp_type EPP must map to the pens_doc_type_epp text.
        assertEquals(a.getString(R.string.pens_doc_type_epp), TestSupport.text(a, R.id.tv_pens_doc_type));
        a.findViewById(R.id.btn_qr_code).performClick();
        // The pension card's QR must end with the confirmation query built from id_pp 77.
        assertTrue(qr(a).endsWith("DocPensConfirm?id=77"));
    }

    @Test
    public void messagesPullToRefreshNewestFirstAndCopy() throws Exception {
        String first = "{'NtmId':1,'NtmText':'Pension paid','ViewStatus':'R','NtmRegisterDt':'2020-05-01T10:00:00'}";
        seed("Msg", "{'Items':[" + first + "]}");
        MainActivity a = open(R.id.menu_messages);
        TestSupport.waitFor("the message", () -> TestSupport.shows(a, "Pension paid"));
        // Reseeds the list with a second, newer message that the refresh must bring in.
        seed("Msg", "{'Items':[" + first + ",{'NtmId':2,'NtmText':'Code 4321','ViewStatus':'R','NtmRegisterDt':'2020-06-01T10:00:00'}]}");
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_refresh);
        // The refresh listener is read from the private mListener field and called directly, in
        // place of a swipe gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestSupport.waitFor("the new message", () -> TestSupport.shows(a, "Code 4321"));
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Measuring and laying out the list creates its child views, so getChildAt(0) is the top
        // row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View top = list.getChildAt(0);
        // The June message is newer than the May one, so it must be first.
        assertEquals("Code 4321", ((TextView) top.findViewById(R.id.tv_message_text)).getText().toString());
        top.findViewById(R.id.iv_paste_ver_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy icon must put the message text on the clipboard and then show the copied note.
        assertEquals("Code 4321", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        TestSupport.waitFor("the copied note", () -> TestSupport.shows(a, a.getString(R.string.text_copied)));
        server.data.remove("Msg");
    }
}

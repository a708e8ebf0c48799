/*
 * These tests cover Home, the screen reached after login: the student list with its stored and
 * refreshed rows, search and suggestions, sorting, the refresh menu, the update sheet, the drawer
 * and how each row shows dues, advance and the parent line. Students are added through the test
 * service, and a Home is reached by logging in or by again(), which relaunches Login while the
 * session is still active. Home loads data on worker threads, so the tests call settle before
 * reading results that depend on a fetch finishing. Rows are read by calling the adapter's getView
 * directly, so the checks do not depend on ListView layout.
 */
package com.garronex.app.idsystem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: student list, search, sort, refresh, update prompt, drawer; and Home's row display. */
public class HomeTest extends AppTestBase {

    /**
     * Ravi is added only after the first Home has settled. The second Home must still show Asha
     * first, from the rows stored by the earlier fetch, and after it settles its own refresh has
     * stored both, so a third start lists Asha and Ravi.
     */
    @Test
    public void listShowsStudentsAndSecondStartShowsStoredRowsThenRefreshesThem() {
        registerSchool("Green Valley School", "9876543210", "secret");
        addStudent("Asha", "Female", "V", "A", "1500");
        Home home = login("9876543210", "secret");
        waitFor("Asha's row", () -> names(home).equals(List.of("Asha")));
        assertEquals("₹ 1500", shown(rows(home).get(0), R.id.fees));
        settle();

        addStudent("Ravi", "Male", "II", "B", "700");
        Home second = again();
        assertEquals("Asha", names(second).get(0));
        settle();
        assertEquals(List.of("Asha", "Ravi"), names(again()));
    }

    /**
     * The suggestions must keep the service's order. The search for "Ra" keeps Ravi and Rahul in
     * that same order and drops Asha.
     */
    @Test
    public void searchSuggestsServiceNamesAndShowsOnlyMatchingStudents() {
        registerSchool("Green Valley School", "9876543210", "secret");
        addStudent("Asha", "Female", "V", "A", "1500");
        addStudent("Ravi", "Male", "II", "B", "700");
        addStudent("Rahul", "Male", "I", "A", "900");
        Home home = login("9876543210", "secret");
        AutoCompleteTextView box = home.findViewById(R.id.autoCompleteTextView);
        waitFor("suggestions", () -> box.getAdapter() != null && box.getAdapter().getCount() == 3);
        List<Object> suggested = new ArrayList<>();
        for (int i = 0; i < 3; i++) suggested.add(box.getAdapter().getItem(i));
        assertEquals(List.of("Asha", "Ravi", "Rahul"), suggested);
        waitFor("all rows", () -> names(home).size() == 3);
        settle();

        box.setText("Ra");
        home.findViewById(R.id.img_search).performClick();
        waitFor("matching rows", () -> names(home).equals(List.of("Ravi", "Rahul")));
    }

    @Test
    public void sortByNameAmountAndClassReordersList() {
        registerSchool("Green Valley School", "9876543210", "secret");
        addStudent("Zara", "Female", "V", "A", "3000");
        addStudent("Meera", "Female", "I", "A", "500");
        addStudent("Aman", "Male", "X", "A", "1000");
        Home home = login("9876543210", "secret");
        waitFor("all rows", () -> names(home).equals(List.of("Zara", "Meera", "Aman")));
        settle();

        sortBy(home, "Name");
        waitFor("rows by name", () -> names(home).equals(List.of("Aman", "Meera", "Zara")));
        sortBy(home, "Amount");
        waitFor("rows by amount", () -> names(home).equals(List.of("Zara", "Aman", "Meera")));
        sortBy(home, "ClassWise");
        waitFor("rows by class", () -> names(home).equals(List.of("Meera", "Zara", "Aman")));
    }

    /**
     * The refresh menu item must bind a new adapter once the fees are fetched, and Kiran must
     * reach the stored session list. Then the service URL is pointed at a path that does not
     * exist. After the wait dialog closes, the adapter must be the same object, so a failed
     * refresh leaves the shown list alone.
     */
    @Test
    public void refreshMenuFetchesFeesAndRebindsList() {
        Home home = newSchool();
        waitFor("empty list", () -> ((ListView) home.findViewById(R.id.listView)).getAdapter() != null);
        settle();
        assertEquals(List.of(), names(home));

        addStudent("Kiran", "Male", "III", "A", "1000");
        ListView list = home.findViewById(R.id.listView);
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_settings));
        ListAdapter stored = list.getAdapter();
        waitFor("list rebound once fees are fetched", () -> list.getAdapter() != stored);
        waitFor("Kiran fetched", () -> My.getSession(home, "homepagesess").contains("Kiran"));
        settle();

        My.url = service.url() + "missing/";
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_settings));
        ListAdapter shown = list.getAdapter();
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor("the error status", () -> !wait.isShowing());
        assertEquals(shown, list.getAdapter());
    }

    /**
     * Telling the service to report version 2 makes the next Home show the bottom sheet, and its
     * Update button opens the app's store page.
     */
    @Test
    public void outdatedVersionShowsUpdateSheetOpeningMarketAndCurrentShowsNone() {
        newSchool();
        settle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof BottomSheetDialog));

        service.setVersion(2);
        Home old = again();
        Dialog sheet = dialogSaying("Update available");
        assertTrue(sheet instanceof BottomSheetDialog);
        click(sheet.getWindow().getDecorView(), "Update");
        Intent market = next(old);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.garronex.app.idsystem", market.getDataString());
    }

    /**
     * A LinkedHashMap keeps the drawer items in the order they are opened. The share item first
     * falls back to the store when WhatsApp is absent. Once the package is installed, it wraps a
     * send intent aimed at WhatsApp in a chooser. Logout must set the session to Inactive before
     * Login opens and stays shown.
     */
    @Test
    public void drawerOpensScreensSharesAndLogsOut() {
        Home home = newSchool();
        settle();
        Map<Integer, Class<? extends Activity>> screens = new LinkedHashMap<>();
        screens.put(R.id.nav_account, SchoolAccount.class);
        screens.put(R.id.nav_attendance, AttendancePage.class);
        screens.put(R.id.nav_editstudents, About_Us.class);
        screens.put(R.id.nav_feesetup, Fee_setup.class);
        screens.put(R.id.nav_newstudents, CreateStudent.class);
        for (Map.Entry<Integer, Class<? extends Activity>> e : screens.entrySet()) {
            drawer(home, e.getKey());
            follow(home, e.getValue());
        }

        drawer(home, R.id.nav_attendsheet);
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        Intent store = next(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.whatsapp", store.getDataString());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(home.getPackageManager()).installPackage(whatsapp);
        drawer(home, R.id.nav_attendsheet);
        Intent chooser = next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.garronex.app.idsystem", send.getStringExtra(Intent.EXTRA_TEXT));

        drawer(home, R.id.nav_logout);
        assertEquals("Inactive", My.getSession(home, "Login_status"));
        Login login = follow(home, Login.class);
        assertTrue(!login.isFinishing() && find(login.getWindow().getDecorView(), "Login") != null);
    }

    /**
     * Asha's payment of 800 against a 500 fee leaves an advance of 300, shown in the feess cell
     * with the dues block hidden. Noor's empty fee shows as 0 with the dues block visible. The
     * parent line is S/o for Male and D/o for both Female and Other. Only Ravi was added with a
     * picture, and clicking his row passes icon "Yes".
     */
    @Test
    public void rowShowsDuesAdvanceOrZeroAndParentByGender() throws Exception {
        registerSchool("Green Valley School", "9876543210", "secret");
        addStudent("Ravi", "Male", "II", "B", "1500", picture().getPath());
        String asha = addStudent("Asha", "Female", "V", "A", "500");
        addStudent("Noor", "Other", "I", "A", "");
        Map<String, String> pay = new HashMap<>();
        pay.put("Request_Id", "854158");
        pay.put("AdmsnId", "ADM-Asha");
        pay.put("Amount", "800");
        pay.put("schoolname", "Green Valley School");
        pay.put("School_Id", My.getSession(RuntimeEnvironment.getApplication(), "School_Id"));
        pay.put("StuName", "Asha");
        pay.put("Classnm", "V");
        pay.put("Roll", "1");
        pay.put("Student_Id", asha);
        assertTrue(My.webMathod(pay).startsWith("success"));
        Home home = login("9876543210", "secret");
        waitFor("three rows", () -> names(home).size() == 3);
        ListView list = home.findViewById(R.id.listView);
        waitFor("rows laid out", () -> list.getChildCount() > 0);
        List<View> rows = rows(home);

        assertEquals("₹ 1500", shown(rows.get(0), R.id.fees));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.lin_adv).getVisibility());
        assertEquals("S/o Father of Ravi", shown(rows.get(0), R.id.txt_fathername));
        assertEquals("₹ 300", shown(rows.get(1), R.id.feess));
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.lin_adv).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.lin_dues).getVisibility());
        assertEquals("D/o Father of Asha", shown(rows.get(1), R.id.txt_fathername));
        assertEquals("₹ 0", shown(rows.get(2), R.id.fees));
        assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.lin_dues).getVisibility());
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.lin_adv).getVisibility());
        assertEquals("D/o Father of Noor", shown(rows.get(2), R.id.txt_fathername));
        shadowOf(list).performItemClick(0);
        assertEquals("Yes", next(home).getStringExtra("icon"));
    }

    /**
     * A fresh Login with an active session forwards to Home, and follow picks up the Home it
     * started.
     */
    private static Home again() {
        return follow(Robolectric.buildActivity(Login.class).setup().get(), Home.class);
    }

    /**
     * Waits until no thread other than this one has a frame in a Home inner class (names starting
     * with Home$). Only then does it idle the main looper, so the UI updates those threads posted
     * are run. Idling first could leave later posts pending.
     */
    private static void settle() {
        String inner = Home.class.getName() + "$";
        waitFor("Home's worker threads", () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t != Thread.currentThread())
                .noneMatch(t -> Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(inner))));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Views come from adapter.getView with no view to recycle, one per item, so they exist without
     * layout. When no adapter is bound the result is empty.
     */
    private static List<View> rows(Home home) {
        ListView list = home.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, list));
        return rows;
    }

    private static List<String> names(Home home) {
        List<String> names = new ArrayList<>();
        for (View row : rows(home)) names.add(shown(row, R.id.txt_name));
        return names;
    }

    private static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The Sort button opens the dialog; the option is picked and then confirmed with the dialog's
     * own Sort button.
     */
    private static void sortBy(Home home, String option) {
        click(home, "Sort");
        View dialog = dialogSaying("Sort By").getWindow().getDecorView();
        click(dialog, option);
        click(dialog, "Sort");
    }

}

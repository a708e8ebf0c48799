/*
 * These tests cover the report screens reached from Home: the progress report and its grade bands,
 * taking and counting attendance, sending an SMS, About Us and the abc screen. schoolWith logs in,
 * adds up to three students and records their ids in ids, and service.recordMarks adds marks
 * against those ids. Two local rows helpers make AdapterViews lay out their rows and read them as
 * text. Attendance is also checked in the local database that StudentAttendence writes to.
 */
package com.garronex.app.idsystem;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.telephony.SmsManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Progress report, attendance and its count, SMS, about us, abc; grade bands and attendance rows. */
public class ReportsTest extends AppTestBase {
    /**
     * Ids returned by addStudent, in the order schoolWith adds them; with three slots, schoolWith
     * can take at most three names.
     */
    private final String[] ids = new String[3];

    /**
     * The marks add up to 150 maximum and 95 + 30 = 125 obtained, which is 125 / 150 = 83.33% and
     * grade A. Each grid row reads subject, maximum, obtained, percent and grade joined by "|":
     * Maths 95% A+, English 60% B.
     */
    @Test
    public void progressReportShowsSchoolMarksTotalsAndGrade() {
        Home home = schoolWith("Asha Rao");
        service.recordMarks(ids[0], "Maths", 100, 95);
        service.recordMarks(ids[0], "English", 50, 30);
        StudentProgressReport report = report(home);
        waitFor("the totals", () -> text(report, R.id.txt_tot_mark).equals("150"));
        assertEquals("Green Valley School", text(report, R.id.sch_name));
        assertEquals("1 School Road", text(report, R.id.txt_address));
        assertEquals("Asha Rao", text(report, R.id.stud_name));
        assertEquals(List.of("Maths|100|95|95%|A+|", "English|50|30|60%|B|"), rows(report.findViewById(R.id.grid_view), 2));
        assertEquals("125", text(report, R.id.txt_obtndmrk));
        assertEquals("83.33", text(report, R.id.txt_tot_perct));
        assertEquals("A", text(report, R.id.txt_grdmarks));
    }

    /**
     * With no marks, the totals and percentage show NA and the grade falls to Poor. Each edge case
     * records one subject out of 10000, so the percentage is the obtained mark divided by 100:
     * 8999 gives 89.99 (A) and 9000 gives 90 (A+). The bands therefore start at 90, 80, 70, 60, 50
     * and 40, with Poor below 40. A new report is opened for each case, and the test waits for the
     * new percentage before checking the grade.
     */
    @Test
    public void gradeBandsAtTheirEdgesAndNoMarksShownAsNA() {
        Home home = schoolWith("Asha Rao");
        StudentProgressReport none = report(home);
        waitFor("the totals", () -> text(none, R.id.txt_tot_mark).equals("NA"));
        assertEquals("NA", text(none, R.id.txt_obtndmrk));
        assertEquals("NA", text(none, R.id.txt_tot_perct));
        assertEquals("Poor", text(none, R.id.txt_grdmarks));
        String[][] edges = {{"10000", "100", "A+"}, {"9000", "90", "A+"}, {"8999", "89.99", "A"}, {"8000", "80", "A"},
                {"7999", "79.99", "B+"}, {"7000", "70", "B+"}, {"6999", "69.99", "B"}, {"6000", "60", "B"},
                {"5999", "59.99", "C"}, {"5000", "50", "C"}, {"4999", "49.99", "D"}, {"4000", "40", "D"}, {"3999", "39.99", "Poor"}};
        for (String[] e : edges) {
            service.recordMarks(ids[0], "All", 10000, Integer.parseInt(e[0]));
            StudentProgressReport r = report(home);
            waitFor(e[1] + "%", () -> text(r, R.id.txt_tot_perct).equals(e[1]));
            assertEquals(e[1] + "%", e[2], text(r, R.id.txt_grdmarks));
        }
    }

    /**
     * Only the two class V/A students are listed, and both start as Absent in the local table.
     * Clicking Present and then Absent on row 0 leaves it Absent, so the last click wins. Handing
     * row 1's view to getView for row 0, and then back for row 1, shows that a recycled view takes
     * each row's stored status. The submitted count is 2: 1 present and 1 absent.
     */
    @Test
    public void takeAttendanceWritesEachRowsStatusLocallyAndSubmitsIt() {
        Home home = schoolWith("Asha Rao", "Ravi Kumar", "Meena Das");
        StudentAttendence att = attendance(home);
        Map<String, String> all = new HashMap<>(Map.of(ids[0], "Absent", ids[1], "Absent"));
        assertEquals(all, statuses(att));
        ListView list = att.findViewById(R.id.gri_view);
        assertEquals(ids[1], ((TextView) list.getChildAt(1).findViewById(R.id.st_id)).getText().toString());
        list.getChildAt(1).findViewById(R.id.radio_present).performClick();
        list.getChildAt(0).findViewById(R.id.radio_present).performClick();
        list.getChildAt(0).findViewById(R.id.radio_absent).performClick();
        all.put(ids[1], "Present");
        assertEquals(all, statuses(att));
        View reused = list.getAdapter().getView(0, list.getChildAt(1), list);
        assertTrue(((RadioButton) reused.findViewById(R.id.radio_absent)).isChecked());
        list.getAdapter().getView(1, reused, list);
        assertTrue(((RadioButton) reused.findViewById(R.id.radio_present)).isChecked());
        StudentAttendanceCount count = count(submit(att));
        waitFor("the count", () -> text(count, R.id.txt_totl).equals("2"));
        assertEquals("1", text(count, R.id.txt_prst));
        assertEquals("1", text(count, R.id.txt_abst));
    }

    /**
     * Before any attendance is taken, the count screen shows the service's message and goes back
     * to Home. Submitting without changing anything counts both students as absent.
     */
    @Test
    public void attendanceCountShowsServiceMessageBeforeAndCountsAfter() {
        Home home = schoolWith("Asha Rao", "Ravi Kumar", "Meena Das");
        StudentAttendanceCount before = count(home);
        dialogSaying("Attendance has not been taken today for class V section A");
        assertEquals(Home.class.getName(), next(before).getComponent().getClassName());
        StudentAttendence att = attendance(home);
        StudentAttendanceCount after = count(submit(att));
        waitFor("the count", () -> text(after, R.id.txt_totl).equals("2"));
        assertEquals("0", text(after, R.id.txt_prst));
        assertEquals("2", text(after, R.id.txt_abst));
    }

    /**
     * The student's number is filled in from the student page. An empty message is refused before
     * the number is checked, and nothing is sent until both are present.
     */
    @Test
    public void sendSmsGoesToTheShownNumberAndEmptyMessageIsRefused() {
        Student_duesdetails page = studentPage(schoolWith("Asha Rao"));
        click(page, "Send SMS");
        Send_Sms sms = follow(page, Send_Sms.class);
        assertEquals("Asha Rao", text(sms, R.id.txt_name));
        assertEquals("9000000001", text(sms, R.id.edt_enter_mobile));
        click(sms, "Send");
        dialogSaying("Please Write Message");
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        type(sms, R.id.edt_write_message, "Fees are due");
        type(sms, R.id.edt_enter_mobile, "");
        click(sms, "Send");
        dialogSaying("Please Enter Mobile No");
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        type(sms, R.id.edt_enter_mobile, "9000000001");
        click(sms, "Send");
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("9000000001", sent.getDestinationAddress());
        assertEquals("Fees are due", sent.getText());
        assertEquals("Message Sent successfully!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * WhatsApp is given applicationInfo as well as a package name before it counts as installed.
     * The contact number is turned into the jid extra. Feedback sends mail through a chooser; with
     * both mobile and wifi network info set to null, it shows the no-internet toast.
     * checkActivities(true) makes starting an activity with no handler fail, which brings out the
     * no-mail-app toast.
     */
    @Test
    public void aboutUsOpensWhatsAppMailAndFeedbackOrSaysWhyNot() {
        Home home = newSchool();
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_editstudents));
        About_Us about = follow(home, About_Us.class);
        click(about, "WhatsApp");
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.whatsapp", next(about).getDataString());
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        wa.applicationInfo = new ApplicationInfo();
        wa.applicationInfo.packageName = "com.whatsapp";
        shadowOf(about.getPackageManager()).installPackage(wa);
        click(about, "WhatsApp");
        Intent chat = next(about);
        assertEquals("com.whatsapp.Conversation", chat.getComponent().getClassName());
        assertEquals("+919000000000@s.whatsapp.net", chat.getStringExtra("jid"));

        click(about, "Feedback");
        Intent chooser = next(about);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@school.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        click(about, "Feedback");
        assertEquals("Your device is not connected to the Internet", ShadowToast.getTextOfLatestToast());

        click(about, "Email");
        assertEquals("mailto:info@school.example", next(about).getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(about, "Email");
        assertEquals("Sorry...You don't have any mail app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void abcShowsItsLayout() {
        abc screen = Robolectric.buildActivity(abc.class, new Intent(RuntimeEnvironment.getApplication(), abc.class)).setup().get();
        assertNotNull(find(screen.getWindow().getDecorView(), "Blank placeholder screen (ABC): nothing to do here."));
    }

    /**
     * Students are added while the login success dialog is still open, after the lists are stored.
     * They are in place before OK leads to Home and its first fetch, which must then list every
     * name. The first two go to section A and the third to B; all are Female, class V, fee 1000.
     */
    private Home schoolWith(String... names) {
        registerSchool("Green Valley School", "9876543210", "secret");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.edt_mobile, "9876543210");
        type(login, R.id.edt_password, "secret");
        click(login, "Login");
        Dialog ok = dialogSaying("Successfully Login");
        waitFor("lists stored", () -> My.getSession(login, "session").startsWith("["));
        for (int i = 0; i < names.length; i++) ids[i] = addStudent(names[i], "Female", "V", i < 2 ? "A" : "B", "1000");
        click(ok.getWindow().getDecorView(), "OK");
        Home home = follow(login, Home.class);
        rows(home.findViewById(R.id.listView), names.length);
        return home;
    }

    private static Student_duesdetails studentPage(Home home) {
        shadowOf((ListView) home.findViewById(R.id.listView)).performItemClick(0);
        return follow(home, Student_duesdetails.class);
    }

    /**
     * Opening the report must finish the student page.
     */
    private static StudentProgressReport report(Home home) {
        Student_duesdetails page = studentPage(home);
        click(page, "Progress Report");
        StudentProgressReport report = follow(page, StudentProgressReport.class);
        assertTrue(page.isFinishing());
        return report;
    }

    private static AttendancePage attendanceMenu(Home home) {
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_attendance));
        return follow(home, AttendancePage.class);
    }

    /**
     * Before Find, the list shows all three students; after filtering to V/A it must hold the two
     * class V/A students.
     */
    private static StudentAttendence attendance(Home home) {
        AttendancePage menu = attendanceMenu(home);
        click(menu, "Take Attendance");
        StudentAttendence att = follow(menu, StudentAttendence.class);
        rows(att.findViewById(R.id.gri_view), 3);
        select(att, R.id.ddl_selectClass, "V");
        select(att, R.id.ddl_selectSec, "A");
        click(att, "Find");
        waitFor("the class listed", () -> ((ListView) att.findViewById(R.id.gri_view)).getAdapter().getCount() == 2);
        rows(att.findViewById(R.id.gri_view), 2);
        return att;
    }

    /**
     * Waits for the success toast before following the Home that the screen starts.
     */
    private static Home submit(StudentAttendence att) {
        click(att, "Submit");
        waitFor("the toast", () -> "Attendence Made Successfully".equals(ShadowToast.getTextOfLatestToast()));
        return follow(att, Home.class);
    }

    /**
     * Only selects V/A and presses Find; callers wait for the result or the dialog themselves.
     */
    private static StudentAttendanceCount count(Home home) {
        AttendancePage menu = attendanceMenu(home);
        click(menu, "Attendance Count");
        StudentAttendanceCount count = follow(menu, StudentAttendanceCount.class);
        select(count, R.id.ddl_selectClass, "V");
        select(count, R.id.ddl_selectSec, "A");
        click(count, "Find");
        return count;
    }


    /**
     * Reads stud_id and status straight from the studentDetails table through Local_data.
     * try-with-resources closes the cursor, and a later row for the same id overwrites an earlier
     * one in the map.
     */
    private static Map<String, String> statuses(Context context) {
        Map<String, String> out = new HashMap<>();
        try (Cursor c = new Local_data(context).getReadableDatabase().rawQuery("select stud_id, status from studentDetails", null)) {
            while (c.moveToNext()) out.put(c.getString(0), c.getString(1));
        }
        return out;
    }

    /**
     * Measures and lays out the view at a fixed 1080 x 4000 on every poll, since an AdapterView
     * creates row children only during layout. It then waits for exactly count children and turns
     * each into its text.
     */
    private static List<String> rows(ViewGroup list, int count) {
        waitFor(count + " rows", () -> {
            list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return list.getChildCount() == count;
        });
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count; i++) out.add(texts(list.getChildAt(i)));
        return out;
    }

    /**
     * Walks the view tree depth-first and writes each TextView's text followed by "|". Views that
     * are neither TextViews nor groups add nothing, so only the texts' order shapes the result.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}

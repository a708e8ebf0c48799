/*
 * These Robolectric tests drive the fee screens as a user would: school account dues, additional
 * charges, fee setup, creating a student, the dues page and payment history. Each test starts from
 * school(), a newly registered and logged-in school, and adds students or payments by calling the
 * service directly, then reads the screens. Screens are opened from the drawer or with follow, and
 * the tests wait on session values and list adapters because data arrives on background threads.
 * Amounts on screen carry the RS prefix, so the expected texts are built as RS plus the number.
 */
package com.garronex.app.idsystem;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Additional charge, last transactions, fee setup, adding a student, dues, payment history. */
public class FeesTest extends AppTestBase {
    /**
     * The currency prefix that list cells and totals put before every amount; HomeTest writes the
     * same prefix out literally.
     */
    private static final String RS = "\u20b9 ";

    @Test
    public void additionalChargeIsAddedToEachStudentOfTheClassAndSection() {
        Home home = school();
        addStudent("Asha", "Female", "I", "A", "1500");
        addStudent("Ravi", "Male", "II", "A", "1000");
        SchoolAccount account = drawer(home, R.id.nav_account, SchoolAccount.class);
        waitFor("dues total", () -> text(account, R.id.txt_due_payment).equals(RS + "2500"));
        click(account, "Additional Charge");
        AdditionalCharge charge = follow(account, AdditionalCharge.class);
        type(charge, R.id.edt_amt, "200");
        type(charge, R.id.edt_typecharge, "Exam fee");
        select(charge, R.id.spn_sec, "A");
        click(charge, "Add");
        dialogSaying("Please Select Class.");
        select(charge, R.id.spn_class, "I");
        click(charge, "Add");
        press("Fee Added Successfully", "OK");
        SchoolAccount after = drawer(follow(charge, Home.class), R.id.nav_account, SchoolAccount.class);
        waitFor("dues total with the charge", () -> text(after, R.id.txt_due_payment).equals(RS + "2700"));
        assertEquals("2", text(after, R.id.txt_student));
    }

    /**
     * Asha pays 500 and then Ravi pays 300, so Ravi's later payment must come first in the list.
     */
    @Test
    public void lastTransactionsListTheSchoolsPaymentsNewestFirst() {
        Home home = school();
        pay(addStudent("Asha", "Female", "I", "A", "1500"), "500");
        pay(addStudent("Ravi", "Male", "II", "A", "1000"), "300");
        SchoolAccount account = drawer(home, R.id.nav_account, SchoolAccount.class);
        click(account, "Last Transactions");
        LastTransaction last = follow(account, LastTransaction.class);
        List<View> rows = rows(last.findViewById(R.id.listView), 2);
        assertEquals("Ravi", cell(rows.get(0), R.id.txt_name));
        assertEquals(RS + "300", cell(rows.get(0), R.id.paymnt));
        assertEquals("Asha", cell(rows.get(1), R.id.txt_name));
        assertEquals(RS + "500", cell(rows.get(1), R.id.paymnt));
    }

    /**
     * Submitting without a tuition fee is refused. Once the class I/A fee exists, picking that
     * class in CreateStudent fills the fees, and Next passes them on to CreateStudsec. Switching
     * to class II must clear both fields: the concatenation is "" only when both are empty
     * strings, since a null field would add "null".
     */
    @Test
    public void feeSetupIsOfferedWhenAddingAStudentAndNeedsATuitionFee() {
        Fee_setup fees = drawer(school(), R.id.nav_feesetup, Fee_setup.class);
        select(fees, R.id.spn_class, "I");
        select(fees, R.id.spn_sec, "A");
        select(fees, R.id.spn_session, "2026-2027");
        click(fees, "Submit");
        dialogSaying("Please Enter Tution Fee.");
        type(fees, R.id.edt_tutionfee, "1500");
        type(fees, R.id.edt_otherfee, "100");
        click(fees, "Submit");
        press("Fee Created Successfully", "OK");
        CreateStudent create = newStudent(follow(fees, Home.class), "Asha", "1500");
        click(create, "Next");
        Intent sec = next(create);
        assertEquals(CreateStudsec.class.getName(), sec.getComponent().getClassName());
        assertEquals("1500", sec.getStringExtra("Tutionfee"));
        assertEquals("100", sec.getStringExtra("otherfee"));
        assertEquals("I", sec.getStringExtra("ClassName"));
        select(create, R.id.spn_class, "II");
        assertEquals("", create.Tutionfee + create.otherfee);
    }

    /**
     * The class fee is created by posting straight to the service instead of going through the
     * Fee_setup screen. Submitting first without a gender is refused. The picked date shows as
     * 09-06-2015, so the month argument 5 is zero-based, as in Android's date picker. After
     * saving, the refresh menu item reloads the list so Asha appears with her fee, and a lowercase
     * partial search finds her.
     */
    @Test
    public void newStudentIsCreatedWithTheClassFeeAndFound() {
        Home home = school();
        Map<String, String> fee = new HashMap<>();
        fee.put("Request_Id", "854176");
        fee.put("SchoolName", My.getSession(home, "SchoolName"));
        fee.put("Classnm", "I");
        fee.put("sect", "A");
        fee.put("Session", "2025-2026");
        fee.put("Tutionfee", "1500");
        assertTrue(My.webMathod(fee).startsWith("success"));
        CreateStudent create = newStudent(home, "Asha", "1500");
        click(create, "Next");
        CreateStudsec sec = follow(create, CreateStudsec.class);
        click(sec, "Submit");
        dialogSaying("Please Select Gender");
        click(sec, "Female");
        type(sec, R.id.edt_mobile, "9000000002");
        pickDate(sec, 2015, 5, 9);
        assertEquals("09-06-2015", text(sec, R.id.edt_DOB));
        type(sec, R.id.edt_add, "Main Street");
        click(sec, "Submit");
        press("Student Created Successfully", "OK");
        Home after = follow(sec, Home.class);
        waitFor("Asha fetched", () -> My.getSession(after, "homepagesess").contains("Asha"));
        shadowOf(after).clickMenuItem(R.id.action_settings);
        List<View> rows = rows(after.findViewById(R.id.listView), 1);
        assertEquals("Asha", cell(rows.get(0), R.id.txt_name));
        assertEquals(RS + "1500", cell(rows.get(0), R.id.fees));
        assertEquals("Asha", cell(search(after, "ash"), R.id.txt_name));
    }

    /**
     * Paying the full 1500 marks the tuition row Paid and brings the dues to 0. The added 400 then
     * shows as a second row with status Due, and it alone makes up the new dues total.
     */
    @Test
    public void duesShowChargesWithStatusAndRemainingDuesAddToThem() {
        Home home = school();
        pay(addStudent("Asha", "Female", "I", "A", "1500"), "1500");
        Student_DuesPage dues = duesPage(home);
        List<View> rows = rows(dues.findViewById(R.id.listView), 1);
        assertEquals("Tuition Fee", cell(rows.get(0), R.id.txt_mnthh));
        assertEquals(RS + "1500", cell(rows.get(0), R.id.paymntt));
        assertEquals("Paid", cell(rows.get(0), R.id.txt_statuss));
        assertEquals(RS + "0", text(dues, R.id.txt_totaldues));
        click(dues, "Add Remaining Dues");
        RemainingDues_details remaining = follow(dues, RemainingDues_details.class);
        type(remaining, R.id.edt_amt, "400");
        type(remaining, R.id.edt_typecharge, "Previous dues");
        click(remaining, "Submit");
        press("Remaining Dues Added Successfully", "OK");
        Student_DuesPage again = duesPage(follow(remaining, Home.class));
        rows = rows(again.findViewById(R.id.listView), 2);
        assertEquals("Previous dues", cell(rows.get(1), R.id.txt_mnthh));
        assertEquals(RS + "400", cell(rows.get(1), R.id.paymntt));
        assertEquals("Due", cell(rows.get(1), R.id.txt_statuss));
        assertEquals(RS + "400", text(again, R.id.txt_totaldues));
    }

    /**
     * Ravi's 700 falls between Asha's two payments but must not appear. Asha's rows stay in
     * payment order (500, then 300), and the total is 500 + 300 = 800.
     */
    @Test
    public void paymentDetailsListTheStudentsPaymentsAndTotal() {
        Home home = school();
        String asha = addStudent("Asha", "Female", "I", "A", "1500");
        pay(asha, "500");
        pay(addStudent("Ravi", "Male", "I", "A", "1500"), "700");
        pay(asha, "300");
        Student_duesdetails page = studentPage(home, "Asha");
        click(page, "Payment Details");
        PaymentDetails details = follow(page, PaymentDetails.class);
        List<View> rows = rows(details.findViewById(R.id.listView), 2);
        assertEquals(RS + "500", cell(rows.get(0), R.id.paymnt));
        assertEquals(RS + "300", cell(rows.get(1), R.id.paymnt));
        assertEquals("Asha", cell(rows.get(1), R.id.txt_name));
        assertEquals(RS + "800", text(details, R.id.txt_totalpayment));
    }

    /**
     * Waits until the login has stored the class list in the session and Home has bound an
     * adapter, so later screens find their spinners and the list ready.
     */
    private Home school() {
        Home home = newSchool();
        waitFor("class list stored", () -> !My.getSession(home, "Class_stud").isEmpty());
        waitFor("student list shown", () -> ((ListView) home.findViewById(R.id.listView)).getAdapter() != null);
        return home;
    }



    /**
     * Waits until the adapter reports exactly count items. populateItems then makes the ListView
     * create its child views, which do not exist until layout. The final check catches a list that
     * has more items than it shows as children.
     */
    private static List<View> rows(ListView list, int count) {
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        shadowOf(list).populateItems();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        assertEquals(count, rows.size());
        return rows;
    }

    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Records a payment for one student through the service and fails the test unless the reply
     * starts with "success". The school id is read from the application's session, which the login
     * stored.
     */
    private static void pay(String studentId, String amount) {
        Map<String, String> p = new HashMap<>();
        p.put("Request_Id", "854158");
        p.put("Amount", amount);
        p.put("School_Id", My.getSession(RuntimeEnvironment.getApplication(), "School_Id"));
        p.put("Student_Id", studentId);
        assertTrue(My.webMathod(p).startsWith("success"));
    }

    /**
     * Fills in the new-student form for class I, section A. It then waits until the activity's
     * Tutionfee field equals the expected fee, which shows the class fee lookup has finished; a
     * caller must set up that fee first or the wait cannot succeed.
     */
    private static CreateStudent newStudent(Home home, String name, String fee) {
        CreateStudent create = drawer(home, R.id.nav_newstudents, CreateStudent.class);
        type(create, R.id.edt_name, name);
        type(create, R.id.edt_father_name, "Mohan");
        type(create, R.id.edt_roll, "7");
        type(create, R.id.edt_admissionNo, "ADM-7");
        select(create, R.id.spn_class, "I");
        select(create, R.id.spn_sec, "A");
        waitFor("the class fee", () -> fee.equals(create.Tutionfee));
        return create;
    }

    /**
     * Expects exactly one match. Only the row's name is lowercased before the contains check, so
     * text must be lowercase.
     */
    private static View search(Home home, String text) {
        type(home, R.id.autoCompleteTextView, text);
        home.findViewById(R.id.img_search).performClick();
        ListView list = home.findViewById(R.id.listView);
        waitFor("search result", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && ((RequestList) list.getAdapter().getItem(0)).hasmap.get("name").toLowerCase().contains(text));
        return rows(list, 1).get(0);
    }

    /**
     * Searches with the lowercased name, opens the single result and checks that the page is for
     * that student.
     */
    private static Student_duesdetails studentPage(Home home, String name) {
        search(home, name.toLowerCase());
        shadowOf((ListView) home.findViewById(R.id.listView)).performItemClick(0);
        Student_duesdetails page = follow(home, Student_duesdetails.class);
        assertEquals(name, text(page, R.id.txt_name));
        return page;
    }

    /**
     * Always opens Asha's dues, so every test that uses it must have added a student named Asha.
     */
    private static Student_DuesPage duesPage(Home home) {
        Student_duesdetails page = studentPage(home, "Asha");
        click(page, "Dues Details");
        return follow(page, Student_DuesPage.class);
    }
}

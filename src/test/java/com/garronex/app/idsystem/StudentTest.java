/*
 * Tests the student detail page, taking a payment through the PIN screens, and editing or deleting
 * a student. Each test starts from home(), which gives one registered school with one student
 * whose fees are 1500. page opens that student from the first Home row. confirmPayment enters and
 * confirms an amount, setPin stores 2468, and enter taps keys on the PIN pad by their tags.
 * refreshed returns to Home and waits until the stored row data reflects a change. rows and shown
 * then flatten the visible text of every list row so tests can search it.
 */
package com.garronex.app.idsystem;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student page, accepting a payment, editing a student; and the PIN and receipt rules. */
public class StudentTest extends AppTestBase {

    @Test
    public void studentPageShowsTheStudentAndEachButtonDoesWhatItNames() {
        Student_duesdetails page = page(home());
        assertEquals("Asha Rao", text(page, R.id.txt_name));
        // Class, section and roll are joined with single spaces; the one student added has roll 1.
        assertEquals("III A 1", text(page, R.id.txt_class) + " " + text(page, R.id.sect) + " " + text(page, R.id.txt_roll));
        assertEquals("₹ 1500", text(page, R.id.txt_fees));
        assertEquals("0", text(page, R.id.txt_payment));

        click(page, "Call");
        Intent dial = next(page);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000001", dial.getDataString());
        click(page, "WhatsApp");
        assertEquals("market://details?id=com.whatsapp", next(page).getDataString());
        // Without WhatsApp installed, the button opens the store listing and shows a toast.
        // Installing a PackageInfo through the shadow package manager makes the second click open
        // the conversation instead.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(page.getPackageManager()).installPackage(whatsapp);
        click(page, "WhatsApp");
        Intent chat = next(page);
        assertEquals("com.whatsapp.Conversation", chat.getComponent().getClassName());
        // The jid is +91 followed by the student's 10-digit mobile and the whatsapp domain.
        assertEquals("+919000000001@s.whatsapp.net", chat.getStringExtra("jid"));

        // Two-element rows map a button to its activity. Three-element rows also name the dialog
        // option clicked in between, and those edit screens must receive an Admission_no extra.
        Object[][] opens = {{"Accept Payment", AcceptPayment.class}, {"Payment Details", PaymentDetails.class},
                {"Dues Details", Student_DuesPage.class}, {"Students List", EditStudent.class},
                {"Progress Report", StudentProgressReport.class}, {"Edit / Delete", "Edit", EditStudent_next.class},
                {"Full Edit", "Edit all details", FinalEdit.class}, {"Send SMS", Send_Sms.class}};
        Intent opened = null;
        for (Object[] o : opens) {
            click(page, (String) o[0]);
            // The option is looked up only inside the latest dialog's window, not on the page.
            if (o.length == 3) click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), (String) o[1]);
            opened = next(page);
            assertEquals(((Class<?>) o[o.length - 1]).getName(), opened.getComponent().getClassName());
            if (o.length == 3) assertEquals("ADM-Asha Rao", opened.getStringExtra("Admission_no"));
        }
        // After the loop, opened is the Send SMS intent, which carries the name, the mobile and an
        // img_icon of No for this student.
        assertEquals("Asha Rao 9000000001 No", opened.getStringExtra("StuName") + " " + opened.getStringExtra("Mob")
                + " " + opened.getStringExtra("img_icon"));

        click(page, "Backup");
        press("BackUp Created Successfully", "OK");
        assertEquals(Home.class.getName(), next(page).getComponent().getClassName());
        click(page, "Delete");
        // Queued start intents are cleared before confirming, so refreshed follows the Home
        // started by the deletion, not one queued by earlier clicks.
        shadowOf(page).clearNextStartedActivities();
        press("Are You Sure Want to Delete This Student ?", "Ok");
        assertFalse(rows(refreshed(page, "Asha Rao", false)).contains("Asha Rao"));
    }

    @Test
    public void acceptingAPaymentSetsAndChecksThePinRecordsItAndSavesTheReceipt() throws Exception {
        Home home = home();
        // No PIN is stored yet, so confirming the first payment leads to Set_MPIN rather than
        // Unlock_pin.
        Set_MPIN set = follow(confirmPayment(page(home), "500"), Set_MPIN.class);
        setPin(set);
        dialogSaying("AppLockPin Registered Successfully.");
        Unlock_pin unlock = follow(set, Unlock_pin.class);
        assertEquals("500", text(unlock, R.id.txt_fees));
        // The wrong PIN 1111 must be refused. The four Delete taps then clear those digits before
        // 2468 is entered.
        enter(unlock, "1 1 1 1");
        dialogSaying("Incorrect PIN-Please Enter valid PIN");
        enter(unlock, "Delete Delete Delete Delete 2 4 6 8");
        PaymentSuccessful receipt = follow(unlock, PaymentSuccessful.class);
        // Dues after payment are fees minus amount paid: 1500 − 500 = 1000.
        waitFor("dues left", () -> text(receipt, R.id.txv_dues_afterpayment).equals("1000"));
        assertEquals("500", text(receipt, R.id.txv_paidpayment));
        // Save reacts to an ACTION_DOWN touch, so a touch event is dispatched rather than a click.
        receipt.findViewById(R.id.btn_save).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("Image Saved To Gallery", ShadowToast.getTextOfLatestToast());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IdSystem");
        for (File saved : folder.listFiles()) assertTrue(saved.delete());
        // The picture folder is replaced by a plain file, so the second save has nowhere to write.
        // The unchanged toast count shows no success toast appears.
        assertTrue(folder.delete() && folder.createNewFile());
        int toasts = ShadowToast.shownToastCount();
        receipt.findViewById(R.id.btn_save).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(toasts, ShadowToast.shownToastCount());
        click(receipt, "Home");
        assertEquals("500", text(page(follow(receipt, Home.class)), R.id.txt_payment));
    }

    @Test
    public void setMpinRefusesAnEmptyPinThenAMismatch() {
        Set_MPIN set = follow(confirmPayment(page(home()), "500"), Set_MPIN.class);
        // With both PIN fields empty, pressing Set PIN shows the 4-digit prompt.
        button(set, "Set PIN");
        press("Please Set Your 4 digit PIN", "OK");
        type(set, R.id.edt_lockpin, "2468");
        type(set, R.id.edt_lockconf, "2469");
        button(set, "Set PIN");
        dialogSaying("AppLockPin And ConfirmLockPin Not Match!!");
        // A mismatched confirmation keeps the screen open.
        assertFalse(set.isFinishing());
    }

    @Test
    public void acceptPaymentAsksForAPinUntilOneIsStoredAndPayingAllDuesShowsAdvance() {
        Home home = home();
        Set_MPIN set = follow(confirmPayment(page(home), "100"), Set_MPIN.class);
        setPin(set);
        assertEquals(Unlock_pin.class.getName(), next(set).getComponent().getClassName());
        // Once a PIN is stored, a new payment goes straight to Unlock_pin. The earlier 100 was
        // never unlocked, so dues are still 1500.
        Unlock_pin unlock = follow(confirmPayment(page(home), "1500"), Unlock_pin.class);
        enter(unlock, "2 4 6 8");
        PaymentSuccessful receipt = follow(unlock, PaymentSuccessful.class);
        // Paying the full 1500 leaves dues at 0, and the label switches to Adv.Payment.
        waitFor("advance label", () -> text(receipt, R.id.txv_dues).equals("Adv.Payment"));
        assertEquals("0", text(receipt, R.id.txv_dues_afterpayment));
    }

    @Test
    public void editingAStudentSavesNameBirthDatePhotoClassAndSectionAndDeleteRemovesIt() throws Exception {
        ListView list = laidOut(editList(page(home())));
        list.getChildAt(0).findViewById(R.id.edit).performClick();
        // The list's context is the EditStudent activity that holds the row, so the edit screen is
        // followed from it.
        EditStudent_next edit = follow((Activity) list.getContext(), EditStudent_next.class);
        waitFor("record loaded", () -> text(edit, R.id.edt_name).equals("Asha Rao"));
        assertEquals("01-01-2015", text(edit, R.id.edt_DOB));
        type(edit, R.id.edt_name, "Asha Verma");
        // The month passed is 4 and the field shows 05, so the picker's month is counted from
        // zero.
        pickDate(edit, 2014, 4, 9);
        assertEquals("09-05-2014", text(edit, R.id.edt_DOB));
        pickAndCrop(edit, "Change Photo");
        click(edit, "Update");
        press("Successfully Update", "OK");
        Home home = refreshed(edit, "Asha Verma", true);
        assertTrue(rows(home).contains("Asha Verma"));

        Student_duesdetails page = page(home);
        // After a photo was picked and saved, the page's intent carries icon Yes.
        assertEquals("Yes", page.getIntent().getStringExtra("icon"));
        click(page, "Full Edit");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Edit all details");
        // FinalEdit's class spinner needs the stored class list, so the test waits until it
        // includes V before following.
        waitFor("class list stored", () -> My.getSession(page, "Class_stud").contains("V"));
        FinalEdit full = follow(page, FinalEdit.class);
        waitFor("record loaded", () -> text(full, R.id.edt_DOB).equals("09-05-2014"));
        assertEquals("Asha Verma", text(full, R.id.edt_name));
        assertEquals("III A", ((Spinner) full.findViewById(R.id.spn_class)).getSelectedItem() + " "
                + ((Spinner) full.findViewById(R.id.spn_sec)).getSelectedItem());
        select(full, R.id.spn_class, "V");
        select(full, R.id.spn_sec, "B");
        offline();
        click(full, "Update");
        press("Update Failed. Please Try Again.", "OK");
        // After the failed attempt, My.url is set back to the service so the retry reaches it.
        My.url = service.url();
        click(full, "Update");
        press("Successfully Update", "OK");
        // The stored row JSON must hold the new class and section, and the row shows them as Class
        // V  Sec B with two spaces.
        assertTrue(rows(refreshed(full, "\"class\":\"V\",\"sec\":\"B\"", true)).contains("Class V  Sec B"));

        ListView again = laidOut(editList(page(home)));
        again.getChildAt(0).findViewById(R.id.img_delete).performClick();
        shadowOf(home).clearNextStartedActivities();
        press("Are You Sure Want to Delete This Student ?", "Ok");
        assertFalse(rows(refreshed((Activity) again.getContext(), "Asha Verma", false)).contains("Asha Verma"));
    }

    private Home home() {
        registerSchool("Green Valley School", "9876543210", "secret");
        addStudent("Asha Rao", "Female", "III", "A", "1500");
        return login("9876543210", "secret");
    }

    /**
     * getChildAt needs rows already added to the ListView, so this waits until at least one child
     * exists.
     */
    private static ListView laidOut(Activity activity) {
        ListView list = activity.findViewById(R.id.listView);
        waitFor("rows laid out", () -> list.getChildCount() > 0);
        return list;
    }

    private static Student_duesdetails page(Home home) {
        shadowOf(laidOut(home)).performItemClick(0);
        Student_duesdetails page = follow(home, Student_duesdetails.class);
        // Fees fill in after the page opens; non-empty fee text marks the page as loaded.
        waitFor("fees shown", () -> !text(page, R.id.txt_fees).isEmpty());
        return page;
    }

    private static EditStudent editList(Student_duesdetails page) {
        click(page, "Students List");
        return follow(page, EditStudent.class);
    }

    private static AcceptPayment confirmPayment(Student_duesdetails page, String amount) {
        click(page, "Accept Payment");
        AcceptPayment pay = follow(page, AcceptPayment.class);
        type(pay, R.id.edt_payment_amount, amount);
        click(pay, "OK");
        press("Confirm this payment?", "Confirm");
        return pay;
    }

    private static void setPin(Set_MPIN set) {
        type(set, R.id.edt_lockpin, "2468");
        type(set, R.id.edt_lockconf, "2468");
        button(set, "Set PIN");
    }

    private static void enter(Activity unlock, String keys) {
        View pad = unlock.findViewById(R.id.pin_lock_view);
        shadowOf(unlock).clearNextStartedActivities();
        // Keys are space-separated, and each one is the tag of a pad view. Clearing queued starts
        // first lets follow pick up only the screen opened by this entry.
        for (String key : keys.split(" ")) pad.findViewWithTag(key).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Of all views whose text matches, only Buttons are clicked.
        for (View v : found) if (v instanceof Button) v.performClick();
        shadowOf(getMainLooper()).idle();
    }


    private static Home refreshed(Activity from, String change, boolean present) {
        Home home = follow(from, Home.class);
        // Waits until the session row data contains the change (present) or no longer contains it
        // (not present). The Home menu item is then selected and the looper idled before the list
        // is read.
        waitFor("rows stored", () -> My.getSession(home, "homepagesess").contains(change) == present);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        shadowOf(getMainLooper()).idle();
        return home;
    }

    private static String rows(Home home) {
        ListView list = home.findViewById(R.id.listView);
        StringBuilder text = new StringBuilder();
        // getView with a null convertView builds every row the adapter holds, including rows not
        // on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) text.append(shown(list.getAdapter().getView(i, null, list))).append('\n');
        return text.toString();
    }

    /**
     * Hidden views add nothing, along with their children. A TextView, including a Button, adds
     * only its own text; a ViewGroup adds its children's text in order, with no separator.
     */
    private static String shown(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(shown(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }
}

/*
 * These tests cover the Login screen: the first launch, logging in with right and wrong passwords,
 * the order of its field checks and the forgotten-password help. The first launch fetches the
 * class and section lists into the session, and a stored Active status makes Login hand over
 * straight to Home.
 */
package com.garronex.app.idsystem;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Launch, log in, forgotten password help; and Login's field checks. */
public class LoginTest extends AppTestBase {

    /**
     * The launch must set a non-default font and store the class and section lists as JSON arrays
     * (the stored session starts with "["). With Login_status set to Active, a new Login starts
     * Home and finishes itself.
     */
    @Test
    public void launchShowsLoginStoresListsAndSkipsToHomeWhenActive() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Typeface font = ((TextView) login.findViewById(R.id.txt_system)).getTypeface();
        assertNotEquals(Typeface.DEFAULT, font);
        waitFor("class list stored", () -> My.getSession(login, "session").startsWith("["));
        assertTrue(My.jsontoarrylist(My.getSession(login, "Class_stud")).contains("Select"));
        assertTrue(My.jsontoarrylist(My.getSession(login, "sect_stud")).size() > 1);
        assertTrue(login.getWindow().getDecorView().isShown() && !login.isFinishing());

        My.setSession(RuntimeEnvironment.getApplication(), "Login_status", "Active");
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(Home.class.getName(), next(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /**
     * A wrong password shows the service's message and leaves Login_status empty. A correct login
     * stores the mobile number and Active, and Home shows the school name.
     */
    @Test
    public void approvedSchoolLogsInAndWrongPasswordShowsServiceMessage() {
        registerSchool("Green Valley School", "9876543210", "secret");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.edt_mobile, "9876543210");
        type(login, R.id.edt_password, "wrong");
        click(login, "Login");
        dialogSaying("Invalid Mobile No or Password");
        assertEquals("", My.getSession(login, "Login_status"));

        Home home = login("9876543210", "secret");
        assertEquals("Green Valley School", text(home, R.id.txt_nm));
        assertEquals("9876543210", My.getSession(home, "Mobile"));
        assertEquals("Active", My.getSession(home, "Login_status"));
    }

    /**
     * Each fix clears one check and shows the next: an empty mobile, then one that is not 10
     * digits, then a missing password.
     */
    @Test
    public void loginChecksFieldsInOrder() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, "Login");
        dialogSaying("Please Enter Your Mobile No");
        type(login, R.id.edt_mobile, "98765");
        click(login, "Login");
        dialogSaying("Mobile No. must be 10 digit only");
        type(login, R.id.edt_mobile, "9876543210");
        click(login, "Login");
        dialogSaying("Please Enter Your Password");
    }

    /**
     * Call opens a contact dialog whose number must be picked before Call dials it. Message opens
     * SMS to a different fixed number.
     */
    @Test
    public void forgetPasswordDialsChosenNumberOrOpensMessaging() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, "Forgot Password");
        android.app.Dialog help = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        help.findViewById(R.id.btn_call).performClick();
        android.app.Dialog contact = dialogSaying("5550100002");
        click(contact.getWindow().getDecorView(), "5550100002");
        click(contact.getWindow().getDecorView(), "Call");
        Intent dial = next(login);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100002", dial.getDataString());

        help.findViewById(R.id.btn_msg).performClick();
        Intent sms = next(login);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550100001", sms.getDataString());
    }
}

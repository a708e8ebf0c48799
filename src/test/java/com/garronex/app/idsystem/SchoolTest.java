/*
 * Drives the school side of the app end to end under Robolectric against the service from
 * AppTestBase. It covers registering with a cropped logo, waiting on the pending screen until
 * approval, the account screen's totals and buttons, editing the profile, changing the password,
 * and the order of Registration's field checks. Each test builds its own school, either through
 * the registration form or newSchool. It then moves from screen to screen by clicking labelled
 * views and answering dialogs. It checks the results through session values, shown text, and the
 * bytes the service returns for an uploaded logo.
 */
package com.garronex.app.idsystem;

import android.content.Intent;
import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Register, wait for approval, school account, profile, password; and Registration's field checks. */
public class SchoolTest extends AppTestBase {

    @Test
    public void registeringWithCroppedImageUploadsLogoAndOpensPending() throws Exception {
        Registration form = openRegistration();
        // fillAndPick returns the path of the cropped image file, so its bytes can later be
        // compared with what the service stores.
        String cropped = fillAndPick(form);
        click(form, "Register");
        press("Successsfully Register", "OK");
        Registration_Panding pending = follow(form, Registration_Panding.class);
        // A successful registration must close the form and leave the pending screen open, so
        // going back does not return to the filled form.
        assertTrue(form.isFinishing() && !pending.isFinishing());
        assertEquals("Green Valley School", My.getSession(pending, "SchoolName"));
        assertEquals("9876543210", My.getSession(pending, "Mobile"));
        String logo = My.getSession(pending, "SchoolLogo");
        assertTrue(logo, logo.startsWith(service.url() + "images/"));
        // Matching the fetched bytes against the cropped file proves that the upload sends the
        // cropped image itself.
        assertArrayEquals(Files.readAllBytes(new File(cropped).toPath()), fetch(logo));
    }

    @Test
    public void pendingRefreshWaitsForApprovalThenLeadsHomeAndLogoutReturnsToLogin() throws Exception {
        Registration form = openRegistration();
        fillAndPick(form);
        click(form, "Register");
        press("Successsfully Register", "OK");
        // The intent to the pending screen is kept so the same screen can be started again later
        // to test Logout.
        Intent toPending = next(form);
        Registration_Panding pending = start(Registration_Panding.class, toPending);
        click(pending, "Refresh");
        // Before the school is approved, Refresh only shows the pending message and stays put;
        // service.approve changes that answer for the second Refresh.
        press("Your registration is pending approval. Please try again later.", "OK");
        service.approve("Green Valley School");
        click(pending, "Refresh");
        press("Successfully Approve", "OK");
        Home home = follow(pending, Home.class);
        assertEquals("Green Valley School", text(home, R.id.txt_nm));

        // Home was reached by the approved refresh, so the pending screen is rebuilt from the
        // saved intent to test its Logout button.
        Registration_Panding again = start(Registration_Panding.class, toPending);
        click(again, "Logout");
        follow(again, Login.class);
        assertEquals("Inactive", My.getSession(again, "Login_status"));
        // Logout marks the session Inactive and also empties the stored logo URL.
        assertEquals("", My.getSession(again, "SchoolLogo"));
    }

    @Test
    public void accountShowsTotalsAndItsButtonsOpenTheirScreens() {
        Home home = newSchool();
        addStudent("Asha", "Female", "I", "A", "1500");
        addStudent("Ravi", "Male", "II", "B", "700");
        SchoolAccount account = openAccount(home);
        // Totals load after the screen opens, so the test waits until the student count shows both
        // added students.
        waitFor("totals", () -> text(account, R.id.txt_student).equals("2"));
        assertEquals("Green Valley School", text(account, R.id.txt_schoolname));
        assertEquals("\u20b9 0", text(account, R.id.txt_advance_payment));
        // Due is the sum of both fees, 1500 + 700 = 2200; advance stays 0 because no payment was
        // made.
        assertEquals("\u20b9 2200", text(account, R.id.txt_due_payment));
        // Each pair holds a button's text and the simple name of the activity it should start.
        // Logout comes last because it also ends the session checked after the loop.
        String[][] buttons = {{"Edit Profile", "SchoolProfile"}, {"Change Password", "ChangePassword"},
                {"Additional Charge", "AdditionalCharge"}, {"Last Transactions", "LastTransaction"}, {"Logout", "Login"}};
        for (String[] b : buttons) {
            click(account, b[0]);
            // The test class shares the app's package, so its package name plus the simple name
            // gives the expected class name.
            assertEquals(getClass().getPackage().getName() + "." + b[1], next(account).getComponent().getClassName());
        }
        assertEquals("Inactive", My.getSession(account, "Login_status"));
    }

    @Test
    public void profileLoadsAndUpdatesWithAndWithoutNewLogo() throws Exception {
        Home home = newSchool();
        SchoolProfile profile = openProfile(home);
        assertEquals("9876543210", text(profile, R.id.edt_mobile_number));
        assertEquals("1 School Road", text(profile, R.id.edt_schaddress));
        // A new logo is picked before Update, so this first update must upload it and store a new
        // logo URL.
        String cropped = pickAndCrop(profile, "Change Logo");
        type(profile, R.id.edt_schaddress, "2 Hill Road");
        click(profile, "Update");
        press("Successfully Update", "OK");
        home = follow(profile, Home.class);
        String logo = My.getSession(home, "SchoolLogo");
        assertTrue(logo, logo.startsWith(service.url() + "images/"));
        assertArrayEquals(Files.readAllBytes(new File(cropped).toPath()), fetch(logo));

        profile = openProfile(home);
        assertEquals("2 Hill Road", text(profile, R.id.edt_schaddress));
        type(profile, R.id.edt_schaddress, "3 Lake Road");
        click(profile, "Update");
        press("Successfully Update", "OK");
        home = follow(profile, Home.class);
        // The second update picks no logo, so the stored logo URL must stay exactly as before.
        assertEquals(logo, My.getSession(home, "SchoolLogo"));
        assertEquals("3 Lake Road", text(openProfile(home), R.id.edt_schaddress));
    }

    @Test
    public void changePasswordChecksOldOneAndNewOneLogsIn() {
        Home home = newSchool();
        SchoolAccount account = openAccount(home);
        click(account, "Change Password");
        ChangePassword change = follow(account, ChangePassword.class);
        assertEquals("9876543210", text(change, R.id.edt_mobile));
        type(change, R.id.edt_oldpassword, "wrong");
        type(change, R.id.edt_newpassword, "fresh1");
        click(change, "Change");
        // The new password stays typed, so the retry below changes only the old password.
        press("Old Password is not correct", "OK");
        type(change, R.id.edt_oldpassword, "secret");
        click(change, "Change");
        press("Password Change Succcessfully", "OK");
        home = follow(change, Home.class);
        // Logging out and back in with the new password proves the change reached the service, not
        // only the session.
        drawer(home, R.id.nav_logout);
        Login login = follow(home, Login.class);
        type(login, R.id.edt_mobile, "9876543210");
        type(login, R.id.edt_password, "fresh1");
        click(login, "Login");
        press("Successfully Login", "OK");
        assertEquals("Green Valley School", text(follow(login, Home.class), R.id.txt_nm));
    }

    @Test
    public void registrationChecksFieldsInOrder() {
        Registration form = openRegistration();
        // Each check clicks Register with only the fields before it filled. The expected message
        // therefore fixes the order of validation: name, mobile present, mobile of 10 digits,
        // password, address, image. Affiliation is never typed here, so it is not checked before
        // the image.
        check(form, "Please Enter Your School Name");
        type(form, R.id.edt_school_name, "Green Valley School");
        check(form, "Please Enter Your Mobile No");
        type(form, R.id.edt_Mobile, "98765");
        check(form, "Mobile No. must be 10 digit only");
        type(form, R.id.edt_Mobile, "9876543210");
        check(form, "Please Enter Your Password");
        type(form, R.id.edt_password, "secret");
        check(form, "Please Enter Your Address");
        type(form, R.id.edt_add, "1 School Road");
        check(form, "Please pick the School Image");
    }

    private static void check(Registration form, String message) {
        click(form, "Register");
        press(message, "OK");
    }

    private static Registration openRegistration() {
        // A fresh Login screen is built each time; its Register button is the way into the form.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, "Register");
        return follow(login, Registration.class);
    }

    private static String fillAndPick(Registration form) throws Exception {
        type(form, R.id.edt_school_name, "Green Valley School");
        type(form, R.id.edt_affiliation, "AFF-1");
        type(form, R.id.edt_Mobile, "9876543210");
        type(form, R.id.edt_password, "secret");
        type(form, R.id.edt_add, "1 School Road");
        return pickAndCrop(form, "Pick School Image");
    }


    private static SchoolAccount openAccount(Home home) {
        drawer(home, R.id.nav_account);
        return follow(home, SchoolAccount.class);
    }

    private static SchoolProfile openProfile(Home home) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        // The profile opens from the edit icon in the first header view of the navigation drawer.
        nav.getHeaderView(0).findViewById(R.id.img_edit).performClick();
        SchoolProfile profile = follow(home, SchoolProfile.class);
        // Profile fields fill in after the screen opens, so the school name appearing serves as
        // the sign that loading finished.
        waitFor("profile loaded", () -> text(profile, R.id.edt_school_name).equals("Green Valley School"));
        return profile;
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}

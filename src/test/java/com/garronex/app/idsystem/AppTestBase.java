package com.garronex.app.idsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import schoolservice.SchoolService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in school service on a free port for each test, points the app at it, and
 * holds the steps the tests share: waiting for worker threads, clicking what a user clicks and
 * following the screens the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SchoolService service;

    @Before
    public void startService() throws Exception {
        service = SchoolService.start(0);
        My.url = service.url();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Points the app at a port of this machine where nothing listens, as when the service can't be reached. */
    protected static void offline() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            My.url = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
    }

    /** Idles the main looper until the condition holds, for at most 15 seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static <T> T waitFor(String what, Supplier<T> value) {
        Object[] found = new Object[1];
        waitFor(what, () -> (found[0] = value.get()) != null);
        @SuppressWarnings("unchecked") T t = (T) found[0];
        return t;
    }

    /** The next activity the screen starts, waited for; the permission requests are passed over. */
    protected static Intent next(Activity from) {
        return waitFor("an activity started from " + from.getClass().getSimpleName(), () -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                intent = shadowOf(from).getNextStartedActivity();
            }
            return intent;
        });
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Follows the next Intent the screen starts, which must open the given screen. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = next(from);
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** The first shown view under root whose text is exactly text. */
    protected static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = find(group.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    protected static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    protected static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view says " + text, v);
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The latest dialog showing the message, waited for. */
    protected static Dialog dialogSaying(String message) {
        return waitFor("a dialog saying " + message, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && find(d.getWindow().getDecorView(), message) != null ? d : null;
        });
    }

    /** Waits for the dialog and presses its button. */
    protected static void press(String message, String button) {
        click(dialogSaying(message).getWindow().getDecorView(), button);
    }

    /** Picks the drawer item as the user does. */
    protected static void drawer(Home home, int item) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(item));
        shadowOf(getMainLooper()).idle();
    }

    protected static <T extends Activity> T drawer(Home home, int item, Class<T> screen) {
        drawer(home, item);
        return follow(home, screen);
    }

    /** Chooses the spinner's item that says value. */
    protected static void select(Activity activity, int spinner, String value) {
        Spinner s = activity.findViewById(spinner);
        @SuppressWarnings("unchecked") ArrayAdapter<String> items = (ArrayAdapter<String>) s.getAdapter();
        s.setSelection(items.getPosition(value));
        assertEquals(value, s.getSelectedItem());
        shadowOf(getMainLooper()).idle();
    }

    /** Sets the date through the screen's my_button DatePickerDialog. */
    protected static void pickDate(Activity screen, int year, int month, int day) {
        screen.findViewById(R.id.my_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Picks a new picture from the gallery with the screen's button and crops it; returns the file path. */
    protected static String pickAndCrop(Activity screen, String button) throws Exception {
        click(screen, button);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Gallery", choices.getAdapter().getItem(1));
        shadowOf(choices).performItemClick(1);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent result = shadowOf(cropper).getResultIntent();
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), result);
        return result.getStringExtra("path");
    }

    /** A small blue PNG in the app's cache, as the gallery gives one. */
    protected static File picture() throws IOException {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo" + System.nanoTime() + ".png");
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** Registers a school at the service as Registration sends it, and approves it there. */
    protected void registerSchool(String name, String mobile, String password) {
        Map<String, Object> school = new HashMap<>();
        school.put("Request_Id", "854151");
        school.put("Name", name);
        school.put("Mobile", mobile);
        school.put("AfflicationNo", "AFF-1");
        school.put("Password", password);
        school.put("Address", "1 School Road");
        org.junit.Assert.assertTrue(My.webMathod(school, "").startsWith("success"));
        service.approve(name);
    }

    /** Logs in through the Login screen and returns the Home it opens. */
    protected static Home login(String mobile, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.edt_mobile, mobile);
        type(login, R.id.edt_password, password);
        click(login, "Login");
        press("Successfully Login", "OK");
        return follow(login, Home.class);
    }

    /** A new approved school, logged in, at Home. */
    protected Home newSchool() {
        registerSchool("Green Valley School", "9876543210", "secret");
        return login("9876543210", "secret");
    }

    protected static String addStudent(String name, String gender, String className, String sec, String tuition) {
        return addStudent(name, gender, className, sec, tuition, "");
    }

    /** Creates a student at the service as CreateStudsec sends it, with the photo file when the path isn't empty; returns its Student_Id. */
    protected static String addStudent(String name, String gender, String className, String sec, String tuition, String photo) {
        Map<String, Object> s = new HashMap<>();
        s.put("Request_Id", "854157");
        s.put("Name", name);
        s.put("FatherName", "Father of " + name);
        s.put("Gender", gender);
        s.put("Mobile", "9000000001");
        s.put("Aadhar", "");
        s.put("Dob", "01-01-2015");
        s.put("Address", "Main Street");
        s.put("RollNo", "1");
        s.put("AdmissionNo", "ADM-" + name);
        s.put("SchoolName", "Green Valley School");
        s.put("School_Id", My.getSession(org.robolectric.RuntimeEnvironment.getApplication(), "School_Id"));
        s.put("ClassName", className);
        s.put("SecName", sec);
        s.put("Tutionfee", tuition);
        s.put("otherfee", "");
        s.put("Transfee", "");
        String reply = My.webMathod(s, photo);
        org.junit.Assert.assertTrue(reply, reply.startsWith("success"));
        return reply.split("#pram#")[1];
    }
}

/*
 * Second step of creating a student: it validates gender, mobile, date of birth and address, then
 * merges them with the first step's Intent extras and the session's School_Id into one multipart
 * request. The request is sent through My.webMathod on a worker thread behind a progress dialog,
 * and the reply comes back on the UI thread as a success dialog or an alert. The photo arrives
 * through pick_image, then onActivityResult, then My.beginCrop, and its cropped file path is left
 * in image_path for submit to attach.
 */
package com.garronex.app.idsystem;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Second step of creating a student. It takes CreateStudent's details, collects the rest of the
 * record and a photo, and sends everything to the server.
 */
public class CreateStudsec extends AppCompatActivity {
    /**
     * Request codes for pick_image's two choices; the crop result returns separately under 203,
     * which My.beginCrop uses.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int PICK_IMAGE1 = 1;
    /**
     * Stays empty until a crop completes; the student is then sent without a photo.
     */
    String image_path = "";
    ImageView img_profile;
    TextView edt_DOB;
    EditText edt_mobile, edt_aadhar, edt_add, edt_trnsfeees;
    RadioButton rb_male, rb_female;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_studsec);
        ((TextView) findViewById(R.id.txt_name)).setText(getIntent().getStringExtra("Name"));
        img_profile = (ImageView) findViewById(R.id.img_profile);
        // A TextView the user cannot type into; only the date picker below fills it.
        edt_DOB = (TextView) findViewById(R.id.edt_DOB);
        LinearLayout btnDatePicker = (LinearLayout) findViewById(R.id.my_button);
        btnDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date each time, not on a date chosen earlier.
                final Calendar c = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(CreateStudsec.this, android.R.style.Theme_Holo_Light_Dialog,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Shown as dd-MM-yyyy, as the edit screens show it.
                                edt_DOB.setText(String.format("%02d", dayOfMonth) + "-"
                                        + String.format("%02d", monthOfYear + 1) + "-" + year);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure; Aadhaar, transport fee and photo may be
     * left empty.
     */
    public void submit(View v) {
        // Views are looked up again on every submit; only edt_DOB and img_profile are bound in
        // onCreate.
        rb_male = (RadioButton) findViewById(R.id.rb_male);
        rb_female = (RadioButton) findViewById(R.id.rb_female);
        edt_mobile = (EditText) findViewById(R.id.edt_mobile);
        edt_aadhar = (EditText) findViewById(R.id.edt_aadhar);
        edt_add = (EditText) findViewById(R.id.edt_add);
        edt_trnsfeees = (EditText) findViewById(R.id.edt_trnsfeees);
        if (!rb_male.isChecked() && !rb_female.isChecked()) {
            My.alert(this, "Please Select Gender");
        } else if (edt_mobile.getText().toString().isEmpty()) {
            My.alert(this, "Please Enter Mobile No");
        } else if (edt_mobile.getText().toString().length() < 10) {
            My.alert(this, "Mobile No. must be 10 digit only");
        } else if (edt_DOB.getText().toString().isEmpty()) {
            My.alert(this, "Please Select Date Of Birth");
        } else if (edt_add.getText().toString().isEmpty()) {
            My.alert(this, "Please Enter Address");
        } else {
            final HashMap<String, Object> map = new HashMap<>();
            map.put("Request_Id", "854157");
            // Copies the first step's extras unchanged; a missing extra puts null, which webMathod
            // leaves out of the body.
            for (String extra : new String[]{"Name", "FatherName", "RollNo", "AdmissionNo", "SchoolName", "ClassName", "SecName", "Tutionfee", "otherfee"}) {
                map.put(extra, getIntent().getStringExtra(extra));
            }
            // Validation guarantees one button is checked, so anything other than male means
            // Female.
            map.put("Gender", rb_male.isChecked() ? "Male" : "Female");
            map.put("Mobile", edt_mobile.getText().toString());
            map.put("Aadhar", edt_aadhar.getText().toString());
            map.put("Dob", edt_DOB.getText().toString());
            map.put("Address", edt_add.getText().toString());
            map.put("Transfee", edt_trnsfeees.getText().toString());
            // Gives "" when the session holds no School_Id.
            map.put("School_Id", My.getSession(this, "School_Id"));
            // Shown before the thread starts and closed in its finally, so it closes on success,
            // on a failure reply or on an exception.
            final ProgressDialog prog = new ProgressDialog(this);
            prog.setMessage("Please wait...");
            prog.setCanceledOnTouchOutside(false);
            prog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Blocking network call, hence the worker thread; image_path "" sends no
                        // image part.
                        final String status = My.webMathod(map, image_path);
                        // When the service can't be reached webMathod returns null, startsWith
                        // throws, and the catch only prints the trace, so the dialog closes with
                        // no message.
                        if (status.startsWith("success")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(CreateStudsec.this);
                                    builder.setTitle("Information");
                                    builder.setMessage("Student Created Successfully");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The screen is finished after starting Home, so back
                                            // does not return to the submitted form.
                                            startActivity(new Intent(CreateStudsec.this, Home.class));
                                            finish();
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any reply not starting with "success" is shown to the user
                                    // as it is.
                                    My.alert(CreateStudsec.this, status);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        prog.dismiss();
                    }
                }
            }).start();
        }
    }

    public void pick_image(View view) {
        My.pick_image(this, PICK_IMAGE1, CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera writes to My.imageUri and returns no Uri in data, so the crop starts from
        // that shared field.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            My.beginCrop(this, My.imageUri);
        } else if (requestCode == PICK_IMAGE1 && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            My.beginCrop(this, imageUri);
        } else if (requestCode == 203) {
            image_path = My.handleCrop(resultCode, data, img_profile);
        }
    }

    /**
     * Leaves without sending anything.
     */
    public void back(View v) {
        startActivity(new Intent(CreateStudsec.this, Home.class));
        finish();
    }
}

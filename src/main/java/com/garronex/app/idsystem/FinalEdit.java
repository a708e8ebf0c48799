/*
 * Loads one student's record into an editable form and sends the edited values back. onCreate sets
 * up the date picker and fills both spinners from saved session lists. fetchStudentProfile uses
 * the identifiers passed in the launching Intent on a worker thread; on a reply starting with
 * "success" it fills the fields and selects the spinner entries on the UI thread. pick_image and
 * onActivityResult pass a camera or gallery image through My.beginCrop and My.handleCrop and keep
 * the result in image_path, which update sends together with every field before returning to Home.
 */
package com.garronex.app.idsystem;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class FinalEdit extends AppCompatActivity {


    /**
     * PICK_IMAGE1 and CAMERA_REQUEST are passed to My.pick_image and matched again in
     * onActivityResult, so they must stay distinct from each other and from 203, which
     * onActivityResult treats as the crop result.
     */
    private static final int PICK_IMAGE1 = 1;
    Spinner spn_class, spn_sec;
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Class_nm and Sect_no hold the class and section from the loaded profile; they are used here
     * only to find which spinner entries to select.
     */
    String Sect_no = "", Class_nm;
    /**
     * Stays empty until a crop result arrives; update sends whatever it holds, so it is still the
     * empty string if the user never picks an image.
     */
    String image_path = "";
    ImageView img_profile;
    /**
     * mYear, mMonth and mDay are refilled with today's date on every tap and give the picker its
     * starting date.
     */
    int mYear;
    int mMonth;
    int mDay;
    int mHour;
    int mMinute;
    String idate;
    String ndate;
    TextView edt_DOB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_edit);
        img_profile = (ImageView) findViewById(R.id.img_profile);
        // Called before the spinners get adapters, yet safe: its results are posted with
        // runOnUiThread from a worker thread, so they run only after onCreate has returned and
        // both adapters are set.
        fetchStudentProfile();
        spn_class = (Spinner) findViewById(R.id.spn_class);
        spn_sec = (Spinner) findViewById(R.id.spn_sec);
        edt_DOB = (TextView) findViewById(R.id.edt_DOB);

        LinearLayout btn = (LinearLayout) findViewById(R.id.my_button);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                final DatePickerDialog datePickerDialog = new DatePickerDialog(FinalEdit.this,
                        android.R.style.Theme_Holo_Light_Dialog, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1: choosing 5 March 2010
                        // arrives as (2010, 2, 5) and is shown as 05-03-2010.
                        edt_DOB.setText(String.format("%02d", dayOfMonth) + "-"
                                + String.format("%02d", (monthOfYear + 1)) + "-" + year);
                        // Uses monthOfYear as delivered, without the +1, so the same choice of 5
                        // March 2010 gives 20100205.
                        idate = year + String.format("%02d", monthOfYear) + String.format("%02d", dayOfMonth);
                        // Re-reads the text just set, so ndate always equals the shown dd-MM-yyyy
                        // string.
                        ndate = edt_DOB.getText().toString();

                    }
                }, mYear, mMonth, mDay);
                // ColorDrawable(0) is fully transparent, so the window behind the Holo dialog
                // content shows no background of its own.
                datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                datePickerDialog.show();
            }
        });

        // Both lists come from the session values saved by Login.select_class. The spinners are
        // set to the student's own class and section once the profile has loaded.
        ArrayList<String> class_nm = My.jsontoarrylist(My.getSession(FinalEdit.this, "Class_stud"));
        final ArrayList<String> sec_nm = My.jsontoarrylist(My.getSession(FinalEdit.this, "sect_stud"));
        // Application of the Array to the Spinner
        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, class_nm);
        // simple_spinner_item draws the closed spinner; this layout draws the rows of the open
        // list.
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down vieww
        spn_class.setAdapter(spinnerArrayAdapter);


        final ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, sec_nm);
        spinnerArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down vieww
        spn_sec.setAdapter(spinnerArrayAdapter1);

    }

    /**
     * Sends the Intent's identifiers plus the saved School_Id from a worker thread and shows the
     * first record of the reply. The progress dialog closes in finally on every path, including a
     * reply that does not start with "success", which leaves the form blank without a message.
     */
    private void fetchStudentProfile() {
        // An extra missing from the Intent comes back null and is put into the map as null.
        final String SchoolName = getIntent().getStringExtra("SchoolName");
        final String roll_no = getIntent().getStringExtra("roll_no");
        final String Admission_no = getIntent().getStringExtra("Admission_no");
        final String classNm = getIntent().getStringExtra("class");
        final String Sect = getIntent().getStringExtra("Sect");
        final String Student_Id = getIntent().getStringExtra("Student_Id");


        final ProgressDialog prog = new ProgressDialog(this);
        prog.setMessage("Please wait...");
        // With outside taps disabled, the dialog stays up until the finally block dismisses it.
        prog.setCanceledOnTouchOutside(false);
        prog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {


                    HashMap<String, String> par = new HashMap<>();
                    par.put("Request_Id", "854170");
                    par.put("SchoolName", SchoolName);
                    par.put("Admission_no", Admission_no);
                    par.put("roll_no", roll_no);
                    par.put("class", classNm);
                    par.put("Sect", Sect);
                    par.put("Student_Id", Student_Id);
                    par.put("School_Id", My.getSession(FinalEdit.this, "School_Id"));


                    final String status = My.webMathod(par);
                    if (status.startsWith("success")) {

                        FinalEdit.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // The text after the first "#pram#" marker is the record list;
                                // with a reply of "success#pram#<list>", ssta[1] is <list>.
                                String ssta[] = status.split("#pram#");
                                ArrayList<RequestList> reqList = My.jsontoList(ssta[1]);
                                // Only the first record is shown, even if the list holds more.
                                RequestList l = reqList.get(0);

                                Class_nm = l.hasmap.get("class");
                                Sect_no = l.hasmap.get("sec");
                                // getPosition matches the exact string, so the profile's class and
                                // section must appear verbatim in the session lists to be
                                // selected.
                                spn_class.setSelection(((ArrayAdapter<String>) spn_class.getAdapter()).getPosition(Class_nm));
                                spn_sec.setSelection(((ArrayAdapter<String>) spn_sec.getAdapter()).getPosition(Sect_no));
                                ((TextView) findViewById(R.id.edt_name)).setText(l.hasmap.get("name"));
                                ((TextView) findViewById(R.id.edt_father_name)).setText(l.hasmap.get("father_name"));
                                ((TextView) findViewById(R.id.edt_roll)).setText(l.hasmap.get("roll_no"));
                                ((TextView) findViewById(R.id.edt_mobile)).setText(l.hasmap.get("mobile"));
                                ((TextView) findViewById(R.id.edt_aadhar)).setText(l.hasmap.get("adhar"));
                                ((TextView) findViewById(R.id.edt_schoolname)).setText(l.hasmap.get("SchoolName"));
                                ((TextView) findViewById(R.id.edt_feees)).setText(l.hasmap.get("fee"));
                                ((TextView) findViewById(R.id.edt_trnsfeees)).setText(l.hasmap.get("transportation_fee"));
                                ((TextView) findViewById(R.id.edt_StudentId)).setText(l.hasmap.get("Student_Id"));

                                // The loaded value replaces any picker output; update later sends
                                // this text unchanged unless the user picks a new date.
                                edt_DOB.setText(l.hasmap.get("dob"));

                                // A photo value is loaded only when it is non-null, not the
                                // literal text "null" and not empty; AQuery then fetches that
                                // address into img_profile.
                                if (l.hasmap.get("photo") != null && !l.hasmap.get("photo").equals("null") && !l.hasmap.get("photo").equals(""))
                                    new AQuery(FinalEdit.this).id(img_profile).image(l.hasmap.get("photo"));


                            }
                        });

                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                    My.alert(FinalEdit.this, "Student Details Not Loaded. Please Try Again.");
                } finally {
                    prog.dismiss();
                }
            }
        }).start();
    }

    /**
     * Copies every text field into final Strings on the UI thread first, then builds the request
     * on a worker thread, where the spinner selections are also read. It adds the Admission_no
     * extra, the saved School_Id and image_path.
     */
    public void update(View view) {

        // Admission_no comes from the launching Intent, not from the form, so this screen cannot
        // change it.
        final String Admission_no = getIntent().getStringExtra("Admission_no");
        final TextView edt_name = ((TextView) findViewById(R.id.edt_name));
        final TextView edt_fthernm = ((TextView) findViewById(R.id.edt_father_name));
        final TextView edt_roll = ((TextView) findViewById(R.id.edt_roll));
        final TextView edt_Mobile = ((TextView) findViewById(R.id.edt_mobile));
        final TextView edt_Adhar = ((TextView) findViewById(R.id.edt_aadhar));
        final TextView edt_Schoolnm = ((TextView) findViewById(R.id.edt_schoolname));
        final TextView edt_Fees = ((TextView) findViewById(R.id.edt_feees));
        final TextView edt_Transfee = ((TextView) findViewById(R.id.edt_trnsfeees));
        final TextView edt_StudentId = ((TextView) findViewById(R.id.edt_StudentId));


        final String name = edt_name.getText().toString();
        final String fathernm = edt_fthernm.getText().toString();
        final String roll = edt_roll.getText().toString();
        final String Mobile = edt_Mobile.getText().toString();
        final String aadhar = edt_Adhar.getText().toString();
        final String schoolnm = edt_Schoolnm.getText().toString();
        final String fees = edt_Fees.getText().toString();
        final String transfee = edt_Transfee.getText().toString();
        final String Dob = edt_DOB.getText().toString();
        final String StudentId = edt_StudentId.getText().toString();


        final ProgressDialog prog = new ProgressDialog(this);
        prog.setMessage("Please wait...");
        prog.setCanceledOnTouchOutside(false);
        prog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {


                    // Typed as HashMap<String, Object> and sent through the two-argument
                    // My.webMathod together with image_path.
                    HashMap<String, Object> par = new HashMap<>();
                    par.put("Request_Id", "854182");
                    par.put("Name", name);
                    par.put("Fathernm", fathernm);
                    // getSelectedItem is null when a spinner has no items. The resulting exception
                    // is caught below, and the user is told the update failed.
                    par.put("classnm", spn_class.getSelectedItem().toString());
                    par.put("sec", spn_sec.getSelectedItem().toString());
                    par.put("roll", roll);
                    par.put("Mobile", Mobile);
                    par.put("Aadhar", aadhar);
                    par.put("Schoolnm", schoolnm);
                    par.put("Fees", fees);
                    par.put("Transfee", transfee);
                    par.put("Admission_no", Admission_no);
                    par.put("School_Id", My.getSession(FinalEdit.this, "School_Id"));
                    par.put("Dob", Dob);
                    par.put("StudentId", StudentId);
                    par.put("image_path", image_path);


                    final String status = My.webMathod(par, image_path);
                    if (status.startsWith("success")) {

                        FinalEdit.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {


                                String sa[] = status.split("#pram#");
                                AlertDialog.Builder dialog = new AlertDialog.Builder(FinalEdit.this);
                                dialog.setTitle("Information");
                                dialog.setMessage("Successfully Update");
                                // OK opens Home and finishes this activity, so Back does not
                                // return to the edited form.
                                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(FinalEdit.this, Home.class);
                                        startActivity(intent);
                                        finish();
                                        dialog.dismiss();
                                    }
                                });
                                dialog.create().show();


                            }
                        });

                    } else {
                        // Any reply not starting with "success" is shown to the user word for
                        // word, on the UI thread.
                        FinalEdit.this.runOnUiThread(new Runnable() {
                            public void run() {

                                My.alert(FinalEdit.this, status);
                            }
                        });
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                    My.alert(FinalEdit.this, "Update Failed. Please Try Again.");
                } finally {
                    prog.dismiss();
                }
            }
        }).start();

    }


    /**
     * Camera and gallery results both go to My.beginCrop: the camera branch passes My.imageUri,
     * the gallery branch the Uri from the returned Intent. A code of 203 is handed to
     * My.handleCrop whatever its resultCode; any other result that fails these checks is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            My.beginCrop(this, My.imageUri);
        } else if (requestCode == PICK_IMAGE1 && resultCode == RESULT_OK && null != imageReturnedIntent) {

            // The null check above keeps getData from being called when the gallery returns no
            // Intent.
            My.beginCrop(this, imageReturnedIntent.getData());

        } else if (requestCode == 203) {
            // result of the crop screen started by My.beginCrop
            image_path = My.handleCrop(resultCode, imageReturnedIntent, img_profile);
        }
    }


    public void pick_image(View view) {
        // Both request codes are handed over so either source reports back to onActivityResult.
        My.pick_image(this, PICK_IMAGE1, CAMERA_REQUEST);
    }

    public void back(View view) {
        // Closes the screen without sending any edits.
        finish();
    }
}

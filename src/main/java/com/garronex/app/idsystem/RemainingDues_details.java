/*
 * Collects an amount and a charge type for one student, whose identity arrives as intent extras,
 * and posts them through My.webMathod together with the School_Id from the session. The request
 * runs on a worker thread behind a progress dialog that is shown first and dismissed in the
 * thread's finally block whatever the outcome. A reply starting with "success" brings up a
 * confirmation dialog whose OK button opens Home and closes this screen. Any other reply is shown
 * word for word as an alert.
 */
package com.garronex.app.idsystem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;

public class RemainingDues_details extends AppCompatActivity {
    /**
     * Assigned in submit rather than onCreate; the worker thread reads them, which works because
     * the thread is only started from submit after they are set.
     */
    EditText edt_amt, edt_typecharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remaining_dues_details);
    }

    /**
     * Checks the amount first, then the charge type, and reports only the first empty field. Only
     * isEmpty is tested, so text made of spaces counts as filled.
     */
    public void submit(View v) {
        edt_amt = (EditText) findViewById(R.id.edt_amt);
        edt_typecharge = (EditText) findViewById(R.id.edt_typecharge);

        if (edt_amt.getText().toString().isEmpty()) {
            My.alert(this, "Please Enter Amount");
        } else if (edt_typecharge.getText().toString().isEmpty()) {
            My.alert(this, "Please Specify Type Of Charge");
        } else {
            // Read on the UI thread and captured as finals for the worker; an extra missing from
            // the intent comes back null and goes into the request map as a null value.
            final String schoolname = getIntent().getStringExtra("schoolname");
            final String Classnm = getIntent().getStringExtra("Classnm");
            final String Roll = getIntent().getStringExtra("Roll");
            final String Sect = getIntent().getStringExtra("Sect");
            final String StuName = getIntent().getStringExtra("StuName");
            final String Student_Id = getIntent().getStringExtra("Student_Id");
            final ProgressDialog prog = new ProgressDialog(this);
            prog.setMessage("Please wait...");
            prog.setCanceledOnTouchOutside(false);
            prog.show();

            // Keeps the network call off the UI thread; every view change below is posted back
            // through runOnUiThread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        HashMap<String, String> prams = new HashMap<String, String>();
                        prams.put("Request_Id", "854180");
                        // Reads the field text again on the worker thread at send time, rather
                        // than reusing the strings checked above.
                        prams.put("Amount", edt_amt.getText().toString());
                        prams.put("ChargeType", edt_typecharge.getText().toString());
                        prams.put("Classnm", Classnm);
                        prams.put("Roll", Roll);
                        prams.put("Sect", Sect);
                        prams.put("schoolname", schoolname);
                        prams.put("StuName", StuName);
                        prams.put("Student_Id", Student_Id);
                        prams.put("School_Id", My.getSession(RemainingDues_details.this, "School_Id"));
                        final String status = My.webMathod(prams);
                        // Example: "success#pram#..." shows the confirmation, while a reply such
                        // as "Invalid student" is shown as that alert text.
                        if (status.startsWith("success")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the fixed message below is shown; no piece of the split
                                    // reply reaches the dialog.
                                    String[] data = status.split("#pram#");
                                    AlertDialog.Builder builder = new AlertDialog.Builder(RemainingDues_details.this);
                                    builder.setTitle("Information");
                                    builder.setMessage("Remaining Dues Added Successfully");

                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Opens Home and then finishes, so pressing back from
                                            // Home does not come back to this form.
                                            Intent intent = new Intent(RemainingDues_details.this, Home.class);
                                            startActivity(intent);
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
                                    My.alert(RemainingDues_details.this, status);
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        My.alert(RemainingDues_details.this, "Remaining Dues Not Added. Please Try Again.");
                    } finally {
                        // Runs after success, failure and exceptions alike, so the dialog never
                        // stays up; the posted UI runnables may still run after it is dismissed.
                        prog.dismiss();
                    }
                }
            }).start();
        }
    }

    /**
     * Closes the form without sending anything.
     */
    public void back(View view){
        finish();
    }
}

/*
 * Adds a named charge with an amount for one class and section. Both spinners are filled from JSON
 * lists kept in the session. update checks amount, charge type, class and section in that order
 * and stops at the first problem with an alert. Otherwise it posts the charge with the session's
 * school id and name on a worker thread behind a progress dialog. A reply starting with success
 * brings a confirmation whose OK opens Home, and any other reply is shown as the alert text.
 */
package com.garronex.app.idsystem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;

public class AdditionalCharge extends AppCompatActivity {

    Spinner
            spn_class, spn_sec;
    EditText edt_amt, edt_typecharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_charge);
        spn_class = (Spinner)findViewById(R.id.spn_class);
        spn_sec = (Spinner) findViewById(R.id.spn_sec);
        // Session values hold JSON arrays that My.jsontoarrylist turns into the item lists; update
        // treats the item Select as no choice made.
        ArrayList<String> mylist_class = My.jsontoarrylist(My.getSession(this, "Class_stud"));
        ArrayList<String> mylist_sect = My.jsontoarrylist(My.getSession(this, "sect_stud"));
        // Creating the ArrayAdapter instance having the Class list
        ArrayAdapter aa_class = new ArrayAdapter(this,android.R.layout.simple_spinner_item,mylist_class);
        // One layout for the closed spinner and another for each row of its open drop-down list.
        aa_class.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        spn_class.setAdapter(aa_class);
        ArrayAdapter aa_sect = new ArrayAdapter(this,android.R.layout.simple_spinner_item,mylist_sect);
        aa_sect.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        spn_sec.setAdapter(aa_sect);
    }
    public void update(View v) {
        // Looked up on each click instead of in onCreate; the worker thread reads these fields
        // later, after validation passes.
        edt_amt = (EditText) findViewById(R.id.edt_amt);
        edt_typecharge = (EditText) findViewById(R.id.edt_typecharge);
        if (edt_amt.getText().toString().isEmpty()) {
            My.alert(this, "Please Enter Amount");
        } else if (edt_typecharge .getText().toString().isEmpty()) {
            My.alert(this, "Please Specify Type Of Charge");
        } else if (spn_class.getSelectedItem().toString().equals("Select")) {
            My.alert(this, "Please Select Class.");
        } else if (spn_sec.getSelectedItem().toString().equals("Select")) {
            My.alert(this, "Please Select Section.");
        }  else {
            final ProgressDialog prog = new ProgressDialog(this);
            prog.setMessage("Please wait...");
            // Touches outside do not dismiss the dialog; the back key still can, since
            // setCancelable is left unchanged.
            prog.setCanceledOnTouchOutside(false);
            prog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("Request_Id", "854175");
                        map.put("Amount", edt_amt.getText().toString());
                        map.put("ChargeType", edt_typecharge.getText().toString());
                        map.put("classNm", spn_class.getSelectedItem().toString());
                        map.put("sect", spn_sec.getSelectedItem().toString());
                        map.put("School_Id", My.getSession(AdditionalCharge.this, "School_Id"));
                        map.put("SchoolName", My.getSession(AdditionalCharge.this, "SchoolName"));
                        // Blocking request whose reply is a status string; only its success prefix
                        // is tested.
                        final String status = My.webMathod(map);
                        // A reply without the success prefix, such as an error message, goes to
                        // the else branch and becomes the alert text.
                        if (status.startsWith("success"))
                            AdditionalCharge.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String sm[] = status.split("#pram#");
                                    AlertDialog.Builder ad = new AlertDialog.Builder(AdditionalCharge.this);
                                    ad.setTitle("Information");
                                    ad.setMessage("Fee Added Successfully");
                                    ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // OK starts Home and finishes this screen, so going
                                            // back from Home does not return to the filled form.
                                            Intent i = new Intent(AdditionalCharge.this, Home.class);
                                            startActivity(i);
                                            finish();
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog a = ad.create();
                                    a.show();

                                }
                            });
                        else

                            AdditionalCharge.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    My.alert(AdditionalCharge.this, status);
                                }
                            });
                    } catch (Exception ex) {
                        // An exception is only logged, with no alert; the finally block dismisses
                        // the progress dialog on success, failure and exception alike.
                        ex.printStackTrace();
                    } finally {
                        prog.dismiss();
                    }
                }
            }).start();
        }
    }

    /**
     * Finishes only, without starting Home as the success path does.
     */
    public void back(View v) {
        finish();
    }

}

/*
 * Shows the session's school name and, when created, fetches a student count and the advance and
 * due payment figures for the session's School_Id. The fetch runs on a worker thread behind a
 * progress dialog that touches outside it cannot cancel. A "#pram#"-separated reply fills three
 * text views, and the two amounts get the R.string.Rs text as a prefix. The button handlers open
 * Home, the profile, password change, additional charges or the last transaction, each finishing
 * this screen. Logout clears session keys and opens Login.
 */
package com.garronex.app.idsystem;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

public class SchoolAccount extends AppCompatActivity {
    /**
     * Kept so the UI-thread runnable can read the Rs string resource.
     */
    Context context;
    TextView studentCount, txt_advance_payment, txt_due_payment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_account);
        context = this;
        studentCount = findViewById(R.id.txt_student);
        txt_advance_payment = findViewById(R.id.txt_advance_payment);
        txt_due_payment = findViewById(R.id.txt_due_payment);
        TextView txt_school = findViewById(R.id.txt_schoolname);
        txt_school.setText(My.getSession(SchoolAccount.this, "SchoolName"));

        final ProgressDialog prog = new ProgressDialog(this);
        prog.setMessage("Please wait...");
        prog.setCanceledOnTouchOutside(false);
        prog.show();

        new Thread(new Runnable() {
            public void run() {
                try {
                    HashMap<String, String> prams = new HashMap<>();
                    prams.put("Request_Id", "854159");
                    prams.put("School_Id", My.getSession(SchoolAccount.this, "School_Id"));
                    final String status = My.webMathod(prams);
                    // Expects success#pram#count#pram#advance#pram#due. For example,
                    // "success#pram#120#pram#500#pram#300" shows 120, then the Rs string, a space
                    // and 500, then the same prefix with 300.
                    if (status.startsWith("success")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String[] spl = status.split("#pram#");
                                studentCount.setText(spl[1]);
                                txt_advance_payment.setText(context.getString(R.string.Rs) +" "+spl[2]);
                                txt_due_payment.setText(context.getString(R.string.Rs)+" "+spl[3]);
                            }
                        });

                    } else {
                        // A non-success reply is shown as is, and the three views keep their
                        // layout values.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                My.alert(SchoolAccount.this, status);
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    My.alert(SchoolAccount.this, "Account Not Loaded. Please Try Again.");
                } finally {
                    // Dismisses the dialog on every path, including exceptions.
                    prog.dismiss();
                }
            }
        }).start();
    }

    public void goBack(View view) {
        startActivity(new Intent(this, Home.class));
        finish();
    }


    public void editProf(View view) {
        startActivity(new Intent(this, SchoolProfile.class));
        finish();
    }

    /**
     * Clears the session before starting Login. Unlike the other navigation handlers, it does not
     * finish this screen.
     */
    public void logout(View view) {
        logout();
        startActivity(new Intent(this, Login.class));
    }

    /**
     * Sets SchoolLogo and EnablePin in the session to empty and Login_status to Inactive. Set_MPIN
     * fills EnablePin, and clearing it here removes the stored lock PIN. A writable database
     * handle is opened and closed within the method.
     */
    private void logout() {
        Local_data obj_Local_data = new Local_data(this);
        SQLiteDatabase sql = obj_Local_data.getWritableDatabase();
        ContentValues values = new ContentValues();
        My.setSession(this, "SchoolLogo", "");
        values.put("status", "Logout");
        My.setSession(this, "EnablePin", "");
        My.setSession(this, "Login_status", "Inactive");
        sql.close();
    }

    public void chngPassword(View view) {
        startActivity(new Intent(this, ChangePassword.class));
        finish();
    }

    public void additionalcharge(View view) {
        startActivity(new Intent(this, AdditionalCharge.class));
        finish();
    }

    public void lastTransaction(View view) {
        startActivity(new Intent(this, LastTransaction.class));
        finish();
    }

}

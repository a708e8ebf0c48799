/*
 * Shows a waiting screen for a newly registered school. refresh sends the stored SchoolName
 * through My.webMathod on a worker thread. A "success" reply brings up a confirmation whose OK
 * button opens Home; any other reply is shown as an alert. logout resets the login-related session
 * values and returns to Login.
 */
package com.garronex.app.idsystem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.HashMap;

public class Registration_Panding extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration__panding);
    }

    public void refresh(View view) {
        final ProgressDialog prog = new ProgressDialog(this);
        prog.setMessage("Please wait...");
        prog.setCanceledOnTouchOutside(false);
        prog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("Request_Id", "854177");
                    // Depends on the SchoolName value that Registration stored from its
                    // registration reply.
                    data.put("SchoolName", My.getSession(Registration_Panding.this, "SchoolName"));

                    final String status = My.webMathod(data);
                    if (status.startsWith("success")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final String[] x = status.split("#pram#");

                                AlertDialog.Builder builder = new AlertDialog.Builder(Registration_Panding.this);
                                builder.setTitle("Information");
                                builder.setMessage("Successfully Approve");

                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Home replaces this screen, so it is not kept on the back
                                        // stack.
                                        Intent intent = new Intent(Registration_Panding.this, Home.class);
                                        startActivity(intent);
                                        finish();
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alert11 = builder.create();
                                alert11.show();

                            }
                        });
                    } else {
                        // The reply text is shown unchanged, and the user stays on this screen to
                        // try refresh again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                My.alert(Registration_Panding.this, status);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    My.alert(Registration_Panding.this, "Status Not Refreshed. Please Try Again.");
                } finally {
                    prog.dismiss();
                }
            }
        }).start();

    }

    /**
     * Takes a View so it can act as an XML onClick handler. It resets the session first, then
     * opens Login and finishes, so this screen leaves the back stack.
     */
    public void logout(View view) {
        logout();
        startActivity(new Intent(this, Login.class));
        finish();
    }
    /**
     * Empties SchoolLogo and EnablePin and sets Login_status to Inactive. School_Id, SchoolName,
     * Mobile and SchoolAddress keep their stored values.
     */
    private void logout() {
        Local_data helper = new Local_data(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues c = new ContentValues();

        My.setSession(this, "SchoolLogo", "");
        c.put("status", "Logout");

        My.setSession(this, "EnablePin", "");
        My.setSession(this, "Login_status", "Inactive");
        db.close();


    }
}

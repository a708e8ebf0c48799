/*
 * Changes the account password from a form prefilled with the mobile number stored in the session.
 * cngPassword checks the fields in order and stops at the first failure with an alert. It then
 * sends mobile, old and new password on a worker thread while a progress dialog blocks the screen.
 * A reply beginning with success brings a confirmation whose OK opens Home and closes this screen,
 * and any other reply is shown as the alert text.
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
import android.widget.ImageView;

import java.util.HashMap;

public class ChangePassword extends AppCompatActivity {
    EditText
            edt_mobile,edt_oldpassword, edt_newpassword;
    ImageView
            sch_logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        edt_mobile = (EditText)findViewById(R.id.edt_mobile);
        // Prefilled from the session but still editable, and read again on submit.
        edt_mobile.setText(My.getSession(this, "Mobile"));
        sch_logo=(ImageView)findViewById(R.id.sch_logo);
    }

    public void cngPassword(View v) {
        // Looked up on every click; the thread below reads these fields only after validation
        // passes.
        edt_mobile = (EditText) findViewById(R.id.edt_mobile);
        edt_oldpassword = (EditText) findViewById(R.id.edt_oldpassword);
        edt_newpassword = (EditText) findViewById(R.id.edt_newpassword);

        if (edt_mobile.getText().toString().isEmpty()) {
            My.alert(ChangePassword.this, "Please Enter Your Mobile No");
        }
        else  if (edt_mobile.getText().toString().length()<10) {
            My.alert(ChangePassword.this, "Mobile No. must be 10 digit only");
        }
        else if (edt_oldpassword.getText().toString().isEmpty()) {
            My.alert(ChangePassword.this, "Please Enter Your OldPassword");
        }
        else if (edt_newpassword.getText().toString().isEmpty()) {
            My.alert(ChangePassword.this, "Please Enter Your NewPassword");
        }
        else {
            final ProgressDialog prog = new ProgressDialog(this);
            prog.setMessage("Please wait...");
            prog.setCanceledOnTouchOutside(false);
            prog.show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        HashMap<String,String> map = new HashMap<String, String>();
                        map.put("Request_Id", "854166");
                        map.put("Mobile", edt_mobile.getText().toString());
                        map.put("OldPassword", edt_oldpassword.getText().toString());
                        map.put("NewPassword", edt_newpassword.getText().toString());
                        // This request blocks, which is why it runs on the worker thread; its
                        // reply is a status string.
                        final String status = My.webMathod(map);
                        // A reply without the success prefix is shown as it stands in an alert.
                        if (status.startsWith("success"))
                            ChangePassword.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                     AlertDialog.Builder ad=new AlertDialog.Builder(ChangePassword.this);
                                    ad.setTitle("Information");
                                    ad.setMessage("Password Change Succcessfully");
                                    ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Home is started and this screen finished, so it
                                            // leaves the back stack.
                                            Intent i = new Intent(ChangePassword.this, Home.class);
                                            startActivity(i);
                                            finish();
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog a=ad.create();
                                    a.show();

                                }
                            });
                        else
                            ChangePassword.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    My.alert(ChangePassword.this,status);
                                }
                            });
                    }
                    catch (Exception ex)
                    {
                        // A failed request is logged and followed by a generic retry message;
                        // finally still dismisses the progress dialog in every case.
                        ex.printStackTrace();
                        My.alert(ChangePassword.this, "Password Not Changed. Please Try Again.");
                    }
                    finally {
                        prog.dismiss();
                    }
                }
            }).start();


        }
    }
}

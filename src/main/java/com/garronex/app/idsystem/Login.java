/*
 * Entry screen that signs a user in with a mobile number and password. onCreate starts
 * select_class, which caches class, section and "session" values taken from a "#pram#"-split
 * reply. If the saved Login_status is "Active", it then goes straight to Home. login validates the
 * input and sends the credentials from a worker thread; on success it stores the school details
 * and the Active status before opening Home. forgetPassword offers a dial or SMS intent.
 */
package com.garronex.app.idsystem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;

import java.util.HashMap;

public class Login extends AppCompatActivity {

    EditText Mobile,Password;
    String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // createFromAsset throws if the font file is not in assets, so this asset must ship with
        // the app.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Lusitana-Bold.ttf");
        TextView txt_system=((TextView)findViewById(R.id.txt_system));
        txt_system.setTypeface(typeface);
        // Runs before the Login_status check, so the cached lists are refreshed on every launch,
        // including launches that go straight to Home.
        select_class();

        // Only the exact value "Active", which a successful login writes, skips the form.
        if(My.getSession(Login.this,"Login_status").equals("Active"))
        {
            startActivity(new Intent(this,Home.class));
            finish();
        }

    }

    /**
     * Runs without a progress dialog; a failure is only printed, and a non-success reply leaves
     * earlier saved values as they are.
     */
    private void select_class() {


        new Thread(new Runnable() {

            @Override
            public void run() {

                try
                {

                    HashMap<String,String> par = new HashMap<>();
                    par.put("Request_Id", "854163");


                    final String status = My.webMathod(par);
                    if (status.startsWith("success")) {

                        Login.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                String ssta[] = status.split("#pram#");
                                // FinalEdit reads Class_stud and sect_stud back with
                                // My.jsontoarrylist to fill its spinners.
                                My.setSession(Login.this,"Class_stud",ssta[1]);
                                My.setSession(Login.this,"sect_stud",ssta[2]);
                                My.setSession(Login.this,"session",ssta[3]);

                            }
                        });

                    }
                }
                catch (Exception ee)
                {
                    ee.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Checks run in order and only the first failing one is shown. The length check rejects fewer
     * than 10 characters but accepts more, so "98765" is refused while a 12-character entry
     * passes.
     */
    public void login(View view) {


         // Kept in fields so the worker thread below can read the entered values.
         Mobile = (EditText) findViewById(R.id.edt_mobile);
         Password = (EditText) findViewById(R.id.edt_password);

        if(Mobile.getText().toString().isEmpty())
        {

            My.alert(Login.this,"Please Enter Your Mobile No");
        }

        else if(Mobile.getText().toString().length()<10)
        {
            My.alert(Login.this,"Mobile No. must be 10 digit only");
        }

        else if(Password.getText().toString().isEmpty())
        {

            My.alert(Login.this,"Please Enter Your Password");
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

                            HashMap<String, String> par = new HashMap<>();
                            par.put("Request_Id", "854152");
                            par.put("Mobile", Mobile.getText().toString());
                            par.put("Password", Password.getText().toString());

                            final String status = My.webMathod(par);
                            if (status.startsWith("success")) {

                                Login.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        String ssta[] = status.split("#pram#");
                                        // Indexes 1 to 5 of the reply are stored in order;
                                        // Login_status is written last, only after the school
                                        // details are saved.
                                        My.setSession(Login.this, "SchoolName", ssta[1]);
                                        My.setSession(Login.this, "Mobile", ssta[2]);
                                        My.setSession(Login.this, "SchoolLogo", ssta[3]);
                                        My.setSession(Login.this, "School_Id", ssta[4]);
                                        My.setSession(Login.this, "SchoolAddress", ssta[5]);
                                        My.setSession(Login.this, "Login_status", "Active");

                                        AlertDialog.Builder dialog = new AlertDialog.Builder(Login.this);
                                        dialog.setTitle("Information");
                                        dialog.setMessage("Successfully Login");
                                        // Finishing Login after opening Home means Back leaves the
                                        // app instead of returning here.
                                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Login.this, Home.class);
                                                startActivity(intent);
                                                finish();
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.create().show();


                                    }
                                });

                            } else {

                                // Any reply not starting with "success" is shown word for word.
                                Login.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        My.alert(Login.this, status);

                                    }
                                });
                            }
                        } catch (Exception ee) {
                            // An exception is only printed; the user gets no message, but the
                            // dialog still closes in finally.
                            ee.printStackTrace();
                        } finally {
                            prog.dismiss();
                        }
                    }
                }).start();


        }
    }


    /**
     * Sends the saved SchoolName and School_Id through My.request; exceptions are caught and
     * dropped.
     */
    public void fetchSchoolFeeDetails() {

        try {


            HashMap<String, String> params = new HashMap<>();
            params.put("Request_Id" , "854168");
            params.put("SchoolName" , My.getSession(this, "SchoolName"));
            params.put("School_Id" , My.getSession(this, "School_Id"));

            My.request(this, params, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                }
            }, false);

        } catch (Exception ee) {

        }
    }

    public void registation(View view) {
        // Login is finished, so leaving Registration does not come back to this screen.
        startActivity(new Intent(this, Registration.class));
        finish();
    }

    /**
     * Shows a dialog with call and message buttons. Call opens a second dialog whose radio options
     * set number, and the chosen number is passed to the dialer.
     */
    public void forgetPassword(View view) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View alrt = inflater.inflate(R.layout.template_forget_password, null);
        ad.setView(alrt);
        final AlertDialog Alrt = ad.create();
        Button btn_call = (Button) alrt.findViewById(R.id.btn_call);
        Button btn_msg = (Button) alrt.findViewById(R.id.btn_msg);


        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                android.app.AlertDialog.Builder builderSingle = new android.app.AlertDialog.Builder(Login.this);
                builderSingle.setTitle("Contact Us");

                final RadioGroup rg = new RadioGroup(Login.this);
                RadioButton rb1 = new RadioButton(Login.this);
                rb1.setText("5550100001");
                RadioButton rb2 = new RadioButton(Login.this);
                rb2.setText("5550100002");
                // Both buttons sit in one RadioGroup, so checking one unchecks the other and
                // number always follows the visible choice.
                rg.addView(rb1);

                rg.addView(rb2);
                builderSingle.setView(rg);

                rb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView.isChecked()) {
                            number = ((RadioButton) buttonView).getText().toString();

                        }
                    }
                });

                rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (buttonView.isChecked()) {
                            number = ((RadioButton) buttonView).getText().toString();

                        }
                    }
                });
                // Checked only after both listeners are attached, so the first option's listener
                // runs and number is set before Call can be pressed.
                rb1.setChecked(true);

                builderSingle.setPositiveButton("Call", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call itself.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                        startActivity(callIntent);
                        dialog.dismiss();
                    }
                });
                builderSingle.create().show();

            }
        });

        btn_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a messaging app addressed to the same number as the first radio option.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5550100001")));

            }
        });

        Alrt.show();
    }
}

/*
 * Shows one student's profile and dues, built from the string extras of the Intent that opened the
 * screen, and offers actions on that student. onCreate binds the views, fills in the name, class,
 * section, roll and photo, then calls fetchDetails. fetchDetails sends a request through
 * My.webMathod on a worker thread and writes the returned fee and payment into txt_fees and
 * txt_payment on the UI thread. onStart and onResume call loadData, which refills the same views
 * from the same extras. The public methods taking a View either open other screens, passing the
 * extras on under their own keys, or confirm and send a delete or backup request on a worker
 * thread as fetchDetails does.
 */
package com.garronex.app.idsystem;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.util.HashMap;

/**
 * Holds no student data of its own beyond the bound views; every value shown or sent is read again
 * from getIntent() where it is needed.
 */
public class Student_duesdetails extends AppCompatActivity {

    /**
     * Set to this activity in onCreate, before any dialog or worker thread is created, and used as
     * their Context; a handler that ran before onCreate would see null.
     */
    Context context;
    /**
     * loadData re-binds these on each onStart and onResume.
     */
    TextView txt_fees, txt_payment, txt_class, sect, txt_roll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before any findViewById call below, or each lookup returns null
        // and the setText calls throw.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_duesdetails);
        context = this;

        // getStringExtra returns null for any key the launching Intent did not carry, so each of
        // these locals may be null.
        String StuName = getIntent().getStringExtra("StuName");
        String fathername = getIntent().getStringExtra("FathName");
        String admsnId = getIntent().getStringExtra("AdmsnId");
        String School = getIntent().getStringExtra("schoolname");
        String icon = getIntent().getStringExtra("icon");
        String mob = getIntent().getStringExtra("Mob");

        String Class = getIntent().getStringExtra("Class");
        String roll = getIntent().getStringExtra("Roll");
        String Sect = getIntent().getStringExtra("Sect");
        String Student_Id = getIntent().getStringExtra("Student_Id");


        // txt_fees and txt_payment must be bound here, before fetchDetails is called, because its
        // UI-thread callback writes into these fields.
        txt_fees = (TextView) findViewById(R.id.txt_fees);
        txt_payment = (TextView) findViewById(R.id.txt_payment);
        txt_class = (TextView) findViewById(R.id.txt_class);
        txt_class.setText(Class);
        sect = (TextView) findViewById(R.id.sect);
        sect.setText(Sect);
        txt_roll = (TextView) findViewById(R.id.txt_roll);
        txt_roll.setText(roll);
        final TextView txt_student = (TextView) findViewById(R.id.txt_name);
        txt_student.setText(StuName);

        // An icon of exactly "No" shows the no_photo drawable, and any other value shows
        // logo_photoshp. A null icon makes equals throw; the empty catch absorbs that, so the
        // image is left as the layout set it.
        try {
            if (icon.equals("No")) {
                ImageView imgview = (ImageView) findViewById(R.id.img_profile);
                new AQuery(context).id(imgview).image(R.drawable.no_photo);

            } else {
                ImageView imgview = (ImageView) findViewById(R.id.img_profile);
                new AQuery(context).id(imgview).image(R.drawable.logo_photoshp);
            }
        } catch (Exception e) {

        }
        // Starts the background load only after every view it touches is bound.
        fetchDetails();
    }

    @Override
    protected void onStart() {
        // loadData runs before super.onStart, so the views are filled before the base class
        // finishes starting the activity.
        loadData();
        super.onStart();
    }

    /**
     * Repeats onCreate's binding and filling from the Intent extras. It sets the image with
     * setImageResource rather than AQuery and has no try around the icon check. Because onStart
     * and onResume both call it, a normal launch runs it twice after onCreate.
     */
    private void loadData() {
        String StuName      = getIntent().getStringExtra("StuName");
        String fathername   = getIntent().getStringExtra("FathName");
        String admsnId      = getIntent().getStringExtra("AdmsnId");
        String School       = getIntent().getStringExtra("schoolname");
        String icon         = getIntent().getStringExtra("icon");
        String mob          = getIntent().getStringExtra("Mob");


        String Class        = getIntent().getStringExtra("Class");
        String roll         = getIntent().getStringExtra("Roll");
        String Sect         = getIntent().getStringExtra("Sect");
        String Student_Id   = getIntent().getStringExtra("Student_Id");


        // findViewById returns the same views from the current layout, so reassigning the fields
        // leaves them pointing at the views fetchDetails updates.
        txt_fees            =(TextView)findViewById(R.id.txt_fees);
        txt_payment         =(TextView)findViewById(R.id.txt_payment);
        txt_class           =(TextView)findViewById(R.id.txt_class);
            txt_class.setText(Class);
        sect                =(TextView)findViewById(R.id.sect);
            sect.setText(Sect);
        txt_roll            =(TextView)findViewById(R.id.txt_roll);
            txt_roll.setText(roll);
        final TextView txt_student      =(TextView)findViewById(R.id.txt_name);
            txt_student.setText(StuName);

        // Uses the same rule as onCreate: exactly "No" selects no_photo, and anything else selects
        // logo_photoshp.
        if (icon.equals("No")){
            ImageView           imgview = (ImageView) findViewById(R.id.img_profile);
                                imgview.setImageResource(R.drawable.no_photo);
        }else {
            ImageView           imgview = (ImageView) findViewById(R.id.img_profile);
                                imgview.setImageResource(R.drawable.logo_photoshp);
        }
    }

    @Override
    protected void onResume() {
        // Also runs on each return to the screen, so text set from the extras is restored.
        // txt_fees and txt_payment are not touched here, so the last fetched values stay.
        loadData();
        super.onResume();
    }

    /**
     * Copies the extras into final locals so the anonymous Runnable below can capture them.
     */
    private void fetchDetails() {
        final String AdmsnId = getIntent().getStringExtra("AdmsnId");
        final String schoolname = getIntent().getStringExtra("schoolname");
        final String Classnm = getIntent().getStringExtra("Class");
        final String Roll = getIntent().getStringExtra("Roll");
        final String Student_Id = getIntent().getStringExtra("Student_Id");


        // Shown on the UI thread before the worker starts. It cannot be dismissed by touching
        // outside, so it stays until the worker's finally block dismisses it.
        final ProgressDialog prog = new ProgressDialog(this);
        prog.setMessage("Please wait...");
        prog.setCanceledOnTouchOutside(false);
        prog.show();


        // The request runs off the UI thread. Results reach the views only through runOnUiThread,
        // because Android views may be changed only on the thread that created them.
        Thread trd = new Thread(new Runnable() {


            @Override
            public void run() {
                try {

                    // Keys sent: a fixed Request_Id, the student's identifiers from the extras,
                    // and School_Id read from My.getSession under that key.
                    HashMap<String, String> para = new HashMap<>();
                    para.put("Request_Id", "854156");
                    para.put("AdmsnId", AdmsnId);
                    para.put("schoolname", schoolname);
                    para.put("School_Id", My.getSession(Student_duesdetails.this, "School_Id"));
                    para.put("Classnm", Classnm);
                    para.put("Roll", Roll);
                    para.put("Student_Id", Student_Id);


                    // Only a reply beginning with "success" changes the screen. Any other reply
                    // just lets the finally block dismiss the progress dialog and leaves the fee
                    // and payment text as it was.
                    final String status = My.webMathod(para);
                    if (status.startsWith("success")) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // the reply fields are separated by "#pram#"
                                String[] ss = status.split("#pram#");

                                ListView listView = (ListView) Student_duesdetails.this.findViewById(R.id.listView);
                                My.jsontoList(ss[1]);

                                // Uses the fourth and fifth fields of the reply. For a reply of
                                // "success#pram#A#pram#B#pram#C#pram#D", ss[3] is "C", so
                                // txt_payment shows "C"; ss[4] is "D", so txt_fees shows the
                                // R.string.Rs text, a space, then "D".
                                txt_fees.setText(context.getString(R.string.Rs) + " " + (ss[4]));
                                txt_payment.setText(ss[3]);


                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception thrown on the worker thread, including from My.webMathod, ends
                    // up here. The message is then passed to My.alert with this activity.
                    e.printStackTrace();
                    My.alert(Student_duesdetails.this, "Details Not Loaded. Please Try Again.");
                } finally {
                    // Runs on success, on a non-success reply and on an exception, so the progress
                    // dialog never stays up once the worker ends.
                    prog.dismiss();
                }
            }
        });
        trd.start();

    }

    /**
     * Ends this activity, which returns the user to the screen below it in the task.
     */
    public void back(View view) {
        finish();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. For Mob
     * "12345" the data URI is "tel:12345".
     */
    public void calling(View view) {
        String mobb = getIntent().getStringExtra("Mob");
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + mobb));
        startActivity(callIntent);
    }


    public void whatsapp(View view) {

        // getStringExtra already returns a String, so toString returns the same value.
        String toNumber = (getIntent().getStringExtra("Mob")).toString();


        toNumber = "+91" + toNumber;

        if (whatsappInstalledOrNot("com.whatsapp")) {
            Intent sendIntent = new Intent("android.intent.action.MAIN");
            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            sendIntent.putExtra("jid", toNumber + "@s.whatsapp.net");
            startActivity(sendIntent);
        } else {
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
            startActivity(goToMarket);
        }
    }


    /**
     * The result is false only when the package manager throws NameNotFoundException.
     */
    private boolean whatsappInstalledOrNot(String packageName) {
        // Only the presence of the package matters here; the PackageInfo returned is discarded.
        PackageManager pm = this.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;

    }

    /**
     * Forwards the student's extras to AcceptPayment, renaming "Class" to "Classnm" and "icon" to
     * "img_icon". finish removes this screen, so leaving AcceptPayment does not return here.
     */
    public void acceptPayment(View view) {
        String stuName=getIntent().getStringExtra("StuName");
        String FathName=getIntent().getStringExtra("FathName");
        String Mob=getIntent().getStringExtra("Mob");
        String Classnm=getIntent().getStringExtra("Class");
        String Roll=getIntent().getStringExtra("Roll");
        String Student_ID=getIntent().getStringExtra("Student_Id");
        Intent i=new Intent(this,AcceptPayment.class);
        i.putExtra("StuName",stuName);
        i.putExtra("FathName",FathName);
        i.putExtra("Mob",Mob);
        i.putExtra("Classnm",Classnm);
        i.putExtra("Roll",Roll);
        i.putExtra("Student_Id",Student_ID);
        i.putExtra("AdmsnId",getIntent().getStringExtra("AdmsnId"));
        i.putExtra("schoolname",getIntent().getStringExtra("schoolname"));
        i.putExtra("img_icon",getIntent().getStringExtra("icon"));
        i.putExtra("Sect",getIntent().getStringExtra("Sect"));
        startActivity(i);
        finish();
    }

    /**
     * Sends "schoolname" as "schnm" and "Class" as "Classnm". Payment is the current text of
     * txt_payment, so if fetchDetails has not succeeded yet, it carries whatever text the view
     * held before. This screen stays open underneath.
     */
    public void paymentDetails(View view) {
        String stuName=getIntent().getStringExtra("StuName");
        String FathName=getIntent().getStringExtra("FathName");
        String admsnId=getIntent().getStringExtra("AdmsnId");
        String schoolname=getIntent().getStringExtra("schoolname");
        String Classnm=getIntent().getStringExtra("Class");
        String Roll=getIntent().getStringExtra("Roll");
        String icon=getIntent().getStringExtra("icon");
        String Mob=getIntent().getStringExtra("Mob");
        String Student_ID=getIntent().getStringExtra("Student_Id");
        Intent i1=new Intent(this,PaymentDetails.class);
        i1.putExtra("AdmsnId",admsnId);
        i1.putExtra("schnm",schoolname);
        i1.putExtra("Roll",Roll);
        i1.putExtra("Classnm",Classnm);
        i1.putExtra("Student_Id",Student_ID);
        i1.putExtra("StuName",stuName);
        i1.putExtra("FathName",FathName);
        i1.putExtra("Payment",txt_payment.getText().toString());
        startActivity(i1);
    }

    /**
     * Unlike acceptPayment and paymentDetails, keeps the original "Class" and "schoolname" key
     * names for Student_DuesPage, and does not finish this screen.
     */
    public void Dues_details(View view) {
        String stuName=getIntent().getStringExtra("StuName");
        String FathName=getIntent().getStringExtra("FathName");
        String admsnId=getIntent().getStringExtra("AdmsnId");
        String schoolname=getIntent().getStringExtra("schoolname");
        String Classnm=getIntent().getStringExtra("Class");
        String Roll=getIntent().getStringExtra("Roll");
        String icon=getIntent().getStringExtra("icon");
        String Mob=getIntent().getStringExtra("Mob");
        String Sect=getIntent().getStringExtra("Sect");
        String Student_ID=getIntent().getStringExtra("Student_Id");
        Intent i1=new Intent(this,Student_DuesPage.class);
        i1.putExtra("AdmsnId",admsnId);
        i1.putExtra("schoolname",schoolname);
        i1.putExtra("Roll",Roll);
        i1.putExtra("Class",Classnm);
        i1.putExtra("StuName",stuName);
        i1.putExtra("FathName",FathName);
        i1.putExtra("Sect",Sect);
        i1.putExtra("Student_Id",Student_ID);
        startActivity(i1);
    }

    /**
     * Starts EditStudent with no extras, so that screen receives nothing about this student from
     * here.
     */
    public void edt_Student(View view) {
        startActivity(new Intent(this, EditStudent.class));
    }

    /**
     * Passes the name, mobile and icon on, renaming "icon" to "img_icon" as acceptPayment does.
     */
    public void sendsms(View view) {
        Intent i = new Intent(this, Send_Sms.class);
        i.putExtra("StuName", getIntent().getStringExtra("StuName"));
        i.putExtra("Mob", getIntent().getStringExtra("Mob"));
        i.putExtra("img_icon", getIntent().getStringExtra("icon"));
        startActivity(i);
    }

    /**
     * Nothing is sent until the user presses Ok. Cancel only closes the confirmation.
     */
    public void del_student(View view) {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("Confirmation");
        builder.setMessage("Are You Sure Want to Delete This Student ?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Created inside the Ok handler with the activity as Context, so it appears over
                // this screen while the delete request runs.
                final ProgressDialog prog = new ProgressDialog(context);
                prog.setMessage("Please wait...");
                prog.setCanceledOnTouchOutside(false);
                prog.show();

                Thread trd = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HashMap<String, String> para = new HashMap<>();
                            // The delete request names its keys differently from fetchDetails:
                            // "SchoolName", "Roll_no" and "class".
                            para.put("Request_Id", "854174");
                            para.put("SchoolName",getIntent().getStringExtra("schoolname"));
                            para.put("Roll_no",getIntent().getStringExtra("Roll"));
                            para.put("class",getIntent().getStringExtra("Class"));
                            para.put("School_Id", My.getSession(Student_duesdetails.this, "School_Id"));
                            para.put("Student_Id",getIntent().getStringExtra("Student_Id"));

                            // Home opens and this screen finishes once the student is deleted, so
                            // the user never comes back to this student's page; otherwise the
                            // reply, or the failure, is shown.
                            String status = My.webMathod(para);
                            if (status.startsWith("success")) {
                                Intent ij = new Intent(context, Home.class);
                                context.startActivity(ij);
                                finish();
                            } else My.alert(context, status);

                        } catch (Exception e) {
                            e.printStackTrace();
                            My.alert(context, "Student Not Deleted. Please Try Again.");
                        } finally {
                            prog.dismiss();
                        }
                    }
                });
                trd.start();
            }

        });
        // Closes the confirmation without sending anything.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog=builder.create();
        dialog.show();

    }

    /**
     * Sends the student's identifiers, name and section with a fixed Request_Id on a worker
     * thread. A reply starting with "success" shows a green confirmation whose OK opens Home and
     * finishes this screen. Any other reply shows a red notice and leaves the user here.
     */
    public void createBackup(View view) {


        final String AdmsnId = getIntent().getStringExtra("AdmsnId");
        final String schoolname = getIntent().getStringExtra("schoolname");
        final String Classnm = getIntent().getStringExtra("Class");
        final String Roll = getIntent().getStringExtra("Roll");
        final String Student_Id = getIntent().getStringExtra("Student_Id");
        final String StuName = getIntent().getStringExtra("StuName");
        final String Sect = getIntent().getStringExtra("Sect");


        // Shown before the worker starts and dismissed in its finally block. The result dialogs
        // are posted to the UI thread separately, so they can appear after this one closes.
        final ProgressDialog prog = new ProgressDialog(this);
        prog.setMessage("Please wait...");
        prog.setCanceledOnTouchOutside(false);
        prog.show();


        Thread trd = new Thread(new Runnable() {


            @Override
            public void run() {
                try {

                    HashMap<String, String> para = new HashMap<>();
                    para.put("Request_Id", "854183");
                    para.put("AdmsnId", AdmsnId);
                    para.put("SchoolName", schoolname);
                    para.put("School_Id", My.getSession(Student_duesdetails.this, "School_Id"));
                    para.put("class", Classnm);
                    para.put("StuName",StuName);
                    para.put("Roll", Roll);
                    para.put("Student_Id", Student_Id);
                    para.put("Sect", Sect);


                    final String status = My.webMathod(para);
                    // If the call throws, neither dialog appears; the catch shows the failure
                    // instead.
                    if (status.startsWith("success")) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                String[] ss = status.split("#pram#");
                                // Built from android.app.AlertDialog, while the failure branch
                                // below uses the support-library builder.
                                android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(Student_duesdetails.this);
                                alertDialog.setTitle("Information");
                                // Html.fromHtml turns the font tag into styled text, so the
                                // message appears green.
                                alertDialog.setMessage(Html.fromHtml("<font color='#4CAF50'>BackUp Created Successfully</font>"));
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opening Home and then finishing means this student's
                                        // screen is gone once the backup is confirmed.
                                        Intent i = new Intent(Student_duesdetails.this, Home.class);
                                        startActivity(i);
                                        finish();

                                        dialog.dismiss();

                                    }
                                });
                                alertDialog.create().show();
                            }
                        });
                    } else {
                        // Reached for any reply not starting with "success". The dialog here only
                        // closes itself.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Student_duesdetails.this);
                                alertDialog.setTitle("Information");
                                alertDialog.setMessage(Html.fromHtml("<font color='#F44336'>BackUp Not Taken Properly.</font>"));
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();

                                    }
                                });
                                alertDialog.create().show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Covers exceptions from the request itself. Neither result dialog is shown in
                    // that case.
                    My.alert(Student_duesdetails.this, "BackUp Not Taken Properly.");
                } finally {
                    prog.dismiss();
                }
            }
        });
        trd.start();

    }

    /**
     * Shows a small menu inflated from template_studenteditable with three controls: edit, delete,
     * and a dismiss control on img_dismiss. The dialog is created before the listeners are set so
     * the dismiss handler can capture it as a final local.
     */
    public void edit_student(View view) {

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        LayoutInflater layoutInflater=getLayoutInflater();
        View view2=layoutInflater.inflate(R.layout.template_studenteditable,null);
        builder.setView(view2);
        final AlertDialog alert = builder.create();

        TextView txt_edit=(TextView)view2.findViewById(R.id.txt_edit);

        TextView txt_delete=(TextView)view2.findViewById(R.id.txt_delete);

            TextView txt_cross=(TextView)view2.findViewById(R.id.img_dismiss);

        txt_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                                // EditStudent_next receives renamed keys: schoolname becomes
                                // SchoolName, Roll becomes roll_no, AdmsnId becomes Admission_no
                                // and Class becomes class. Address is forwarded as whatever the
                                // launching Intent carried, which is null if it had none. finish
                                // closes this screen afterwards.
                                Intent ik = new Intent(context,EditStudent_next.class);
                                ik.putExtra("SchoolName",getIntent().getStringExtra("schoolname"));
                                ik.putExtra("roll_no",getIntent().getStringExtra("Roll"));
                                ik.putExtra("Admission_no",getIntent().getStringExtra("AdmsnId"));
                                ik.putExtra("class",getIntent().getStringExtra("Class"));
                                ik.putExtra("Sect",getIntent().getStringExtra("Sect"));
                ik.putExtra("Student_Id",getIntent().getStringExtra("Student_Id"));
                ik.putExtra("Address",getIntent().getStringExtra("Address"));

                                context.startActivity(ik);
                                finish();
            }
        });


        // Opens a second confirmation over the menu. Only YES sends the delete request.
        txt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(Student_duesdetails.this);
                builder.setTitle("Confirmation");
                builder.setMessage("Are You Sure Want to Delete This Student?.");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Created when YES is pressed, so the progress dialog covers the screen
                        // while the delete request runs.
                        final ProgressDialog prog = new ProgressDialog(context);
                        prog.setMessage("Please wait...");
                        prog.setCanceledOnTouchOutside(false);
                        prog.show();

                        Thread trd = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    HashMap<String, String> para = new HashMap<>();
                                    // This is the same delete request as del_student, with the
                                    // same rule that Home opens only once the student is deleted.
                                    para.put("Request_Id", "854174");
                                    para.put("SchoolName",getIntent().getStringExtra("schoolname"));
                                    para.put("Roll_no",getIntent().getStringExtra("Roll"));
                                    para.put("class",getIntent().getStringExtra("Class"));
                                    para.put("School_Id", My.getSession(Student_duesdetails.this, "School_Id"));
                                    para.put("Student_Id",getIntent().getStringExtra("Student_Id"));

                                    String status = My.webMathod(para);
                                    if (status.startsWith("success")) {
                                        Intent ij = new Intent(context, Home.class);
                                        context.startActivity(ij);
                                        finish();
                                    } else My.alert(context, status);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    My.alert(context, "Student Not Deleted. Please Try Again.");
                                } finally {
                                    prog.dismiss();
                                }
                            }
                        });
                        trd.start();
                    }

                });
                // Closes only the confirmation; the edit and delete menu stays open.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog=builder.create();
                dialog.show();
            }
        });
        alert.show();

        txt_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes only the menu dialog and leaves this screen as it is.
                alert.dismiss();
            }
        });
        alert.show();

    }

    /**
     * Same pattern as edit_student, built from template_finaledit, with only an edit action and a
     * dismiss control.
     */
    public void final_edit_student(View view) {
         AlertDialog.Builder builder=new AlertDialog.Builder(this);
        LayoutInflater layoutInflater=getLayoutInflater();
        View view2=layoutInflater.inflate(R.layout.template_finaledit,null);
        builder.setView(view2);
        final AlertDialog alert = builder.create();

        TextView txt_edit=(TextView)view2.findViewById(R.id.txt_edit);


        TextView txt_cross=(TextView)view2.findViewById(R.id.img_dismiss);

        txt_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the same renamed keys as edit_student but no Address, then finishes this
                // screen.
                Intent ik = new Intent(context,FinalEdit.class);
                ik.putExtra("SchoolName",getIntent().getStringExtra("schoolname"));
                ik.putExtra("roll_no",getIntent().getStringExtra("Roll"));
                ik.putExtra("Admission_no",getIntent().getStringExtra("AdmsnId"));
                ik.putExtra("class",getIntent().getStringExtra("Class"));
                ik.putExtra("Sect",getIntent().getStringExtra("Sect"));
                ik.putExtra("Student_Id",getIntent().getStringExtra("Student_Id"));

                context.startActivity(ik);
                finish();
            }
        });


        alert.show();

        txt_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alert.dismiss();
            }
        });
        alert.show();

    }

    /**
     * School_Id comes from My.getSession rather than from the Intent, and the other values are
     * passed under their original key names. finish removes this screen, so leaving the report
     * does not return here.
     */
    public void progressReport(View view) {
        Intent i = new Intent(context,StudentProgressReport.class);
        i.putExtra("Student_Id",getIntent().getStringExtra("Student_Id"));
        i.putExtra("School_Id",My.getSession(this,"School_Id"));
        i.putExtra("StuName",getIntent().getStringExtra("StuName"));
        i.putExtra("Class",getIntent().getStringExtra("Class"));
        i.putExtra("Sect",getIntent().getStringExtra("Sect"));
        i.putExtra("Roll",getIntent().getStringExtra("Roll"));

        context.startActivity(i);
        finish();

    }
}

/*
 * Takes a student's name, father's name, photo URL and other details as intent extras and collects
 * an amount to pay, while onCreate also starts a fee request on a background thread. ok checks the
 * amount and shows a confirmation dialog with the student's name, class, roll and school.
 * Confirming forwards the amount and the incoming extras to Set_MPIN when the session has no
 * EnablePin value, otherwise to Unlock_pin. It then finishes this screen.
 */
package com.garronex.app.idsystem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.HashMap;

public class AcceptPayment extends AppCompatActivity {

    /**
     * Read in ok for the emptiness check and again in the confirm listener, where its text becomes
     * the Amount extra.
     */
    EditText amt;
    public Context context;
    /**
     * Copied from the launching intent in onCreate and shown in the confirmation dialog;
     * Student_Id is also sent with the fee request.
     */
    String StuName, Classnm, Roll, schoolname, Student_Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_payment);
        context = this;
        amt = (EditText) findViewById(R.id.edt_payment_amount);
        StuName = getIntent().getStringExtra("StuName");
        String FathName = getIntent().getStringExtra("FathName");
        schoolname = getIntent().getStringExtra("schoolname");
        String icon = getIntent().getStringExtra("icon");
        Classnm = getIntent().getStringExtra("Classnm");
        Roll = getIntent().getStringExtra("Roll");
        Student_Id = getIntent().getStringExtra("Student_Id");
        TextView txt_name = (TextView) findViewById(R.id.txt_name);               // StudentName
        TextView txt_father_name = (TextView) findViewById(R.id.txt_father_name); // Father's Name
        txt_name.setText(StuName);
        txt_father_name.setText(FathName);
        ImageView img = (ImageView) findViewById(R.id.img_profile);
        AQuery aq = new AQuery(context);
        // AQuery loads the image at the icon extra's address into the profile view.
        aq.id(img).image(icon);
        fetch_fee();
    }

    /**
     * My.webMathod hands back its reply directly, so it is called on a worker thread; the try only
     * covers creating and starting the thread, not failures inside run.
     */
    public void fetch_fee() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Request_Id", "854181");
                    map.put("Student_Id", Student_Id);
                    // The school id comes from the stored session, not from the intent.
                    map.put("School_Id", My.getSession(context, "School_Id"));
                    My.webMathod(map);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ok(View v) {
        // Only emptiness is checked, so any typed text, for example 0, reaches the confirmation
        // dialog.
        if (amt.getText().toString().isEmpty()) {
            My.alert(AcceptPayment.this, "Please Enter Amount");
        } else {

            AlertDialog.Builder alertone = new AlertDialog.Builder(context);
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with a null parent because the dialog supplies its own container once
            // setView is called.
            View dialogView = inflater.inflate(R.layout.payment_confirm, null);
            alertone.setView(dialogView);
            // Final so both button listeners below can dismiss this same dialog.
            final AlertDialog alert = alertone.create();
            TextView btn_cancel = (TextView) dialogView.findViewById(R.id.btn_cancel);
            TextView btn_sort = (TextView) dialogView.findViewById(R.id.btn_sort);
            TextView txt_name = (TextView) dialogView.findViewById(R.id.txt_name);
            TextView txt_class = (TextView) dialogView.findViewById(R.id.txt_class);
            TextView txt_heading = (TextView) dialogView.findViewById(R.id.txt_heading);
            TextView txt_roll = (TextView) dialogView.findViewById(R.id.txt_roll);

            txt_name.setText(StuName);
            txt_class.setText(Classnm);
            txt_heading.setText(schoolname);
            txt_roll.setText(Roll);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            btn_sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a stored PIN the user sets one first, otherwise unlocks with it
                    if (My.getSession(AcceptPayment.this, "EnablePin").equals("")) {
                        // Both branches put the same ten extras and differ only in the target
                        // activity, so a new extra has to be added to both.
                        Intent i = new Intent(AcceptPayment.this, Set_MPIN.class);
                        i.putExtra("Amount", amt.getText().toString());
                        // AdmsnId, Mob and Sect are relayed straight from the launching intent and
                        // are not read anywhere else in this class.
                        i.putExtra("AdmsnId", getIntent().getStringExtra("AdmsnId"));
                        i.putExtra("schoolname", getIntent().getStringExtra("schoolname"));
                        i.putExtra("StuName", getIntent().getStringExtra("StuName"));
                        i.putExtra("Classnm", getIntent().getStringExtra("Classnm"));
                        i.putExtra("FathName", getIntent().getStringExtra("FathName"));
                        i.putExtra("Mob", getIntent().getStringExtra("Mob"));
                        i.putExtra("Roll", getIntent().getStringExtra("Roll"));
                        i.putExtra("Sect", getIntent().getStringExtra("Sect"));
                        i.putExtra("Student_Id", getIntent().getStringExtra("Student_Id"));
                        startActivity(i);
                        // Finishing removes the amount screen from the back stack, so going back
                        // from the PIN screen does not return here.
                        finish();
                    } else {
                        Intent i = new Intent(AcceptPayment.this, Unlock_pin.class);
                        i.putExtra("Amount", amt.getText().toString());
                        i.putExtra("AdmsnId", getIntent().getStringExtra("AdmsnId"));
                        i.putExtra("schoolname", getIntent().getStringExtra("schoolname"));
                        i.putExtra("StuName", getIntent().getStringExtra("StuName"));
                        i.putExtra("Classnm", getIntent().getStringExtra("Classnm"));
                        i.putExtra("FathName", getIntent().getStringExtra("FathName"));
                        i.putExtra("Mob", getIntent().getStringExtra("Mob"));
                        i.putExtra("Roll", getIntent().getStringExtra("Roll"));
                        i.putExtra("Sect", getIntent().getStringExtra("Sect"));
                        i.putExtra("Student_Id", getIntent().getStringExtra("Student_Id"));
                        startActivity(i);
                        finish();
                    }
                    // Dismissed in both branches, right after the next screen is started.
                    alert.dismiss();
                }
            });
            alert.show();


        }
    }

    /**
     * Finishes only, returning to whichever activity lies below in the back stack.
     */
    public void back(View v) {
        finish();
    }
}

/*
 * Shows a student's name and photo from intent extras with the mobile number filled in, and sends
 * a typed text message from the device through the default SmsManager. No server call is made. The
 * success toast appears as soon as the message is handed to SmsManager, not on any delivery
 * report.
 */
package com.garronex.app.idsystem;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

public class Send_Sms extends AppCompatActivity {
    public Context context;
    EditText edt_mob, edt_msg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send__sms);
        context = this;

        // img_icon is passed straight to AQuery as the image source for img_profile; a missing Mob
        // leaves the number field empty.
        final String StuName = getIntent().getStringExtra("StuName");
        final String img_icon = getIntent().getStringExtra("img_icon");
        final String Mob = getIntent().getStringExtra("Mob");

        TextView txt_name = (TextView) findViewById(R.id.txt_name);
        txt_name.setText(StuName);

        ImageView img_profile = (ImageView) findViewById(R.id.img_profile);
        AQuery aq = new AQuery(context);
        aq.id(img_profile).image(img_icon);

        edt_mob =(EditText) findViewById(R.id.edt_enter_mobile);
        edt_mob.setText(Mob);
    }

    /**
     * The message, then the number, must be non-empty. The number is sent exactly as typed.
     */
    public  void smssend(View view){
        edt_msg = (EditText) findViewById(R.id.edt_write_message);
        if(edt_msg.getText().toString().isEmpty()){
            My.alert(this,"Please Write Message");
        }else if(edt_mob.getText().toString().isEmpty()){
            My.alert(this,"Please Enter Mobile No");
        }else{
            Intent intent = new Intent(getApplicationContext(), Home.class);
            // Given to SmsManager as the sent intent, so Home is launched when the platform
            // reports the send. It uses request code 0 and no flags.
            PendingIntent pendingIntent =  PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(edt_mob.getText().toString(), null, edt_msg.getText().toString(), pendingIntent, null);
            // Shown right after sendTextMessage returns, before any sent or failed result can
            // arrive.
            Toast.makeText(getApplicationContext(), "Message Sent successfully!",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes the screen; any typed message is discarded.
     */
    public void back(View view){
        finish();
    }
}

/*
 * Lets the user choose and confirm an app lock PIN, saves it in the session under EnablePin, and
 * then opens Unlock_pin with the student and payment details this screen received as extras. Every
 * extra is read again from getIntent at the moment it is forwarded.
 */
package com.garronex.app.idsystem;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

public class Set_MPIN extends AppCompatActivity {
    EditText lockpn,edt_lockconf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set__mpin);
        final String Amount = getIntent().getStringExtra("Amount");
        final String StuName = getIntent().getStringExtra("StuName");
        final String FathName = getIntent().getStringExtra("FathName");
        final String Mob = getIntent().getStringExtra("Mob");
        final String AdmsnId = getIntent().getStringExtra("AdmsnId");
        final String schoolname = getIntent().getStringExtra("schoolname");
        final String Roll = getIntent().getStringExtra("Roll");
        final String Student_Id = getIntent().getStringExtra("Student_Id");

    }
    /**
     * Checks only that the PIN is non-empty and matches the confirmation. For example, "12" typed
     * in both fields passes, because length and digits are not checked.
     */
    public void setLockPin(View view){
        lockpn=(EditText)findViewById(R.id.edt_lockpin);
        edt_lockconf=(EditText)findViewById(R.id.edt_lockconf);

        if (lockpn.getText().toString().isEmpty()){
            My.alert(this,"Please Set Your 4 digit PIN");
        }else if(!lockpn.getText().toString().equals(edt_lockconf.getText().toString())){
            My.alert(this,"AppLockPin And ConfirmLockPin Not Match!!");
        }
        else {
            // Saves the confirmation text, which equals the PIN at this point. SchoolAccount's
            // logout sets this key back to empty.
            My.setSession(this,"EnablePin",edt_lockconf.getText().toString());
            // Shows the alert, then starts Unlock_pin and finishes this screen right away.
            My.alert(this,"AppLockPin Registered Successfully.");
            Intent intent =new Intent(Set_MPIN.this,Unlock_pin.class);
            // Forwards ten extras unchanged, including Classnm and Sect; any extra missing here
            // passes on as null.
            intent.putExtra("Amount",getIntent().getStringExtra("Amount"));
            intent.putExtra("AdmsnId",getIntent().getStringExtra("AdmsnId"));
            intent.putExtra("schoolname",getIntent().getStringExtra("schoolname"));
            intent.putExtra("StuName",getIntent().getStringExtra("StuName"));
            intent.putExtra("FathName",getIntent().getStringExtra("FathName"));
            intent.putExtra("Classnm",getIntent().getStringExtra("Classnm"));
            intent.putExtra("Roll",getIntent().getStringExtra("Roll"));
            intent.putExtra("Mob",getIntent().getStringExtra("Mob"));
            intent.putExtra("Sect",getIntent().getStringExtra("Sect"));
            intent.putExtra("Student_Id",getIntent().getStringExtra("Student_Id"));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Leaves without saving a PIN.
     */
    public void back(View view){
        finish();
    }
}

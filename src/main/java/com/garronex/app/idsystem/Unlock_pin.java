/*
 * Shows a student's name, father's name and amount from the launching intent, then asks for a
 * four-digit PIN on a PinLockView. When the fourth digit is entered, the listener compares the PIN
 * with the value read from the session under "EnablePin" while a progress dialog is shown. On a
 * match, it passes every received detail plus the typed PIN to PaymentSuccessful and closes
 * itself. On a mismatch, it stays open and shows an alert.
 */
package com.garronex.app.idsystem;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;

public class Unlock_pin extends AppCompatActivity {
    private static final String TAG = "Unlock_pin";

    private PinLockView mPinLockView;
    private IndicatorDots mIndicatorDots;
    /**
     * Copied from the intent in onCreate so that the listener's worker thread can forward them
     * later; any of them is null if the caller left that extra out.
     */
    String Amount, StuName, FathName, Mob, AdmsnId, schoolname,EnablePin,Roll,Student_Id,Classnm,Sect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_pin);

        Amount = getIntent().getStringExtra("Amount");
        StuName = getIntent().getStringExtra("StuName");
        FathName = getIntent().getStringExtra("FathName");
        Mob = getIntent().getStringExtra("Mob");
        AdmsnId = getIntent().getStringExtra("AdmsnId");
        schoolname = getIntent().getStringExtra("schoolname");

        Roll = getIntent().getStringExtra("Roll");
        Student_Id = getIntent().getStringExtra("Student_Id");
        Classnm = getIntent().getStringExtra("Classnm");
        Sect = getIntent().getStringExtra("Sect");

        // If no PIN is stored, this is "", which no entry equals, so every entry is rejected.
        EnablePin = My.getSession(this, "EnablePin");

        TextView txt_name=findViewById(R.id.txt_name);
        TextView txt_fathername=findViewById(R.id.txt_fathername);
        TextView txt_fees=findViewById(R.id.txt_fees);

        txt_name.setText(StuName);
        txt_fathername.setText(FathName);
        txt_fees.setText(Amount);

        mPinLockView = findViewById(R.id.pin_lock_view);
        mIndicatorDots = findViewById(R.id.indicator_dots);
        // Linking the dots before input starts lets the indicator fill one dot per digit typed.
        mPinLockView.attachIndicatorDots(mIndicatorDots);

        // Set the number of pins
        mPinLockView.setPinLength(4);

        // onComplete fires only when the entry reaches the set length of four; for example, typing
        // 1, 2, 3, 4 delivers "1234".
        mPinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(final String pin) {

                // The dialog appears before the check starts, and both branches dismiss it.
                final ProgressDialog prog = new ProgressDialog(Unlock_pin.this);
                prog.setMessage("Please wait...");
                prog.setCanceledOnTouchOutside(false);
                prog.show();

                new Thread(new Runnable() {
                    public void run() {
                        // This is an exact string comparison, so "0123" and "123" differ and
                        // leading zeros count.
                        if (pin.equals(EnablePin)) {

                            Intent intent = new Intent(Unlock_pin.this, PaymentSuccessful.class);
                            intent.putExtra("Amount", Amount);
                            intent.putExtra("AdmsnId", AdmsnId);
                            intent.putExtra("schoolname", schoolname);
                            intent.putExtra("StuName", StuName);
                            intent.putExtra("FathName", FathName);
                            intent.putExtra("Classnm", Classnm);
                            intent.putExtra("Mob", Mob);
                            intent.putExtra("Roll", Roll);
                            intent.putExtra("Student_Id", Student_Id);
                            intent.putExtra("Sect", Sect);
                            // The typed PIN is forwarded under "code" alongside the student
                            // details.
                            intent.putExtra("code", pin);
                            startActivity(intent);
                            // Finishing removes the PIN screen from the back stack, so Back from
                            // PaymentSuccessful does not reopen it.
                            finish();

                            prog.dismiss();
                        }
                        else
                        {
                            prog.dismiss();
                            My.alert(Unlock_pin.this, "Incorrect PIN-Please Enter valid PIN");
                        }
                    }
                }).start();
            }


            @Override
            public void onEmpty() {
                // Only logs; clearing the entry has no other effect.
                Log.d(TAG, "lock code is empty!");
            }

            @Override
            public void onPinChange(int pinLength, String intermediatePin) {
                // Only the length is logged, not the partial PIN.
                Log.d(TAG, "Pin changed, new length " + pinLength);
            }

        });

    }
    /**
     * Leaves without checking a PIN; its public single-View signature fits an onClick handler set
     * in the layout.
     */
    public void back(View view)
    {
        finish();
    }

}

/*
 * Contact screen with an up button in the action bar and three click handlers, each with the
 * public void (View) shape a layout onClick attribute needs. One opens a chat in a messaging app
 * with the number built in whatsApp_us, or opens that app's store page when the package is
 * missing. One opens a mail app on a mailto address. The last opens a share chooser for feedback,
 * but only when isDeviceConnected finds a connected mobile or Wi-Fi network.
 */
package com.garronex.app.idsystem;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

public class About_Us extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about__us);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Turns on the up arrow; pressing it reaches onOptionsItemSelected as android.R.id.home,
        // which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("About Us");
    }
    /*WhatsApp open Code*/
    public void whatsApp_us(View v)
    {
        String tempmob="9000000000";
        // Adds the country code in front of the ten-digit number; the result becomes the jid extra
        // once the address suffix is appended.
        tempmob ="+91"+tempmob;
        String mob = tempmob.toString();
        // The explicit component only resolves when the package is present, so checking first
        // keeps startActivity from throwing ActivityNotFoundException.
        if (whatsappInstalledOrNot("com.whatsapp")) {
            Intent whatsappIntent = new Intent(Intent.ACTION_MAIN);
            whatsappIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            whatsappIntent.putExtra("jid", mob + "@s.whatsapp.net");
            startActivity(whatsappIntent);
        } else {
            // The market: scheme needs an app store to handle it; the toast appears before the
            // store opens so the user sees why the screen changed.
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            Toast.makeText(About_Us.this, "WhatsApp not Installed",
                    Toast.LENGTH_SHORT).show();
            startActivity(goToMarket);
        }
    }

    /**
     * Gives true when the package manager knows the package; NameNotFoundException means it is not
     * installed and gives false. The returned PackageInfo is ignored, so the GET_ACTIVITIES flag
     * has no effect on the result.
     */
    private boolean whatsappInstalledOrNot(String packageName){
        PackageManager pm = getPackageManager();
        boolean isWhatsappInstalled;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isWhatsappInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isWhatsappInstalled = false;
        }
        return isWhatsappInstalled;
    }
    /*WhatsApp open Code*/


    public void email_us(View v)
    {
        // With no app that handles mailto, startActivity throws; the catch turns that into a toast
        // instead of a crash.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("mailto:" + "info@school.example"));
            startActivity(intent);
        }
        catch (Exception e)
        {
            Toast.makeText(About_Us.this, "Sorry...You don't have any mail app",
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button finishes the activity, but every item, that one included, still goes
        // to the superclass, whose result is returned.
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }


    // Report an issue / send feedback:
    public void sendFeedback(View button)
    {
        if(isDeviceConnected()) {
            Intent selectorIntent = new Intent();
            selectorIntent.setAction(Intent.ACTION_SEND);
            selectorIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@school.example"});
            selectorIntent.putExtra(Intent.EXTRA_SUBJECT, "Send app feedback");
            selectorIntent.setType("plain/text");
            // createChooser makes the system show an app picker each time instead of a remembered
            // default; the EXTRA_EMAIL array presets the recipient.
            startActivity(Intent.createChooser(selectorIntent, "Report an issue, suggest a feature, or send feedback"));
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Your device is not connected to the Internet", Toast.LENGTH_LONG).show();
        }
    }

    // Returns true if the device is connected to the Internet:
    private boolean isDeviceConnected()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either network type may be absent on the device (e.g. Wi-Fi only tablets)
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo means the device lacks that network type and counts as not connected;
        // either type in state CONNECTED is enough to return true.
        return (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
    }
}

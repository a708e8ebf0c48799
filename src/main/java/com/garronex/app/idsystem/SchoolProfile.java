/*
 * Loads the school profile for the session's Mobile into editable fields and lets the user change
 * it, optionally with a new logo from the gallery or camera that is then cropped. fetchProfile
 * runs once from onCreate. update sends the edited fields and the cropped image path through the
 * two-argument My.webMathod and, on success, stores the returned logo value in the session under
 * SchoolLogo before going to Home. onActivityResult writes the cropped path into image_path and
 * update reads it later, so an image is only sent if its crop finished before update is pressed.
 * Both network calls run on worker threads behind progress dialogs.
 */
package com.garronex.app.idsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.HashMap;

public class SchoolProfile extends AppCompatActivity {
    /**
     * Request codes that tell gallery results from camera results in onActivityResult; the crop
     * result arrives separately with code 203.
     */
    private static final int PICK_IMAGE1 = 1;
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Choices for spn_medium; the first entry is a prompt. update sends Medium as the fixed text
     * "NA".
     */
    private static final String[] modeofedu = {"Select" ,"EnglishMedium", "HindiMedium"};
    ImageView img_profile;
    /**
     * Stays empty until a crop completes, then holds whatever My.handleCrop returned.
     */
    String image_path = "";
    Spinner spn_medium;
    TextView txt_School;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_profile);
        spn_medium = (Spinner) findViewById(R.id.spn_medium);
        img_profile = (ImageView) findViewById(R.id.img_profile);
        txt_School= (TextView) findViewById(R.id.txt_School);
        txt_School.setText(My.getSession(SchoolProfile.this,"SchoolName"));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modeofedu);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spn_medium.setAdapter(adapter);

        fetchProfile();
    }

    /**
     * Reads a reply shaped success#pram#name#pram#mobile#pram#address#pram#photoUrl. Non-success
     * replies and exceptions are dropped without a message, which leaves the fields empty. The
     * affiliation number field is never filled here.
     */
    private void fetchProfile(){
        final ProgressDialog prog = new ProgressDialog(this);
        prog.setMessage("Please wait...");
        prog.setCanceledOnTouchOutside(false);
        prog.show();

        new Thread(new Runnable() {
            public void run() {
                try {
                    HashMap<String, String> prams = new HashMap<String, String>();
                    prams.put("Request_Id", "854161");
                    prams.put("Mobile", My.getSession(SchoolProfile.this,"Mobile"));

                    final String status = My.webMathod(prams);
                    if (status.startsWith("success")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String[] spl = status.split("#pram#");
                                EditText edt_school_name = (EditText) findViewById(R.id.edt_school_name);
                                edt_school_name.setText(spl[1]);

                                EditText edt_mobile_number = (EditText) findViewById(R.id.edt_mobile_number);
                                edt_mobile_number.setText(spl[2]);

                                EditText edt_schaddress = (EditText) findViewById(R.id.edt_schaddress);
                                edt_schaddress.setText(spl[3]);

                                // Loads the photo only when the piece is non-null, is not the text
                                // "null" and is not empty. A server value of "null", for example,
                                // leaves the ImageView as laid out; AQuery fetches the URL into
                                // img_profile.
                                if (spl[4] != null && !spl[4].equals("null") && !spl[4].equals("")) {
                                    final String photoUrl = spl[4];
                                    AQuery aq = new AQuery(SchoolProfile.this);
                                    aq.id(img_profile).image(photoUrl);
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    prog.dismiss();
                }
            }
        }).start();
    }


    /**
     * Copies the field text into finals on the UI thread before the worker starts. Nothing is
     * validated, so empty fields are sent as empty strings.
     */
    public void update(View view){
        EditText edt_school_name = (EditText) findViewById(R.id.edt_school_name);
        EditText edt_mobile_number = (EditText) findViewById(R.id.edt_mobile_number);
        EditText edt_schaddress = (EditText) findViewById(R.id.edt_schaddress);
        EditText edt_afflication_no = (EditText) findViewById(R.id.edt_afflication_no);

        final String schNm = edt_school_name.getText().toString();
        final String Mobile = edt_mobile_number.getText().toString();
        final String schaddress = edt_schaddress.getText().toString();
        final String afflnno = edt_afflication_no.getText().toString();

        final ProgressDialog prog = new ProgressDialog(this);
        prog.setMessage("Please wait...");
        prog.setCanceledOnTouchOutside(false);
        prog.show();
        new Thread(new Runnable() {
            public void run() {
                try{
                    // Uses an Object-valued map, unlike the String maps in the other requests.
                    // image_path goes both into the map and as the second argument of webMathod.
                    HashMap<String, Object> prams = new HashMap<String, Object>();
                    prams.put("Request_Id", "854162");
                    prams.put("SchoolNm", schNm);
                    prams.put("Schaddress", schaddress);
                    prams.put("Mobile", Mobile);
                    prams.put("Afflnno", afflnno);
                    prams.put("Medium", "NA");
                    // Read on the worker thread at send time; it is the empty string when no crop
                    // has completed.
                    prams.put("image_path",image_path);

                    final String status = My.webMathod(prams,image_path);

                    if (status.startsWith("success")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                    String[] spl = status.split("#pram#");
                                // Saves spl[1] under SchoolLogo, so later reads of that session
                                // key see the value the server returned.
                                My.setSession(SchoolProfile.this,"SchoolLogo",spl[1]);
                                AlertDialog.Builder builder = new AlertDialog.Builder(SchoolProfile.this);
                                builder.setTitle("Information");
                                builder.setMessage("Successfully Update");

                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(SchoolProfile.this, Home.class);
                                        startActivity(intent);
                                        finish();
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                My.alert(SchoolProfile.this,status);
                            }
                        });
                    }

                } catch (Exception ex) {
                    // Exceptions are only logged; the user just sees the progress dialog close.
                    ex.printStackTrace();
                } finally {
                    prog.dismiss();
                }
            }
        }).start();
    }

    public void pick_image(View view) {
        My.pick_image(this, PICK_IMAGE1, CAMERA_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result carries no data Intent, so the capture URI in My.imageUri is sent to
        // cropping instead. A gallery result is cropped from its data URI, and only when data is
        // non-null.
        if(requestCode == CAMERA_REQUEST && resultCode==Activity.RESULT_OK){
            My.beginCrop(this, My.imageUri);
        }else if (requestCode == PICK_IMAGE1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                My.beginCrop(this,data.getData());
            }
        } else if(requestCode == 203) {
            // result of the crop screen
            image_path = My.handleCrop(resultCode, data, img_profile);
        }
    }

    /**
     * Opens Home explicitly and finishes, rather than only closing this screen.
     */
    public void back(View view){
        startActivity(new Intent(SchoolProfile.this, Home.class));
        finish();
    }
}

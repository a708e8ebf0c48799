/*
 * Registers a school. The user picks a logo from the camera or the gallery, and the logo is
 * cropped; the crop result ends up in image_path. register checks the form fields in order and
 * sends them with the image through My.webMathod on a worker thread. A "success" reply is split on
 * "#pram#", its fields are stored as session values, and a dialog then leads to the pending
 * screen. onCreate asks for location, storage and phone-state permissions up front.
 */
package com.garronex.app.idsystem;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;

public class Registration extends AppCompatActivity {

    /**
     * Shows the cropped logo. It is passed to My.handleCrop, whose return value is stored in
     * image_path.
     */
    ImageView img_profile;
    /**
     * Stays empty until a crop result sets it; register refuses to submit while it is still "".
     */
    String image_path = "";


    EditText Name,mobile,Password,afflicationNo,address;

    /**
     * The three request codes keep the camera, gallery and crop results apart in onActivityResult.
     */
    private static final int CAMERA_REQUEST = 1888;// camera request code
    private static final int PICK_IMAGE1 = 1;//gallery request code
    /**
     * Sent to CropActivity as the "type" extra; nothing in this class changes it from -1.
     */
    private int picture = -1;
    public static final int PIC_CROP = 901;//crop request code

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        My.permission(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE});


        img_profile = (ImageView) findViewById(R.id.img_profile);


    }

    /**
     * Hands both request codes to My.pick_image, so whichever source the user picks reports back
     * under its own code.
     */
    public void pick_image(View view) {
        My.pick_image(this, PICK_IMAGE1, CAMERA_REQUEST);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For a camera result the crop starts from My.imageUri, not from data.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            My.beginCrop(this, My.imageUri);
        } else if (requestCode == PICK_IMAGE1 && resultCode == RESULT_OK) {
            // A gallery result carries the chosen image's Uri in data. A null data is ignored, and
            // no crop starts.
            if (data != null) {
                My.beginCrop(this, data.getData());
            }
        } else if (requestCode == 203) {
            // result of the image cropper started by My.beginCrop
            image_path = My.handleCrop(resultCode, data, img_profile);

        }

    }

    /**
     * Starts CropActivity for PIC_CROP with the source and the file name. If no activity can
     * handle the Intent, a short toast is shown instead of a crash.
     */
    private void performCrop(String src, String fileName) {
        try {
            Intent intent = new Intent(this, CropActivity.class);
            intent.putExtra("src", src);
            intent.putExtra("fileName", fileName);
            intent.putExtra("type", picture);
            startActivityForResult(intent, PIC_CROP);

        } catch (ActivityNotFoundException anfe) {
            //display an error message
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }



    public void register(View view) {

        // The views are looked up on each call and kept in fields because the worker thread below
        // reads their text.
        Name=(EditText)findViewById(R.id.edt_school_name);
        afflicationNo=(EditText)findViewById(R.id.edt_affiliation);
        mobile=(EditText)findViewById(R.id.edt_Mobile);
        Password=(EditText)findViewById(R.id.edt_password);
        address=(EditText)findViewById(R.id.edt_add);

        // The checks run in order, and only the first failure is reported. Example: a filled name
        // with mobile "98765" passes the empty check, then fails the length check (5 < 10), and no
        // later field is examined. The affiliation number is never checked.
        if (Name.getText().toString().isEmpty()) {
            My.alert(this, "Please Enter Your School Name");
        } else  if (mobile.getText().toString().isEmpty()) {
            My.alert(this, "Please Enter Your Mobile No");
        } else  if (mobile.getText().toString().length()<10) {
            My.alert(this, "Mobile No. must be 10 digit only");
        } else  if (Password.getText().toString().isEmpty()) {
            My.alert(this, "Please Enter Your Password");
        }else  if (address.getText().toString().isEmpty()) {
            My.alert(this, "Please Enter Your Address");
        }else if (image_path.equals("")) {
            My.alert(this, "Please pick the School Image");
        } else {
            final ProgressDialog prog = new ProgressDialog(this);//create dialog object
            prog.setMessage("Please wait...");//here you can set message to show whe your form in loading
            prog.setCanceledOnTouchOutside(false);//false cannot disable when user touch outside the dialog
            prog.show();// call the dialog here
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Unlike the String maps on the other screens, this map holds Object
                        // values and is sent together with image_path.
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("Request_Id", "854151");//Request_id = used for webservice whice web method is call
                        data.put("Name",Name.getText().toString());
                        data.put("Mobile",mobile.getText().toString());
                        data.put("AfflicationNo",afflicationNo.getText().toString());
                        data.put("Password",Password.getText().toString());
                        data.put("Address",address.getText().toString());

                        final String status = My.webMathod(data, image_path);
                        if (status.startsWith("success")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The reply needs at least six fields. x[1] to x[5] become
                                    // SchoolName, Mobile, SchoolLogo, School_Id and SchoolAddress,
                                    // which other screens read back with My.getSession. A reply
                                    // with fewer fields throws here, on the UI thread.
                                    final String[] x = status.split("#pram#");
                                    My.setSession(Registration.this, "SchoolName", x[1]);
                                    My.setSession(Registration.this, "Mobile", x[2]);
                                    My.setSession(Registration.this, "SchoolLogo", x[3]);
                                    My.setSession(Registration.this, "School_Id", x[4]);
                                    My.setSession(Registration.this, "SchoolAddress", x[5]);
                                    My.setSession(Registration.this, "Login_status", "Active");


                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(Registration.this);
                                    builder1.setTitle("Information");
                                    builder1.setMessage("Successsfully Register");

                                    builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The pending screen replaces this one, so the form is
                                            // not kept on the back stack.
                                            Intent intent = new Intent(Registration.this, Registration_Panding.class);
                                            startActivity(intent);
                                            finish();
                                            dialog.dismiss();
                                        }
                                    });

                                    AlertDialog alert11 = builder1.create();
                                    alert11.show();

                                }
                            });
                        } else {
                            // A non-success reply is shown to the user as it stands.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    My.alert(Registration.this, status);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        My.alert(Registration.this, "Registration Failed. Please Try Again.");
                    } finally {
                        prog.dismiss();//dismiss dialog
                    }
                }
            }).start();
        }
    }




}

/*
 * Shows a receipt after a fee payment and records the payment. onCreate fills the receipt views
 * from Intent extras and session values, wires the save button, and finally calls savedata.
 * savedata sends the payment through My.webMathod on a worker thread and writes the returned dues
 * figures into two text views. The save button captures the receipt layout as a JPEG in the public
 * Pictures/IdSystem folder and asks the media scanner to index it. sendSms builds its text from
 * the dues view, so its content reflects whatever savedata last wrote there.
 */
package com.garronex.app.idsystem;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class PaymentSuccessful extends AppCompatActivity {
    /**
     * Copied from the Intent in onCreate. savedata's worker thread reads them, so they must be set
     * before savedata runs.
     */
    String Amount, StuName, FathName, Mob, AdmsnId, schoolname, Classnm, Roll, Student_Id, Stud_sect;
    /**
     * Receives x[1] of the save reply; sendSms later reads its text as the remaining balance.
     */
    TextView dues;
    TextView txt_father_name, txt_name, txt_total, txt_date, txt_schoolname, txv_address, txv_class, txvroll;
    TextView txv_dues;
    Context context;
    ProgressDialog pd;
    Button btn_save;

    String Msg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_successful);
        context = this;
        Stud_sect = "";
        Amount = getIntent().getStringExtra("Amount");
        StuName = getIntent().getStringExtra("StuName");
        FathName = getIntent().getStringExtra("FathName");
        Mob = getIntent().getStringExtra("Mob");
        AdmsnId = getIntent().getStringExtra("AdmsnId");
        schoolname = getIntent().getStringExtra("schoolname");
        Classnm = getIntent().getStringExtra("Classnm");
        Roll = getIntent().getStringExtra("Roll");
        Student_Id = getIntent().getStringExtra("Student_Id");
        Stud_sect = getIntent().getStringExtra("Sect");
        btn_save = (Button) findViewById(R.id.btn_save);
        // A touch listener is used instead of a click listener. save runs on ACTION_DOWN, and
        // returning true consumes every event, so no click is generated. The two color filters
        // only tint the button background between press and release.
        btn_save.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn_save.getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0xFFAA0000));
                    save();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btn_save.getBackground().setColorFilter(new LightingColorFilter(0xFFAA4400, 0xFFFFFFFF));
                }
                return true;
            }
        });
        dues = (TextView) findViewById(R.id.txv_dues_afterpayment);

        // The printed time is the device's current time in the default locale format, not a time
        // taken from the reply.
        String date = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
        txt_date = (TextView) findViewById(R.id.txt_paymenton);
        txt_date.setText(date);
        ImageView imageView = (ImageView) findViewById(R.id.img_logo);
        AQuery aq = new AQuery(context);
        // AQuery loads the image from the value stored under the SchoolLogo key into img_logo.
        aq.id(imageView).image(My.getSession(this, "SchoolLogo"));
        txt_name = (TextView) findViewById(R.id.txt_name);
        txv_dues = (TextView) findViewById(R.id.txv_dues);
        txt_name.setText(StuName);
        txt_father_name = (TextView) findViewById(R.id.txt_father_name);
        txt_father_name.setText(FathName);
        txt_total = (TextView) findViewById(R.id.txv_paidpayment);
        txt_total.setText(Amount);
        txt_schoolname = (TextView) findViewById(R.id.txv_school_name);
        txt_schoolname.setText(schoolname);
        txv_address = (TextView) findViewById(R.id.txv_address);
        txv_address.setText(My.getSession(this, "SchoolAddress"));
        txv_class = (TextView) findViewById(R.id.txv_class);
        txv_class.setText(Classnm);
        txvroll = (TextView) findViewById(R.id.txvroll);
        txvroll.setText(Roll);
        // Called last, so every field the worker thread reads is already set.
        savedata();

    }

    //for save dues amount
    private void savedata() {

        // The dialog cannot be dismissed by an outside touch and is closed in the finally block on
        // every path.
        final ProgressDialog prog = new ProgressDialog(this);
        prog.setMessage("Please wait...");
        prog.setCanceledOnTouchOutside(false);
        prog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("Request_Id", "854158");
                    data.put("AdmsnId", AdmsnId);
                    data.put("Amount", Amount);
                    data.put("schoolname", schoolname);
                    data.put("School_Id", My.getSession(PaymentSuccessful.this, "School_Id"));
                    data.put("StuName", StuName);
                    data.put("Classnm", Classnm);
                    data.put("Roll", Roll);
                    data.put("Student_Id", Student_Id);
                    // The request carries the payment amount together with the student's
                    // identifiers and the School_Id session value.
                    final String status = My.webMathod(data);
                    if (status.startsWith("success")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final String[] x = status.split("#pram#");
                                // Example: "success#pram#0#pram#X" shows 0 in dues and the label
                                // Adv.Payment. "success#pram#250#pram#900" shows 250 in dues and
                                // the Rs string, a space and 900 in txv_dues. Any x[1] other than
                                // "0", an empty field included, takes the second branch, which
                                // needs x[2] to exist.
                                if (x[1].equals("0")) {
                                    dues.setText(x[1]);
                                    txv_dues.setText("Adv.Payment");
                                } else {
                                    dues.setText(x[1]);
                                    txv_dues.setText(context.getString(R.string.Rs) + " " + x[2]);
                                }
                            }
                        });
                    } else {
                        // A non-success reply is shown to the user word for word.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                My.alert(PaymentSuccessful.this, status);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    My.alert(PaymentSuccessful.this, "Payment Not Saved. Please Try Again.");
                } finally {
                    prog.dismiss();
                }
            }
        }).start();
    }


    /**
     * Reads its identifiers from the Intent again rather than from the fields, then sends only
     * Student_Id and School_Id. The reply's second "#pram#" field replaces the txv_dues text, and
     * failures are only logged.
     */
    private void fetchTotalDues() {
        final String AdmsnId = getIntent().getStringExtra("AdmsnId");
        final String schoolname = getIntent().getStringExtra("schoolname");
        final String Classnm = getIntent().getStringExtra("Classnm");
        final String Roll = getIntent().getStringExtra("Roll");
        final String Student_Id = getIntent().getStringExtra("Student_Id");
        final ProgressDialog prog = new ProgressDialog(this);
        prog.setMessage("Please wait...");
        prog.setCanceledOnTouchOutside(false);
        prog.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("Request_Id", "854188");
                    data.put("Student_Id", Student_Id);
                    data.put("School_Id", My.getSession(PaymentSuccessful.this, "School_Id"));
                    final String status = My.webMathod(data);
                    if (status.startsWith("success")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final String[] x = status.split("#pram#");
                                txv_dues.setText(context.getString(R.string.Rs) + " " + x[1]);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    prog.dismiss();
                }
            }
        }).start();
    }

    private void sendSms() {
        // The message uses the current text of dues, so it must run after savedata has filled that
        // view.
        String mes = "Thanks,We have received ₹ " + Amount + " of due amount in the school fee of " + StuName + " & the remaining balance due is ₹ " + dues.getText().toString();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, mes);
        intent.setType("text/plain");
        // ACTION_SEND with text/plain lets the user pick any app that accepts shared text. Mob is
        // used as the chooser title, not as a recipient.
        startActivity(Intent.createChooser(intent, Mob));

        // The toast appears as soon as the chooser starts, whether or not anything is sent.
        Toast.makeText(this, "Message Send Successfully", Toast.LENGTH_LONG).show();


    }


    public void home_go(View view) {
        // Starts Home and finishes this receipt, so this screen is not kept on the back stack.
        Intent h = new Intent(this, Home.class);
        startActivity(h);
        finish();
    }

    /**
     * Runs on the UI thread from the touch listener, so the capture and the file write block the
     * UI until they finish. The dialog is cancelled on both outcomes.
     */
    public void save() {
        pd = new ProgressDialog(this);
        pd.setMessage("saving your image");
        pd.show();
        // idForSaving is the receipt container captured as the image. It must already be laid out
        // with a nonzero size.
        File file = saveBitMap(PaymentSuccessful.this, (LinearLayout) findViewById(R.id.idForSaving));    //the view to capture as an image
        if (file != null) {
            pd.cancel();
            Log.i("TAG", "Drawing saved to the gallery!");
            Toast.makeText(PaymentSuccessful.this,"Image Saved To Gallery", Toast.LENGTH_LONG).show();
        } else {
            pd.cancel();
            Log.i("TAG", "Oops! Image could not be saved.");
        }
    }

    /**
     * Returns null when the IdSystem folder under public Pictures cannot be created, or the file
     * cannot be written.
     */
    private File saveBitMap(Context context, View drawView) {
        // An existing directory is reused; mkdirs also creates any missing parent directories.
        File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IdSystem");
        if (!pictureFileDir.exists()) {
            boolean isDirectoryCreated = pictureFileDir.mkdirs();
            if (!isDirectoryCreated) {
                Log.i("TAG", "Can't create directory to save the image");
                return null;
            }
        }
        // The file name is the current time in milliseconds, so saves made in different
        // milliseconds never overwrite each other.
        String filename = pictureFileDir.getPath() + File.separator + System.currentTimeMillis() + ".jpg";
        File pictureFile = new File(filename);
        Bitmap bitmap = getBitmapFromView(drawView);
        try {
            // createNewFile only reports whether it made the file. The FileOutputStream below
            // creates or truncates the file either way.
            pictureFile.createNewFile();
            try (FileOutputStream oStream = new FileOutputStream(pictureFile)) {
                // Quality 25 on the 0–100 JPEG scale trades detail for a small file. The
                // try-with-resources block closes the stream even when compress or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 25, oStream);
                oStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("TAG", "There was an issue saving the image.");
            return null;
        }
        // Runs only after the stream is closed, so the scanner sees the complete file.
        scanGallery(context, pictureFile.getAbsolutePath());
        return pictureFile;
    }

    private Bitmap getBitmapFromView(View view) {
        // createBitmap throws for a zero width or height. An unmeasured view therefore makes save
        // fail with an exception rather than return null.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // The background is painted first, or plain white when there is none, and view.draw paints
        // the content on top. This gives the saved image an opaque backdrop.
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    private void scanGallery(Context cntx, String path) {
        try {
            // Registers the file with the media scanner so gallery apps list it. The completion
            // callback is empty, so the method returns before the scan finishes.
            MediaScannerConnection.scanFile(cntx, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "There was an issue scanning gallery.");
        }
    }

}

/*
 * Shows one student's full record for editing and sends the changed values back. onCreate asks the
 * server for the record using the extras from the launching screen, then fills the form on the UI
 * thread; a date picker rewrites the birth date field. The user can replace the photo by taking or
 * picking an image. It goes through a crop step, whose result path is kept in image_path and
 * uploaded with the next update. update reads every field, sends the values with the photo path
 * from a worker thread, and on success offers a return to Home; double_edit passes the same extras
 * on to FinalEdit.
 */
package com.garronex.app.idsystem;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class EditStudent_next extends AppCompatActivity {
	/**
	 * Request codes that onActivityResult uses to tell the camera result from the gallery result;
	 * the crop result arrives with code 203.
	 */
	private static final int CAMERA_REQUEST = 1888;
	/**
	 * Path of the cropped photo. It stays empty until a crop finishes and is sent as it is with
	 * each update.
	 */
	String image_path = "";
    ImageView img_profile;
    private static final int PICK_IMAGE1 = 1;
	 /**
	  * Set by the date picker: idate holds year, month and day digits, and ndate holds the
	  * displayed text.
	  */
	 String idate,ndate;
		int mYear, mMonth, mDay, mHour, mMinute;
		TextView edt_DOB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_student_next);
		img_profile=(ImageView) findViewById(R.id.img_profile);
		// Started before edt_DOB is looked up. The fetch's UI callback is posted to the main
		// thread and can only run after onCreate returns, so edt_DOB is assigned by then.
		fetchStudentProfile();
		edt_DOB = (TextView) findViewById(R.id.edt_DOB);
		LinearLayout btnDatePicker = (LinearLayout) findViewById(R.id.my_button);
		
		btnDatePicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on today's date each time, not on the date already in the
				// field.
				final Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog datePickerDialog = new DatePickerDialog(EditStudent_next.this,android.R.style.Theme_Holo_Light_Dialog,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
												  int monthOfYear, int dayOfMonth) {

								// For example, picking 5 March 2010 (monthOfYear 2) shows
								// "05-03-2010".
								edt_DOB.setText(new StringBuilder()
								// Month is 0 based, just add 1
								.append(String.format("%02d", dayOfMonth)).append("-")
								.append(String.format("%02d", monthOfYear + 1)).append("-")
								.append(year));

								idate = year + String.format("%02d", monthOfYear) + String.format("%02d", dayOfMonth);
								ndate= edt_DOB.getText().toString();
							}
						}, mYear, mMonth, mDay);
				// The window background is made transparent, so only the Holo dialog's own panel
				// is drawn.
				datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				datePickerDialog.show();

			}
		});
	}
	
	/**
	 * Reads the identifying extras and sends them with the session's School_Id. "Sect" and
	 * "Student_Id" are null when the launching screen did not put them, and they are sent that
	 * way.
	 */
	private void fetchStudentProfile() {
		final String SchoolName=getIntent().getStringExtra("SchoolName");
		final String roll_no=getIntent().getStringExtra("roll_no");
		final String Admission_no=getIntent().getStringExtra("Admission_no");
		final String classNm=getIntent().getStringExtra("class");
		final String Sect=getIntent().getStringExtra("Sect");
		final String Student_Id=getIntent().getStringExtra("Student_Id");
		final ProgressDialog prog = new ProgressDialog(this);
        prog.setMessage("Please wait...");
        prog.setCanceledOnTouchOutside(false);
        prog.show();
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				try 
				{
					HashMap<String, String> map = new HashMap<>();
					map.put("Request_Id", "854170");
					map.put("SchoolName", SchoolName);
					map.put("Admission_no", Admission_no);
					map.put("roll_no", roll_no);
					map.put("class", classNm);
					map.put("Sect", Sect);
					map.put("Student_Id", Student_Id);
					map.put("School_Id", My.getSession(EditStudent_next.this, "School_Id"));
					final String status = My.webMathod(map);
					// Only a reply starting with "success" fills the form. Any other reply leaves
					// the fields as laid out, and an exception is only logged.
					if (status.startsWith("success")) {
						EditStudent_next.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								String json_student[] = status.split("#pram#");
								ArrayList<RequestList> dataRequestLists = My.jsontoList(json_student[1]);
								// The reply must hold at least one record, because the first is
								// read without a check; any further records are ignored.
								RequestList dataRequestList = dataRequestLists.get(0);
								((TextView) findViewById(R.id.edt_name)).setText(dataRequestList.hasmap.get("name"));
								((TextView) findViewById(R.id.edt_father_name)).setText(dataRequestList.hasmap.get("father_name"));
								((TextView) findViewById(R.id.edt_class)).setText(dataRequestList.hasmap.get("class"));
								((TextView) findViewById(R.id.edt_sec)).setText(dataRequestList.hasmap.get("sec"));
								((TextView) findViewById(R.id.edt_roll)).setText(dataRequestList.hasmap.get("roll_no"));
								((TextView) findViewById(R.id.edt_mobile)).setText(dataRequestList.hasmap.get("mobile"));
								((TextView) findViewById(R.id.edt_aadhar)).setText(dataRequestList.hasmap.get("adhar"));
								((TextView) findViewById(R.id.edt_schoolname)).setText(dataRequestList.hasmap.get("SchoolName"));
								((TextView) findViewById(R.id.edt_feees)).setText(dataRequestList.hasmap.get("fee"));
								((TextView) findViewById(R.id.edt_trnsfeees)).setText(dataRequestList.hasmap.get("transportation_fee"));
								((TextView) findViewById(R.id.edt_StudentId)).setText(dataRequestList.hasmap.get("Student_Id"));
								((TextView) findViewById(R.id.edt_add)).setText(dataRequestList.hasmap.get("address"));
								edt_DOB.setText(dataRequestList.hasmap.get("dob"));
								// The photo loads only when the value exists and is neither the
								// text "null" nor empty; otherwise the layout's image stays.
								if (dataRequestList.hasmap.get("photo")!=null&&!dataRequestList.hasmap.get("photo").equals("null")&&!dataRequestList.hasmap.get("photo").equals("")) {
									AQuery aQuery=new AQuery(EditStudent_next.this);
									aQuery.id(img_profile).image(dataRequestList.hasmap.get("photo"));
								}
							
							}
						});
					}
					
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				finally{
					prog.dismiss();
				}    
			}
		}).start();
	}
	
	/**
	 * The field values are read here on the UI thread into final locals, and the worker thread
	 * below sends those copies.
	 */
	public void update(View v){
		// The admission number comes from the launching extras, not from the form, so the value
		// sent is the one passed in.
		final String Admission_no=getIntent().getStringExtra("Admission_no");
		TextView edt_name = (TextView) findViewById(R.id.edt_name);
		TextView edt_fathername = (TextView) findViewById(R.id.edt_father_name);
		TextView edt_class = (TextView) findViewById(R.id.edt_class);
		TextView edt_sec = (TextView) findViewById(R.id.edt_sec);
		TextView edt_roll = (TextView) findViewById(R.id.edt_roll);
		TextView edt_mobile = (TextView) findViewById(R.id.edt_mobile);
		TextView edt_aadhar = (TextView) findViewById(R.id.edt_aadhar);
		TextView edt_schoolname = (TextView) findViewById(R.id.edt_schoolname);
		TextView edt_feees = (TextView) findViewById(R.id.edt_feees);
		TextView edt_trnsfeees = (TextView) findViewById(R.id.edt_trnsfeees);
		TextView edt_StudentId = (TextView) findViewById(R.id.edt_StudentId);
		TextView edt_add = (TextView) findViewById(R.id.edt_add);
       final String name=edt_name.getText().toString();
       final String fathernm=edt_fathername.getText().toString();
       final String classnm=edt_class.getText().toString();
       final String sec=edt_sec.getText().toString();
       final String roll=edt_roll.getText().toString();
       final String Mobile=edt_mobile.getText().toString();
       final String aadhar=edt_aadhar.getText().toString();
       final String schoolnm=edt_schoolname.getText().toString();
       final String fees=edt_feees.getText().toString();
       final String transfee=edt_trnsfeees.getText().toString();
       final String Dob=edt_DOB.getText().toString();
       final String StudentId=edt_StudentId.getText().toString();
       final String address=edt_add.getText().toString();
       final ProgressDialog prog = new ProgressDialog(this);
       prog.setMessage("Please wait...");
       prog.setCanceledOnTouchOutside(false);
       prog.show();
       new Thread(new Runnable() {
			
			@Override
			public void run() {
				try 
				{
					
					// The map is sent with image_path to the two-argument webMathod, which gets
					// the photo path as well as the fields.
					HashMap<String, Object> map = new HashMap<>();
					map.put("Request_Id", "854171");
					map.put("Name", name);
					map.put("Fathernm", fathernm);
					map.put("classnm", classnm);
					map.put("sec", sec);
					map.put("roll", roll);
					map.put("Mobile", Mobile);
					map.put("Aadhar", aadhar);
					map.put("Schoolnm", schoolnm);
					map.put("Fees", fees);
					map.put("Transfee", transfee);
					map.put("Admission_no", Admission_no);
					map.put("School_Id", My.getSession(EditStudent_next.this, "School_Id"));
					map.put("Dob", Dob);
					map.put("StudentId", StudentId);
					map.put("Address", address);
					// Empty when no new photo was cropped during this visit.
					map.put("image_path", image_path);
					final String status = My.webMathod(map, image_path);
					if (status.startsWith("success")) {
						EditStudent_next.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								String json_student[] = status.split("#pram#");
								AlertDialog.Builder builder = new AlertDialog.Builder(EditStudent_next.this);
								builder.setTitle("Information");
								builder.setMessage("Successfully Update");
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										// Home starts and this screen finishes only when the user
										// taps OK on the success dialog.
										Intent intent = new Intent(EditStudent_next.this, Home.class);
										startActivity(intent);
										finish();
										dialog.dismiss();


									}
								});

								AlertDialog alertDialog = builder.create();
								alertDialog.show();
							}
							
						});} else {
							// A non-success reply is shown to the user as it is. An exception tells
							// the user the update failed.
							EditStudent_next.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									My.alert(EditStudent_next.this, status);
								}
							});
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						My.alert(EditStudent_next.this, "Update Failed. Please Try Again.");
					}
				finally{
					// Runs on every path, so the progress dialog goes away whether the update
					// succeeded, was refused or threw.
					prog.dismiss();
				}    
				
			}
		}).start();
	}

	public void pick_image(View view) {
		// Both request codes are handed over, so either the gallery result or the camera result
		// can be matched in onActivityResult.
		My.pick_image(EditStudent_next.this, PICK_IMAGE1, CAMERA_REQUEST);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera and gallery results both start a crop; the crop result (code 203) then sets
		// image_path and the profile image. For a camera result, the crop starts from My.imageUri,
		// not from data.
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			My.beginCrop(EditStudent_next.this, My.imageUri);
		} else if (requestCode == PICK_IMAGE1 && resultCode == RESULT_OK
				&& null != data) {
			Uri imageUri = data.getData();
			// The picked image also goes through My.beginCrop, so a new photo reaches image_path
			// only through the crop branch.
			My.beginCrop(EditStudent_next.this, imageUri);
		} else if (requestCode == 203) {
			// result of the crop activity
			image_path = My.handleCrop(resultCode, data, img_profile);
		}
	}

	/**
	 * Closes without sending, so unsaved edits are dropped.
	 */
	public void back(View v){
		finish();
	}

		public void double_edit(View v){
			// Passes on the same six extras this screen received, null ones included, then
			// finishes, so going back from FinalEdit skips this screen.
			Intent intent = new Intent(EditStudent_next.this,FinalEdit.class);
			intent.putExtra("SchoolName",getIntent().getStringExtra("SchoolName"));
			intent.putExtra("roll_no",getIntent().getStringExtra("roll_no"));
			intent.putExtra("Admission_no",getIntent().getStringExtra("Admission_no"));
			intent.putExtra("class",getIntent().getStringExtra("class"));
			intent.putExtra("Sect",getIntent().getStringExtra("Sect"));
			intent.putExtra("Student_Id",getIntent().getStringExtra("Student_Id"));
			startActivity(intent);
			finish();
		}

}

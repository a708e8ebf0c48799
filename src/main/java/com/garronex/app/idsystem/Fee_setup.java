/*
 * Gathers a fee setup for one class, section and session and sends it to the server. onCreate
 * fills three spinners from lists saved in the session as JSON under "Class_stud", "sect_stud" and
 * "session". submit checks that a tuition fee was typed, then reads the selections and fields on a
 * worker thread and sends them with the school name. A success reply opens a dialog that leads to
 * Home; any other reply is shown to the user as it is.
 */
package com.garronex.app.idsystem;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;

public class Fee_setup extends AppCompatActivity {
    /**
     * Set in onCreate and read later by submit's worker thread.
     */
    Spinner spn_class,spn_sec,spn_session;
    EditText edt_schoolNo,edt_tutionfee,edt_otherfee;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fee_setup);
         spn_class=(Spinner) findViewById(R.id.spn_class);
        spn_sec=(Spinner) findViewById(R.id.spn_sec);
        spn_session=(Spinner) findViewById(R.id.spn_session);
       edt_schoolNo=(EditText) findViewById(R.id.edt_schoolNo);
       edt_tutionfee=(EditText) findViewById(R.id.edt_tutionfee);
       edt_otherfee=(EditText) findViewById(R.id.edt_otherfee);
       ArrayList<String> clList;
       ArrayList<String> secList;
       ArrayList<String> sessionList;
       // Each list is parsed from a JSON string held in the session; an empty list leaves its
       // spinner with no selection.
       clList= My.jsontoarrylist(My.getSession(Fee_setup.this, "Class_stud"));
       secList=My.jsontoarrylist(My.getSession(Fee_setup.this, "sect_stud"));
       sessionList= My.jsontoarrylist(My.getSession(Fee_setup.this, "session"));
// Creating adapter for spinner
       ArrayAdapter<String> contentArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, clList);
       // The closed spinner uses simple_spinner_item and the open list uses the dropdown layout.
       contentArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       spn_class.setAdapter(contentArrayAdapter);
       ArrayAdapter<String> sectArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, secList);
       sectArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       spn_sec.setAdapter(sectArrayAdapter);
       ArrayAdapter<String> sessionArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sessionList);
       sessionArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       spn_session.setAdapter(sessionArrayAdapter);
       }
	
	/**
	 * Only the tuition fee is required; the school number and the other fee may be sent empty.
	 */
	public void submit(View view){
		    // isEmpty tests length only, so a fee made of spaces passes this check.
		    if (edt_tutionfee.getText().toString().isEmpty()) {
		    	My.alert(Fee_setup.this, "Please Enter Tution Fee.");
		    }
		    else
		    {
		    	final ProgressDialog prog = new ProgressDialog(this);
		        prog.setMessage("Please wait...");
		        prog.setCanceledOnTouchOutside(false);
		        prog.show();
		        // The request runs on a worker thread, and its results reach the UI thread through
		        // runOnUiThread.
		        new Thread(new Runnable() {
					
					@Override
					public void run() {
						try 
						{
							HashMap<String, String> map = new HashMap<>();
							map.put("Request_Id", "854176");
							map.put("SchoolName", My.getSession(Fee_setup.this, "SchoolName"));
							// getSelectedItem() is null for an empty spinner. The resulting
							// exception is caught below, and the user is told the fee was not
							// created.
							map.put("Classnm",  spn_class.getSelectedItem().toString());
							map.put("sect", spn_sec.getSelectedItem().toString());
							map.put("Session", spn_session.getSelectedItem().toString());
							map.put("SchoolNo", edt_schoolNo.getText().toString());
							map.put("Tutionfee", edt_tutionfee.getText().toString());
							map.put("Otherfee", edt_otherfee.getText().toString());
							
							// The reply is judged only by how it starts: "success" opens the
							// confirmation dialog, and any other text is shown as it is.
							final String status = My.webMathod(map);
							if (status.startsWith("success")) {
								Fee_setup.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										String json_student[] = status.split("#pram#");
										AlertDialog.Builder builder = new AlertDialog.Builder(Fee_setup.this);
										builder.setTitle("Information");
										builder.setMessage("Fee Created Successfully");
										builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
                                                // Home opens and this screen finishes only after the
                                                // user taps OK.
                                                Intent intent = new Intent(Fee_setup.this, Home.class);
												startActivity(intent);
												finish();
												dialog.dismiss();
												
											}
										});
										 
										AlertDialog alertDialog = builder.create();  
										alertDialog.show();
									}
									
									
								});
								}  else {
									Fee_setup.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											My.alert(Fee_setup.this, status);
										}
									});
								}
								
							} catch (Exception e) {
								e.printStackTrace();
								My.alert(Fee_setup.this, "Fee Not Created. Please Try Again.");
							}
						finally{
							// Dismissed on every path, including a refusal and an exception.
							prog.dismiss();
						}    
						
					}
				}).start();
	  }
		
		
	}

}

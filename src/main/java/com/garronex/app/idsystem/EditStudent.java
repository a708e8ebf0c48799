/*
 * Lists the students of the school saved in the session under "SchoolName", and lets the user open
 * any one for editing or delete it. onCreate calls fetchStudents, which sends a request from a
 * worker thread while a progress dialog covers the screen. If the reply starts with "success", the
 * text after "#pram#" becomes RequestList rows, which go to StudentDetailsAdapter on the UI
 * thread. Each row puts its RequestList on its edit and delete icons as their tags, so the click
 * handlers read the record from the tapped view. Editing opens EditStudent_next with four keys of
 * the record. Deleting asks for confirmation, sends a delete request, and starts Home when that
 * succeeds.
 */
package com.garronex.app.idsystem;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class EditStudent extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_student);
		// fetchStudents only starts a background thread, so the school name below is set before
		// the list arrives, and the order of these two steps does not change the result.
		fetchStudents();
		TextView txt_school = (TextView) findViewById(R.id.txt_school);
		txt_school.setText(My.getSession(EditStudent.this, "SchoolName"));
	}
	
	private void fetchStudents(){
		// The dialog is shown on the UI thread before the worker starts, and the finally block
		// dismisses it whether the request succeeds, is refused or throws.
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
					map.put("Request_Id", "854169");
					map.put("SchoolName", My.getSession(EditStudent.this, "SchoolName"));
					// This call waits on the network, which is why it runs off the UI thread. For
					// example, a reply "success#pram#[...]" passes the check below and index 1 of
					// the split is the list data; any other reply leaves the list empty and shows
					// no message.
					final String status = My.webMathod(map);
					if (status.startsWith("success")) {
						// The ListView and its adapter must be touched on the UI thread, so
						// parsing and setAdapter happen in this posted Runnable.
						EditStudent.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								String json_student[] = status.split("#pram#");
								ListView listView = (ListView) findViewById(R.id.listView);
								// A success reply must contain the "#pram#" marker, since index 1
								// of the split is read here without a check.
								ArrayList<RequestList> dataRequestLists = My.jsontoList(json_student[1]);
								listView.setAdapter(new StudentDetailsAdapter(EditStudent.this, dataRequestLists));
							}
						});
					}
				} 
				catch (Exception e) 
				{
					// A failure is only logged, and the screen keeps an empty list.
					e.printStackTrace();
				}
				finally
				{
					prog.dismiss();
				}
			}
		}).start();        
	}
	
	/**
	 * Finishing after starting Home takes this screen off the back stack.
	 */
	public void back(View view){
				startActivity(new Intent(EditStudent.this, Home.class));
			     finish(); 	    
		    }
	/**
	 * Adapter over the fetched RequestList rows; each row reads its values from the record's
	 * hasmap using keys such as "name", "class" and "photo".
	 */
	static class StudentDetailsAdapter extends BaseAdapter {

		ArrayList<RequestList> requestLists;
		Context context;

		public StudentDetailsAdapter(Context context,
				ArrayList<RequestList> requestLists) {
			this.context = context;
			this.requestLists = requestLists;
		}

		@Override
		public int getCount() {
			return requestLists.size();
		}

		@Override
		public RequestList getItem(int pos) {
			return requestLists.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// The position is used as the id.
			return pos;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the ViewHolder stored as its tag, so the findViewById lookups
			// run once for each inflated row rather than on every bind.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row is inflated with no parent, which the SuppressLint above silences, so layout
			// params on the row layout's root are not applied.
			convertView = inflater.inflate(R.layout.template_editstudent, null);
				holder = new ViewHolder();
				holder.img_image = (ImageView) convertView.findViewById(R.id.img_profile);
				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.txt_admissionId = (TextView) convertView.findViewById(R.id.txt_admissionId);
				holder.txt_fathername = (TextView) convertView.findViewById(R.id.txt_fathername);
				holder.txt_roll = (TextView) convertView.findViewById(R.id.txt_roll);
				holder.edit = (ImageView) convertView.findViewById(R.id.edit);
				holder.txt_class = (TextView) convertView.findViewById(R.id.txt_class);
				holder.txt_school = (TextView) convertView.findViewById(R.id.txt_school);
				holder.txt_mob = (TextView) convertView.findViewById(R.id.txt_mob);
				holder.img_delete= (ImageView) convertView.findViewById(R.id.img_delete);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final RequestList dataRequestList = requestLists.get(pos);
			holder.txt_name.setText(dataRequestList.hasmap.get("name"));
			// This needs a non-null "gender" value. The comparison is exact and case-sensitive, so
			// any value other than "Male" gets the "D/o" prefix.
			if (dataRequestList.hasmap.get("gender").equals("Male")) {
				holder.txt_fathername.setText("S/o "+ dataRequestList.hasmap.get("father_name"));
			} 
			else
			{
				holder.txt_fathername.setText("D/o "+ dataRequestList.hasmap.get("father_name"));
			}
			holder.txt_roll.setText("Roll No. "+ dataRequestList.hasmap.get("roll_no"));
			holder.txt_admissionId.setText(dataRequestList.hasmap.get("Admission_no"));
			holder.txt_class.setText(dataRequestList.hasmap.get("class"));
			holder.img_image.setTag(dataRequestList.hasmap.get("photo"));
			holder.txt_school.setText(dataRequestList.hasmap.get("SchoolName"));
			holder.txt_mob.setText(dataRequestList.hasmap.get("mobile"));
			// Rows are recycled, so the record is put on both icons again on every bind. The
			// listeners read it back through v.getTag(), so a click acts on the record the row
			// shows now.
			holder.edit.setTag(dataRequestList);
			holder.img_delete.setTag(dataRequestList);
			// A new AQuery is built on each bind to load the photo URL into the row's image.
			AQuery aQuery = new AQuery(context);
			aQuery.id(holder.img_image).image(dataRequestList.hasmap.get("photo"));
			holder.edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RequestList obj = (RequestList) v.getTag();
					// EditStudent_next finds the student by these four extras. It also reads
					// "Sect" and "Student_Id", which are not put here, so it gets null for them.
					Intent intent = new Intent(context, EditStudent_next.class);
					intent.putExtra("SchoolName", obj.hasmap.get("SchoolName"));
					intent.putExtra("roll_no", obj.hasmap.get("roll_no"));
					intent.putExtra("Admission_no", obj.hasmap.get("Admission_no"));
					intent.putExtra("class", obj.hasmap.get("class"));
					context.startActivity(intent);
					
				}
			});
			holder.img_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final RequestList obj = (RequestList) v.getTag();
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Confirmation");
					builder.setMessage("Are You Sure Want to Delete This Student ?");
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Created and shown on the UI thread from the dialog's click; the
							// worker below dismisses it in finally.
							final ProgressDialog prog = new ProgressDialog(context);
							prog.setMessage("Please wait...");
							prog.setCanceledOnTouchOutside(false);
							prog.show();
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									try 
									{
										HashMap<String, String> map = new HashMap<>();
										// The delete request names the student by school, roll
										// number, admission number and class.
										map.put("Request_Id", "854174");
										map.put("SchoolName", obj.hasmap.get("SchoolName"));
										map.put("Roll_no", obj.hasmap.get("roll_no"));
										map.put("Admn_no", obj.hasmap.get("Admission_no"));
										map.put("class", obj.hasmap.get("class"));
										String status = My.webMathod(map);
										// Home is started only once the student is deleted; otherwise the
										// reply, or the failure, is shown.
										if (status.startsWith("success")) 
										{
											// context is the EditStudent activity handed to the
											// adapter, so Home starts from it; EditStudent itself
											// is not finished here.
											Intent intent = new Intent(context, Home.class);
											context.startActivity(intent);
										} 
										else My.alert(context, status);
									} catch (Exception e) 
									{
										e.printStackTrace();
										My.alert(context, "Student Not Deleted. Please Try Again.");
									}
									finally{
										prog.dismiss();
									}    
								}
							}).start();
							
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = builder.create();  
					alertDialog.show();
					
					
				}
			});

			return convertView;
		}

		/**
		 * Holds one row's view references; it is built once for each inflated row and stored as
		 * the row's tag.
		 */
		static class ViewHolder {
			TextView item,txt_name,txt_fathername,txt_roll,txt_admissionId,txt_class,txt_school,txt_mob;
			ImageView img_image,edit,img_delete;
		}
	}

	}

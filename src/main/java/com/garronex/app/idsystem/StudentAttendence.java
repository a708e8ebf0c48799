/*
 * Lets a user mark student attendance and submit it to a remote service, keeping each choice in
 * the local SQLite table studentDetails until it is sent. On start, the class and section spinners
 * are filled from session JSON, and fetchStudent lists the school's students. find asks the
 * service for the selected class and section, replaces every row of studentDetails with the result
 * marked Absent, and shows the same records. Each row's radio group writes Present or Absent both
 * to the record's map and to its table row. sub_attnd sends the whole table, so what it submits is
 * whatever the last find stored plus the changes made since.
 */
package com.garronex.app.idsystem;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class StudentAttendence extends AppCompatActivity {
    private Context context;
    /**
     * Filled in onCreate from session lists; find reads their selected strings and sends them as
     * ClassName and SectionName.
     */
    Spinner ddl_selectClass, ddl_selectSec;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_student_attendence);

        context=this;
        // fetchStudent only starts a worker thread and posts its list update back to the UI
        // thread, so calling it before the spinners are set up does not touch them.
        fetchStudent();

        TextView txt_scl= (TextView) findViewById(R.id.txt_school);
        txt_scl.setText(My.getSession(StudentAttendence.this, "SchoolName"));

        ddl_selectClass= (Spinner) findViewById(R.id.ddl_selectClass);
        ddl_selectSec= (Spinner) findViewById(R.id.ddl_selectSec);

        // The session values "Class_stud" and "sect_stud" hold JSON that My.jsontoarrylist turns
        // into the spinner choices.
        ArrayList<String> strings=My.jsontoarrylist(My.getSession(StudentAttendence.this, "Class_stud"));
        ArrayList<String> strsection=My.jsontoarrylist(My.getSession(StudentAttendence.this, "sect_stud"));

        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(StudentAttendence.this, android.R.layout.simple_spinner_item, strings);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ddl_selectClass.setAdapter(categoryAdapter);
        ArrayAdapter<String>  sectionAdapter = new ArrayAdapter<String>(StudentAttendence.this, android.R.layout.simple_spinner_item, strsection);
        sectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       ddl_selectSec.setAdapter(sectionAdapter);
    }

    /**
     * Lists every student of the session's school in gri_view; unlike find, it writes nothing to
     * studentDetails.
     */
    private void fetchStudent() {
        final ProgressDialog prog = new ProgressDialog(StudentAttendence.this);
        prog.setMessage("Please wait...");
        prog.setCanceledOnTouchOutside(false);
        prog.show();
        // The network call runs on a worker thread; the view changes are posted to the UI thread
        // with runOnUiThread.
        Thread t = new Thread(new Runnable() {
            public void run() {

                try {
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("Request_Id", "854153");
                    hm.put("SchoolName", My.getSession(StudentAttendence.this, "SchoolName"));
                    final String out = My.webMathod(hm);
                    // Only a reply starting with "success" changes the list; any other reply
                    // leaves it as it was.
                    if (out.startsWith("success")) {


                        runOnUiThread(new Runnable() {
                            public void run() {

                                // The reply parts are separated by "#pram#", and the part at index
                                // 1 holds the JSON list of student records.
                                String st_reg[] = out.split("#pram#");

                                ListView gri = (ListView) findViewById(R.id.gri_view);

                                ArrayList<RequestList> l = My.jsontoList(st_reg[1]);

                                ViewStudentAdapter ta = new ViewStudentAdapter(StudentAttendence.this, l);
                                gri.setAdapter(ta);


                            }
                        });
                        runOnUiThread(new Runnable() {
                            public void run() {

                            }
                        });

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    My.alert(StudentAttendence.this, "Students Not Loaded. Please Try Again.");
                } finally {
                    // Runs whether the call succeeded, failed or threw, so the dialog can close
                    // before the posted list update has run.
                    prog.dismiss();

                }


            }
        });
        t.start();
    }

    /**
     * Asks the service for the students of the selected class and section, rewrites studentDetails
     * with them and shows them. Both spinners need a selected item, because the selections are
     * read here on the UI thread before any work starts.
     */
    public void find(View view) {

        // Read on the UI thread and held in finals, so the worker thread never touches the
        // spinners.
        final String ClassName = ddl_selectClass.getSelectedItem().toString();
        final String SectionName = ddl_selectSec.getSelectedItem().toString();
        final ProgressDialog prog = new ProgressDialog(StudentAttendence.this);
        prog.setMessage("Please wait...");
        prog.setCanceledOnTouchOutside(false);
        prog.show();
        Thread t = new Thread(new Runnable() {
            public void run() {

                try {
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("Request_Id", "854164");
                    hm.put("ClassName",ClassName);
                    hm.put("SectionName",SectionName );
                    final String out = My.webMathod(hm);
                    if (out.startsWith("success")) {


                        runOnUiThread(new Runnable() {
                            public void run() {

                                String st_reg[] = out.split("#pram#");

                                ListView gri = (ListView) findViewById(R.id.gri_view);

                                ArrayList<RequestList> l = My.jsontoList(st_reg[1]);

                                // Replace the locally stored student list; everyone starts as absent
                                SQLiteDatabase sq=new Local_data(context).getWritableDatabase();
                                 // Removing the earlier rows first means the table holds only this
                                 // search's students, and only they are sent by sub_attnd.
                                 sq.execSQL("delete from studentDetails");


                                for (RequestList lst:l){

                                    String stud_id= lst.hasmap.get("id");
                                    String Name= lst.hasmap.get("name");
                                    String Mobile= lst.hasmap.get("mobile");
                                    String Class_= lst.hasmap.get("class");
                                    String section= lst.hasmap.get("sec");
                                    String Image= lst.hasmap.get("photo");
                                    String Rollno= lst.hasmap.get("roll_no");
                                    String Admission_no= lst.hasmap.get("Admission_no");
                                    String SchoolName= lst.hasmap.get("SchoolName");

                                    // Each student starts as 'Absent' in the table, with the
                                    // values bound as parameters. The in-memory record keeps
                                    // whatever "status" the reply carried, so a row may show
                                    // neither button checked while its table row says Absent.
                                    sq.execSQL("insert into studentDetails(stud_id,Name,Mobile,class,section,status,image,roll,schoolnm,admissnm) values (?,?,?,?,?,'Absent',?,?,?,?) ",
                                            new Object[]{stud_id, Name, Mobile, Class_, section, Image, Rollno, SchoolName, Admission_no});



                               }
                                // The database is closed after every insert and before the list is
                                // shown; each later radio change opens its own connection.
                                sq.close();

                                StudentAttendence.ViewStudentAdapter ta = new StudentAttendence.ViewStudentAdapter(StudentAttendence.this, l);
                                gri.setAdapter(ta);





                            }
                        });
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // A reply that does not start with "success" is shown to the user
                                // as it came.
                                My.alert(StudentAttendence.this,out);
                            }
                        });
                    }


                }
                catch (Exception e) {
                    e.printStackTrace();
                    My.alert(StudentAttendence.this, "Students Not Loaded. Please Try Again.");
                }
                finally {
                    prog.dismiss();

                }


            }
        });
        t.start();

    }


    /**
     * Reads every row of studentDetails and sends it as item_details. On success it shows a toast
     * and opens Home.
     */
    public void sub_attnd(View view) {

        final ProgressDialog prog =new ProgressDialog(StudentAttendence.this);
        prog.setMessage("Please wait...");
        prog.setCanceledOnTouchOutside(false);
        prog.show();

        Thread t=new Thread(new Runnable() {
            public void run() {
                try {

                    HashMap<String,String> hm=new HashMap<String, String>();
                    // The table is read as find and the radio listeners left it, so each student's
                    // last choice, or the initial Absent, is what gets sent.
                    SQLiteDatabase sql=new Local_data(context).getReadableDatabase();
                    Cursor cr= sql.rawQuery("select * from studentDetails",null);


                     hm.put("Request_Id", "854165");
                     hm.put("item_details", My.cursorToString(cr));
                     // The cursor is turned into a string before the database is closed, because
                     // the rows cannot be read after that.
                     sql.close();

                       final String out= My.webMathod(hm);

                    if (out.startsWith("success")) {

                        String s[]=out.split("#pram#");


                        runOnUiThread(new Runnable() {
                            public void run() {

                                Toast.makeText(StudentAttendence.this, "Attendence Made Successfully", Toast.LENGTH_LONG).show();

                                Intent i=new Intent(StudentAttendence.this,Home.class);
                                startActivity(i);
                            }
                        });

                    } else {
                        My.alert(StudentAttendence.this, out);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    My.alert(StudentAttendence.this, "Attendance Not Saved. Please Try Again.");
                } finally {
                    prog.dismiss();

                }


            }
        });

        t.start();


    }

    /**
     * finish removes this screen, so going back from Home does not return to it.
     */
    public void back(View view) {
        Intent i=new Intent(StudentAttendence.this,Home.class);
        startActivity(i);
        finish();
    }

    /**
     * Binds student records to template_studentdetails rows and recycles views through ViewHolder.
     * Each row's radio group stores the chosen status in the record's map and in studentDetails.
     */
    static  class ViewStudentAdapter extends BaseAdapter {

        Context context;
        ArrayList<RequestList> l;

        public ViewStudentAdapter(Context context,
                                  ArrayList<RequestList> l) {
            this.context = context;
            this.l = l;

        }

        @Override
        public int getCount() {

            return l.size();

        }

        @Override
        public RequestList getItem(int position) {

            return l.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder = null;
            if (view == null) {
                LayoutInflater li = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(R.layout.template_studentdetails, null);

                holder = new ViewHolder();


                holder.st_id = (TextView) view
                        .findViewById(R.id.st_id);

                holder.img_image=(ImageView) view
                        .findViewById(R.id.img_image);

                holder.txt_name = (TextView) view
                        .findViewById(R.id.txt_name);


                holder.txt_class = (TextView) view
                        .findViewById(R.id.txt_class);

                holder.txt_sec = (TextView) view
                        .findViewById(R.id.txt_sec);

                holder.txt_roll = (TextView) view
                        .findViewById(R.id.txt_roll);

                holder.rg = (RadioGroup) view
                        .findViewById(R.id.rd_grp);

                holder.radio_present = (RadioButton) view
                        .findViewById(R.id.radio_present);

                holder.radio_absent = (RadioButton) view
                        .findViewById(R.id.radio_absent);

                holder.latitude = (TextView) view
                        .findViewById(R.id.sel_latitude);



                // The holder is kept as the view's tag, so a recycled row skips the findViewById
                // lookups.
                view.setTag(holder);

            } else {

                holder = (ViewHolder) view.getTag();
            }
            RequestList r = l.get(position);

            holder.st_id.setText(r.hasmap.get("id"));

            holder.txt_name.setText(r.hasmap.get("name"));

            holder.txt_class.setText(r.hasmap.get("class"));

            holder.txt_sec.setText(r.hasmap.get("sec"));

            holder.txt_roll.setText(r.hasmap.get("roll_no"));

            // The tag carries the record now shown in this row, so the listener updates that
            // student and not the one the view showed when it was created.
            holder.rg.setTag(r);
            // A reused row shows this student's own choice, not the one of the student it showed
            // before; no listener runs while it is set.
            holder.rg.setOnCheckedChangeListener(null);
            // The status stored in the map decides the check. For example, after choosing Present
            // and scrolling away, the row shows Present again when it comes back.
            if ("Present".equals(r.hasmap.get("status"))) holder.rg.check(R.id.radio_present);
            else if ("Absent".equals(r.hasmap.get("status"))) holder.rg.check(R.id.radio_absent);
            else holder.rg.clearCheck();

            // AQuery loads the record's "photo" value into the row's image view.
            AQuery aq=new AQuery(context);
            aq.id(holder.img_image).image(r.hasmap.get("photo"));

            // Store the chosen attendance status of this student locally
            holder.rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // The record comes from the group's tag rather than from the enclosing getView
                    // call, because that call's values belong to the position the row had when the
                    // listener was set.
                    RequestList r = (RequestList)group.getTag();

                    if (checkedId == R.id.radio_present) {

                        SQLiteDatabase sq = new Local_data(context).getWritableDatabase();
                        // Only rows whose stud_id matches the record's "id" change; if find has
                        // not filled the table, no row matches and only the map is updated.
                        sq.execSQL("update studentDetails set status='Present' where  stud_id=?", new Object[]{r.hasmap.get("id")});
                        sq.close();
                        // The map is updated too, because getView restores the check from "status"
                        // when the row is bound again.
                        r.hasmap.put("status", "Present");


                    } else if (checkedId == R.id.radio_absent) {

                        SQLiteDatabase sq = new Local_data(context).getWritableDatabase();
                        sq.execSQL("update studentDetails set status='Absent' where  stud_id=?", new Object[]{r.hasmap.get("id")});
                        sq.close();
                        r.hasmap.put("status", "Absent");
                    }

                }
            });
            return view;
        }

        /**
         * Caches a row's child views so getView finds them only once per inflated view.
         */
        static class ViewHolder {

            TextView st_id,txt_name,txt_class,
                    txt_sec, txt_roll,latitude;

            RadioGroup rg;

            RadioButton radio_present, radio_absent;

            ImageView img_image;


        }

    }


}

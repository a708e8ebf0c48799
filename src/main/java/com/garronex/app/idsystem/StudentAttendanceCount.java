/*
 * Lets the user pick a class and section from lists cached in the session as JSON, then asks the
 * server for that group's attendance counts, identified by the session's SchoolName. The spinners
 * are filled once in onCreate from the Class_stud and sect_stud session keys. find reads the two
 * selections, sends them on a worker thread behind a progress dialog, and writes three pieces of
 * the reply into the txt_prst, txt_abst and txt_totl views. A non-success reply shows an alert and
 * opens Home.
 */
package com.garronex.app.idsystem;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class StudentAttendanceCount extends AppCompatActivity {
    Spinner ddl_selectClass,ddl_selectSec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_attendance_count);

        TextView school = (TextView)findViewById(R.id.txt_school);
        school.setText(My.getSession(this,"SchoolName"));
        ddl_selectClass = (Spinner)findViewById(R.id.ddl_selectClass);
        ddl_selectSec = (Spinner)findViewById(R.id.ddl_selectSec);

        // Converted by My.jsontoarrylist; each spinner lists entries in the order of its list.
        ArrayList<String> ddl_ClassR = My.jsontoarrylist(My.getSession(StudentAttendanceCount.this, "Class_stud"));
        ArrayList<String> ddl_sectionR =  My.jsontoarrylist(My.getSession(StudentAttendanceCount.this, "sect_stud"));

        ArrayAdapter sch = new ArrayAdapter(this,android.R.layout.simple_spinner_item,ddl_ClassR);
        sch.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ddl_selectClass.setAdapter(sch);

        ArrayAdapter at = new ArrayAdapter(this,android.R.layout.simple_spinner_item, ddl_sectionR);
        at.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ddl_selectSec.setAdapter(at);
    }

    public void find(View view){
        // Both spinners need at least one entry, because getSelectedItem returns null when nothing
        // is selected.
        final String ClassName = ddl_selectClass.getSelectedItem().toString();
        final String SectionName = ddl_selectSec.getSelectedItem().toString();

        final ProgressDialog prog = new ProgressDialog(this);
        prog.setMessage("Please wait...");
        prog.setCanceledOnTouchOutside(false);
        prog.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    HashMap<String, String> prams = new HashMap<String, String>();
                    prams.put("Request_Id", "854172");
                    // Identifies the school by the session's SchoolName, whereas the account and
                    // dues screens send School_Id.
                    prams.put("SchoolName", My.getSession(StudentAttendanceCount.this,"SchoolName"));
                    prams.put("ClassName", ClassName);
                    prams.put("SectionName", SectionName);

                    final String status = My.webMathod(prams);
                    if (status.startsWith("success")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example: "success#pram#30#pram#5#pram#35" puts 30 in txt_prst, 5
                                // in txt_abst (held in the variable Rs) and 35 in txt_totl.
                                String[] spl = status.split("#pram#");
                                TextView prst = (TextView) findViewById(R.id.txt_prst);
                                prst.setText(spl[1]);

                                TextView Rs = (TextView) findViewById(R.id.txt_abst);
                                Rs.setText(spl[2]);

                                TextView total = (TextView) findViewById(R.id.txt_totl);
                                total.setText(spl[3]);
                            }
                        });

                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the alert and starts Home without finishing, so this
                                // screen stays underneath Home.
                                My.alert(StudentAttendanceCount.this, status);

                                Intent intent=new Intent(StudentAttendanceCount.this,Home.class);
                                startActivity(intent);
                            }
                        });
                    }

                } catch (Exception ex) {
                    // Exceptions are only logged, and the count views keep their previous text.
                    ex.printStackTrace();
                } finally {
                    prog.dismiss();
                }
            }
        }).start();
    }

    /**
     * Opens Home explicitly and finishes this screen.
     */
    public  void back(View view){
        startActivity(new Intent(StudentAttendanceCount.this, Home.class));
        finish();
    }
}

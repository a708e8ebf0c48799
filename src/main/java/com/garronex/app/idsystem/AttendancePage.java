/*
 * Menu screen that shows the session's school name and opens student attendance marking,
 * attendance counts or Home; each handler finishes this screen after starting the next, so it
 * never stays below them in the back stack.
 */
package com.garronex.app.idsystem;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class AttendancePage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_page);
        TextView txt = (TextView)findViewById(R.id.txt_school);
        txt.setText(My.getSession(AttendancePage.this, "SchoolName"));
    }
    public void studAttend(View v){
        Intent i = new Intent(AttendancePage.this, StudentAttendence.class);
        startActivity(i);
        finish();
    }
    public void studCount(View v){
        startActivity(new Intent(AttendancePage.this, StudentAttendanceCount.class));
        finish();
    }
    public void back(View v){
        Intent i = new Intent(AttendancePage.this, Home.class);
        startActivity(i);
        finish();
    }
}

/*
 * Shows one student's progress report. The name, class, section and roll number come from the
 * intent extras, while the marks come from one service request sent with the session School_Id and
 * the extra Student_Id. The reply is split into school details, per-subject marks and totals.
 * Those parts fill the header, pick an overall grade from the total percentage, and feed
 * TotalStudentAdapter for the subject grid. Up navigation finishes the activity.
 */
package com.garronex.app.idsystem;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

public class StudentProgressReport extends AppCompatActivity {

    TextView schoolname,address,studname,studclass,studsect,studroll,totalmarks,obtainedmarks,tot_perct,grademarks;
    ImageView schoollogo;
    Context context;
    /**
     * Parsed from the reply's "Perc" and used only to pick the grade letter; it is null until a
     * reply arrives.
     */
    Double perct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_progress_report);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The Up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Progress Report");

        context=this;

        schoollogo=(ImageView) findViewById(R.id.sch_logo);
        schoolname=(TextView) findViewById(R.id.sch_name);
        address=(TextView)findViewById(R.id.txt_address);
        totalmarks=(TextView)findViewById(R.id.txt_tot_mark);
        obtainedmarks=(TextView)findViewById(R.id.txt_obtndmrk);
        tot_perct=(TextView)findViewById(R.id.txt_tot_perct);
        grademarks=(TextView)findViewById(R.id.txt_grdmarks);


        // These four fields come from the intent extras of the calling screen, not from the
        // service reply.
        studname=(TextView)findViewById(R.id.stud_name);
        studname.setText(getIntent().getStringExtra("StuName"));
        studclass=(TextView)findViewById(R.id.stud_class);
        studclass.setText(getIntent().getStringExtra("Class"));
        studsect=(TextView)findViewById(R.id.stud_sect);
        studsect.setText(getIntent().getStringExtra("Sect"));
        studroll=(TextView)findViewById(R.id.stud_roll);
        studroll.setText(getIntent().getStringExtra("Roll"));

        // The try covers only building and sending the request; onResponse runs later, outside it.
        try {
            HashMap<String, String> hm = new HashMap<String, String>();

            hm.put("Request_Id","854186");
            hm.put("School_Id", My.getSession(StudentProgressReport.this, "School_Id"));
            hm.put("Student_Id",getIntent().getStringExtra("Student_Id"));

            My.request(StudentProgressReport.this, hm, true, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // Only a reply that starts with "success" fills the screen; any other reply is
                    // shown as an alert.
                    if (response.startsWith("success")) {

                        // Parts: school info, subject marks, totals
                        String s[]=response.split("#pram#");
                        // Part 1 holds the school details, part 2 one record per subject, and part
                        // 3 the totals; only the first record of parts 1 and 3 is read.
                        ArrayList<RequestList> l=My.jsontoList(s[1]);
                        ArrayList<RequestList> lv=My.jsontoList(s[2]);
                        ArrayList<RequestList> ltv=My.jsontoList(s[3]);

                        RequestList rq=l.get(0);
                        RequestList rl=ltv.get(0);

                        schoolname.setText(rq.hasmap.get("school_name"));
                        address.setText(rq.hasmap.get("school_address"));

                        // The local variable shadows the field but looks up the same view id.
                        ImageView schoollogo=(ImageView)findViewById(R.id.sch_logo);
                        // A missing, empty or "null" logo value shows the bundled no_photo image
                        // instead of loading a URL.
                        if (rq.hasmap.get("school_logo") == null || rq.hasmap.get("school_logo").equals("") || rq.hasmap.get("school_logo").equals("null")) {
                            AQuery aq=new AQuery(context);
                            aq.id(schoollogo).image(R.drawable.no_photo);
                        }
                        else {
                            AQuery aq=new AQuery(context);
                            aq.id(schoollogo).image(rq.hasmap.get("school_logo"));
                        }

                        // The literal text "null" means the service sent no value, and the screen
                        // shows "NA" instead; the same applies to the two totals below.
                        if(rl.hasmap.get("Full_Marks").equals("null")){
                            totalmarks.setText("NA");
                        }
                        else{
                            totalmarks.setText(rl.hasmap.get("Full_Marks"));
                        }

                        if(rl.hasmap.get("Obtained_Marks").equals("null")){
                            obtainedmarks.setText("NA");
                        }
                        else{
                            obtainedmarks.setText(rl.hasmap.get("Obtained_Marks"));
                        }

                        if(rl.hasmap.get("Perc").equals("null")){
                            tot_perct.setText("NA");
                        }
                        else{
                            tot_perct.setText(rl.hasmap.get("Perc"));
                        }


                        // An empty or "null" percentage counts as 0, which gives the grade "Poor".
                        if(rl.hasmap.get("Perc").equals("null")||rl.hasmap.get("Perc").equals("")){
                            perct=0.00;
                        }
                        else{
                            try {
                                // If parsing throws, the exception is swallowed and perct keeps
                                // whatever value it already had.
                                perct=Double.valueOf(rl.hasmap.get("Perc"));
                             }
                            catch (Exception e){

                            }

                        }

                        // Bands are lower-inclusive. For example, 85.5 gives A, exactly 40 gives D
                        // and 39.9 gives Poor; any value above 100 also falls through to Poor,
                        // because the top band stops at 100.
                        if(perct >= 90 && perct<= 100){
                            grademarks.setText("A+");
                        } else if (perct >= 80 && perct< 90) {
                            grademarks.setText("A");
                        }
                        else if (perct >= 70 && perct< 80) {
                            grademarks.setText("B+");
                        }else if (perct >= 60 && perct< 70) {
                            grademarks.setText("B");
                        }
                        else if (perct >= 50 && perct< 60) {
                            grademarks.setText("C");
                        }else if (perct >= 40 && perct< 50) {
                            grademarks.setText("D");
                        }
                        else {
                            grademarks.setText("Poor");
                        }

                        My.ExpandableHeightGridView gr_v=(My.ExpandableHeightGridView)findViewById(R.id.grid_view);
                        gr_v.setExpanded(true);
                        // The per-subject records from part 2 fill the grid, one row per subject.
                        TotalStudentAdapter sb=new TotalStudentAdapter(StudentProgressReport.this,lv);
                        gr_v.setAdapter(sb);
                      }

                    else {
                        My.alert(StudentProgressReport.this, response);
                    }

                }
            }, false);

        }
        catch(Exception e){

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the Up item is handled, and true is returned for every item, so no other handler
        // sees the selection.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Binds per-subject records to template_progressreport rows and recycles views through
     * ViewHolder.
     */
    static class TotalStudentAdapter extends BaseAdapter {
        Context context;
        ArrayList<RequestList> requestLists;

        public TotalStudentAdapter(Context context, ArrayList<RequestList> requestLists) {
            this.context = context;
            this.requestLists = requestLists;
        }

        @Override
        public int getCount() {
            return requestLists.size();
        }

        @Override
        public RequestList getItem(int i) {
            return requestLists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder = null;

            if (view == null) {

                LayoutInflater li = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(R.layout.template_progressreport, null);

                holder = new ViewHolder();

                holder.subject = (TextView) view
                        .findViewById(R.id.txt_subject);

                holder.fullmarks = (TextView) view
                        .findViewById(R.id.txt_fullmarks);

                holder.obtndmarks = (TextView) view
                        .findViewById(R.id.txt_obtndmarks);

                holder.percentage = (TextView) view
                        .findViewById(R.id.txt_present);

                holder.grade = (TextView) view
                        .findViewById(R.id.txt_grd);



                // The holder is stored as the tag, so a recycled row reuses its looked-up views.
                view.setTag(holder);

            } else {

                holder = (ViewHolder) view.getTag();
            }
            RequestList r = requestLists.get(i);

            holder.subject.setText(r.hasmap.get("Subject"));
            holder.fullmarks.setText(r.hasmap.get("Full_Marks"));
            holder.obtndmarks.setText(r.hasmap.get("Obtained_Marks"));
            // The "%" is appended to the text as it came, so a missing value would show as
            // "null%".
            holder.percentage.setText(r.hasmap.get("Percentage")+"%");
            // Each subject's grade is shown as the service sent it under "Gred"; only the overall
            // grade is computed on the device.
            holder.grade.setText(r.hasmap.get("Gred"));

            return view;
        }

        static class ViewHolder {

            TextView subject,fullmarks,obtndmarks,percentage,grade;

        }
    }
}

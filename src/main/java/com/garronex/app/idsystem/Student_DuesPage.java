/*
 * Shows a student's dues. On create, it reads the student's name and identifiers from the
 * launching intent. A background thread then posts them, with the session's School_Id, through
 * My.webMathod. A reply that starts with "success" is split on "#pram#": the second piece becomes
 * list rows through My.jsontoList, and the third is shown as the total after the rupee string. The
 * progress dialog is dismissed in a finally block whether the call returns or throws, and a click
 * handler forwards the intent extras to RemainingDues_details.
 */
package com.garronex.app.idsystem;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Student_DuesPage extends AppCompatActivity {

    Context context;
    TextView totaldues;
    TextView txt_nm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student__dues_page);

        // Kept so the posted UI callback can resolve the rupee string resource.
        context = this;

        totaldues = (TextView) findViewById(R.id.txt_totaldues);
        txt_nm = (TextView) findViewById(R.id.txt_nm);

        String StuName = getIntent().getStringExtra("StuName");
        txt_nm.setText(StuName);
        // Called only after setContentView and the view lookups, because its callback writes into
        // totaldues.
        fetchDetails();
    }

    private void fetchDetails() {
        // These are final so the anonymous Runnable can capture them; an extra that is absent
        // arrives as null in the request map.
        final String AdmsnId =  getIntent().getStringExtra("AdmsnId");
        final String schoolname = getIntent().getStringExtra("schoolname");
        // Read from the "Class" extra but sent under the key "Classnm".
        final String Classnm = getIntent().getStringExtra("Class");
        final String Roll = getIntent().getStringExtra("Roll");
        final String Student_Id = getIntent().getStringExtra("Student_Id");

        final ProgressDialog prog = new ProgressDialog(this);
        prog.setMessage("Please wait...");
        // With outside touches ignored, the dialog stays up until the finally block dismisses it.
        prog.setCanceledOnTouchOutside(false);
        prog.show();
        // Runs the web call off the main thread, and the list and total are updated only inside
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> hasMap = new HashMap<>();
                    hasMap.put("Request_Id", "854156");
                    hasMap.put("AdmsnId", AdmsnId);
                    hasMap.put("schoolname", schoolname);
                    hasMap.put("Classnm", Classnm);
                    hasMap.put("Roll", Roll);
                    hasMap.put("Student_Id", Student_Id);
                    hasMap.put("School_Id", My.getSession(Student_DuesPage.this, "School_Id"));
                    final String status = My.webMathod(hasMap);
                    // Any reply not starting with "success" leaves the list empty and the total
                    // unset, with no message shown.
                    if (status.startsWith("success")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Response format: success#pram#<json list>#pram#<total dues>
                                String[] split = status.split("#pram#");
                                ListView list = (ListView)findViewById(R.id.listView);
                                // For example, "success#pram#[...]#pram#1500" splits into three
                                // parts, so index 1 is the JSON list and index 2 shows as the
                                // rupee string plus " 1500". This posted Runnable runs later,
                                // outside the surrounding try.
                                ArrayList<RequestList> statuslist = My.jsontoList(split[1]);
                                totaldues.setText(context.getString(R.string.Rs)+" "+split[2]);
                                StudentDetailsAdapter adapter = new StudentDetailsAdapter(Student_DuesPage.this, statuslist);
                                list.setAdapter(adapter);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Failures while building the request or calling the server are only logged.
                    e.printStackTrace();
                }finally{prog.dismiss();  }
            }
        }).start();
    }

    public void back(View view) {
        finish();
    }

    /**
     * Being static, the adapter reaches the activity only through the context it is given, which
     * it uses to inflate rows and read the rupee string.
     */
    static class StudentDetailsAdapter extends BaseAdapter {
        Context context;
        ArrayList<RequestList> requestLists;

        public StudentDetailsAdapter(Context context, ArrayList<RequestList> requestLists) {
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
            // A row's id is simply its position in the list.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A holder is built only when a row is first inflated, then stored as the view's tag
            // so recycled rows skip the findViewById calls.
            if (view == null) {
                LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = lf.inflate(R.layout.template_student_fees, null);
                holder = new ViewHolder();
                holder.img_image = (ImageView) view.findViewById(R.id.img_profile);
                holder.txt_month = (TextView) view.findViewById(R.id.txt_mnthh);
                holder.txt_amount = (TextView) view.findViewById(R.id.paymntt);
                holder.txt_amountt = (TextView) view.findViewById(R.id.paymnt);
                holder.txt_status = (TextView) view.findViewById(R.id.txt_status);
                holder.txt_statuss = (TextView) view.findViewById(R.id.txt_statuss);
                holder.relfrst = (RelativeLayout) view.findViewById(R.id.relfrst);
                holder.relsec = (RelativeLayout) view.findViewById(R.id.relsec);
                holder.txt_date = (TextView) view.findViewById(R.id.txt_date);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Each row sets only the month, amount and status texts, from the map keys
            // "description", "amount" and "status"; the other holder views are looked up but left
            // as inflated.
            RequestList list = requestLists.get(position);
            holder.txt_month.setText(list.hasmap.get("description"));
            holder.txt_amount.setText(context.getString(R.string.Rs)+" "+list.hasmap.get("amount"));
            holder.txt_statuss.setText(list.hasmap.get("status"));
            return  view;
        }
        static class ViewHolder {
            ImageView img_image, img_catimag;
            TextView txt_month, txt_amount, txt_amountt, fees, txt_status, txt_statuss, txt_admissionId, txt_date;
            RelativeLayout relfrst, relsec;

        }

    }

    /**
     * Click handler that reads the extras afresh, including Sect, and re-sends the "Class" extra
     * under "Classnm".
     */
    public void remain_dues(View view) {
        String schoolname = getIntent().getStringExtra("schoolname");
        String Classnm = getIntent().getStringExtra("Class");
        String Roll = getIntent().getStringExtra("Roll");
        String Sect = getIntent().getStringExtra("Sect");
        String StuName = getIntent().getStringExtra("StuName");
        String Student_Id = getIntent().getStringExtra("Student_Id");

        Intent intent = new Intent(this, RemainingDues_details.class);
        intent.putExtra("schoolname",schoolname);
        intent.putExtra("Classnm",Classnm);
        intent.putExtra("Roll",Roll);
        intent.putExtra("Sect",Sect);
        intent.putExtra("StuName",StuName);
        intent.putExtra("Student_Id",Student_Id);
        startActivity(intent);
    }
}

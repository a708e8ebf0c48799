/*
 * Lists the payments recorded for one student. onCreate reads the student's identifiers from the
 * launching Intent, shows a blocking progress dialog and calls My.webMathod on a worker thread. A
 * reply starting with "success" is split on "#pram#": its second field becomes the row list and
 * its third the total, and both are applied back on the UI thread. StudentDetailsAdapter draws
 * each payment row and repeats the student name and roll from the Intent on every row.
 */
package com.garronex.app.idsystem;

import android.app.ProgressDialog;
import android.content.Context;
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

public class PaymentDetails extends AppCompatActivity {


    /**
     * Kept so the UI-thread runnable can look up the Rs string resource after onCreate returns.
     */
    Context context;
    /**
     * Filled from Intent extras in onCreate before the worker thread starts, so the thread and the
     * adapter see values that are already set.
     */
    String StuName, Payment, FathName, Roll;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);
        context = this;
        StuName = getIntent().getStringExtra("StuName");
        FathName = getIntent().getStringExtra("FathName");
        Payment = getIntent().getStringExtra("Payment");
        ((TextView) findViewById(R.id.txt_name)).setText(StuName);
        // The school name arrives under the extra key "schnm" here, so the launching screen must
        // use that exact key.
        final String AdmsnId = getIntent().getStringExtra("AdmsnId");
        final String schoolname = getIntent().getStringExtra("schnm");
        Roll = getIntent().getStringExtra("Roll");
        final String Student_Id = getIntent().getStringExtra("Student_Id");
        // Touching outside cannot dismiss the dialog. It is closed in the finally block whether
        // the call succeeds, returns a non-success reply or throws.
        final ProgressDialog prog = new ProgressDialog(this);
        prog.setMessage("Please wait...");
        prog.setCanceledOnTouchOutside(false);
        prog.show();

        // My.webMathod runs off the UI thread, and views are only touched inside runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> data = new HashMap<>();
                    // Request_Id is a fixed code. The other screens send different codes with
                    // their own parameter sets.
                    data.put("Request_Id","854173");
                    data.put("AdmsnId",AdmsnId);
                    data.put("schoolname",schoolname);
                    data.put("School_Id", My.getSession(PaymentDetails.this, "School_Id"));
                    data.put("Roll",Roll);
                    data.put("Student_Id",Student_Id);


                    final String status = My.webMathod(data);
                    // A reply that does not start with "success" leaves the list empty; the only
                    // visible effect is that the dialog closes.
                    if (status.startsWith("success")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example: "success#pram#L#pram#1500" splits into
                                // ["success","L","1500"]. x[1]="L" feeds the list, and the total
                                // shows the Rs string, a space, then 1500. A reply with fewer than
                                // three fields throws here, on the UI thread.
                                final String[] x = status.split("#pram#");
                                ListView listView = (ListView)findViewById(R.id.listView);
                                ArrayList<RequestList> arrayList = My.jsontoList(x[1]);


                                TextView txt_totalpayment = (TextView)findViewById(R.id.txt_totalpayment);
                                txt_totalpayment.setText(context.getString(R.string.Rs) + " "+x[2]);

                                listView.setAdapter(new StudentDetailsAdapter(PaymentDetails.this,arrayList,StuName, Roll));


                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    My.alert(PaymentDetails.this, "Payments Not Loaded. Please Try Again.");
                } finally {
                    prog.dismiss();
                }
            }
        }).start();



    }

    /**
     * Adapter over the parsed list. Besides the list it holds only the name and roll shown on
     * every row.
     */
    static class StudentDetailsAdapter extends BaseAdapter {
        Context context;
        ArrayList<RequestList> requestList;
        private String StuName, rollno;


        public StudentDetailsAdapter(Context context, ArrayList<RequestList> requestList, String stuName,  String rollno) {
            this.context = context;
            this.requestList = requestList;
            this.StuName = stuName;
            this.rollno = rollno;

        }

        @Override
        public int getCount() {
            return requestList.size();
        }

        @Override
        public RequestList getItem(int position) {
            return requestList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id stays stable only while the list is
            // unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          ViewHolder  holder;
            // Each row is inflated once and then recycled. The ViewHolder stored as the view's tag
            // saves repeating findViewById on every scroll.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.template_paidamt, null);

                holder = new ViewHolder();
                holder.txt_amount = (TextView) convertView
                        .findViewById(R.id.paymnt);
                holder.relsec = (RelativeLayout) convertView.findViewById(R.id.relsec);
                holder.txt_date=(TextView)convertView.findViewById(R.id.txt_date);
                holder.txt_name =(TextView)convertView.findViewById(R.id.txt_name);
                holder.txt_roll = (TextView)convertView.findViewById(R.id.txt_roll);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RequestList data = requestList.get(position);
            // A null entry still takes a position, but its relsec section is hidden. The row
            // collapses instead of showing stale values from a recycled view.
            if (data == null) {
                holder.relsec.setVisibility(View.GONE);

            } else {
                holder.relsec.setVisibility(View.VISIBLE);
                // Amount and date come from the entry's "amount" and "date" keys. The amount is
                // prefixed with the Rs string and a space.
                holder.txt_amount.setText(context.getString(R.string.Rs)+" "+data.hasmap.get("amount"));
                holder.txt_date.setText(data.hasmap.get("date"));
                holder.txt_name.setText(StuName);
                holder.txt_roll.setText(rollno);

            }


            return convertView;
        }

        static class ViewHolder {
            ImageView img_catimag, img_image;
            RelativeLayout relsec, relfrst;
            TextView txt_amountt, txt_statuss, txt_amount, txt_date, txt_name, txt_month, txt_roll, fees, txt_admissionId;
        }

    }

    /**
     * Takes a View so it can act as an XML onClick handler; finishing returns to the previous
     * screen.
     */
    public void back(View view) {
        finish();
    }

}

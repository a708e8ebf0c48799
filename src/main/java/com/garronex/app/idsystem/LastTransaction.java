/*
 * Shows the logged-in school's transactions as a list. onCreate sends the saved School_Id from a
 * worker thread. On a reply starting with "success" it turns the text after the first "#pram#"
 * into RequestList entries on the UI thread and binds them through StudentDetailsAdapter. Each row
 * shows the amount, date, name and roll number read by key from an entry's hasmap.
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

public class LastTransaction extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_transaction);


        final ProgressDialog prog = new ProgressDialog(this);
        prog.setMessage("Please wait...");
        prog.setCanceledOnTouchOutside(false);
        // The dialog is dismissed in finally, whether the load succeeds, fails or returns a
        // non-success reply.
        prog.show();
        new Thread(new Runnable() {

            @Override
            public void run()
            {

                try
                {


                    HashMap<String,String> par = new HashMap<>();
                    par.put("Request_Id", "854179");
                    par.put("School_Id", My.getSession(LastTransaction.this,"School_Id"));

                    final String status = My.webMathod(par);
                    // A reply not starting with "success" leaves the list empty and shows no
                    // message.
                    if (status.startsWith("success"))
                    {

                        LastTransaction.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                String ssta[] = status.split("#pram#");
                                // Looked up inside the UI-thread runnable because views may only
                                // be touched on that thread.
                                ListView list = (ListView) findViewById(R.id.listView);
                                ArrayList<RequestList> studentList = My.jsontoList(ssta[1]);
                                list.setAdapter(new StudentDetailsAdapter(LastTransaction.this, studentList));

                            }
                        });

                    }
                }
                catch (Exception ee)
                {
                    ee.printStackTrace();
                    My.alert(LastTransaction.this, "Transactions Not Loaded. Please Try Again.");
                }
                finally {
                    prog.dismiss();
                }
            }
        }).start();
    }

    public void back(View view) {
        finish();
    }


    /**
     * Static nested class, so it keeps no implicit reference to the activity; it works only from
     * the context and list handed to its constructor.
     */
    static class StudentDetailsAdapter extends BaseAdapter {

        Context context;
        ArrayList<RequestList> requestList;

        public StudentDetailsAdapter(Context context, ArrayList<RequestList> requestList) {
            this.context = context;
            this.requestList = requestList;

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
            // The position doubles as the row id, so ids follow list order and are not tied to a
            // particular transaction.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;


            // Rows are recycled: a layout is inflated only when convertView is null, and the
            // ViewHolder kept in its tag spares findViewById calls on reuse.
            if (convertView == null) {

                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.template_paidamt, null);

                holder = new ViewHolder();

                holder.txt_amount = (TextView) convertView.findViewById(R.id.paymnt);
                holder.relsec = (RelativeLayout) convertView.findViewById(R.id.relsec);
                holder.txt_date= (TextView) convertView.findViewById(R.id.txt_date);
                holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
                holder.txt_roll = (TextView) convertView.findViewById(R.id.txt_roll);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RequestList transaction = requestList.get(position);

            // A null entry hides its row block; because rows are reused, the other branch must set
            // VISIBLE again explicitly.
            if (transaction == null) {

                holder.relsec.setVisibility(View.GONE);

            } else {

                holder.relsec.setVisibility(View.VISIBLE);
                // Prefixes the amount with the R.string.Rs text and a space; an amount of "500" is
                // shown as that text followed by " 500".
                holder.txt_amount.setText(context.getString(R.string.Rs) + " " + transaction.hasmap.get("amount"));
                holder.txt_date.setText(transaction.hasmap.get("date"));
                holder.txt_name.setText(transaction.hasmap.get("name"));
                holder.txt_roll.setText(transaction.hasmap.get("roll_no"));

            }

            return convertView;
        }


        /**
         * Holds a row's child views so a recycled row can be refilled without looking them up
         * again.
         */
        static class ViewHolder {

            TextView fees,txt_date,txt_roll,txt_name,txt_status,txt_amount,txt_amountt,txt_statuss;
            TextView txt_admissionId,txt_month;
            RelativeLayout relsec,relfrst;
            ImageView img_catimag,img_image;
        }


    }
}

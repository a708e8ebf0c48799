/*
 * First step of enrolling a student: gathers name, father's name, roll and admission numbers,
 * school name, class and section, and forwards them with two fee values to CreateStudsec. Fees
 * come from a worker-thread request made per class selection, and a success reply split on #pram#
 * fills them on the UI thread. next validates the form and passes whatever fee values are held at
 * that moment. Those are empty strings if no matching reply has arrived.
 */
package com.garronex.app.idsystem;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;

public class CreateStudent extends AppCompatActivity {
    Spinner
            spn_class,
            spn_sec;
    EditText
            edt_name,
            edt_roll,
            edt_father_name,
            edt_admissionNo,
            edt_schnm;

    ImageView
            img_profile;
    /**
     * Fee values for the selected class, kept as text; empty strings mean not loaded.
     */
    String Tutionfee="",otherfee="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_student);
        edt_schnm = (EditText)findViewById(R.id.edt_schnm);
        edt_schnm.setText(My.getSession(this, "SchoolName"));
        spn_class = (Spinner)findViewById(R.id.spn_class);
        spn_sec=(Spinner)findViewById(R.id.spn_sec);

        // Fires on every class selection, including the spinner's initial item once the adapter is
        // set, and including "Select". Each time the fees of the last class are dropped and a fee
        // request goes out.
        spn_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, int position, long id) {
                Tutionfee = "";
                otherfee = "";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            try {
                                //Fee Code
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("Request_Id", "854167");
                                // The class is read when the worker runs, so after a quick second
                                // pick the newer class may be the one sent; the map keeps the
                                // value actually sent for the later comparison.
                                map.put("classNm", spn_class.getSelectedItem().toString());
                                map.put("SchoolName", My.getSession(CreateStudent.this, "SchoolName"));
                                map.put("School_Id", My.getSession(CreateStudent.this, "School_Id"));
                                final String status = My.webMathod(map);
                                // A reply without the success prefix leaves both fees empty and
                                // shows no message.
                                if (status.startsWith("success"))
                                    CreateStudent.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Needs at least three parts; for example
                                            // success#pram#500#pram#200 gives Tutionfee 500 and
                                            // otherfee 200.
                                            String sc[] = status.split("#pram#");
                                            // The fields are written on the UI thread, the same
                                            // thread next() reads them on, and only while the
                                            // class asked for is still the one selected.
                                            if (!map.get("classNm").equals(spn_class.getSelectedItem().toString())) return;
                                            Tutionfee=sc[1];
                                            otherfee=sc[2];
                                        }
                                    });
                            } catch (Exception ex) {
                                // Only failures on the worker thread land here; the UI-thread
                                // runnable runs later, outside this try.
                                ex.printStackTrace();
                                My.alert(CreateStudent.this, "Fee Not Loaded. Please Try Again.");
                            }

                        } finally {

                        }
                    }
                }).start();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both lists are JSON arrays stored in the session.
        ArrayList<String> mylist_class = My.jsontoarrylist(My.getSession(this, "Class_stud"));
        ArrayList<String> mylist_sect = My.jsontoarrylist(My.getSession(this, "sect_stud"));
        // Creating the ArrayAdapter instance having the Class list
        ArrayAdapter aa_class = new ArrayAdapter(this,android.R.layout.simple_spinner_item,mylist_class);
        aa_class.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        spn_class.setAdapter(aa_class);
        ArrayAdapter aa_sect = new ArrayAdapter(this,android.R.layout.simple_spinner_item,mylist_sect);
        aa_sect.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        spn_sec.setAdapter(aa_sect);
    }
    /**
     * edt_schnm is not looked up here because onCreate already holds it, prefilled with the
     * session school name but editable.
     */
    public void next(View v){
        edt_name =(EditText)findViewById(R.id.edt_name);
        edt_father_name = (EditText)findViewById(R.id.edt_father_name);
        edt_roll = (EditText)findViewById(R.id.edt_roll);
        edt_admissionNo = (EditText)findViewById(R.id.edt_admissionNo);
        if (edt_name.getText().toString().isEmpty()) {
            My.alert(this, "Please Enter Name");
        } else if (edt_father_name.getText().toString().isEmpty()) {
            My.alert(this, "Please Enter Father's Name.");
        } else if (edt_roll.getText().toString().isEmpty()) {
            My.alert(this, "Please Enter Roll No.");
        } else if (edt_admissionNo.getText().toString().isEmpty()) {
            My.alert(this, "Please Enter Admission No");
        }  else if (edt_schnm .getText().toString().isEmpty()) {
            My.alert(this, "Please Enter School Name");
        }
        else if (spn_class.getSelectedItem().equals("Select")) {
            My.alert(this,"Please Select Class Name");
        }
        else if (spn_sec.getSelectedItem().equals("Select")) {
            My.alert(this,"Please Select Section Name");
        }
        else
        {

            Intent i = new Intent(CreateStudent.this, CreateStudsec.class);
            i.putExtra("Name", edt_name.getText().toString());
            i.putExtra("FatherName", edt_father_name.getText().toString());
            i.putExtra("Tutionfee",Tutionfee);
            i.putExtra("otherfee",otherfee);
            i.putExtra("RollNo", edt_roll.getText().toString());
            i.putExtra("AdmissionNo", edt_admissionNo.getText().toString());
            // The edited school name is sent, not the session value used in the fee request.
            i.putExtra("SchoolName", edt_schnm.getText().toString());
            i.putExtra("ClassName", spn_class.getSelectedItem().toString());
            i.putExtra("SecName", spn_sec.getSelectedItem().toString());


            startActivity(i);
            // Finishing removes this form from the back stack.
            finish();

        }
    }
    /**
     * Starts Home explicitly, then finishes this form.
     */
    public void back(View v){
        Intent i = new Intent(CreateStudent.this, Home.class);
        startActivity(i);
        finish();
    }
}

/*
 * Home screen for a logged-in school: it lists students with their dues or advance, offers name
 * suggestions, server-side search and sort, and a navigation drawer. Every server call goes
 * through My.webMathod on a new worker thread with a Request_Id and the session's School_Id. A
 * reply starting with "success" carries its payload after the "#pram#" separator, and only
 * UI-thread runnables touch views. The session keys "student_list" and "homepagesess" act as
 * caches: if filled they are bound at once, and if empty they are fetched first. The static
 * Having_Image flag is shared between the row adapter and the row click handler.
 */
package com.garronex.app.idsystem;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity that owns the student list, the suggestion box and the drawer, and that handles the
 * drawer's item clicks through onNavigationItemSelected.
 */
public class Home extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    TextView txt_name_nav;
    /**
     * Rows last bound by fetchStudent; search and filter bind their own lists and leave this one
     * as it was.
     */
    ArrayList<RequestList> requestLists;
    /**
     * Suggestion box whose typed text search() sends to the server; its adapter holds the names
     * from the "student_list" session value.
     */
    AutoCompleteTextView actv;
    String value = "";
    EditText edt_search;
    CircleImageView profile_image, img_profile_nav;
    ImageView img_search;
    Menu mMenu;
    /**
     * Static, so every adapter instance and the click handler share it; getView overwrites it for
     * each row it binds.
     */
    static String Having_Image = "No";
    /**
     * Last sort key chosen in the sort dialog: "Name", "Amount" or "ClassWise".
     */
    String Sort = "";
    /**
     * Set in onCreate before any worker thread starts, because the suggestion adapters built later
     * in runnables take it as their context.
     */
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

                // Assigned before fetchSchoolBackdata and the suggestion thread run, since both
                // paths build adapters with this context.
                context = this;
        // Runs on its own thread; on a success reply it starts fetchBackgrounddata, which
        // refreshes the "homepagesess" cache.
        fetchSchoolBackdata();

            TextView txt_nm = (TextView) findViewById(R.id.txt_nm);
            txt_nm.setText(My.getSession(this, "SchoolName"));
            actv = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
        // Asks at once for location, storage and phone-state permissions through the helper.
        My.permission(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE});

        // An empty "student_list" means no cached suggestions, so they are fetched; otherwise the
        // else branch binds the cached string right away.
        if(My.getSession(Home.this,"student_list").equals("")){
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        Map<String, String> data = new HashMap<>();
                        data.put("Request_Id", "854154B");
                        data.put("School_Id",My.getSession(Home.this,"School_Id"));
                        String message = My.webMathod(data);
                        if(message.startsWith("success")){
                            // For a reply "success#pram#X", params[1] is X. A success reply
                            // without the separator throws at params[1], and the catch below only
                            // logs it.
                            String[] params = message.split("#pram#");
                            My.setSession(Home.this,"student_list",params[1]);
                            // The list is parsed back out of the session value that was just
                            // stored, so both branches parse the same string format.
                            final ArrayList list = My.jsontoarrylist(My.getSession(Home.this,"student_list"));
                            // Views may only be updated on the UI thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Rows are inflated from template_text_view and filled through
                                    // its R.id.text view, and inflation happens only when no
                                    // recycled view is passed in.
                                    ArrayAdapter apt = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, list) {
                                        @Override
                                        public View getView(int position, View convertView, ViewGroup parent) {
                                            if (convertView == null) {
                                                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_text_view, parent, false);

                                            }

                                            TextView textView = (TextView) convertView.findViewById(R.id.text);
                                            final String suggestion = getItem(position);
                                            textView.setText(suggestion);

                                            return convertView;
                                        }

                                    };

                                    actv = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
                                    // A threshold of 1 makes suggestions appear after a single
                                    // typed character.
                                    actv.setThreshold(1);
                                    actv.setAdapter(apt);
                                    actv.setTextColor(Color.RED);
                                }
                            });
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }else{
            // Cached path: the same adapter is built synchronously from the stored "student_list"
            // string, with no network call.
            ArrayList list = My.jsontoarrylist(My.getSession(this, "student_list"));
            ArrayAdapter apt = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item, list) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_text_view, parent, false);

                    }

                    TextView textView = (TextView) convertView.findViewById(R.id.text);
                    final String suggestion = getItem(position);
                    textView.setText(suggestion);

                    return convertView;
                }

            };


            actv = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
            actv.setThreshold(1);
            actv.setAdapter(apt);
            actv.setTextColor(Color.RED);
        }
        // Both calls start worker threads and return at once, so the rest of onCreate does not
        // wait for them.
        checkVersion();
        fetchStudent();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the DrawerLayout and uses the two strings
        // for accessibility.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState makes the icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);
        AQuery aQuery = new AQuery(this);
        txt_name_nav = (TextView) header.findViewById(R.id.txt_user_name);
        txt_name_nav.setText(My.getSession(this, "SchoolName"));
        img_profile_nav = (CircleImageView) header.findViewById(R.id.img_profile);
        // The logo URL stored in the session is loaded into the header image by AQuery.
        aQuery.id(img_profile_nav).image(My.getSession(this,"SchoolLogo"));
        ImageView img_edit=(ImageView) header.findViewById(R.id.img_edit);
                   img_edit.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           // The edit icon in the drawer header opens the school profile screen.
                           startActivity(new Intent(Home.this,SchoolProfile.class));
                       }
                   });
        // Drawer item taps are routed to onNavigationItemSelected below.
        navigationView.setNavigationItemSelectedListener(this);

        img_search = (ImageView) findViewById(R.id.img_search);
        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search icon sends the suggestion box's current text to the server.
                search();
            }
        });

        ListView listView=(ListView) findViewById(R.id.listView);
        // Extras are read from the tapped row's views, not from requestLists, so they match
        // exactly what the row shows, prefixes included, for example "S/o " + father_name.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView txt_name=(TextView) view.findViewById(R.id.txt_name);
                TextView txt_fathername=(TextView) view.findViewById(R.id.txt_fathername);
                TextView txt_admissionId=(TextView) view.findViewById(R.id.txt_admissionId);
                TextView txt_school=(TextView) view.findViewById(R.id.txt_school);
                TextView txt_mob=(TextView) view.findViewById(R.id.txt_mob);
                TextView txt_class=(TextView) view.findViewById(R.id.txt_class);
                TextView txt_roll=(TextView) view.findViewById(R.id.txt_roll);
                TextView txt_sect=(TextView) view.findViewById(R.id.txt_sect);
                TextView txt_student_Id=(TextView) view.findViewById(R.id.txt_student_Id);
                TextView  txt_address_template=(TextView) view.findViewById(R.id.txt_address);

                // Having_Image holds the flag of the last row bound, so it is set again from the
                // photo value the tapped row keeps as its image's tag.
                Having_Image = "".equals(view.findViewById(R.id.img_profile).getTag()) ? "No" : "Yes";
                // Student_duesdetails gets the row's fields under these extra keys, with "icon"
                // set to "Yes" or "No".
                Intent in = new Intent(Home.this, Student_duesdetails.class);
                in.putExtra("StuName",txt_name.getText().toString());
                in.putExtra("FathName",txt_fathername.getText().toString());
                in.putExtra("AdmsnId",txt_admissionId.getText().toString());
                in.putExtra("icon",Having_Image);
                in.putExtra("schoolname",txt_school.getText().toString());
                in.putExtra("Mob",txt_mob.getText().toString());
                in.putExtra("Class",txt_class.getText().toString());
                in.putExtra("Roll",txt_roll.getText().toString());
                in.putExtra("Sect",txt_sect.getText().toString());
                in.putExtra("Student_Id",txt_student_Id.getText().toString());
                in.putExtra("Address",txt_address_template.getText().toString());

                startActivity(in);
            }
        });

    }


    /**
     * Sends the app's version code to the server. A success reply leads to an empty UI runnable,
     * and any other reply shows the update sheet.
     */
    private void checkVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    Map<String, String> data = new HashMap<>();
                    data.put("Request_Id", "854178");
                    data.put("Version", My.getVersionCode());
                    final String message = My.webMathod(data);
                    if (message.startsWith("success")) {
                        final String[] params = message.split("#pram#");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                            }

                        });
                    }else{
                        // A reply that does not start with "success" is taken to mean that an
                        // update is needed.
                        runOnUiThread(new Runnable() { @Override public void run() {
                        try {
                            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(Home.this);
                            View sheetView = Home.this.getLayoutInflater().inflate(R.layout.activity_update_apk, null);
                            mBottomSheetDialog.setContentView(sheetView);
                            // The sheet cannot be closed with back or an outside tap, so the user
                            // stays on it until leaving through the button.
                            mBottomSheetDialog.setCancelable(false);
                            mBottomSheetDialog.show();
                            Button btn_go_back = (Button) sheetView.findViewById(R.id.btn_go_back);
                            btn_go_back.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A market: URI with this app's own package name opens its
                                    // page in the platform store app.
                                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(goToMarket);
                                }
                            });
                            mBottomSheetDialog.show();
                        }catch(Exception ex){

                        }
                        }});
                    }

                } catch (Exception e) {
                    // Network or parse errors are only logged, so no update sheet appears when the
                    // request itself fails.
                    e.printStackTrace();
                }

            }
        }).start();
    }


    /**
     * Binds the student list. With an empty "homepagesess" cache it fetches under a progress
     * dialog. With a filled cache it binds from the cache and refreshes it in the background, so a
     * later call sees newer data.
     */
    private void fetchStudent() {
        if (My.getSession(this, "homepagesess").equals("")) {
            final ProgressDialog prog = new ProgressDialog(this);
            prog.setMessage("Please wait...");
            prog.setCanceledOnTouchOutside(false);
            // The dialog blocks the screen until the finally block below dismisses it.
            prog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        Map<String, String> data = new HashMap<>();
                        data.put("Request_Id", "854153");
                        data.put("schoolname", My.getSession(Home.this,"SchoolName"));
                        data.put("School_Id", My.getSession(Home.this,"School_Id"));
                        final String message = My.webMathod(data);
                        if (message.startsWith("success")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    String[] params = message.split("#pram#");
                                    ListView list = (ListView) findViewById(R.id.listView);

                                    // The raw payload is cached before it is parsed, so the next
                                    // fetchStudent takes the cached branch.
                                    My.setSession(Home.this, "homepagesess", params[1]);
                                    // The bound list is kept in requestLists as well as in the
                                    // adapter.
                                    requestLists = My.jsontoList(params[1]);
                                    list.setAdapter(new StudentDetailsAdapter(Home.this, requestLists));
                                }

                            });
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }

                            });
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only a thrown exception shows this alert; a reply without "success"
                        // leaves the list unchanged with no message.
                        My.alert(Home.this, "Students Not Loaded. Please Try Again.");
                    } finally {
                        // The finally block dismisses the dialog on success, on a non-success
                        // reply and on an exception alike.
                        prog.dismiss();
                    }

                }
            }).start();
        } else {
            // The refresh only rewrites the session value, so the list bound just below still
            // shows the older cached data.
            fetchBackgrounddata();
            ListView list = (ListView) findViewById(R.id.listView);
            requestLists = My.jsontoList(My.getSession(Home.this, "homepagesess"));
            list.setAdapter(new StudentDetailsAdapter(Home.this, requestLists));
        }
    }

    /**
     * Same request as fetchStudent's uncached path, but the result only goes into "homepagesess"
     * and no view is touched.
     */
    private void fetchBackgrounddata() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Map<String, String> data = new HashMap<>();
                    data.put("Request_Id", "854153");
                    data.put("schoolname", My.getSession(Home.this,"SchoolName"));
                    data.put("School_Id", My.getSession(Home.this,"School_Id"));
                    String message = My.webMathod(data);
                    if (message.startsWith("success")) {
                        String[] params = message.split("#pram#");
                        My.setSession(Home.this, "homepagesess", params[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends its own request, and on a success reply it chains into fetchBackgrounddata from this
     * worker thread, which then starts another thread.
     */
    private void fetchSchoolBackdata() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Map<String, String> data = new HashMap<>();
                    data.put("Request_Id", "854168");
                    data.put("School_Id", My.getSession(Home.this,"School_Id"));
                    String message = My.webMathod(data);
                    if (message.startsWith("success")) {
                        String[] params = message.split("#pram#");
                        fetchBackgrounddata();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Back closes an open drawer first. Only when the drawer is closed does back leave the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            super.onBackPressed();
            // finish() after the default back handling makes sure the activity is closed.
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        // The inflated menu is kept in mMenu.
        mMenu = menu;
        // Rebinds the list once the menu exists; with a filled cache this is a quick rebind plus a
        // background refresh.
        fetchStudent();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The settings item starts fetch_fee, whose success also rebinds the list, and right away
        // rebinds from what the cache holds now.
        if (item.getItemId() == R.id.action_settings) {
            fetch_fee();
            fetchStudent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Server-side search on the suggestion box's text; empty text is sent as is, and the results
     * replace the list adapter.
     */
    public void search() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    Map<String, String> data = new HashMap<>();
                    data.put("Request_Id", "854154");
                    // The view's text is read on the worker thread, when the thread runs, not when
                    // the icon was tapped.
                    data.put("Search", actv.getText().toString());
                    data.put("School_Id",My.getSession(Home.this,"School_Id"));
                    final String val = My.webMathod(data);
                    if (val.startsWith("success")) {


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Matching rows come in the payload after "#pram#", in the same
                                // format that fetchStudent parses.
                                String[] s = val.split("#pram#");
                                ListView list = (ListView) findViewById(R.id.listView);
                                ArrayList<RequestList> hash = My.jsontoList(s[1]);
                                list.setAdapter(new StudentDetailsAdapter(Home.this, hash));
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }).start();
    }



    /**
     * The View parameter fits Android's onClick handler signature; the method builds and shows the
     * sort dialog.
     */
    public void sort(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = getLayoutInflater().inflate(R.layout.template_sort, null);
        builder.setView(v);
        final AlertDialog alert = builder.create();

        TextView btn_cancel = (TextView) v.findViewById(R.id.btn_cancel);
        final RadioButton btn_name = (RadioButton) v.findViewById(R.id.Name);
        final RadioButton btn_amt = (RadioButton) v.findViewById(R.id.Amount);
        final RadioButton btn_class = (RadioButton) v.findViewById(R.id.clsswise);
        TextView btn_sort = (TextView) v.findViewById(R.id.btn_sort);

        btn_cancel.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(View v) {

                alert.dismiss();
            }
        });

        btn_sort.setOnClickListener(new View.OnClickListener()

        {
            public void onClick(View v) {
                // Name is checked first, then Amount. Any other state, including no button
                // checked, falls through to "ClassWise".
                if (btn_name.isChecked()) {
                    Sort = "Name";
                    filter(Sort);
                } else if (btn_amt.isChecked()) {
                    Sort = "Amount";
                    filter(Sort);
                } else {
                    Sort = "ClassWise";
                    filter(Sort);
                }
                // The dialog closes right after the request thread starts, without waiting for its
                // reply.
                alert.dismiss();
            }
        });

        alert.show();

    }

    /**
     * Sorting is done by the server: the chosen key is sent with the school's name and id, and the
     * sorted rows replace the list adapter.
     */
    private void filter(final String sort) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    Map<String, String> data = new HashMap<>();
                    data.put("Request_Id", "854155");
                    data.put("Sort", sort);
                    data.put("schoolname", My.getSession(Home.this,"SchoolName"));
                    data.put("School_Id", My.getSession(Home.this,"School_Id"));
                    final String val = My.webMathod(data);
                    if (val.startsWith("success")) {


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String[] s = val.split("#pram#");
                                ListView list = (ListView) findViewById(R.id.listView);
                                ArrayList<RequestList> hash = My.jsontoList(s[1]);
                                list.setAdapter(new StudentDetailsAdapter(Home.this, hash));
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }).start();
    }


    /**
     * Binds RequestList rows to template_home. Each row reads its fields from the item's hasmap by
     * fixed keys.
     */
    static class StudentDetailsAdapter extends BaseAdapter {

        ArrayList<RequestList> requestLists;
        Context context;

        public StudentDetailsAdapter(Context context, ArrayList<RequestList> requestLists) {
            this.context = context;
            this.requestLists = requestLists;
        }

        /**
         * Holds the row's child views so recycled rows skip the findViewById lookups.
         */
        static class ViewHolder {
            TextView txt_name, txt_fathername, txt_admissionId, txt_school, txt_student_Id, txt_mob, txt_class, txt_roll, txt_sect,address, fees, status, feess, statuss,lst_paymnt;
            ImageView img_catimag, img_image;
            LinearLayout lin_dues,lin_adv;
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
            // The position doubles as the id, so ids are not stable across rebinds.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is given; its holder is stored as
            // the view's tag and read back on reuse.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.template_home, null);
                holder = new ViewHolder();
                holder.img_image = (ImageView) view.findViewById(R.id.img_profile);
                holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
                holder.txt_sect = (TextView) view.findViewById(R.id.txt_sect);
                holder.txt_admissionId = (TextView) view.findViewById(R.id.txt_admissionId);
                holder.txt_fathername = (TextView) view.findViewById(R.id.txt_fathername);
                holder.txt_roll = (TextView) view.findViewById(R.id.txt_roll);
                holder.txt_class = (TextView) view.findViewById(R.id.txt_class);
                holder.txt_school = (TextView) view.findViewById(R.id.txt_school);
                holder.txt_student_Id = (TextView) view.findViewById(R.id.txt_student_Id);
                holder.lst_paymnt=(TextView) view.findViewById(R.id.lst_paymnt);
                holder.txt_mob = (TextView) view.findViewById(R.id.txt_mob);
                holder.lin_dues = (LinearLayout)view.findViewById(R.id.lin_dues);
                holder.lin_adv = (LinearLayout)view.findViewById(R.id.lin_adv);
                holder.fees = (TextView) view.findViewById(R.id.fees);
                holder.status = (TextView) view.findViewById(R.id.status);
                holder.feess = (TextView) view.findViewById(R.id.feess);
                holder.statuss = (TextView) view.findViewById(R.id.statuss);
                holder.address = (TextView) view.findViewById(R.id.txt_address);
                view.setTag(holder);
            } else

            {
                holder = (ViewHolder) view.getTag();
            }

            final RequestList info = getItem(i);
            holder.txt_name.setText(info.hasmap.get("name"));
            holder.address.setText(info.hasmap.get("address"));
            holder.txt_student_Id.setText(info.hasmap.get("Student_Id"));
            holder.txt_sect.setText(info.hasmap.get("sec"));
            // Gender "Male" gives "S/o " + father_name; any other value gives "D/o ".
            if(info.hasmap.get("gender").equals("Male"))
            {
                holder.txt_fathername.setText("S/o "+info.hasmap.get("father_name"));
            }else{
                holder.txt_fathername.setText("D/o "+info.hasmap.get("father_name"));
            }
            // Every row map must contain "photo", "gender", "totalDues" and "AdvPayment", because
            // equals is called on the looked-up value. The empty-string test is what decides
            // between "No" and "Yes".
            if (info.hasmap.get("photo").equals("") || info.hasmap.get("photo").equals(null) ){
                Having_Image = "No";
            } else {
                Having_Image = "Yes";
            }
            // Strings, not numbers, are compared. With totalDues "0" and AdvPayment "0" the dues
            // panel shows Rs + " 0". With totalDues "0" and AdvPayment "150" the advance panel
            // shows 150. Any other totalDues, such as "0.00", shows the dues panel.
            if(info.hasmap.get("totalDues").equals("0")&&info.hasmap.get("AdvPayment").equals("0")){
                holder.lin_dues.setVisibility(View.VISIBLE);
                holder.fees.setText((context.getString(R.string.Rs)+" "+info.hasmap.get("totalDues")));
                holder.lin_adv.setVisibility(View.GONE);
            }else if(info.hasmap.get("totalDues").equals("0")){
                holder.lin_adv.setVisibility(View.VISIBLE);
                holder.feess.setText((context.getString(R.string.Rs)+" "+info.hasmap.get("AdvPayment")));
                holder.lin_dues.setVisibility(View.GONE);
            }else {
                holder.lin_dues.setVisibility(View.VISIBLE);
                holder.fees.setText((context.getString(R.string.Rs)+" "+info.hasmap.get("totalDues")));
                holder.lin_adv.setVisibility(View.GONE);
            }
            holder.txt_roll.setText(info.hasmap.get("roll_no"));
            holder.txt_admissionId.setText(info.hasmap.get("Admission_no"));
            // The photo value kept as the image's tag is what the row click handler reads to
            // rebuild Having_Image.
            holder.img_image.setTag(info.hasmap.get("photo"));
            holder.txt_class.setText(info.hasmap.get("class"));
            holder.txt_school.setText(info.hasmap.get("SchoolName"));
            holder.txt_mob.setText(info.hasmap.get("mobile"));
            // Shown as "last payment-" followed by the server's lastFeeUpdated value.
            holder.lst_paymnt.setText("last payment-"+info.hasmap.get("lastFeeUpdated"));


            return view;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.nav_account) {
            startActivity(new Intent(this, SchoolAccount.class));
        } else if (id == R.id.nav_newstudents) {
            startActivity(new Intent(this, CreateStudent.class));
            finish();

        }else if(id == R.id.nav_attendance){
            startActivity(new Intent(this, AttendancePage.class));
        } else if (id == R.id.nav_editstudents) {
            // The nav_editstudents item opens About_Us.
            startActivity(new Intent(this, About_Us.class));
        } else if (id == R.id.nav_feesetup) {
            startActivity(new Intent(this, Fee_setup.class));
        } else if (id == R.id.nav_attendsheet) {

            // If the package is present, this app's store link is shared to it as plain text; if
            // not, a toast shows and that package's store page opens.
            if (whatsappInstalledOrNot("com.whatsapp")) {
                PackageManager packageManager = this.getPackageManager();
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    // A second package lookup whose NameNotFoundException reaches the toast below.
                    packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                    i.setPackage("com.whatsapp");
                    String tmp = "https://play.google.com/store/apps/details?id=com.garronex.app.idsystem" ;
                    i.putExtra(Intent.EXTRA_TEXT, tmp);
                    // The chooser wraps the send intent, so the system shows its share sheet even
                    // though the package is set.
                    startActivity(Intent.createChooser(i, "Share App"));

                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(this, "WhatsApp Not Installed", Toast.LENGTH_SHORT).show();
                }
            } else {
                Uri uri = Uri.parse("market://details?id=" + "com.whatsapp");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                startActivity(goToMarket);
            }
        } else if (id == R.id.nav_logout) {
            // Session values are cleared before Login starts, so the next Home onCreate refetches
            // the suggestions.
            logout();
            startActivity(new Intent(this, Login.class));
            finish();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * NameNotFoundException is the only signal of "not installed".
     */
    private boolean whatsappInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            // The flag only shapes the returned info; success of the lookup alone means installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Sends the fee request through My.webRequest, which calls back asynchronously. Only
     * exceptions thrown while setting up the call are caught here.
     */
    public void fetch_fee(){
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Request_Id","854168");
            map.put("School_Id", My.getSession(this,"School_Id"));
            My.webRequest(this, true, map, new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A success reply runs reBindData and rebinds the list; a failure, or an error
                    // status with no body, is ignored.
                    if(response.isSuccessful() && response.body().toString().startsWith("success")){
                        reBindData();
                        fetchStudent();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Sends its request with the school id; the callback checks for a success reply.
     */
    private void reBindData() {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Request_Id","854189R");
            map.put("School_Id", My.getSession(this,"School_Id"));
            My.webRequest(this, false, map, new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if(response.isSuccessful() && response.body().toString().startsWith("success")){

                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears the logo, PIN flag and cached suggestions in the session and sets Login_status to
     * "Inactive", then closes the writable database handle it opened.
     */
    private void logout() {

        Local_data db = new Local_data(Home.this);
        SQLiteDatabase sd = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        My.setSession(this, "SchoolLogo", "");
        cv.put("status", "Logout");
        My.setSession(Home.this, "EnablePin", "");
        My.setSession(Home.this,"student_list","");
        My.setSession(Home.this,"Login_status","Inactive");
        sd.close();
    }


}

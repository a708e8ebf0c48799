package com.garronex.app.idsystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Helpers every screen calls: the session kept in Local_data's session_details table, the requests
 * to the school's web service, the information dialog, JSON lists, and picking and cropping a
 * picture.
 */
public class My {

    /**
     * The school web service's one address; every request is POSTed here. It points at this
     * machine unless the "idsystem.service" system property names another.
     */
    public static String url = System.getProperty("idsystem.service", "http://localhost:8080/");

    /**
     * Where the camera writes the picture that pick_image asked for.
     */
    public static Uri imageUri;

    private static Context app;
    private static Local_data local_data;
    private static RequestQueue queue;

    /**
     * Keeps the application context, with one database helper (so threads share one connection)
     * and one request queue for it.
     */
    private static synchronized Context app(Context context) {
        if (app != context.getApplicationContext()) {
            app = context.getApplicationContext();
            local_data = new Local_data(app);
            queue = null;
        }
        return app;
    }

    private static SQLiteDatabase database(Context context) {
        app(context);
        return local_data.getWritableDatabase();
    }

    /**
     * The value stored under the name, or "" when there is none.
     */
    public static String getSession(Context context, String name) {
        Cursor cr = database(context).rawQuery("select session_values from session_details where session_name=?", new String[]{name});
        String value = cr.moveToFirst() && cr.getString(0) != null ? cr.getString(0) : "";
        cr.close();
        return value;
    }

    public static void setSession(Context context, String name, String value) {
        SQLiteDatabase db = database(context);
        // One transaction, so a reader on another thread never sees the name deleted and not yet
        // stored again.
        db.beginTransaction();
        try {
            db.execSQL("delete from session_details where session_name=?", new Object[]{name});
            db.execSQL("insert into session_details (session_name,session_values) values (?,?)", new Object[]{name, value});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Blocking: POSTs the parameters as a form and returns the reply text, or null when the service
     * can't be reached. Parameters that are null are left out.
     */
    public static String webMathod(Map<String, String> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) continue;
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            return post("application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The same, sent as multipart with the image file attached as "image" when the path is not
     * empty.
     */
    public static String webMathod(Map<String, Object> params, String imagePath) {
        try {
            String boundary = "----IdSystem" + System.currentTimeMillis();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() == null) continue;
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                        + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
            if (imagePath != null && !imagePath.isEmpty()) {
                File file = new File(imagePath);
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                copy(in, body);
                in.close();
                body.write("\r\n".getBytes("UTF-8"));
            }
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            return post("multipart/form-data; boundary=" + boundary, body.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String post(String contentType, byte[] body) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            con.setRequestProperty("Content-Type", contentType);
            OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();
            InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            copy(in, reply);
            in.close();
            return reply.toString("UTF-8");
        } finally {
            con.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }

    private static ProgressDialog progress(Context context, boolean show) {
        if (!show) return null;
        ProgressDialog prog = new ProgressDialog(context);
        prog.setMessage("Please wait...");
        prog.setCanceledOnTouchOutside(false);
        prog.show();
        return prog;
    }

    /**
     * The same request through Volley; the listener gets the reply on the main thread. cache lets
     * Volley keep the reply.
     */
    public static void request(Context context, final Map<String, String> params, boolean showDialog,
                               final Response.Listener<String> listener, boolean cache) {
        final ProgressDialog prog = progress(context, showDialog);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (prog != null) prog.dismiss();
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (prog != null) prog.dismiss();
                error.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setShouldCache(cache);
        synchronized (My.class) {
            if (queue == null) queue = Volley.newRequestQueue(app(context));
            queue.add(request);
        }
    }

    interface WebService {
        @FormUrlEncoded
        @POST("./")
        Call<String> post(@FieldMap Map<String, String> params);
    }

    /**
     * The same request through Retrofit; the callback runs on the main thread, as on a device.
     */
    public static void webRequest(Context context, boolean showDialog, Map<String, String> params, final Callback<String> callback) {
        final ProgressDialog prog = progress(context, showDialog);
        final Handler main = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        main.post(command);
                    }
                })
                .build();
        retrofit.create(WebService.class).post(params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                if (prog != null) prog.dismiss();
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (prog != null) prog.dismiss();
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * The versionCode the manifest gives, as text, read through the app's context (every screen
     * reads its session first).
     */
    public static String getVersionCode() {
        try {
            return String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * An "Information" dialog with the message and OK, shown on the UI thread from any thread.
     */
    public static void alert(final Context context, final String message) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Information");
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * Asks for those of the permissions not granted yet.
     */
    public static void permission(Activity activity, String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
        }
    }

    /**
     * A JSON array of strings; an empty or unreadable value gives an empty list.
     */
    public static ArrayList<String> jsontoarrylist(String json) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A JSON array of objects, each as a RequestList holding every key with its value as text (a
     * JSON null is "null").
     */
    public static ArrayList<RequestList> jsontoList(String json) {
        ArrayList<RequestList> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, object.get(key).toString());
                }
                list.add(new RequestList(map));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The cursor's rows as a JSON array of objects, column name to value; the cursor is closed.
     */
    public static String cursorToString(Cursor cursor) {
        JSONArray array = new JSONArray();
        try {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                array.put(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        return array.toString();
    }

    /**
     * Lets the user take a picture with the camera (written to imageUri, answered to cameraCode) or
     * pick one from the gallery (its Uri in the data, answered to galleryCode).
     */
    public static void pick_image(final Activity activity, final int galleryCode, final int cameraCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Select Image");
        builder.setItems(new String[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    File file = new File(activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
                    imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.startActivityForResult(camera, cameraCode);
                } else {
                    Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(gallery, galleryCode);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Starts CropActivity on the picture; its result comes back with request code 203.
     */
    public static void beginCrop(Activity activity, Uri source) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra("src", source.toString());
        activity.startActivityForResult(intent, 203);
    }

    /**
     * On RESULT_OK shows the cropped picture in the view and returns its file path; otherwise "".
     */
    public static String handleCrop(int resultCode, Intent data, ImageView imageView) {
        if (resultCode != Activity.RESULT_OK || data == null) return "";
        String path = data.getStringExtra("path");
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        return path;
    }

    /**
     * A GridView inside a scrolling screen; expanded, it is measured tall enough for all its rows.
     */
    public static class ExpandableHeightGridView extends GridView {
        boolean expanded = false;

        public ExpandableHeightGridView(Context context) {
            super(context);
        }

        public ExpandableHeightGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (expanded) {
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
                getLayoutParams().height = getMeasuredHeight();
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}

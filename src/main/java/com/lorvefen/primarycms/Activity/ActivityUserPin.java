/*
 * Gates entry to the teacher dashboard behind a PIN. onCreate stores the chosen teacher's intent
 * extras in the "login" preferences and shows their photo and name. The button handler then checks
 * the typed value against the PIN that DbHelper keeps in pin_table. When no PIN is stored, the
 * typed text is saved as PASS_IN and PinSaveActivity opens with the same extras. When the PIN
 * matches, TeacherLogin logs in online if a network is active, and otherwise loginLocally compares
 * an MD5 hex digest with the passwords passed in the intent. teacherSelection wipes preferences
 * and local tables and returns to MainActivity.
 */
package com.lorvefen.primarycms.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.lorvefen.primarycms.BackgroundService.VolleyRequest;
import com.lorvefen.primarycms.Database.DbHelper;
import com.lorvefen.primarycms.ModelClass.TeacherClass;
import com.lorvefen.primarycms.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserPin extends AppCompatActivity {
    /**
     * Profile values written to the "login" preferences and into TeacherClass after an online
     * login; the response handler declares locals with several of the same names, which shadow
     * these fields inside it.
     */
    private String name, username, sex, religion,
            dis_img, dis_password, dis_email, dis_name, teacherID, designation, dob, email,
            phone, photo, password, user_status, usertype, groupID, secID, address;
    private TextView log_name;
    private EditText log_pass, log_email;
    private Button login_first;
    private ImageView log_image;
    private SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor, editor_check;
    SharedPreferences sharedPass;
    private List<TeacherClass> teacherList = new ArrayList<>();
    /**
     * Assigned only in the online success path of TeacherLogin, then passed to the dashboard as
     * the "teacherClass" extra.
     */
    TeacherClass teacherClass;
    /**
     * Value of the "localPassword" extra; loginLocally compares it with md5 of the entered
     * password.
     */
    private String local_password;
    String teacher;
    private CheckBox rem_userpass;
    /**
     * Key in the "Check_Remember" preferences; it reads as false until the remember branch of the
     * click handler writes true.
     */
    private static final String KEY_REMEMBER = "remember";
    String check_pin, fetch_check_pin;
    SharedPreferences remember_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityuserpin);

        // "Check_Remember" holds the remember flag and, under CHECK_SAVE, a copy of the stored
        // PIN.
        remember_check = getSharedPreferences("Check_Remember", MODE_PRIVATE);

        sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        sharedPass = getSharedPreferences("Password", MODE_PRIVATE);

        log_image = findViewById(R.id.log_image);
        log_name = findViewById(R.id.log_name);

        rem_userpass = findViewById(R.id.checkBox);

        //Remember me method
        if (remember_check.getBoolean(KEY_REMEMBER, false) == true) {
            // The checkbox mirrors the saved flag, so it stays ticked across launches once set.
            rem_userpass.setChecked(true);
        } else {
            rem_userpass.setChecked(false);
        }

        // Needs extras on the launching intent: getExtras() is null otherwise and this line
        // throws.
        dis_img = getIntent().getExtras().getString("teacher_image");
        dis_name = getIntent().getExtras().getString("teacher_name");
        dis_email = getIntent().getExtras().getString("teacher_email");
        dis_password = getIntent().getExtras().getString("teacher_password");
        local_password = getIntent().getStringExtra("localPassword");
        teacher = getIntent().getStringExtra("teacherId");

        // Written on every creation before any PIN check, so "login" describes the selected
        // teacher even if login never succeeds; the stored password is the localPassword extra.
        editor = sharedPreferences.edit();
        editor.putString("name", dis_name);
        editor.putString("email", dis_email);
        editor.putString("photo", dis_img);
        editor.putString("password", local_password);
        editor.putString("new_user", "false");
        editor.putString("teacherId", teacher);
        editor.commit();

        // Glide loads the image asynchronously; dis_img is appended as a file name under the fixed
        // uploads path.
        Glide.with(this)
                .asBitmap()
                .load("http://images.portal.example/uploads/images/" + dis_img)
                .into(log_image);
        log_name.setText(dis_name);
        log_pass = findViewById(R.id.log_pass);

        login_first = findViewById(R.id.login_first);
        login_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DbHelper helper = new DbHelper(ActivityUserPin.this);
                SQLiteDatabase db = helper.getWritableDatabase();

                // Opens the database only to read the saved PIN and closes the helper straight
                // after.
                String result_pass = helper.readPin("pin_table", db);
                helper.close();

                // An empty PIN marks first use: the typed text is then treated as the account
                // password, not as a PIN.
                if (result_pass.isEmpty()) {
                    //save the current input pin and password
                    String pass_input = log_pass.getText().toString().trim();
                    editor = sharedPass.edit();
                    editor.putString("PASS_IN", pass_input);
                    editor.commit();
                    //save the current pin and password are ends here

                    //Intent for pin save page
                    Intent pin = new Intent(ActivityUserPin.this, PinSaveActivity.class);
                    // Copies every extra of this activity so PinSaveActivity gets the same teacher
                    // data.
                    pin.putExtras(getIntent());
                    startActivity(pin);

                    // Clears the field so the password is not left visible when the user returns
                    // here.
                    log_pass.getText().clear();
                    Toast.makeText(ActivityUserPin.this, "Enter Pin", Toast.LENGTH_LONG).show();
                } else {
                    //Input pin and password store in local variable
                    String pin_input = log_pass.getText().toString().trim();

                    editor = sharedPass.edit();
                    // The typed PIN is saved as PA_IN before it is checked, so a wrong PIN is
                    // stored too.
                    editor.putString("PA_IN", pin_input);
                    editor.commit();
                    //save the current pin and password are ends here

                    DbHelper helper_pass = new DbHelper(ActivityUserPin.this);
                    SQLiteDatabase db_read = helper_pass.getWritableDatabase();
                    // Both values are read from one open database before close; local_pass is the
                    // password sent on to TeacherLogin.
                    String local_pass = helper_pass.readPass("pin_table", db_read);
                    String local_pin = helper_pass.readPin("pin_table", db_read);
                    helper_pass.close();

                    // Plain string equality after trim, so " 1234 " matches a stored "1234".
                    if (pin_input.equals(local_pin)) {
                        TeacherLogin(dis_email, local_pass);
                        log_pass.getText().clear();
                    } else {
                        // Copies the stored PIN and a true remember flag into Check_Remember,
                        // which onCreate reads next launch, then compares the read-back copy with
                        // the input again.
                        if (rem_userpass.isChecked()) {
                            DbHelper pin_rem = new DbHelper(ActivityUserPin.this);
                            SQLiteDatabase db_rem = pin_rem.getWritableDatabase();
                            check_pin = pin_rem.readPin("pin_table", db_rem);
                            pin_rem.close();
                            editor_check = remember_check.edit();
                            editor_check.putString("CHECK_SAVE", check_pin);
                            editor_check.putBoolean(KEY_REMEMBER, true);
                            editor_check.commit();
                            fetch_check_pin = remember_check.getString("CHECK_SAVE", "");
                            if (fetch_check_pin.equals(pin_input)) {
                                TeacherLogin(dis_email, local_pass);
                            } else {
                                Toast.makeText(ActivityUserPin.this, "Invalid Pin", Toast.LENGTH_LONG).show();
                            }
                            log_pass.getText().clear();
                        } else {
                            // Without remember, a mismatch only shows a toast and leaves the typed
                            // text in the field.
                            Toast.makeText(ActivityUserPin.this, "Invalid Pin", Toast.LENGTH_LONG).show();
                        }
                    }

                }
            }
        });

    }

    /**
     * Digests the input's bytes in the platform default charset and writes each byte as two
     * lowercase hex digits, giving 32 characters. If MD5 is unavailable, the exception is only
     * printed and the result is an empty string.
     */
    public static final String md5(String input) {
        StringBuffer sb = new StringBuffer();

        MessageDigest mDigest;
        try {
            mDigest = MessageDigest.getInstance("MD5");

            mDigest.update(input.getBytes());

            byte[] result = mDigest.digest();

            for (byte aResult : result) {
                // Masking with 0xff reads the byte as unsigned: byte -1 becomes "ff" rather than
                // "ffffffff". The loop below pads 0x0A to "0a".
                String hex = Integer.toHexString(0xff & aResult);
                while (hex.length() < 2) hex = "0" + hex;
                sb.append(hex);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        }
        return sb.toString();
    }


    /**
     * Online path when a network is active, offline path otherwise; both receive the same password
     * argument.
     */
    private void TeacherLogin(String email, String passwrod) {
        if (checkNetworkConnectivity()) {
            System.out.println("login_online :" + email);
            // Uri.encode escapes characters such as '&' or '+', so they cannot split the query
            // parameters.
            String TEACHER_LOGIN_URL = "https://portal.example/api/?action=login&email=" + Uri.encode(email)
                    + "&password=" + Uri.encode(passwrod);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, TEACHER_LOGIN_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject obj = new JSONObject(response);

                                // check for error
                                String code = obj.getString("code");
                                // Only a code of "1" counts as success; any other value shows the
                                // failure toast.
                                if (code.equalsIgnoreCase("1")) {

                                    // user details in `data` field
                                    JSONObject userObject = obj.getJSONObject("data");

                                    String teacherID = userObject.getString("teacherID");
                                    String name = userObject.getString("name");
                                    String sex = userObject.getString("sex");
                                    String userEmail = userObject.getString("email");
                                    String phone = userObject.getString("phone");

                                    String photo = userObject.getString("photo");
                                    String username = userObject.getString("username");
                                    String password = userObject.getString("password");
                                    String user_status = userObject.getString("user_status");


                                    // Overwrites the "login" profile with server values, including
                                    // the returned password, and sets login_status to "ok".
                                    editor = sharedPreferences.edit();
                                    editor.putString("teacherID", teacherID);
                                    editor.putString("name", name);
                                    editor.putString("designation", designation);
                                    editor.putString("dob", dob);
                                    editor.putString("sex", sex);
                                    editor.putString("religion", religion);
                                    editor.putString("email", userEmail);
                                    editor.putString("phone", phone);
                                    editor.putString("photo", photo);

                                    editor.putString("username", username);
                                    editor.putString("password", password);
                                    editor.putString("user_status", user_status);
                                    editor.putString("usertype", usertype);
                                    editor.putString("groupId", groupID);
                                    editor.putString("secID", secID);
                                    editor.putString("login_status", "ok");
                                    editor.putString("new_user", "false");
                                    editor.commit();

                                    teacherClass = new TeacherClass(teacherID, name, designation, dob, sex, religion,
                                            userEmail, phone, photo, username, password, user_status, usertype, groupID, secID);

                                    Intent teacherIntent = new Intent(ActivityUserPin.this, TeacherDashboardActivity.class);
                                    teacherIntent.putExtra("teacherClass", teacherClass);
                                    startActivity(teacherIntent);
                                    // finish removes the PIN screen, so Back from the dashboard
                                    // does not return here.
                                    finish();

                                } else {
                                    Toast.makeText(ActivityUserPin.this, "Login Fail", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP errors show the same message as a rejected login.
                            Toast.makeText(ActivityUserPin.this, "Login Fail", Toast.LENGTH_LONG).show();
                        }
                    });

            VolleyRequest.send(this, stringRequest);
        } else {
            // Offline fallback; dis_email comes from the intent, not from the email argument.
            loginLocally(dis_email, passwrod);
        }
    }



    /**
     * Takes a View, so it can be bound as a layout click handler. Clears three preference files
     * and empties four tables, pin_table among them, so the next teacher starts on the first-use
     * path.
     */
    public void teacherSelection(View view) {
        editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        // clear shared pref for upcoming class
        SharedPreferences prefer_clear = getSharedPreferences("Upcoming_class", MODE_PRIVATE);
        editor = prefer_clear.edit();
        editor.clear();
        editor.commit();


        editor = getSharedPreferences("syncPref", MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();

        DbHelper dbHelper = new DbHelper(getApplicationContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from attendanceResponse");
        db.execSQL("delete from studentListTable");
        db.execSQL("delete from CurrentTimeTable");
        // Emptying pin_table makes readPin return empty, which sends the next login through
        // PinSaveActivity.
        db.execSQL("delete from pin_table");

        Intent intent = new Intent(ActivityUserPin.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//Activity will come in front and older activity will be destroyed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//Create a new task for this activity.
        startActivity(intent);
        finish();
    }

    private void loginLocally(String email, String password) {
        // Matches the hash against local_password first, then against the "teacher_password"
        // extra; either match opens the dashboard.
        String local = md5(password);
        if (local.equals(local_password)) {
            Intent teacherIntent = new Intent(ActivityUserPin.this, TeacherDashboardActivity.class);
            teacherIntent.putExtra("teacherClass", teacherClass);
            startActivity(teacherIntent);
            finish();
        } else if (local.equals(dis_password)) {
            Intent teacherIntent = new Intent(ActivityUserPin.this, TeacherDashboardActivity.class);
            teacherIntent.putExtra("teacherClass", teacherClass);
            startActivity(teacherIntent);
            finish();
        } else {
            Toast.makeText(ActivityUserPin.this, "Login fail! connect to internet..", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean checkNetworkConnectivity() {
        // Returns true only when an active network exists and reports itself connected; with no
        // network, getActiveNetworkInfo gives null and the result is false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

}

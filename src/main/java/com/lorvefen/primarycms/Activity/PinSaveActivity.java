/*
 * Lets a logged-in teacher choose a PIN and then continue to the PIN entry screen. The teacher's
 * name and photo come from the "login" preferences. The PIN is stored in the local database
 * together with the value kept under "PASS_IN" in the "Password" preferences.
 */
package com.lorvefen.primarycms.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lorvefen.primarycms.Database.DbHelper;
import com.lorvefen.primarycms.R;

public class PinSaveActivity extends AppCompatActivity {

    Button login_pin;
    EditText pin_input,pin_input2;

    private TextView log_name;
    private ImageView log_image;

    private String dis_img;
    private String dis_name;
    private String dis_id;
    private String local_password;
    private SharedPreferences sharedPreferences;

    String save_pa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_save);

        SharedPreferences pref = getSharedPreferences("Password",Context.MODE_PRIVATE);

        sharedPreferences = getSharedPreferences("login",Context.MODE_PRIVATE);
        dis_img = sharedPreferences.getString("photo","");
        dis_name = sharedPreferences.getString("name","");

        log_image = findViewById(R.id.log_image);
        log_name= findViewById(R.id.log_name);

        // The stored photo value is a file name appended to the media upload path; an empty value
        // still makes a request for the bare path.
        Glide.with(this).asBitmap().load("http://media.school.example/uploads/images/"+dis_img).into(log_image);
        log_name.setText(dis_name);

        save_pa=pref.getString("PASS_IN","");


        pin_input = findViewById(R.id.log_pin1);
        pin_input2 = findViewById(R.id.log_pin2);
        login_pin = findViewById(R.id.login_pin);

        login_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String Pin1= pin_input.getText().toString().trim();
                String Pin2= pin_input2.getText().toString().trim();

                // Both entries are trimmed first, so " 1234" and "1234 " match; they must be equal
                // and not empty.
                if(Pin1.equals(Pin2) && !Pin1.isEmpty()){
                    DbHelper helper = new DbHelper(PinSaveActivity.this);
                    helper.saveToPin("pin_table",Pin2,save_pa);
                    helper.close();

                    Intent intent = new Intent(PinSaveActivity.this,ActivityUserPin.class);
                    // Copies all extras of the intent that opened this screen onto the next one.
                    intent.putExtras(getIntent());
                    startActivity(intent);
                    finish();

                    // finish only requests the close, so these lines still run and wipe the
                    // entered PINs.
                    pin_input.getText().clear();
                    pin_input2.getText().clear();

                }else {
                    Toast.makeText(PinSaveActivity.this,"Pin Not Match",Toast.LENGTH_LONG).show();
                }
            }
        });

    }
}

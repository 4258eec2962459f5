/*
 * Signs a user in by phone number and password, or skips straight to the map when a user id is
 * already stored in the "my_prefs" preferences. The login button checks that both fields are
 * non-empty, then runs the login task, which calls the Retrofit ApiService off the main thread
 * with the phone and password fields the click has just set. On success the task stores the user's
 * record in three preference files, hands the push token to SaveToken, opens MapsActivity and
 * closes the activities below it; on any failure it shows one toast.
 */
package com.altarel.localhero.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.altarel.localhero.R;
import com.altarel.localhero.push.SaveToken;
import com.altarel.localhero.utils.APIUrl;
import com.altarel.localhero.utils.ApiService;
import com.altarel.localhero.utils.Result;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity extends AppCompatActivity {

    EditText edph, edpw;
    Button button;
    String phone = "", password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-empty stored id means a session exists; returning before setContentView means the
        // login views are never built, so nothing below may touch them on this path.
        if (!getSharedPreferences("my_prefs", MODE_PRIVATE).getString("id", "").isEmpty()) {
            startActivity(new Intent(getApplicationContext(), MapsActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);

        edph = findViewById(R.id.et_phone);
        edpw = findViewById(R.id.et_password);
        button = findViewById(R.id.btn_login);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone = edph.getText().toString();
                password = edpw.getText().toString();
                // Empty fields are refused here, before any network call, so the task never runs
                // with a blank phone or password.
                if (phone.length() == 0 || password.length() == 0) {
                    Toast.makeText(LoginActivity.this, "Please enter phone number and password", Toast.LENGTH_SHORT).show();
                } else {
                    new login().execute();
                }
            }
        });
        findViewById(R.id.tv_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SignUpFirstActivity.class));
            }
        });
        findViewById(R.id.tv_signup_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SignUpActivity.class));
            }
        });
    }

    /**
     * Reads the phone and password fields of the activity, so they must be set before execute, as
     * the click handler does.
     */
    class login extends AsyncTask<Void, Void, Void> {
        Result result;

        @Override
        protected Void doInBackground(Void... voids) {
            ApiService api = new Retrofit.Builder().baseUrl(APIUrl.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
            // Network and conversion errors are only printed; result then stays null and
            // onPostExecute shows the invalid-credentials toast.
            try {
                result = api.userLogin(phone, password).execute().body();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Success needs the string "1" and at least one user record; a wrong password, a
            // missing body or an empty list all end here, and only the first record is used after
            // this check.
            if (result == null || !"1".equals(result.success) || result.message == null || result.message.isEmpty()) {
                Toast.makeText(LoginActivity.this, "Invalid phone number or password", Toast.LENGTH_SHORT).show();
                return;
            }
            Result.User user = result.message.get(0);

            SharedPreferences.Editor editor = getSharedPreferences("my_prefs", MODE_PRIVATE).edit();
            editor.putString("id", user.unique_id);
            editor.putString("lat", user.lat);
            editor.putString("lng", user.longee);
            // commit writes synchronously, so the session id is on disk before the map screen
            // starts and before a later LoginActivity checks it.
            editor.commit();

            SharedPreferences.Editor editor5 = getSharedPreferences("profile", MODE_PRIVATE).edit();
            // First and last name are joined with one space, e.g. "Test" and "User" give "Test
            // User".
            editor5.putString("name", user.first_name + " " + user.last_name);
            editor5.putString("email", user.email);
            editor5.putString("phn", user.phone);
            editor5.putString("id", user.unique_id);
            editor5.putString("suburb", user.suburb);
            editor5.putString("image", user.image);
            editor5.commit();

            String token = FirebaseInstanceId.getInstance().getToken();
            // The token is kept together with the user id in a separate "logout" file.
            SharedPreferences.Editor editorLogout = getSharedPreferences("logout", MODE_PRIVATE).edit();
            editorLogout.putString("token", token);
            editorLogout.putString("id", user.unique_id);
            editorLogout.commit();

            new SaveToken(token, user.unique_id).execute();

            startActivity(new Intent(getApplicationContext(), MapsActivity.class));
            // finishAffinity closes this screen and the activities below it in the task, so the
            // back key on the map does not return to login or sign-up.
            finishAffinity();
        }
    }
}

/*
 * Runs the first sign-up step: it collects name, email, phone and password, saves them to the
 * "signup" preferences, and asks the server to send a verification code to the email. Only when
 * the reply reports success does it move to VerificationActivity and close itself; otherwise it
 * stays on the form with a toast.
 */
package com.altarel.localhero.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.altarel.localhero.R;
import com.altarel.localhero.push.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SignUpFirstActivity extends AppCompatActivity {

    EditText edf, edl, edem, edph, edpw;
    String url = "https://backend.example/api/newverification.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_first);

        edf = findViewById(R.id.et_fname);
        edl = findViewById(R.id.et_lname);
        edem = findViewById(R.id.et_email);
        edph = findViewById(R.id.et_phn);
        edpw = findViewById(R.id.et_password);

        // filled in when VerificationActivity sends the user back to edit
        Intent in = getIntent();
        // On a plain launch the extras are missing, getStringExtra returns null and setText(null)
        // leaves the field empty.
        edf.setText(in.getStringExtra("fname"));
        edl.setText(in.getStringExtra("lname"));
        edem.setText(in.getStringExtra("email"));
        edph.setText(in.getStringExtra("phn"));
        edpw.setText(in.getStringExtra("password"));

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // length() on an EditText is its text length, so whitespace-only input counts as
                // filled.
                if (edf.length() == 0 || edl.length() == 0 || edem.length() == 0 || edph.length() == 0 || edpw.length() == 0) {
                    Toast.makeText(SignUpFirstActivity.this, "Please fill all fields", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The details are written with commit before the request starts, so they are on
                // disk whether or not sending succeeds.
                SharedPreferences.Editor editor = getSharedPreferences("signup", MODE_PRIVATE).edit();
                editor.putString("fname", edf.getText().toString());
                editor.putString("lname", edl.getText().toString());
                editor.putString("email", edem.getText().toString());
                editor.putString("phn", edph.getText().toString());
                editor.putString("password", edpw.getText().toString());
                editor.commit();
                new sendCode(edem.getText().toString()).execute();
            }
        });
    }

    class sendCode extends AsyncTask<Void, Void, Void> {
        /**
         * success starts empty, so a request that never sets it compares unequal to "1" without a
         * null check.
         */
        String email, success = "";

        sendCode(String email) {
            this.email = email;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("email", email));
            JSONObject jo = new JSONParser().makeHttpRequest(url, "POST", params);
            // A null reply from JSONParser becomes "", and a missing key also gives "" from
            // optString, so both count as failure.
            success = jo == null ? "" : jo.optString("success");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (success.equals("1")) {
                startActivity(new Intent(getApplicationContext(), VerificationActivity.class));
                // finish removes the filled form from the back stack once the code is on its way.
                finish();
            } else {
                Toast.makeText(SignUpFirstActivity.this, "Some problem occurred while sending the code.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

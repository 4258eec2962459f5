/*
 * Finishes sign-up after the verification email step, offering code entry, a resend, a manual
 * verification request, editing the details, or going back to login. Each action starts an
 * AsyncTask whose json() posts form fields to one backend endpoint on a background thread. Its
 * onPostExecute then parses a "success" field from the reply on the main thread. A verified code
 * chains into reginsert, which creates the account from the "signup" preferences. reginsert then
 * writes the returned id, fixed starting coordinates and suburb, the profile and the push token
 * locally, and opens MapsActivity as a new task root. verify, submit and manualRequest all keep
 * their progress dialog in the shared pd field.
 */
package com.altarel.localhero.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.altarel.localhero.R;
import com.altarel.localhero.push.SaveToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificationActivity extends AppCompatActivity {

    /**
     * Activity context, set in onCreate, that the inner tasks use for dialogs and toasts.
     */
    Context cntx;
    TextView textView, tvhere;
    EditText editText;
    /**
     * Each of verify, submit and manualRequest assigns a new dialog here in onPreExecute. Each
     * onPostExecute dismisses whatever dialog pd refers to at that moment.
     */
    ProgressDialog pd;
    SharedPreferences sharedPreferences;
    /**
     * email is read once in onCreate and posted by verify and submit. strcode is set by
     * verify(View) before the verify task starts.
     */
    String email, strcode, urlhere = "https://backend.example/api/manual.php";
    /**
     * Endpoint used by submit to send the verification link again.
     */
    String url2 = "https://backend.example/api/newverification.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        cntx = this;

        textView = findViewById(R.id.tvEmail);
        editText = findViewById(R.id.editTextotp);

        tvhere = findViewById(R.id.tvhere);

        // "signup" holds the fields entered during sign-up: fname, lname, email, phn and password.
        // Each read falls back to "" when the key is absent.
        sharedPreferences = getSharedPreferences("signup", MODE_PRIVATE);
        email = sharedPreferences.getString("email", "");

        textView.setText(sharedPreferences.getString("email", ""));

        // Tapping this text starts a manual verification request that resends all the stored
        // sign-up details.
        tvhere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new manualRequest().execute();
            }
        });
    }

    // function for back button

    public void back(View view) {
        // finishAffinity after starting login removes this screen and the sign-up screens beneath
        // it from the task.
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finishAffinity();
    }

    // intent to edit data

    public void edit(View v) {

        // Passes every stored sign-up field, password included, as an extra. finish() closes only
        // this activity, so earlier activities stay on the stack.
        startActivity(new Intent(getApplicationContext(), SignUpFirstActivity.class)
                .putExtra("fname", sharedPreferences.getString("fname", ""))
                .putExtra("lname", sharedPreferences.getString("lname", ""))
                .putExtra("email", sharedPreferences.getString("email", ""))
                .putExtra("phn", sharedPreferences.getString("phn", ""))
                .putExtra("password", sharedPreferences.getString("password", "")));
        finish();

    }

    // method to resend verification activation
 public void resend(View v){

     // Posts only the email to url2. A "success" of "1" shows the resent toast; anything else
     // shows a generic error.
     new submit().execute();

 }

    // method to verify activation by code manually

    public void verify(View v) {
        // Used as typed, with no trimming; the verify task later reads this field.
        strcode = editText.getText().toString();

        // Only empty input is rejected here. Whitespace or any other text is sent as the otp.
        if (strcode.length() == 0) {
            Toast.makeText(cntx, "Please enter code", Toast.LENGTH_SHORT).show();
        } else {

            new verify().execute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // the back key finishes the task
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Closes the whole task before the default back handling runs, so Back never returns
            // to the sign-up screens.
            finishAffinity();
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a request's dialog goes with the screen; the request's own dismiss then does nothing
        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * Checks the entered code against the email. On "1" it chains into reginsert; on any other
     * value it shows an error.
     */
    class verify extends AsyncTask<Void, Void, Void> {

        String incoming;

        @Override
        protected Void doInBackground(Void... voids) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(cntx);
            pd.setCancelable(false);
            pd.setMessage("Loading ...");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Dismissed before parsing, so a JSON failure below cannot leave the dialog showing.
            pd.dismiss();

            try {
                // An empty reply from a failed request throws here. The exception is only printed,
                // and the user sees neither a toast nor a next step.
                JSONObject object = new JSONObject(incoming);
                String success = object.getString("success");

                if (success.equals("1")) {

                    // The account is created only after the code checks out. reginsert sends the
                    // registration and writes all local state.
                    new reginsert().execute();

                } else {
                    Toast.makeText(cntx, "some error occurred", Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Background-thread POST of email and otp. It returns the 200 response body with line
         * breaks removed, or "" on a non-200 status or a caught exception.
         */
        public String json() {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

            param.add(new BasicNameValuePair("email", email));
            param.add(new BasicNameValuePair("otp", strcode));

            StringBuilder sb = new StringBuilder();
            org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
            org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost("https://backend.example/api/verify.php");
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(param,
                        "utf-8"));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                int status = httpResponse.getStatusLine().getStatusCode();
                if (status == 200) {
                    InputStream source = httpResponse.getEntity().getContent();
                    Scanner scanner = new Scanner(source);
                    String line;
                    while (scanner.hasNext()) {
                        line = scanner.nextLine();
                        sb.append(line);
                    }
                    scanner.close();

                } else {
                    System.out.println(status);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            httpClient.getConnectionManager().shutdown();

            return sb.toString();
        }

    }

    /**
     * Registers the user: posts the sign-up fields plus a fixed suburb, fixed coordinates and chk
     * "yes", then stores the account locally on success.
     */
    class reginsert extends AsyncTask<Void, Void, Void> {

        String incoming;

        @Override
        protected Void doInBackground(Void... voids) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses a toast instead of a dialog, so registration runs without blocking the screen.
            Toast.makeText(cntx, "Registering..", Toast.LENGTH_SHORT).show();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                JSONObject obj = new JSONObject(incoming);
                String success = obj.getString("success");
                // "1" means registered, "2" means the phone number is taken, and any other value
                // shows a generic error. A JSON error only prints.
                if (success.equals("1")) {

                    Toast.makeText(getApplicationContext(), "Successfully Registered", Toast.LENGTH_SHORT).show();
                    SharedPreferences sp = getSharedPreferences("my_prefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // The server's "unique" value becomes the user id, written to three files:
                    // "my_prefs", "profile" and "logout". A missing "unique" throws JSONException
                    // after the success toast has already shown.
                    editor.putString("id", obj.getString("unique"));
                    // These starting coordinates are the same fixed strings that json() posts, so
                    // local and server values match until UpdateLocActivity replaces them.
                    editor.putString("lat", "-23.691614");
                    editor.putString("lng", "133.885997");
                    editor.commit();


                    SharedPreferences profilePrefs = getSharedPreferences("profile", MODE_PRIVATE);
                    SharedPreferences.Editor profileEditor = profilePrefs.edit();

                    // The display name is "fname lname"; if both are missing it is a single space.
                    profileEditor.putString("name", sharedPreferences.getString("fname", "") + " " + sharedPreferences.getString("lname", ""));
                    profileEditor.putString("email", sharedPreferences.getString("email", ""));
                    profileEditor.putString("phn", sharedPreferences.getString("phn", ""));
                    profileEditor.putString("id", obj.getString("unique"));
                    profileEditor.putString("image", "http://backend.example/api//images/icon.png");
                    // The starting suburb is the same fixed text posted as "suburb" in json().
                    profileEditor.putString("suburb", "Alice Spring Northern Territory");
                    profileEditor.commit();

                    String token = FirebaseInstanceId.getInstance().getToken();

                    // This local variable shadows the field, so sharedPreferences.getString calls
                    // elsewhere still read "signup". The token and id are saved under "logout".
                    SharedPreferences sharedPreferences = getSharedPreferences("logout", MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putString("token", token);
                    editor1.putString("id", obj.getString("unique"));
                    editor1.commit();

                    // SaveToken is started and not awaited; the activity switch below goes ahead
                    // without its result.
                    new SaveToken(token, obj.getString("unique")).execute();

                    startActivity(new Intent(getApplicationContext(), MapsActivity.class));
                    // MapsActivity becomes the only activity in the task, so Back cannot reach the
                    // sign-up or verification screens.
                    finishAffinity();
                } else if (success.equals("2")) {
                    Toast.makeText(VerificationActivity.this, "Username with this Phone number already exists", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Some problem occurred while sending details.", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        public String json() {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

            // Every field is read from "signup" when the task runs on the background thread, not
            // when it was started.
            param.add(new BasicNameValuePair("first_name", sharedPreferences.getString("fname", "")));
            param.add(new BasicNameValuePair("last_name", sharedPreferences.getString("lname", "")));
            param.add(new BasicNameValuePair("email", sharedPreferences.getString("email", "")));
            param.add(new BasicNameValuePair("phone", sharedPreferences.getString("phn", "")));
            param.add(new BasicNameValuePair("suburb", "Alice Spring Northern Territory"));
            param.add(new BasicNameValuePair("password", sharedPreferences.getString("password", "")));
            param.add(new BasicNameValuePair("lat", "-23.691614"));
            param.add(new BasicNameValuePair("long", "133.885997"));
            param.add(new BasicNameValuePair("chk", "yes"));

            StringBuilder sb = new StringBuilder();
            org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
            org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost("https://backend.example/api/signup.php");
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(param,
                        "utf-8"));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                int status = httpResponse.getStatusLine().getStatusCode();
                if (status == 200) {
                    InputStream source = httpResponse.getEntity().getContent();
                    Scanner scanner = new Scanner(source);
                    String line;
                    while (scanner.hasNext()) {
                        line = scanner.nextLine();
                        sb.append(line);
                    }
                    scanner.close();

                } else {
                    System.out.println(status);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            httpClient.getConnectionManager().shutdown();

            // Like the other json() methods, a failed request yields "", which onPostExecute's
            // JSONObject constructor rejects.
            return sb.toString();
        }
    }

    /**
     * Asks the backend to send the verification link again for the stored email.
     */
    class submit extends AsyncTask<Void, Void, Void> {

        String incoming;

        @Override
        protected Void doInBackground(Void... voids) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(cntx);
            pd.setCancelable(false);
            pd.setMessage("Loading ...");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Dismisses the dialog that pd refers to now, which is the one this task showed unless
            // another task replaced it in the meantime.
            pd.dismiss();

            try {
                JSONObject object = new JSONObject(incoming);
                String success = object.getString("success");

                if (success.equals("1")) {

                    Toast.makeText(cntx, "Verification link has been sent again", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(cntx, "some error occurred", Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends only the email field to url2. Its reading and error handling match verify's
         * json().
         */
        public String json() {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

            param.add(new BasicNameValuePair("email", email));

            StringBuilder sb = new StringBuilder();
            org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
            org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost(url2);
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(param,
                        "utf-8"));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                int status = httpResponse.getStatusLine().getStatusCode();
                if (status == 200) {
                    InputStream source = httpResponse.getEntity().getContent();
                    Scanner scanner = new Scanner(source);
                    String line;
                    while (scanner.hasNext()) {
                        line = scanner.nextLine();
                        sb.append(line);
                    }
                    scanner.close();

                } else {
                    System.out.println(status);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            httpClient.getConnectionManager().shutdown();

            return sb.toString();
        }

    }
 /**
  * Sends the full sign-up record, password included, to the manual verification endpoint. The
  * success toast says the link will arrive later.
  */
 class manualRequest extends AsyncTask<Void, Void, Void> {

        String incoming;

        @Override
        protected Void doInBackground(Void... voids) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(cntx);
            pd.setCancelable(false);
            pd.setMessage("Loading ...");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            pd.dismiss();

            try {
                JSONObject object = new JSONObject(incoming);
                String success = object.getString("success");

                // Only "1" counts as success. A reply without "success" throws JSONException,
                // which is printed without telling the user.
                if (success.equals("1")) {

                    Toast.makeText(cntx, "Your request for email verification link has been sent.\n" +
                            "We will send you your email verification link shortly.", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(cntx, "some error occurred", Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Reads the sign-up fields from "signup" at send time and posts them to urlhere. It
         * returns the joined response lines, or "" when the status is not 200 or the request
         * throws.
         */
        public String json() {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

            param.add(new BasicNameValuePair("first_name", sharedPreferences.getString("fname", "")));
            param.add(new BasicNameValuePair("last_name", sharedPreferences.getString("lname", "")));
            param.add(new BasicNameValuePair("email", sharedPreferences.getString("email", "")));
            param.add(new BasicNameValuePair("phone", sharedPreferences.getString("phn", "")));
            param.add(new BasicNameValuePair("password", sharedPreferences.getString("password", "")));

            StringBuilder sb = new StringBuilder();
            org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
            org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost(urlhere);
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(param,
                        "utf-8"));
                HttpResponse httpResponse = httpClient.execute(httpPost);
                int status = httpResponse.getStatusLine().getStatusCode();
                if (status == 200) {
                    InputStream source = httpResponse.getEntity().getContent();
                    Scanner scanner = new Scanner(source);
                    String line;
                    while (scanner.hasNext()) {
                        line = scanner.nextLine();
                        sb.append(line);
                    }
                    scanner.close();

                } else {
                    System.out.println(status);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            httpClient.getConnectionManager().shutdown();

            return sb.toString();
        }

    }

}

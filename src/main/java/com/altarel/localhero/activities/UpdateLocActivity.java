/*
 * Lets the user take a GPS fix and, once they tick a confirming checkbox, save it to their account
 * along with a street address looked up for it. The latitude and longitude fields are overwritten
 * on every reading: in onCreate, in onRestart, in refresh and by the error dialog's Refresh
 * button. update() builds a reverse-geocoding URL into loUrl and starts add. add fetches the
 * address off the main thread, keeps the first formatted address in the address field and then
 * starts updateLocation. updateLocation posts the id, the coordinates and the address, and on
 * success stores them locally and makes MapsActivity the root of a fresh task.
 */
package com.altarel.localhero.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.altarel.localhero.R;
import com.altarel.localhero.utils.GPSTracker;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLocActivity extends AppCompatActivity {
    /**
     * Last reading taken from GPSTracker. Both stay 0.0 until a reading succeeds, and update()
     * treats a zero latitude as having no fix.
     */
    double latitude, longitude;
    /**
     * Request code sent with the runtime permission request; nothing in this class reads the
     * result back.
     */
    private static final int REQUEST_CODE_PERMISSION = 2;
    String mPermission = Manifest.permission.ACCESS_FINE_LOCATION;
    CheckBox checkBox;
    String id;
    /**
     * Checkbox state held as the text "true" or "false". It starts as "false", so an untouched box
     * makes update() do nothing.
     */
    String check = "false";
    GPSTracker gps;
    /**
     * loUrl is set by update() just before add runs. address is set in add's onPostExecute before
     * updateLocation is started, which then posts it.
     */
    String loUrl, address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_loc);
        checkBox = findViewById(R.id.cb_loc);

        // User id stored under "my_prefs". It becomes an empty string when missing and is posted
        // as unique_id.
        SharedPreferences sp = getSharedPreferences("my_prefs", MODE_PRIVATE);
        id = sp.getString("id", "");

        // check location permission
        try {
            // The permission request is asynchronous, so the GPS reading below runs without
            // waiting for the user's answer.
            if (ActivityCompat.checkSelfPermission(this, mPermission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{mPermission}, REQUEST_CODE_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When no location can be obtained, the settings alert is shown and the fields keep their
        // old values, which is 0.0 on first launch.
        gps = new GPSTracker(UpdateLocActivity.this);
        // check if GPS enabled
        if (gps.canGetLocation()) {

            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
        } else {
            // can't get location, ask user to enable it in settings
            gps.showSettingsAlert();
        }


        // check for location checkbox

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Copies the box state into check, so update() reads a field instead of the view.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    check = "true";
                } else {
                    check = "false";
                }
            }
        });


    }

    /**
     * Click handler that takes a fresh reading the same way onCreate does, letting the user retry
     * after changing location settings.
     */
    public void refresh(View view) {
        gps = new GPSTracker(UpdateLocActivity.this);
        // check if GPS enabled
        if (gps.canGetLocation()) {

            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
        } else {
            // can't get location, ask user to enable it in settings
            gps.showSettingsAlert();
        }

    }

    /**
     * Takes a new reading whenever the user returns to this screen, for example after leaving it
     * to change settings.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        gps = new GPSTracker(UpdateLocActivity.this);
        // check if GPS enabled
        if (gps.canGetLocation()) {

            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
        } else {
            // can't get location, ask user to enable it in settings
            gps.showSettingsAlert();
        }

    }

    /**
     * The whole two-request upload starts only when the box is ticked; otherwise the click has no
     * effect.
     */
    public void update(View view) {

        if (check.equals("true")) {

            // A latitude of exactly 0 counts as no fix. A non-cancelable dialog then offers only
            // Refresh, which rereads GPS, and the user must press update again afterwards.
            if (latitude != 0) {
                Log.v("lala", latitude + " " + longitude);
                // Doubles are appended with Java's default formatting. For example, latitude 12.5
                // and longitude 45.25 give latlng=12.5,45.25.
                loUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
                        + latitude + "," + longitude
                        + "&key=YOUR_API_KEY";
                // Only add is started here. updateLocation is started from add's onPostExecute, so
                // the address always exists before it is posted.
                new add().execute();
            } else {

                AlertDialog.Builder alert = new AlertDialog.Builder(UpdateLocActivity.this, R.style.DisDialog);
                alert.setMessage("We encountered an error! Let's try that again. Press refresh below and try to update your location again.");
                alert.setCancelable(false)

                        .setNeutralButton("Refresh", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                gps = new GPSTracker(UpdateLocActivity.this);
                                // check if GPS enabled
                                if (gps.canGetLocation()) {

                                    latitude = gps.getLatitude();
                                    longitude = gps.getLongitude();
                                } else {
                                    // can't get location, ask user to enable it in settings
                                    gps.showSettingsAlert();
                                }
                            }
                        })
                        .show();

            }
        }

    }

    /**
     * Step one: sends loUrl as a POST with an empty form body, then parses the geocoding JSON on
     * the main thread.
     */
    class add extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String incoming;

        @Override
        protected Void doInBackground(Void... params) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A non-cancelable dialog blocks the screen until onPostExecute dismisses it, whatever
            // the outcome.
            pd = new ProgressDialog(UpdateLocActivity.this);
            pd.setMessage("Loading..");
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();

            // incoming is never null here because json() always returns sb.toString(), which is ""
            // on any failure.
            Log.e("jj", incoming);

            try {
                // An empty or non-JSON body throws JSONException. It is only printed, so the flow
                // stops with no message to the user.
                JSONObject object = new JSONObject(incoming);
                String  status = object.getString("status");
                // Only a status of "OK", compared in any case, continues; any other status ends
                // silently.
                if (status.equalsIgnoreCase("ok")) {

                    JSONArray array = object.getJSONArray("results");

                    // Uses the first result only. An empty results array throws JSONException
                    // here, and the catch below handles it.
                    JSONObject obj = array.getJSONObject(0);

                    address = obj.getString("formatted_address");

                    new updateLocation().execute();


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Runs on the background thread with a fresh DefaultHttpClient each time. A 200 body is
         * read line by line with Scanner, and the lines are joined without separators. A non-200
         * status, or any caught exception, leaves the builder empty.
         */
        public String json() {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
            StringBuilder sb = new StringBuilder();
            org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
            org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost(loUrl);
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
            // Reached whether or not the request failed, because every exception is caught above.
            // It releases this call's client connections.
            httpClient.getConnectionManager().shutdown();

            return sb.toString();
        }
    }


    /**
     * Step two: posts unique_id, lat, long and suburb to the backend's location update endpoint
     * and reads back a "success" field.
     */
    class updateLocation extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String incoming;

        @Override
        protected Void doInBackground(Void... params) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(UpdateLocActivity.this);
            pd.setMessage("Updating..");
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();

            try {
                JSONObject obj = new JSONObject(incoming);
                String success = obj.getString("success");
                // "success" is compared as the string "1". Any other value shows "Not Updated",
                // and a JSON error shows nothing.
                if (success.equals("1")) {

                    Toast.makeText(getApplicationContext(), "Updated", Toast.LENGTH_SHORT).show();
                    // The address goes to "profile" under "suburb". The coordinates go to
                    // "my_prefs" as strings, the same keys registration writes.
                    SharedPreferences sp = getSharedPreferences("profile", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("suburb", address);
                    editor.commit();


                    SharedPreferences sp2 = getSharedPreferences("my_prefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = sp2.edit();
                    editor2.putString("lat", "" + latitude);
                    editor2.putString("lng", "" + longitude);
                    editor2.commit();
                    startActivity(new Intent(getApplicationContext(), MapsActivity.class));
                    // Clears this activity and everything below it in the task, so Back from
                    // MapsActivity cannot return here.
                    finishAffinity();
                } else {
                    Toast.makeText(getApplicationContext(), "Not Updated", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String json() {
            ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();

            param.add(new BasicNameValuePair("unique_id",id));
            // Coordinates are sent in the default double format, so 12.5 becomes "12.5".
            param.add(new BasicNameValuePair("lat", latitude+""));
            param.add(new BasicNameValuePair("long", longitude+""));
            param.add(new BasicNameValuePair("suburb", address));

            StringBuilder sb = new StringBuilder();
            org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
            org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost("https://backend.example/api/updatelocation.php");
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

/*
 * Lets the user update their stored location in one of three ways: from the device's current
 * position, from a typed street, suburb and state, or from a home address the backend returns.
 * Location callbacks from the base activity go to SamplePresenter, and this activity acts as its
 * view through setText, getText, updateProgress and dismissProgress. update() picks a path from
 * the checkbox. One path reverse-geocodes the parsed coordinates (add), the other forward-geocodes
 * the typed address (latlngR), and both end in reginsert, which posts the result, saves it to
 * preferences and opens MapsActivity. Every request is an inner AsyncTask whose json() posts form
 * fields off the main thread and whose onPostExecute parses the reply. The tasks share the fields
 * split_one, split_second, address, state, suburb and pd.
 */
package com.altarel.localhero;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.altarel.localhero.activities.MapsActivity;
import com.altarel.localhero.adap.CustomAdapter;
import com.altarel.localhero.adap.Suburb;
import com.altarel.localhero.location.SamplePresenter;
import com.yayandroid.locationmanager.base.LocationBaseActivity;
import com.yayandroid.locationmanager.configuration.Configurations;
import com.yayandroid.locationmanager.configuration.LocationConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class supplies the location configuration and callbacks, and SampleView is the contract
 * the presenter uses to read and write the coordinate text and drive the progress dialog.
 */
public class HomeActivity extends LocationBaseActivity implements SamplePresenter.SampleView {
    private TextView locationText;

    private SamplePresenter samplePresenter;
    TextView tvaddress;
    /**
     * id is the user's unique id, sent with every backend update. loUrl is the reverse-geocode URL
     * that update builds and the add task reads.
     */
    String id, loUrl;
    /**
     * Progress dialog shared by the network tasks: each onPreExecute replaces it with a new
     * dialog, and each onPostExecute dismisses whatever dialog the field holds at that moment.
     */
    ProgressDialog pd;
    Context cntx;
    Button add, view, cancel;
    /**
     * address holds the typed address, or the geocoder's formatted address, and is sent to the
     * backend as the suburb field. state and suburb come from the spinner and the suburb dialog.
     */
    String address, addurl, address2, state, suburb;
    Bundle bundle = new Bundle();
    /**
     * Latitude and longitude kept as text. They are filled by getText from the coordinate label or
     * by latlngR from a geocode reply, then posted and saved by reginsert.
     */
    String split_one = "";
    String split_second = "";
    Location loc2 = new Location("");
    /**
     * loc1 receives the parsed coordinates in getText when both parts are valid numbers.
     */
    Location loc1 = new Location("");
    String url2 = "https://api.backend.example/app/locationinsert.php";
    String url = "https://api.backend.example/app/fetch.php";
    String addMark = "https://api.backend.example/app/type.php";
    String sendPush = "https://api.backend.example/app/sendIosPushNotification.php";
    private ProgressDialog progressDialog;
    ArrayList arrayListSuburb;
    Spinner edsu;
    TextView edsub;
    CheckBox checkBox;
    /**
     * Holds "true" while the current-position checkbox is ticked; update compares against this
     * string to choose the device-position path over the typed-address path.
     */
    String checkbo = "false";
    /**
     * Suburbs for the chosen state. choseSuburb refills this list, and each opening of the suburb
     * dialog wraps it in a fresh CustomAdapter, so the dialog lists whatever the last load stored.
     */
    ArrayList<Suburb> alagents = new ArrayList<>();

    String res = "";
    EditText etsearch;
    EditText edRes;
    /**
     * Home coordinates and address from fetchLogin, later posted and saved by homeupdate if the
     * user confirms.
     */
    String home_lat, home_long, home_address;
    CustomAdapter cad;
    ImageView ivCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        cntx = this;
        dallat = new ArrayList<Double>();
        dallng = new ArrayList<Double>();
        cancel = findViewById(R.id.cancel);
        // When opened with the "check" extra equal to "map", the cancel button and up arrow are
        // hidden; with any other value both are shown.
        if (getIntent().getStringExtra("check").equals("map")) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        }

        allat = new ArrayList<>();
        allng = new ArrayList<>();
        altype = new ArrayList<>();
        alunique_id = new ArrayList<>();
        locationText = findViewById(R.id.locationText);
        samplePresenter = new SamplePresenter(this);
        setTitle("Update Location");
        // Reads the user id from "my_prefs"; when none is stored it is the empty string, and that
        // is what gets posted as unique_id.
        id = getSharedPreferences("my_prefs", MODE_PRIVATE)
                .getString("id", "");
        tvaddress = findViewById(R.id.address);
        // Starts a location request through the base activity; results come back through
        // onLocationChanged or onLocationFailed.
        getLocation();
        arrayListSuburb = new ArrayList<>();

        edsu = findViewById(R.id.editText5);
        edsub = findViewById(R.id.editText51);
        edRes = findViewById(R.id.editText52);
        checkBox = findViewById(R.id.cb_loc);
        // Ticking the box disables the state spinner, suburb field and street field, because the
        // position will come from the device; unticking enables them again for manual entry.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkbo = "true";
                    edsu.setEnabled(false);
                    edsu.setClickable(false);
                    edsub.setClickable(false);
                    edsub.setEnabled(false);
                    edRes.setEnabled(false);
                } else {
                    checkbo = "false";
                    edsu.setEnabled(true);
                    edsu.setClickable(true);
                    edsub.setClickable(true);
                    edsub.setEnabled(true);
                    edRes.setEnabled(true);
                }
            }
        });
        edsu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                state = edsu.getSelectedItem().toString();
                // The "choose state" placeholder, matched without regard to case, does nothing.
                // Any real state shows the suburb field and loads that state's suburbs.
                if (!state.equalsIgnoreCase("choose state")) {
                    edsub.setVisibility(View.VISIBLE);
                    new choseSuburb().execute();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Each tap builds a new searchable dialog over the current suburb list; nothing from an
        // earlier dialog is reused except the cad field, which is replaced below.
        edsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(cntx);
                View alertLayout = inflater.inflate(R.layout.layout_suburb, null);

                AlertDialog.Builder alert = new AlertDialog.Builder(cntx);
                alert.setView(alertLayout);
                alert.setCancelable(true);
                final ListView listView = alertLayout.findViewById(R.id.list_sub);
                etsearch = alertLayout.findViewById(R.id.etSearch);
                ivCancel = alertLayout.findViewById(R.id.ivCancel);
                listView.setTextFilterEnabled(true);
                // Touching the list hides the keyboard. Returning false leaves the touch to the
                // list, so scrolling and item clicks still work.
                listView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);
                        return false;
                    }
                });
                etsearch.setSingleLine(true);
                etsearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Empty search text hides the list and the clear icon. Any other text
                        // shows the clear icon at once and the list after a 100 ms delay.
                        if (s.toString().equals("")) {
                            listView.setVisibility(View.INVISIBLE);
                            ivCancel.setVisibility(View.GONE);
                        } else {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setVisibility(View.VISIBLE);
                                }
                            }, 100);
                            ivCancel.setVisibility(View.VISIBLE);

                        }
                        // The typed text goes to the adapter's filter on every change, including
                        // when the text is cleared.
                        if (cad != null) {
                            cad.getFilter().filter(s.toString());

                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // Clearing the text here fires the watcher above, which hides the list and icon;
                // the keyboard is then hidden as well.
                ivCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        etsearch.setText("");

                        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        in.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);
                    }
                });
                final AlertDialog alertDialogAndroid = alert.show();
                alertDialogAndroid.show();

                // The adapter is built only after the dialog is shown, from alagents as it stands
                // now. Suburbs that finish loading later are not shown until the field is tapped
                // again.
                cad = new CustomAdapter(getApplicationContext(), alagents);
                listView.setAdapter(cad);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                        // The suburb is read from the tapped row's own text view, not by position
                        // in alagents, so the row shown after filtering is what gets chosen.
                        TextView tvertvalue = v.findViewById(R.id.tvsuburb);
                        suburb = tvertvalue.getText().toString();
                        edsub.setText(suburb);
                        // The street field appears only after a suburb is picked, which completes
                        // the state, suburb and street sequence that update combines into one
                        // address.
                        edRes.setVisibility(View.VISIBLE);
                        alertDialogAndroid.cancel();
                    }

                });

            }
        });

    }

    /**
     * Click handler bound from the layout; it closes this screen without saving anything.
     */
    public void cancel(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released before any open request dialog is dismissed.
        samplePresenter.destroy();
        // a request's dialog goes with the screen; the request's own dismiss then does nothing
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    public LocationConfiguration getLocationConfiguration() {
        // The library's default configuration, given the message that explains the permission
        // request and the prompt to turn GPS on.
        return Configurations.defaultConfiguration(
                "Gimme the permission!",
                "Would you mind to turn GPS on?"
        );
    }

    @Override
    public void onLocationChanged(Location location) {
        // Location events go to the presenter, which decides what to show through the SampleView
        // methods.
        samplePresenter.onLocationChanged(location);
    }

    @Override
    public void onLocationFailed(int type) {
        samplePresenter.onLocationFailed(type);
    }

    @Override
    public void onProcessTypeChanged(int processType) {
        samplePresenter.onProcessTypeChanged(processType);
    }

    ArrayList allat, allng, altype, alunique_id;
    ArrayList<Double> dallat, dallng;

    @Override
    protected void onResume() {
        super.onResume();
        // onPause dismisses the progress dialog, so it is shown again on return only if a fix is
        // still pending and the library is not showing a dialog of its own.
        if (getLocationManager().isWaitingForLocation()
                && !getLocationManager().isAnyDialogShowing()) {
            displayProgress();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();

        dismissProgress();
    }

    private void displayProgress() {
        // The dialog is created once and then reused; later calls only show it again if it is
        // hidden.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage("Getting location...");
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public String getText() {
        // Expects the label text as "lat, lng". For "-37.81, 144.96", split_one becomes "-37.81",
        // split_second becomes "144.96", and loc1 gets both as doubles. If either part is not a
        // number, loc1 stays as it was but the split strings keep the text. Empty text leaves the
        // earlier values untouched.
        String location_vertice = locationText.getText().toString();
        if (!location_vertice.isEmpty()) {
            String[] split = location_vertice.split(", ");
            split_one = split[0];
            split_second = split[1];
            try {
                double one = Double.parseDouble(split_one);
                double two = Double.parseDouble(split_second);
                loc1.setLatitude(one);
                loc1.setLongitude(two);
            } catch (NumberFormatException e) {
            }
        }
        return locationText.getText().toString();

    }

    /**
     * Click handler for the update button. The checkbox chooses between reverse-geocoding the
     * device coordinates and forward-geocoding the typed address; both paths end by posting
     * through reginsert.
     */
    public void update(View v) {
        if (checkbo.equals("true")) {
            // The split strings are empty until getText has parsed a coordinate label, so an empty
            // value here means no position has been read yet.
            if (split_one.length() > 0 && split_second.length() > 0) {
                try {
                    double lt = Double.parseDouble(split_one);
                    double ln = Double.parseDouble(split_second);
                    // For lt = -37.81 and ln = 144.96 this builds
                    // "...geocode/json?latlng=-37.81,144.96"; the doubles are written back with
                    // Java's default double-to-text conversion.
                    loUrl = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + lt + "," +
                            "" + ln;

                    // log the request without the API key
                    Log.v("url", loUrl);
                    loUrl = loUrl + "&key=YOUR_API_KEY";
                    new add().execute();
                } catch (Exception e) {

                }

            } else {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this, R.style.DisDialog);
                alertDialogBuilder.setMessage("Your location can't be found. Please click on refresh.");
                alertDialogBuilder.setCancelable(false).setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing OK requests the location again, so the user can retry once a
                        // fix arrives.
                        getLocation();
                    }
                }).show();


            }
        } else {
            res = edRes.getText().toString();
            // For street "12 Main St", suburb "Richmond" and state "Victoria" this gives "12 Main
            // St Richmond Victoria". If no suburb was picked, the text "null" appears in its
            // place.
            address = res + " " + suburb + " " + state;
            address2 = Uri.encode(address);
            // Uri.encode percent-encodes the address, so spaces become "%20". latlngR reads this
            // field when it runs.
            addurl = "https://maps.googleapis.com/maps/api/geocode/json?address=" + address2 + "+&key=YOUR_API_KEY";
            new latlngR().execute();
        }

    }

    @Override
    public void setText(String text) {
        locationText.setText(text);
    }

    @Override
    public void updateProgress(String text) {
        // The message changes only while the dialog is showing; otherwise the update is dropped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(text);
        }
    }

    @Override
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home menu item starts the home-address lookup, and the up arrow behaves like Back.
        switch (item.getItemId()) {
            case R.id.action_home:
                new fetchLogin().execute();
                break;
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
        // The home-item case breaks out of the switch, so it reports false after starting
        // fetchLogin.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.item_home, menu);
        return true;
    }

    /**
     * Fetches the user's stored home address and offers to use it as the current location.
     */
    class fetchLogin extends AsyncTask<Void, Void, Void> {
        String incoming;

        @Override
        protected Void doInBackground(Void... params) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen is blocked until onPostExecute
            // dismisses it.
            pd = new ProgressDialog(cntx);
            pd.setMessage("Loading..");
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            try {
                // A failed request leaves incoming empty. The JSONObject constructor then throws,
                // and the exception is only printed, so the user sees no message beyond the dialog
                // closing.
                JSONObject j = new JSONObject(incoming);
                String success = j.getString("success");
                // The backend's success flag is compared as the string "1"; any other value shows
                // the generic error toast.
                if (success.equals("1")) {

                    JSONArray jar = j.getJSONArray("message");
                    // Only the first entry of the "message" array is used.
                    JSONObject jardata = jar.getJSONObject(0);
                    home_lat = jardata.getString("home_lat");
                    home_long = jardata.getString("home_long");
                    home_address = jardata.getString("homeaddress");
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setMessage(home_address + " is your home address. Would you like to use it as your current location?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes posts the stored home values through homeupdate; No just closes
                            // the dialog.
                            new homeupdate().execute();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                } else {
                    Toast.makeText(cntx, "some error occurred", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Posts unique_id as a UTF-8 form and returns the body with its lines joined without
         * separators. A non-200 status only prints the code, and exceptions are only printed, so
         * both return an empty string.
         */
        public String json() {
            List<NameValuePair> otp = new ArrayList<NameValuePair>();
            otp.add(new BasicNameValuePair("unique_id", id));
            StringBuilder sb = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://api.backend.example/app/fetchlogin.php");
            try {
                httppost.setEntity(new UrlEncodedFormEntity(otp, "utf-8"));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                if (status == 200) {
                    HttpEntity ent = response.getEntity();
                    InputStream in = ent.getContent();
                    java.util.Scanner s = new java.util.Scanner(in);
                    while (s.hasNext()) {
                        sb.append(s.nextLine());
                    }
                    s.close();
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
            // The client is created per call and shut down here whether or not the request
            // succeeded.
            httpclient.getConnectionManager().shutdown();
            return sb.toString();
        }
    }

    /**
     * Reverse-geocodes the coordinates in loUrl into a street address, then chains to reginsert.
     */
    class add extends AsyncTask<Void, Void, Void> {
        String incoming;

        @Override
        protected Void doInBackground(Void... params) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(cntx);
            pd.setMessage("Loading..");
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            try {
                JSONObject j = new JSONObject(incoming);
                String status = j.getString("status");
                // The geocoder's status is compared without regard to case. Any status other than
                // "ok", such as a zero-results reply, shows the not-found toast and sends nothing.
                if (status.equalsIgnoreCase("ok")) {

                    JSONArray jar = j.getJSONArray("results");
                    JSONObject jardata = jar.getJSONObject(0);
                    // The first result's formatted address replaces address, and reginsert sends
                    // it as the suburb value.
                    address = jardata.getString("formatted_address");
                    new reginsert().execute();
                } else {
                    Toast.makeText(cntx, "Location not found", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String json() {
            List<NameValuePair> otp = new ArrayList<NameValuePair>();
            StringBuilder sb = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            // The geocode request is a POST with an empty form body; all parameters travel in the
            // loUrl query string.
            HttpPost httppost = new HttpPost(loUrl);
            try {
                httppost.setEntity(new UrlEncodedFormEntity(otp, "utf-8"));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                if (status == 200) {
                    HttpEntity ent = response.getEntity();
                    InputStream in = ent.getContent();
                    java.util.Scanner s = new java.util.Scanner(in);
                    while (s.hasNext()) {
                        sb.append(s.nextLine());
                    }
                    s.close();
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
            httpclient.getConnectionManager().shutdown();
            return sb.toString();
        }
    }

    /**
     * Posts the user id, coordinates and address to the backend. On success it saves them locally
     * and moves on to the map screen.
     */
    class reginsert extends AsyncTask<Void, Void, Void> {
        String incoming;

        @Override
        protected Void doInBackground(Void... params) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(cntx);
            pd.setMessage("Updating..");
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            try {
                JSONObject j = new JSONObject(incoming);
                String success = j.getString("success");
                if (success.equals("1")) {
                    Toast.makeText(cntx, "Updated", Toast.LENGTH_SHORT).show();
                    // The address goes to the "profile" preferences under "suburb", and the
                    // coordinates go to "my_prefs" under "lat" and "lng". commit writes each one
                    // synchronously before the next screen starts.
                    SharedPreferences my_prefs = getSharedPreferences("profile", MODE_PRIVATE);
                    SharedPreferences.Editor editor = my_prefs.edit();
                    editor.putString("suburb", address);
                    editor.commit();
                    SharedPreferences my_prefs2 = getSharedPreferences("my_prefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = my_prefs2.edit();
                    editor2.putString("lat", split_one);
                    editor2.putString("lng", split_second);
                    editor2.commit();
                    startActivity(new Intent(getApplicationContext(), MapsActivity.class));
                    // finishAffinity closes this activity and the ones beneath it in the task, so
                    // Back from the map does not return here.
                    finishAffinity();
                } else {
                    Toast.makeText(cntx, "Not Updated", Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The form field names unique_id, lat, long and suburb are what updatelocation.php
         * receives. The values are the shared fields as they stand when the background thread
         * runs.
         */
        public String json() {
            List<NameValuePair> otp = new ArrayList<NameValuePair>();
            otp.add(new BasicNameValuePair("unique_id", id));
            otp.add(new BasicNameValuePair("lat", split_one));
            otp.add(new BasicNameValuePair("long", split_second));
            otp.add(new BasicNameValuePair("suburb", address));
            StringBuilder sb = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://api.backend.example/app/updatelocation.php");
            try {
                httppost.setEntity(new UrlEncodedFormEntity(otp, "utf-8"));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                if (status == 200) {
                    HttpEntity ent = response.getEntity();
                    InputStream in = ent.getContent();
                    java.util.Scanner s = new java.util.Scanner(in);
                    while (s.hasNext()) {
                        sb.append(s.nextLine());
                    }
                    s.close();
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
            httpclient.getConnectionManager().shutdown();
            return sb.toString();
        }
    }

    /**
     * Forward-geocodes the typed address in addurl into coordinates, then chains to reginsert. It
     * shows a toast instead of a progress dialog, so it does not touch pd.
     */
    class latlngR extends AsyncTask<Void, Void, Void> {
        String incoming;
        ProgressDialog pd2;

        @Override
        protected Void doInBackground(Void... params) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(cntx, "Processing..", Toast.LENGTH_SHORT).show();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                JSONObject j = new JSONObject(incoming);
                String status = j.getString("status");
                if (status.equalsIgnoreCase("ok")) {

                    // Reads results[0].geometry.location. A reply whose status is "OK" but which
                    // lacks any of these keys throws and is only printed.
                    JSONArray jar = j.getJSONArray("results");
                    JSONObject jardata = jar.getJSONObject(0);
                    JSONObject jardata2 = jardata.getJSONObject("geometry");
                    JSONObject jardata3 = jardata2.getJSONObject("location");
                    // getString on a numeric JSON value returns its text form, so 144.96 becomes
                    // "144.96"; these strings are what reginsert posts and saves.
                    split_one = jardata3.getString("lat");
                    split_second = jardata3.getString("lng");
                    // The typed address stays in address, so the backend receives the user's own
                    // text rather than the geocoder's formatted version.
                    new reginsert().execute();
                } else {
                    Toast.makeText(cntx, "Your address couldn't be found. Please re enter and try again", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String json() {
            List<NameValuePair> otp = new ArrayList<NameValuePair>();
            StringBuilder sb = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(addurl);
            try {
                httppost.setEntity(new UrlEncodedFormEntity(otp, "utf-8"));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                if (status == 200) {
                    HttpEntity ent = response.getEntity();
                    InputStream in = ent.getContent();
                    java.util.Scanner s = new java.util.Scanner(in);
                    while (s.hasNext()) {
                        sb.append(s.nextLine());
                    }
                    s.close();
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
            httpclient.getConnectionManager().shutdown();
            return sb.toString();
        }
    }

    /**
     * Same request and save as reginsert, but it sends the home coordinates and address that
     * fetchLogin stored.
     */
    class homeupdate extends AsyncTask<Void, Void, Void> {
        String incoming;

        @Override
        protected Void doInBackground(Void... params) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(cntx);
            pd.setMessage("Updating..");
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            try {
                JSONObject j = new JSONObject(incoming);
                String success = j.getString("success");
                if (success.equals("1")) {
                    Toast.makeText(cntx, "Updated", Toast.LENGTH_SHORT).show();
                    SharedPreferences my_prefs = getSharedPreferences("profile", MODE_PRIVATE);
                    SharedPreferences.Editor editor = my_prefs.edit();
                    // Saves under the same keys that reginsert uses, so the map screen reads one
                    // place whichever path set the location.
                    editor.putString("suburb", home_address);
                    editor.commit();
                    SharedPreferences my_prefs2 = getSharedPreferences("my_prefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = my_prefs2.edit();
                    editor2.putString("lat", home_lat);
                    editor2.putString("lng", home_long);
                    editor2.commit();
                    startActivity(new Intent(getApplicationContext(), MapsActivity.class));
                    finishAffinity();
                } else {
                    Toast.makeText(cntx, "Not Updated", Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * These values come straight from fetchLogin's reply, without any geocoding, and go to the
         * same updatelocation endpoint.
         */
        public String json() {
            List<NameValuePair> otp = new ArrayList<NameValuePair>();
            otp.add(new BasicNameValuePair("unique_id", id));
            otp.add(new BasicNameValuePair("lat", home_lat));
            otp.add(new BasicNameValuePair("long", home_long));
            otp.add(new BasicNameValuePair("suburb", home_address));
            StringBuilder sb = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://api.backend.example/app/updatelocation.php");
            try {
                httppost.setEntity(new UrlEncodedFormEntity(otp, "utf-8"));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                if (status == 200) {
                    HttpEntity ent = response.getEntity();
                    InputStream in = ent.getContent();
                    java.util.Scanner s = new java.util.Scanner(in);
                    while (s.hasNext()) {
                        sb.append(s.nextLine());
                    }
                    s.close();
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
            httpclient.getConnectionManager().shutdown();
            return sb.toString();
        }
    }

    String send_ids, send_type, type;

    /**
     * Loads the suburbs for the selected state into alagents for the suburb dialog.
     */
    class choseSuburb extends AsyncTask<Void, Void, Void> {
        String incoming;

        @Override
        protected Void doInBackground(Void... params) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(cntx);
            pd.setCancelable(false);
            pd.setMessage("Loading Suburbs...");
            pd.show();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            try {
                JSONObject j = new JSONObject(incoming);
                JSONArray jarestate = j.getJSONArray("state");
                // The list is cleared before it is refilled, so changing the state never mixes
                // suburbs. If parsing fails, the list stays empty, or holds only the entries read
                // before the failure.
                alagents.clear();
                for (int i = 0; i < jarestate.length(); ++i) {
                    JSONObject jardataagent = jarestate.getJSONObject(i);
                    // Only each entry's "suburb" value is kept; the Suburb object carries that one
                    // name for the adapter.
                    final String data_agent = jardataagent.getString("suburb");
                    Suburb s = new Suburb();
                    s.setSub(data_agent);
                    alagents.add(s);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String json() {
            List<NameValuePair> otp = new ArrayList<NameValuePair>();
            // state is the spinner's selected text, posted as given.
            otp.add(new BasicNameValuePair("state", state));
            StringBuilder sb = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            // This request goes to a different host from the location endpoints. Its reply must
            // hold a "state" array of objects that each have a "suburb" field.
            HttpPost httppost = new HttpPost("https://api.suburbs.example/app/fetchsuburb.php");
            try {
                httppost.setEntity(new UrlEncodedFormEntity(otp, "utf-8"));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                if (status == 200) {
                    HttpEntity ent = response.getEntity();
                    InputStream in = ent.getContent();
                    java.util.Scanner s = new java.util.Scanner(in);
                    while (s.hasNext()) {
                        sb.append(s.nextLine());
                    }
                    s.close();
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
            httpclient.getConnectionManager().shutdown();
            return sb.toString();
        }
    }
}

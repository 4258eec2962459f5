/*
 * Shows the list of markers the server returns for the stored user id. onCreate reads the id, the
 * saved coordinates and the profile name from shared preferences, sets up the RecyclerView, then
 * starts the menu task. That task posts the id on a background thread, then parses the JSON reply
 * on the UI thread into NotiFicationSet rows and hands them to NotiAdapter. The progress dialog is
 * a field shared by the task and onDestroy. The options menu opens ShowExpiredActivity or goes
 * back.
 */
package com.altarel.localhero.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.altarel.localhero.R;
import com.altarel.localhero.utils.NotiAdapter;
import com.altarel.localhero.utils.NotiFicationSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Scanner;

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

public class MyMarkersActivity extends AppCompatActivity {
    ProgressDialog pd;
    /**
     * Endpoint that menu.json() posts to; the user id goes in the form field unique_id.
     */
    String url = "https://markers.example/app/fetchlocation.php";
    /**
     * Filled from shared preferences in onCreate; each falls back to an empty string when its key
     * is missing, so an unsaved id is posted as empty.
     */
    String id, lat, lng, name;
    Context cntx;
    /**
     * loc1 holds the saved position and loc2 is reused for each fetched row; both start with an
     * empty provider name and are overwritten in place.
     */
    Location loc1 = new Location("");
    Location loc2 = new Location("");
    String Dtxte;
    /**
     * Dtxt holds the description for the current row; as a field, its value persists from one loop
     * pass to the next.
     */
    String Dtxt, Ttxt, Ltxt;
    private RecyclerView recyclerView;
    /**
     * Rows shown by the list; cleared and refilled on each successful reply before a new adapter
     * is built over them.
     */
    private ArrayList<NotiFicationSet> mNotiCollection;
    private NotiAdapter mAdapter;
    TextView tvRange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_markers);
        setTitle("My Markers");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        cntx = this;
        SharedPreferences pref = getSharedPreferences("my_prefs", MODE_PRIVATE);
        lat = pref.getString("lat", "");
        lng = pref.getString("lng", "");
        id = pref.getString("id", "");
        SharedPreferences pref1 = getSharedPreferences("profile", MODE_PRIVATE);
        name = pref1.getString("name", "");
        // A missing or non-numeric saved coordinate throws NumberFormatException, which is
        // swallowed so the screen still loads; loc1 then keeps its earlier value, 0.0 for a fresh
        // Location, or only the latitude if just the longitude fails.
        try {
            loc1.setLatitude(Double.parseDouble(lat));
            loc1.setLongitude(Double.parseDouble(lng));
        } catch (NumberFormatException e) {
        }
        // init creates the empty list and the layout manager that the task's onPostExecute later
        // fills.
        init();
        new menu().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a request's dialog goes with the screen; the request's own dismiss then does nothing
        if (pd != null) {
            pd.dismiss();
        }
    }

    private void init() {
        recyclerView = findViewById(R.id.resturentview);
        LinearLayoutManager llm = new LinearLayoutManager(MyMarkersActivity.this);
        recyclerView.setLayoutManager(llm);
        // Tells RecyclerView that changes to its items do not change its own size, so it can skip
        // a full relayout.
        recyclerView.setHasFixedSize(true);
        mNotiCollection = new ArrayList<NotiFicationSet>();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_expi:
                startActivity(new Intent(getApplicationContext(), ShowExpiredActivity.class));
                // The expired-markers screen is already started; returning false only lets other
                // handlers see the event too.
                return false;

            case android.R.id.home:
                // The up arrow enabled in onCreate arrives as android.R.id.home and acts like the
                // back key.
                onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.item_expiry, menu);
        return true;
    }

    //fetch data from api
    class menu extends AsyncTask<Void, Void, Void> {

        /**
         * Raw reply body from json(); written on the background thread and read in onPostExecute,
         * which AsyncTask runs after doInBackground finishes.
         */
        String incoming;

        @Override
        protected Void doInBackground(Void... params) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses cntx, the activity, because a dialog needs an activity context; kept in the
            // shared pd field so onDestroy can reach it.
            pd = new ProgressDialog(cntx);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed before parsing, so the dialog also closes when the reply is empty or
            // malformed and the JSONException branch is taken.
            pd.dismiss();
            try {

                // An empty incoming, from a non-200 status or a failed request in json(), makes
                // this constructor throw JSONException, which goes to the catch below and leaves
                // the list as it was.
                JSONObject obj = new JSONObject(incoming);
                // Success is the string "1"; any other value shows the toast, while a missing
                // success field throws and goes to the catch.
                if (obj.getString("success").equals("1")) {


                    JSONArray arr = obj.getJSONArray("message");
                    // Clearing first keeps rows from an earlier reply from being shown twice.
                    mNotiCollection.clear();

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo = arr.getJSONObject(i);
                        // These independent checks compare fixed type names ignoring case, so
                        // "RED" and "red" give the same text; a type outside the set assigns
                        // nothing, and Dtxt keeps whatever the previous row left in it.
                        if (jo.getString("type").equalsIgnoreCase("red") ) {
                            Dtxt = "A new red marker has been added";
                        }
                        if (jo.getString("type").equalsIgnoreCase("amber") ) {
                            Dtxt = "A new amber marker has been added";
                        }
                        if (jo.getString("type").equalsIgnoreCase("green") ){
                            Dtxt = "A new green marker has been added";
                        }
                        if (jo.getString("type").equalsIgnoreCase("lost animal") ){
                            Dtxt = "A new lost animal marker has been added";
                        }
                        if (jo.getString("type").equalsIgnoreCase("garage sale") ) {
                            Dtxt = "A new garage sale marker has been added";
                        }
                        if (jo.getString("type").equalsIgnoreCase("food truck")) {
                            Dtxt = "A new food truck marker has been added";
                        }
                        if (jo.getString("type").equalsIgnoreCase("missing persons")){
                            Dtxt = "A new missing persons marker has been added";
                        }
                        if (jo.getString("type").equalsIgnoreCase("fire warning")) {
                            Dtxt = "A new fire warning marker has been added";
                        }
                        if (jo.getString("type").equalsIgnoreCase("traffic incident")) {
                            Dtxt = "A new traffic incident marker has been added";
                        }
                        try {
                            // The server sends longitude under the key longee; the same key feeds
                            // setLongg below.
                            loc2.setLatitude(Double.parseDouble(jo.getString("lat")));
                            loc2.setLongitude(Double.parseDouble(jo.getString("longee")));
                        } catch (NumberFormatException e) {
                            // the row shows no distance, so it needs no place
                        }
                            // Each row gets the profile name read in onCreate, not a name from the
                            // reply; a missing date, lat, longee, type, notes or unique_id key
                            // throws, which ends the loop and skips the adapter step, leaving
                            // earlier rows in mNotiCollection.
                            NotiFicationSet notiSet = new NotiFicationSet();
                            notiSet.setTitle(Ttxt);
                            notiSet.setDiscription(Dtxt);
                            notiSet.setDate(jo.getString("date"));
                            notiSet.setLatt(jo.getString("lat"));
                            notiSet.setLongg(jo.getString("longee"));
                            notiSet.setTypee(jo.getString("type"));
                            notiSet.setNotes(jo.getString("notes"));
                            notiSet.setName(name);
                            notiSet.setUni_id(jo.getString("unique_id"));
                            mNotiCollection.add(notiSet);


                    }
                    // A new adapter is built for each reply instead of notifying the old one;
                    // "current" is passed through to NotiAdapter as its third argument.
                    mAdapter = new NotiAdapter(mNotiCollection, MyMarkersActivity.this, "current");
                    recyclerView.setAdapter(mAdapter);
                } else {
                    Toast.makeText(cntx, "no markers found", Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Posts unique_id as a UTF-8 form body and returns the whole body with its line breaks
         * dropped, which JSON parsing does not need; a non-200 status or a caught exception
         * returns an empty string, which onPostExecute then fails to parse.
         */
        public String json() {
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("unique_id", id));
            StringBuilder sb = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);

            try {
                httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
                HttpResponse response = httpclient.execute(httppost);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    Scanner sc = new Scanner(content);
                    // hasNext looks for a token, so the loop stops once only whitespace is left
                    // and drops nothing but blank text.
                    while (sc.hasNext()) {
                        sb.append(sc.nextLine());
                    }
                    sc.close();
                } else {
                    System.out.println(statusCode);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs on both the success and the failure paths, because every exception is caught
            // above, and releases the client's connections before returning.
            httpclient.getConnectionManager().shutdown();
            return sb.toString();
        }
    }


}

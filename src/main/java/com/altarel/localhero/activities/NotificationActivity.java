/*
 * Shows a list of notifications fetched from a server, keeping only those within a chosen distance
 * of the device position saved in preferences, and lets the user pick that distance from an
 * options dialog. onCreate reads the saved coordinates, builds the views and starts the menu task.
 * That task posts to the fetch endpoint off the main thread, then back on it parses the JSON
 * array, filters each entry by distance against the "showw" preference and hands the kept entries
 * to a NotiAdapter. Choosing a distance stores it under "showw", sends it to the server through
 * notifySettings and reruns menu. The progress dialog field pd is shared between menu runs and
 * onDestroy.
 */
package com.altarel.localhero.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.altarel.localhero.R;
import com.altarel.localhero.utils.NotiAdapter;
import com.altarel.localhero.utils.NotiFicationSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Scanner;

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

public class NotificationActivity extends AppCompatActivity {

    /**
     * Replaced by each menu run in onPreExecute and dismissed through this field in onPostExecute
     * and onDestroy, so it refers to the latest load's dialog.
     */
    ProgressDialog pd;
    private RecyclerView recyclerView;
    private NotiAdapter mAdapter;
    /**
     * One list instance, created in init and reused: each successful load clears and refills it,
     * then wraps it in a new adapter.
     */
    private ArrayList<NotiFicationSet> mNotiCollection;

    String url = "https://app.example/api/fetchnotify.php";
    /**
     * Title, description and date of the entry being processed in the load loop; overwritten for
     * every entry.
     */
    String Ttxt,Dtxt,Dtxte;
    Context cntx;
    TextView tvRange;

    /**
     * Distance label picked in the settings dialog, such as "500m" or "all". It is set before
     * notifySettings starts, because that task's background step reads this field when building
     * the request.
     */
    String dist;
    String lat,lng;
    /**
     * loc1 holds the device position from preferences. loc2 is reused for each entry's position,
     * so distanceTo compares them one entry at a time.
     */
    Location loc1 = new Location("");
    Location loc2 = new Location("");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setTitle("Notifications");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        cntx = this;

        // Coordinates are stored as strings; a missing key gives the "" default, which fails the
        // parse below.
        SharedPreferences sharedPreferences = getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        lat = sharedPreferences.getString("lat","");
        lng = sharedPreferences.getString("lng","");
        // On a missing or non-numeric value the exception is swallowed and loc1 keeps the
        // coordinates it was created with, so distances are then measured from that point. If only
        // the longitude fails, the latitude has already been set.
        try{
            loc1.setLatitude(Double.parseDouble(lat));
            loc1.setLongitude(Double.parseDouble(lng));
        }catch (NumberFormatException e){}
        // init must run before the load starts, because onPostExecute writes to recyclerView,
        // tvRange and mNotiCollection.
        init();
        // First load, using whatever range is already stored under "showw".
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

    /**
     * Looks up the list and range label views and creates the shared list. setHasFixedSize tells
     * RecyclerView that changes to its items do not alter its own size.
     */
    private void init(){
        recyclerView = findViewById(R.id.resturentview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        mNotiCollection = new ArrayList<NotiFicationSet>();
        tvRange = findViewById(R.id.no_range);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_noti:
                // Inflated with a null parent because the dialog supplies its own container.
                View view = LayoutInflater.from(cntx).inflate(R.layout.layout_notifications_settings, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setView(view);
                TextView tv500,tv2,tv5,tv_10,tv_50,tv_all;

                tv500 = view.findViewById(R.id.tv_500);
                tv_all = view.findViewById(R.id.tv_all);
                tv2= view.findViewById(R.id.tv_2);
                tv5= view.findViewById(R.id.tv_5);
                tv_10= view.findViewById(R.id.tv_10);
                tv_50= view.findViewById(R.id.tv_50);

                // Listeners are attached after show(). The dialog is final so each click handler
                // can close it.
                final AlertDialog alertDialogAndroid = alertDialogBuilder.create();
                alertDialogAndroid.show();
                tv500.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Worked path for this choice: dist becomes "500m" for the server request
                        // and "showw" becomes "500". The reload then keeps entries whose
                        // distanceTo is at most 500 metres.
                        dist = "500m";
                        new notifySettings().execute();
                        // commit writes synchronously, so the value is stored before the reload
                        // below reads "showw" in its onPostExecute.
                        SharedPreferences.Editor editor = getSharedPreferences("noti", Context.MODE_PRIVATE).edit();
                        editor.putString("showw","500");
                        editor.commit();
                        // Reloads the whole list from the server rather than refiltering the
                        // current one, so the new range is applied to fresh data.
                        new menu().execute();
                        alertDialogAndroid.dismiss();


                    }
                });

                tv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dist = "2km";
                        new notifySettings().execute();
                        SharedPreferences.Editor editor = getSharedPreferences("noti", Context.MODE_PRIVATE).edit();
                        editor.putString("showw","2");
                        editor.commit();
                        new menu().execute();
                        alertDialogAndroid.dismiss();


                    }
                });

                tv5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dist = "5km";
                        new notifySettings().execute();
                        SharedPreferences.Editor editor = getSharedPreferences("noti", Context.MODE_PRIVATE).edit();
                        editor.putString("showw","5");
                        editor.commit();
                        new menu().execute();
                        alertDialogAndroid.dismiss();

                    }
                });

                tv_10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dist = "10km";
                        new notifySettings().execute();
                        SharedPreferences.Editor editor = getSharedPreferences("noti", Context.MODE_PRIVATE).edit();
                        editor.putString("showw","10");
                        editor.commit();
                        new menu().execute();
                        alertDialogAndroid.dismiss();

                    }
                });

                tv_50.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dist = "50km";
                        new notifySettings().execute();
                        SharedPreferences.Editor editor = getSharedPreferences("noti", Context.MODE_PRIVATE).edit();
                        editor.putString("showw","50");
                        editor.commit();
                        new menu().execute();
                        alertDialogAndroid.dismiss();

                    }
                });




                tv_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "all" matches none of the numeric branches in the load. It falls to the
                        // final else and keeps every entry that has numeric coordinates.
                        dist = "all";
                        new notifySettings().execute();
                        SharedPreferences.Editor editor = getSharedPreferences("noti", Context.MODE_PRIVATE).edit();
                        editor.putString("showw","all");
                        editor.commit();
                        new menu().execute();
                        alertDialogAndroid.dismiss();

                    }
                });


                // Returns false after showing the dialog, unlike the home case, which returns
                // true.
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.item_noti, menu);
        return true;
    }

    // Loads the notifications and filters them by the stored range setting
    class menu extends AsyncTask<Void, Void, Void> {

        /**
         * Raw response body, written in doInBackground and read in onPostExecute; it is empty when
         * the request fails or the status is not 200.
         */
        String incoming;
        @Override

        protected Void doInBackground(Void... params) {
            // Runs on the background thread; only the string is stored here, and all view work
            // waits for onPostExecute.
            incoming = json();
            return null;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread before the request starts, with cntx (the activity) as
            // its context.
            pd = new ProgressDialog(cntx);
            pd.setMessage("Loading...");
            pd.show();}

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed before parsing, so the dialog closes even when the body is not valid JSON.
            pd.dismiss();
            try
            {
                // An empty or non-JSON body throws here. The catch then leaves the list unchanged,
                // and no new adapter is set.
                JSONObject json = new JSONObject(incoming);
                JSONArray jArray = json.getJSONArray("jasondata");

                // Cleared only after the body has parsed, so a failed load keeps the old entries.
                mNotiCollection.clear();
                for (int num = 0; num < jArray.length(); num++){


                    JSONObject oneObject = jArray.getJSONObject(num);
                    Ttxt = oneObject.getString("title");
                    Dtxt = oneObject.getString("description");
                    Dtxte = oneObject.getString("date");
                    // Entries whose "lat" or "longee" is not numeric are skipped in every range
                    // mode, including "all".
                    try {
                        loc2.setLatitude(Double.parseDouble(oneObject.getString("lat")));
                        loc2.setLongitude(Double.parseDouble(oneObject.getString("longee")));
                    } catch (NumberFormatException e) {
                        // no place, so no distance to range it by
                        continue;
                    }

                    // Read for each entry, so it reflects the latest commit from the dialog. This
                    // local dist is separate from the field dist sent by notifySettings, and it
                    // holds bare numbers such as "2" rather than "2km".
                    SharedPreferences sharedPreferences = getSharedPreferences("noti", Context.MODE_PRIVATE);
                    String dist = sharedPreferences.getString("showw","");

                    // Distance in metres between the saved position and the entry. Example: 1500
                    // is kept under "2" because 1500 <= 2000, but dropped under "500".
                    float dis = loc1.distanceTo(loc2);

                    // The label is set once for each entry that reaches this point, so when no
                    // entry does, tvRange keeps its previous text.
                    if (dist.equals("500")){
                        tvRange.setText("Showing notifications within a range of 500m (0.31 miles)");
                        if (dis<=500){
                            {
                                // Each kept entry copies the same nine fields. getString throws
                                // JSONException if any key is absent, which ends the loop before
                                // the adapter is set.
                                NotiFicationSet obj = new NotiFicationSet();

                                obj.setTitle(Ttxt);
                                obj.setDiscription(Dtxt);
                                obj.setDate(Dtxte);
                                obj.setLatt(oneObject.getString("lat"));
                                obj.setLongg(oneObject.getString("longee"));
                                obj.setTypee(oneObject.getString("type"));
                                obj.setNotes(oneObject.getString("notes"));
                                obj.setName(oneObject.getString("name"));
                                obj.setUni_id(oneObject.getString("unique_id"));

                                mNotiCollection.add(obj);


                            }
                        }
                    }
                    else if (dist.equals("2")){
                        tvRange.setText("Showing notifications within a range of 2km (1.24 miles)");
                        // 2 km expressed in metres, the unit distanceTo returns.
                        if (dis<=2000){
                            {
                                NotiFicationSet obj = new NotiFicationSet();

                                obj.setTitle(Ttxt);
                                obj.setDiscription(Dtxt);
                                obj.setDate(Dtxte);
                                obj.setLatt(oneObject.getString("lat"));
                                obj.setLongg(oneObject.getString("longee"));
                                obj.setTypee(oneObject.getString("type"));
                                obj.setNotes(oneObject.getString("notes"));
                                obj.setName(oneObject.getString("name"));
                                obj.setUni_id(oneObject.getString("unique_id"));

                                mNotiCollection.add(obj);


                            }
                        }
                    }
                    else if (dist.equals("5")){
                        tvRange.setText("Showing notifications within a range of 5km (3.10 miles)");
                        if (dis<=5000){
                            {
                                NotiFicationSet obj = new NotiFicationSet();

                                obj.setTitle(Ttxt);
                                obj.setDiscription(Dtxt);
                                obj.setDate(Dtxte);
                                obj.setLatt(oneObject.getString("lat"));
                                obj.setLongg(oneObject.getString("longee"));
                                obj.setTypee(oneObject.getString("type"));
                                obj.setNotes(oneObject.getString("notes"));
                                obj.setName(oneObject.getString("name"));
                                obj.setUni_id(oneObject.getString("unique_id"));

                                mNotiCollection.add(obj);


                            }
                        }
                    }

                    else if (dist.equals("10")){
                        tvRange.setText("Showing notifications within a range of 10km (6.21 miles)");
                        if (dis<=10000){
                            {
                                NotiFicationSet obj = new NotiFicationSet();

                                obj.setTitle(Ttxt);
                                obj.setDiscription(Dtxt);
                                obj.setDate(Dtxte);
                                obj.setLatt(oneObject.getString("lat"));
                                obj.setLongg(oneObject.getString("longee"));
                                obj.setTypee(oneObject.getString("type"));
                                obj.setNotes(oneObject.getString("notes"));
                                obj.setName(oneObject.getString("name"));
                                obj.setUni_id(oneObject.getString("unique_id"));

                                mNotiCollection.add(obj);


                            }
                        }
                    }
                    else if (dist.equals("50")){
                        tvRange.setText("Showing notifications within a range of 50km (31.06 miles)");
                        if (dis<=50000){
                            {
                                NotiFicationSet obj = new NotiFicationSet();

                                obj.setTitle(Ttxt);
                                obj.setDiscription(Dtxt);
                                obj.setDate(Dtxte);
                                obj.setLatt(oneObject.getString("lat"));
                                obj.setLongg(oneObject.getString("longee"));
                                obj.setTypee(oneObject.getString("type"));
                                obj.setNotes(oneObject.getString("notes"));
                                obj.setName(oneObject.getString("name"));
                                obj.setUni_id(oneObject.getString("unique_id"));

                                mNotiCollection.add(obj);


                            }
                        }
                    }



                    else if (dist.equals("")){
                        // An empty "showw" means no range was ever chosen. It filters like "10"
                        // but shows its own label.
                        tvRange.setText("Showing notifications within a range of 10km");
                        if (dis<=10000){
                            {
                                NotiFicationSet obj = new NotiFicationSet();

                                obj.setTitle(Ttxt);
                                obj.setDiscription(Dtxt);
                                obj.setDate(Dtxte);
                                obj.setLatt(oneObject.getString("lat"));
                                obj.setLongg(oneObject.getString("longee"));
                                obj.setTypee(oneObject.getString("type"));
                                obj.setNotes(oneObject.getString("notes"));
                                obj.setName(oneObject.getString("name"));
                                obj.setUni_id(oneObject.getString("unique_id"));

                                mNotiCollection.add(obj);


                            }
                        }
                    }
                    else {
                        // Any other stored value, including "all", keeps the entry with no
                        // distance test.
                        tvRange.setText("Showing all notifications");
                        {
                            NotiFicationSet obj = new NotiFicationSet();

                            obj.setTitle(Ttxt);
                            obj.setDiscription(Dtxt);
                            obj.setDate(Dtxte);
                            obj.setLatt(oneObject.getString("lat"));
                            obj.setLongg(oneObject.getString("longee"));
                            obj.setTypee(oneObject.getString("type"));
                            obj.setNotes(oneObject.getString("notes"));
                            obj.setName(oneObject.getString("name"));
                            obj.setUni_id(oneObject.getString("unique_id"));

                            mNotiCollection.add(obj);


                        }
                    }
                }





                // A new adapter over the same list replaces the previous one on each successful
                // load.
                mAdapter = new NotiAdapter(mNotiCollection, NotificationActivity.this,"current");

                recyclerView.setAdapter(mAdapter);


            }  catch (JSONException e) {
                e.printStackTrace();
            }

        }



        /**
         * Posts an empty form to url and returns the body with its lines joined without
         * separators. On a non-200 status or any caught exception it returns what was read so far,
         * normally "".
         */
        public String json() {
            ArrayList<NameValuePair> arrayList = new ArrayList<NameValuePair>();

            StringBuilder result = new StringBuilder();
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(url);

            try {
                // The request carries no parameters because the list is empty.
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(arrayList, "utf-8");

                postRequest.setEntity(urlEncodedFormEntity);
                HttpResponse httpResponse = httpClient.execute(postRequest);
                int statusCode = httpResponse.getStatusLine().getStatusCode();

                // Only a 200 response is read. Other codes are printed and leave the result empty.
                if (statusCode == 200) {
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    Scanner scanner = new Scanner(inputStream);
                    while (scanner.hasNext()) {
                        result.append(scanner.nextLine());
                    }
                    scanner.close();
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
            // Reached after success or after a caught exception, and releases the connections of
            // this single-use client.
            httpClient.getConnectionManager().shutdown();
            return result.toString();

        }
    }

    // Sends the chosen notification distance to the server
    class notifySettings extends AsyncTask<Void, Void, Void> {

        /**
         * Set in the background, but afterwards it is only checked for valid JSON; the reply
         * changes nothing on screen.
         */
        String incoming;
        @Override

        protected Void doInBackground(Void... params) {
            // Runs off the main thread, because the request below blocks until the server answers.
            incoming = json();
            return null;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();}

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try
            {
                // Parsed only. A non-JSON reply is printed as a stack trace and nothing else
                // happens.
                JSONObject json = new JSONObject(incoming);
            }  catch (JSONException e) {
                e.printStackTrace();
            }

        }



        /**
         * Posts the chosen distance label and the user id from the "logout" preferences as the
         * form fields "distence" and "unique_id". Returns the reply body, or "" on failure.
         */
        public String json() {
            ArrayList<NameValuePair> arrayList = new ArrayList<NameValuePair>();

            // A missing id is sent as "".
            SharedPreferences sharedPreferences = getSharedPreferences("logout", Context.MODE_PRIVATE);

            String uid = sharedPreferences.getString("id","");

            // dist is read from the activity field when doInBackground runs. It is therefore the
            // value set just before execute(), unless another choice has changed it by then.
            arrayList.add(new BasicNameValuePair("distence", dist));
            arrayList.add(new BasicNameValuePair("unique_id", uid));

            StringBuilder result = new StringBuilder();
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost("https://app.example/api/distence.php");

            try {
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(arrayList, "utf-8");

                postRequest.setEntity(urlEncodedFormEntity);
                HttpResponse httpResponse = httpClient.execute(postRequest);
                int statusCode = httpResponse.getStatusLine().getStatusCode();

                // As in menu, only a 200 response is read into the result; any other code is
                // printed.
                if (statusCode == 200) {
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    Scanner scanner = new Scanner(inputStream);
                    while (scanner.hasNext()) {
                        result.append(scanner.nextLine());
                    }
                    scanner.close();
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
            // Each call builds its own client, so shutting down its connection manager here does
            // not affect the menu task's client.
            httpClient.getConnectionManager().shutdown();
            return result.toString();

        }
    }

}

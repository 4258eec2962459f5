/*
 * Shows the markers the server returns as expired for the id kept in shared preferences. onCreate
 * reads the stored id, coordinates and profile name, builds the list view in init() and then
 * starts the inner task. The task shows a progress dialog, posts the id to the server on a worker
 * thread, parses the JSON reply on the UI thread and hands one row object per marker to
 * NotiAdapter. The activity and the task share fields such as pd, Dtxt, mNotiCollection and
 * recyclerView, so init() has to run before the task is started.
 */
package com.altarel.localhero.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowExpiredActivity extends AppCompatActivity {
    TextView tvRange;
    ProgressDialog pd;
    String Ttxt, Dtxte;
    String url = "https://markerapp.example/app/fetchexpired.php";
    /**
     * Dtxt is overwritten per row only when the type matches a known label; otherwise it keeps the
     * previous row's text, or null on the first row.
     */
    String Dtxt, lat, lng, id, name;
    Context cntx;

    /**
     * loc1 gets the stored coordinates in onCreate and keeps its initial values if they fail to
     * parse.
     */
    Location loc1 = new Location("");
    Location loc2 = new Location("");

    private RecyclerView recyclerView;
    private ArrayList<NotiFicationSet> mNotiCollection;
    private NotiAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_expired);
        setTitle("My Expired Markers");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        cntx = this;

        // Missing keys come back as empty strings, so an unsaved id is posted as an empty
        // unique_id.
        SharedPreferences sp = getSharedPreferences("my_prefs", MODE_PRIVATE);
        lat = sp.getString("lat", "");
        lng = sp.getString("lng", "");
        id = sp.getString("id", "");

        SharedPreferences sp1 = getSharedPreferences("profile",MODE_PRIVATE);
        name = sp1.getString("name","");

        // Double.parseDouble("") throws NumberFormatException, so with no stored coordinates this
        // block is skipped quietly rather than crashing the screen.
        try {
            loc1.setLatitude(Double.parseDouble(lat));
            loc1.setLongitude(Double.parseDouble(lng));
        } catch (NumberFormatException ignored) {
        }

        // init() must come first because onPostExecute clears mNotiCollection and sets the adapter
        // on recyclerView.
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

    /**
     * Creates the empty backing list that the task later clears and fills; recyclerView is reused,
     * and only its adapter is replaced per load.
     */
    private void init() {
        recyclerView = findViewById(R.id.resturentview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        mNotiCollection = new ArrayList<>();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as this id and acts like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so only json() does network work and all view changes happen after it returns.
     */
    class menu extends AsyncTask<Void, Void, Void> {
        String incoming;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(cntx);
            pd.setMessage("Loading...");
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // incoming is an empty string when the status is not 200 or the request failed, so new
            // JSONObject throws, the catch below logs it and nothing is shown.
            incoming = json();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            JSONObject obj;
            try {
                obj = new JSONObject(incoming);
                // Any success value other than "1" leads to the toast, and the current list is
                // left as it is.
                if (obj.getString("success").equals("1")) {
                    JSONArray array = obj.getJSONArray("message");
                    // Clearing first keeps a second run of the task from appending duplicate rows.
                    mNotiCollection.clear();
                    for (int i = 0; i < array.length(); i++) {
                        obj = array.getJSONObject(i);

                        // Types are compared ignoring case, so "Fire Warning" and "fire warning"
                        // both give the fire warning text.
                        if (obj.getString("type").equalsIgnoreCase("red")) {
                            Dtxt = "A new red marker has been added";
                        }
                        if (obj.getString("type").equalsIgnoreCase("amber")) {
                            Dtxt = "A new amber marker has been added";
                        }

                        if (obj.getString("type").equalsIgnoreCase("green")) {
                            Dtxt = "A new green marker has been added";
                        }

                        if (obj.getString("type").equalsIgnoreCase("lost animal")) {
                            Dtxt = "A new lost animal marker has been added";
                        }

                        if (obj.getString("type").equalsIgnoreCase("fire warning")) {
                            Dtxt = "A new fire warning marker has been added";
                        }

                        if (obj.getString("type").equalsIgnoreCase("traffic incident")) {
                            Dtxt = "A new traffic incident marker has been added";
                        }
                        if (obj.getString("type").equalsIgnoreCase("garage sale")) {
                            Dtxt = "A new garage sale marker has been added";
                        }

                        if (obj.getString("type").equalsIgnoreCase("food truck")) {
                            Dtxt = "A new food truck marker has been added";
                        }

                        if (obj.getString("type").equalsIgnoreCase("missing persons")) {
                            Dtxt = "A new missing persons marker has been added";
                        }

                        try {
                            loc2.setLatitude(Double.parseDouble(obj.getString("lat")));
                            loc2.setLongitude(Double.parseDouble(obj.getString("longee")));
                        } catch (NumberFormatException e) {
                            // the row shows no distance, so it needs no place
                        }

                        // Each getString below throws JSONException if its key is missing, which
                        // ends the loop for every row and skips setting the adapter, so one
                        // incomplete marker leaves the whole list empty.
                        NotiFicationSet nt = new NotiFicationSet();

                        nt.setTitle(Ttxt);
                        nt.setDiscription(Dtxt);
                        nt.setDate(obj.getString("date"));
                        nt.setLatt(obj.getString("lat"));
                        nt.setLongg(obj.getString("longee"));
                        nt.setTypee(obj.getString("type"));
                        nt.setNotes(obj.getString("notes"));
                        // The same profile name is put on every row.
                        nt.setName(name);
                        nt.setUni_id(obj.getString("unique_id"));

                        mNotiCollection.add(nt);
                    }
                    // A new adapter is built each time from the filled list, tagged "exp" for
                    // NotiAdapter.
                    mAdapter = new NotiAdapter(mNotiCollection,ShowExpiredActivity.this,"exp");
                    recyclerView.setAdapter(mAdapter);

                } else {
                    // cntx is the activity itself, assigned in onCreate.
                    Toast.makeText(cntx, "no markers found", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Sends unique_id as a UTF-8 form body and returns the response text, or an empty string
         * when the status is not 200 or an exception is caught.
         */
        public String json() {
            List<BasicNameValuePair> kv = new ArrayList<BasicNameValuePair>();
            kv.add(new BasicNameValuePair("unique_id", id));
            StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(kv, "utf-8"));
                HttpResponse response = client.execute(httpPost);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    Scanner scanner = new Scanner(content);
                    while (scanner.hasNext()) {
                        // nextLine drops the line breaks, so a body of two lines such as "{" and
                        // "}" comes back as "{}".
                        builder.append(scanner.nextLine());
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
            // Reached after both a normal read and any caught exception, so the client's
            // connections are always shut down before returning.
            client.getConnectionManager().shutdown();
            return builder.toString();
        }

    }
}

/*
 * Fetches alert entries from a remote endpoint, keeps those within the distance range stored in
 * settings, measured from the user's saved position, and lists them. onCreate reads the saved
 * latitude and longitude into userLocation and starts the menu task. onCreateView builds the list
 * and the range label that the task fills later. The task downloads the response off the main
 * thread in json(), then onPostExecute parses it, filters each entry by distance and hands the
 * kept entries to a new NotiAdapter. Two preference stores are read: "my_prefs" for the position
 * and "noti" for the range.
 */
package com.altarel.localhero.frag;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altarel.localhero.R;
import com.altarel.localhero.utils.NotiAdapter;
import com.altarel.localhero.utils.NotiFicationSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkerAlertFragment extends Fragment {
    private NotiAdapter mAdapter;
    private RecyclerView recyclerView;
    private ArrayList<NotiFicationSet> mNotiCollection;
    /**
     * Scratch values: title, description and date are overwritten for each JSON entry, while lat
     * and lng hold the saved position as text.
     */
    String title,description,date,lat,lng;
    /**
     * Set in onCreate and used later for inflating the layout and for the progress dialog.
     */
    Context context;
    TextView tvRange;
    SharedPreferences sharedPreferences;

    String url= "https://app.example/api/fetchnotify.php";
    ProgressDialog progressDialog;
    /**
     * Both start at latitude and longitude 0. userLocation keeps that if the saved position is
     * missing or not a number, and markerLocation is reused for every entry rather than created
     * per entry.
     */
    Location userLocation = new Location("");
    Location markerLocation = new Location("");
    /**
     * No arguments bundle is attached; the fragment reads everything it needs from shared
     * preferences.
     */
    public static Fragment newInstance() {
       MarkerAlertFragment fragment = new MarkerAlertFragment();
        return fragment;
    }

    private void init(){
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates through the context's own inflater with no parent, so the inflater and
        // container passed in are not used.
        View v = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.frag_marker_alert, null);
        recyclerView = v.findViewById(R.id.resturentview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        // onPostExecute clears and fills this list and sets the adapter on recyclerView, so both
        // must exist by the time the download finishes.
        mNotiCollection = new ArrayList<>();
        // Label text is set by onPostExecute from the stored range; with no entries, or a range
        // value matching no branch, it keeps the text from the layout.
        tvRange = v.findViewById(R.id.no_range);
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached because onCreateView and the task's onPreExecute both need a context.
        context = getContext();


        SharedPreferences sharedPreferences1 = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        lat = sharedPreferences1.getString("lat", "");
        lng = sharedPreferences1.getString("lng", "");

        sharedPreferences = getActivity().getSharedPreferences("noti", Context.MODE_PRIVATE);
        // An empty saved value makes parseDouble throw; the catch leaves userLocation at 0,0, so
        // distances are then measured from that point.
        try {
            userLocation.setLatitude(Double.parseDouble(lat));
            userLocation.setLongitude(Double.parseDouble(lng));
        }catch (NumberFormatException e){
        }
        // Started from onCreate, which runs before onCreateView, so the views are created while
        // the request is in flight.
        new menu().execute();
    }
    class menu extends AsyncTask<Void,Void,Void>
    {
        /**
         * Raw response body filled in the background; it is an empty string when the request fails
         * or the status is not 200.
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


            // Shown on the main thread before the download starts; onPostExecute dismisses it
            // first, whatever the outcome of parsing.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();

            try {
                // An empty or non-JSON body throws JSONException here, which the outer catch
                // prints; the list and adapter are then left as they were, because clear has not
                // yet run.
                JSONObject jsonObject = new JSONObject(incoming);
                JSONArray jsonArray = jsonObject.getJSONArray("jasondata");
                // Each run rebuilds the list from scratch, so entries from an earlier response do
                // not carry over.
                mNotiCollection.clear();


                for (int i = 0; i <jsonArray.length(); i++) {
                    JSONObject entry = jsonArray.getJSONObject(i);
                    // getString throws JSONException for a missing key, which ends the whole loop
                    // in the outer catch and skips setting the adapter, so no entries from this
                    // response are shown.
                    title = entry.getString("title");
                    description = entry.getString("description");
                    date = entry.getString("date");
                    try {
                        markerLocation.setLatitude(Double.parseDouble(entry.getString("lat")));
                        markerLocation.setLongitude(Double.parseDouble(entry.getString("longee")));
                    } catch (NumberFormatException e) {
                        // no place, so no distance to range it by
                        continue;
                    }
                    // range chosen in the settings; an empty value falls back to 10km
                    String range = sharedPreferences.getString("showw", "");
                    // Distance in meters between the saved position and this entry, compared with
                    // each range's cutoff below.
                    float distanceInMeters = userLocation.distanceTo(markerLocation);
                    // Example: with range "500" an entry 420 m away is added and one 650 m away is
                    // skipped; any stored value not matched by a branch adds nothing.
                    if(range.equals("500")){
                        tvRange.setText("Showing notifications within a range of 500m");
                        if(distanceInMeters<=500){
                            NotiFicationSet set = new NotiFicationSet();
                            set.setTitle(title);
                            set.setDiscription(description);
                            set.setDate(date);
                            set.setLatt(entry.getString("lat"));
                            set.setLongg(entry.getString("longee"));
                            set.setTypee(entry.getString("type"));
                            set.setNotes(entry.getString("notes"));
                            set.setName(entry.getString("name"));
                            set.setUni_id(entry.getString("unique_id"));
                            mNotiCollection.add(set);
                        }
                    }else if(range.equals("2")){
                        // The values "2", "5", "10" and "50" are kilometres, so each check
                        // multiplies by 1000, for example 2000 m here.
                        tvRange.setText("Showing notifications within a range of 2km");
                        if(distanceInMeters<=2000){
                            NotiFicationSet set = new NotiFicationSet();
                            set.setTitle(title);
                            set.setDiscription(description);
                            set.setDate(date);
                            set.setLatt(entry.getString("lat"));
                            set.setLongg(entry.getString("longee"));
                            set.setTypee(entry.getString("type"));
                            set.setNotes(entry.getString("notes"));
                            set.setName(entry.getString("name"));
                            set.setUni_id(entry.getString("unique_id"));
                            mNotiCollection.add(set);
                        }
                    }else if(range.equals("5")){
                        tvRange.setText("Showing notifications within a range of 5km");
                        if(distanceInMeters<=5000){
                            NotiFicationSet set = new NotiFicationSet();
                            set.setTitle(title);
                            set.setDiscription(description);
                            set.setDate(date);
                            set.setLatt(entry.getString("lat"));
                            set.setLongg(entry.getString("longee"));
                            set.setTypee(entry.getString("type"));
                            set.setNotes(entry.getString("notes"));
                            set.setName(entry.getString("name"));
                            set.setUni_id(entry.getString("unique_id"));
                            mNotiCollection.add(set);
                        }
                    }else if(range.equals("10")){
                        tvRange.setText("Showing notifications within a range of 10km");
                        if(distanceInMeters<=10000){
                            NotiFicationSet set = new NotiFicationSet();
                            set.setTitle(title);
                            set.setDiscription(description);
                            set.setDate(date);
                            set.setLatt(entry.getString("lat"));
                            set.setLongg(entry.getString("longee"));
                            set.setTypee(entry.getString("type"));
                            set.setNotes(entry.getString("notes"));
                            set.setName(entry.getString("name"));
                            set.setUni_id(entry.getString("unique_id"));
                            mNotiCollection.add(set);
                        }
                    }else if(range.equals("50")){
                        tvRange.setText("Showing notifications within a range of 50km");
                        if(distanceInMeters<=50000){
                            NotiFicationSet set = new NotiFicationSet();
                            set.setTitle(title);
                            set.setDiscription(description);
                            set.setDate(date);
                            set.setLatt(entry.getString("lat"));
                            set.setLongg(entry.getString("longee"));
                            set.setTypee(entry.getString("type"));
                            set.setNotes(entry.getString("notes"));
                            set.setName(entry.getString("name"));
                            set.setUni_id(entry.getString("unique_id"));
                            mNotiCollection.add(set);
                        }
                    }else if(range.equals("")){
                        // Same cutoff and label as the "10" branch.
                        tvRange.setText("Showing notifications within a range of 10km");
                        if (distanceInMeters<=10000){
                            NotiFicationSet set = new NotiFicationSet();
                            set.setTitle(title);
                            set.setDiscription(description);
                            set.setDate(date);
                            set.setLatt(entry.getString("lat"));
                            set.setLongg(entry.getString("longee"));
                            set.setTypee(entry.getString("type"));
                            set.setNotes(entry.getString("notes"));
                            set.setName(entry.getString("name"));
                            set.setUni_id(entry.getString("unique_id"));
                            mNotiCollection.add(set);
                        }
                    }else if(range.equals("all")){
                        // No distance test here, but entries whose coordinates failed to parse
                        // were already skipped by the continue above.
                        tvRange.setText("Showing all notifications");
                        NotiFicationSet set = new NotiFicationSet();
                        set.setTitle(title);
                        set.setDiscription(description);
                        set.setDate(date);
                        set.setLatt(entry.getString("lat"));
                        set.setLongg(entry.getString("longee"));
                        set.setTypee(entry.getString("type"));
                        set.setNotes(entry.getString("notes"));
                        set.setName(entry.getString("name"));
                        set.setUni_id(entry.getString("unique_id"));
                        mNotiCollection.add(set);
                    }
                    // Logs the notes of every entry that reaches this point, whether or not it was
                    // added.
                    Log.v("notes",entry.getString("notes"));
                }
                // A new adapter is created on each run over the rebuilt list.
                mAdapter = new NotiAdapter(mNotiCollection, getActivity(),"current");
                recyclerView.setAdapter(mAdapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }}
        /**
         * Runs on the background thread and returns the body as one string, or an empty string on
         * any failure handled below.
         */
        public String json(){
            List<NameValuePair> para = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost   = new HttpPost(url);
            try {
                // para is empty, so the POST body is an encoded form with no fields.
                httppost.setEntity(new UrlEncodedFormEntity(para,"utf-8"));

                HttpResponse response = httpclient.execute(httppost);
                int statuscode = response.getStatusLine().getStatusCode();
                // On any other status, the body is not read, and the code after the try block
                // still shuts down the client and returns the empty builder.
                if (statuscode == 200) {
                    InputStream inputStream = response.getEntity().getContent();
                    Scanner scanner = new Scanner(inputStream);
                    while (scanner.hasNext()) {
                        // nextLine drops line breaks, so the lines are joined without separators;
                        // JSON parsing does not depend on them.
                        sb.append(scanner.nextLine());
                    }
                    scanner.close();
                } else {
                    System.out.println(statuscode);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached after success and after each caught exception, releasing the client's
            // connections before returning.
            httpclient.getConnectionManager().shutdown();
            return sb.toString();
        }
    }
}

/*
 * Shows one marker, passed in through the intent extras, on a Google map and opens its detail
 * screen when it is tapped. onCreate requests the map asynchronously, builds a reverse-geocoding
 * URL from the lat and lng extras, and joins name, date and notes into info. onMapReady then
 * places an icon chosen by the type extra and zooms to it. The reginsert task can fetch the
 * geocoding URL on a background thread and keep the first result's formatted address, sharing the
 * pd dialog field with onDestroy.
 */
package com.altarel.localhero.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.altarel.localhero.R;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotiMapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    Intent intent;
    /**
     * url and info are built once in onCreate; address is set only by reginsert's onPostExecute.
     */
    String url, address, info;
    ProgressDialog pd;
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady, on the main thread after onCreate returns, so
        // intent is already set when onMapReady reads it.
        mapFragment.getMapAsync(this);
        setTitle("Map");
        intent = getIntent();
        // Parsing the extras throws here, before any map is shown: NumberFormatException for bad
        // text and NullPointerException for a missing extra. For example, lat "51.5" and lng
        // "-0.12" give latlng=51.5,-0.12.
        url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
                + Double.parseDouble(intent.getStringExtra("lat")) + ","
                + Double.parseDouble(intent.getStringExtra("lng"))
                + "&key=YOUR_API_KEY";

        // String concatenation turns a missing extra into the text "null" inside info.
        info = intent.getStringExtra("name") + " " + intent.getStringExtra("date") + " " + intent.getStringExtra("notes");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a request's dialog goes with the screen; the request's own dismiss then does nothing
        if (pd != null) {
            pd.dismiss();
        }
    }



    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;


        // Built once from the extras and used as the marker position for every type.
        LatLng la = new LatLng(Double.parseDouble(intent.getStringExtra("lat")), Double.parseDouble(intent.getStringExtra("lng")));

        // Types are compared ignoring case against a fixed list, and each branch picks its
        // drawable and zooms to level 17 on the same point. A type outside the list adds no marker
        // and leaves the camera alone, and a missing type extra throws NullPointerException here.
        if (intent.getStringExtra("type").equalsIgnoreCase("red")) {
            mMap.addMarker(new MarkerOptions().position(la))
                    .setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red));
            // animateCamera moves the view smoothly rather than jumping; the new LatLng holds the
            // same values as la.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(intent.getStringExtra("lat")), Double.parseDouble(intent.getStringExtra("lng"))), 17));

        } else if (intent.getStringExtra("type").equalsIgnoreCase("green")) {
            mMap.addMarker(new MarkerOptions().position(la))
                    .setIcon(BitmapDescriptorFactory.fromResource(R.drawable.green));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(intent.getStringExtra("lat")), Double.parseDouble(intent.getStringExtra("lng"))), 17));

        } else if (intent.getStringExtra("type").equalsIgnoreCase("amber")) {
            mMap.addMarker(new MarkerOptions().position(la))
                    .setIcon(BitmapDescriptorFactory.fromResource(R.drawable.amber));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(intent.getStringExtra("lat")), Double.parseDouble(intent.getStringExtra("lng"))), 17));

        } else if (intent.getStringExtra("type").equalsIgnoreCase("missing persons")) {
            mMap.addMarker(new MarkerOptions().position(la))
                    .setIcon(BitmapDescriptorFactory.fromResource(R.drawable.missing));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(intent.getStringExtra("lat")), Double.parseDouble(intent.getStringExtra("lng"))), 17));

        } else if (intent.getStringExtra("type").equalsIgnoreCase("lost animal")) {
            mMap.addMarker(new MarkerOptions().position(la))
                    .setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pet));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(intent.getStringExtra("lat")), Double.parseDouble(intent.getStringExtra("lng"))), 17));

        } else if (intent.getStringExtra("type").equalsIgnoreCase("fire warning")) {
            mMap.addMarker(new MarkerOptions().position(la))
                    .setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fire));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(intent.getStringExtra("lat")), Double.parseDouble(intent.getStringExtra("lng"))), 17));

        } else if (intent.getStringExtra("type").equalsIgnoreCase("traffic incident")) {
            mMap.addMarker(new MarkerOptions().position(la))
                    .setIcon(BitmapDescriptorFactory.fromResource(R.drawable.accident));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(intent.getStringExtra("lat")), Double.parseDouble(intent.getStringExtra("lng"))), 17));


        } else if (intent.getStringExtra("type").equalsIgnoreCase("garage sale")) {
            mMap.addMarker(new MarkerOptions().position(la))
                    .setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sale));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(intent.getStringExtra("lat")), Double.parseDouble(intent.getStringExtra("lng"))), 17));


        } else if (intent.getStringExtra("type").equalsIgnoreCase("food truck")) {
            mMap.addMarker(new MarkerOptions().position(la))
                    .setIcon(BitmapDescriptorFactory.fromResource(R.drawable.truck));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(intent.getStringExtra("lat")), Double.parseDouble(intent.getStringExtra("lng"))), 17));


        }


        // The listener ignores which marker was tapped and always forwards this screen's own
        // extras, sending lat and lng as doubles instead of the strings it received.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                startActivity(new Intent(getApplicationContext(), MarkerDetailActivity.class)
                        .putExtra("lat", Double.parseDouble(intent.getStringExtra("lat")))
                        .putExtra("lng", Double.parseDouble(intent.getStringExtra("lng")))
                        .putExtra("id", intent.getStringExtra("id"))
                        .putExtra("marker", intent.getStringExtra("marker"))
                );


                // Returning false lets the map also run its default tap behaviour, centring on the
                // marker and showing its info window if it has one.
                return false;
            }
        });

    }


    /**
     * Fetches the geocoding reply for url and keeps the first result's address, handling the
     * dialog and the reply body the same way as the list screen's task.
     */
    class reginsert extends AsyncTask<Void, Void, Void> {

        /**
         * Reply text; empty when json() got a non-200 status or a caught exception.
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
            // Replaces any earlier dialog in pd, so onDestroy can dismiss only the latest one.
            pd = new ProgressDialog(NotiMapsActivity.this);
            pd.setMessage("fetching details...");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();

            try {
                JSONObject obj = new JSONObject(incoming);
                // results is read before status is checked, so a reply without a results array
                // throws into the catch, even when status would have explained the failure.
                JSONArray arr = obj.getJSONArray("results");
                if (obj.getString("status").equalsIgnoreCase("ok")) {
                    // Only the first result is used; with status OK the service returns at least
                    // one result, so index 0 exists.
                    JSONObject jo = arr.getJSONObject(0);
                    address = jo.getString("formatted_address");
                } else {
                    // Any other status, such as ZERO_RESULTS or REQUEST_DENIED, is shown as-is in
                    // a short toast, and address stays null.
                    Toast.makeText(NotiMapsActivity.this, obj.getString("status"), Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * POSTs an empty UTF-8 form body, since every query value is already in url, and returns
         * the body joined line by line, or an empty string on a non-200 status or any caught
         * exception.
         */
        public String json() {
            ArrayList<NameValuePair> params = new ArrayList<>();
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
            // Reached on every path, since all three exception types are caught, and releases the
            // client's connections before the body is returned.
            httpclient.getConnectionManager().shutdown();
            return sb.toString();
        }
    }
}

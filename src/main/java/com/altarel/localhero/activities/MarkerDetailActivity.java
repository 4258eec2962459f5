/*
 * Shows one map marker's details loaded from a server and lets the viewer share it, send a thanks,
 * open its attached image or, as owner, delete it. onCreate reads the marker id and coordinates
 * from the launching Intent and starts one of two fetch tasks, chosen by the "marker" extra. That
 * task's onPostExecute fills the views and the fields uni_name, notes2, type and ma_im, which the
 * share and image click handlers read later. Every inner AsyncTask posts a form with lat/long
 * written to six decimals and an id, reads the body off the UI thread, then parses a JSON object
 * whose "success" value picks the outcome on the UI thread. Distance to the user is computed at
 * once from a position saved in a separate preference file.
 */
package com.altarel.localhero.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.altarel.localhero.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MarkerDetailActivity extends AppCompatActivity {
    /**
     * Extra that selects the fetch: "current" runs fetchdetails and shows the share button, and
     * any other value runs fetchdexp with sharing hidden.
     */
    String mark;
    Intent intent;
    /**
     * loc2 holds the marker position from the Intent and loc1 the user's saved position; the empty
     * provider string only labels the Location objects.
     */
    Location loc2 = new Location("");
    Location loc1 = new Location("");
    /**
     * Endpoints: detail is posted by fetchdetails, findUsersUrl by fetchdexp and delete by
     * deleteMarker, while the thanks endpoint is written inline in thanks.json().
     */
    String detail = "https://markers.example/app/finduser.php";
    String findUsersUrl = "https://markers.example/app/findusers.php";
    String delete = "https://markers.example/app/deletelocation.php";
    TextView buttonShare, buttonTHanks, tvName, tvDate, tvNotes, tvCount, tvdistance, tvimage, tvtitle;
    double longitude, latt;
    CircleImageView circleImageView;
    /**
     * Filled by a fetch task's onPostExecute; the share text and the image dialog read them, so
     * they hold server data only once that task has finished.
     */
    String notes2, id, datTime, currentlat, currentlng, uni_name, ma_im, type;
    /**
     * Id saved in the "profile" preferences, or "" when none is stored; compared with id to decide
     * ownership and sent as the thanks sender.
     */
    String prefsId;
    ImageButton imageButton;
    /**
     * Used only by the share handler; each task's json() declares locals with the same names that
     * shadow these fields.
     */
    String latText = null, lngText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marker_detail);
        // Shows the up arrow in the action bar; its press arrives as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        circleImageView = findViewById(R.id.de_img);
        tvName = findViewById(R.id.de_name);
        tvDate = findViewById(R.id.de_date);
        tvNotes = findViewById(R.id.de_summ);
        buttonShare = findViewById(R.id.de_share);
        buttonTHanks = findViewById(R.id.de_appre);
        imageButton = findViewById(R.id.de_del);
        tvCount = findViewById(R.id.de_count);
        tvdistance = findViewById(R.id.de_distance);
        tvimage = findViewById(R.id.de_image);
        tvtitle = findViewById(R.id.de_title);

        setTitle("Marker Detail");
        intent = getIntent();
        mark = intent.getStringExtra("marker");
        id = intent.getStringExtra("id");
        // Both coordinates fall back to 0.0 when the extra is absent, and that value is then used
        // for distance and every request.
        latt = intent.getDoubleExtra("lat", 0.0);
        longitude = intent.getDoubleExtra("lng", 0.0);
        loc2.setLatitude(latt);
        loc2.setLongitude(longitude);

        SharedPreferences prefs2 = getSharedPreferences("profile", MODE_PRIVATE);
        // Read before the visibility check below and kept in a field, because the thanks click
        // handler repeats the same comparison.
        prefsId = prefs2.getString("id", "");

        // The delete button appears only when the stored profile id equals the marker's id; equals
        // returns false when id is null, so the button is then hidden.
        if (prefsId.equals(id)) {
            imageButton.setVisibility(View.VISIBLE);
        } else {
            imageButton.setVisibility(View.GONE);
        }

        // Only one of the two fetch tasks runs, and both fill the same views; they differ in the
        // endpoint they post to and in whether sharing is offered.
        if (mark.equals("current")) {
            buttonShare.setVisibility(View.VISIBLE);

            new fetchdetails().execute();
        } else {
            buttonShare.setVisibility(View.GONE);
            new fetchdexp().execute();
        }


        // Deleting starts at once on click, and deleteMarker shows its own progress dialog while
        // the request runs.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new deleteMarker().execute();
            }
        });

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locale.US keeps '.' as the decimal separator whatever the device locale, e.g.
                // 51.5 becomes "51.500000" rather than "51,500000".
                latText = String.format(Locale.US, "%.6f", latt);
                lngText = String.format(Locale.US, "%.6f", longitude);

                Log.v("latlng ", latt + "  " + longitude);

                Intent uintent = new Intent(android.content.Intent.ACTION_SEND);
                uintent.setType("text/plain");
                // The message joins owner name, alert type and notes from the finished fetch with
                // a link carrying the id and the six-decimal coordinates.
                uintent.putExtra(android.content.Intent.EXTRA_TEXT,
                        uni_name + " placed a " + type + " alert on Local Hero." + "\n'" + notes2 + "'" + "\n\n To view the location of the alert, follow this link here " +
                                "http://markers.example/app/markerview.php?unique_id=" + id + "&&lat=" + latText + "&&long=" + lngText);
                // createChooser shows the system picker of apps that accept plain text.
                startActivity(Intent.createChooser(uintent, "Share via"));

            }
        });

        buttonTHanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Thanking your own marker is stopped on the device with a dialog, and no request
                // is sent.
                if (prefsId.equals(id)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MarkerDetailActivity.this);
                    alert.setMessage("You can not thank yourself. But feel free to thank other Local Hero members.");
                    alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                } else {
                    new thanks().execute();
                }
            }
        });


        // A different preference file from "profile"; it stores the user's last position as
        // strings.
        SharedPreferences prefs = getSharedPreferences("my_prefs", MODE_PRIVATE);

        currentlat = prefs.getString("lat", "");
        currentlng = prefs.getString("lng", "");

        // Distance between the marker and the user's last saved position
        try {
            // With no saved position the value is "", so parseDouble throws NumberFormatException,
            // which the outer catch swallows, and the distance text keeps its layout value.
            loc1.setLatitude(Double.parseDouble(currentlat));
            loc1.setLongitude(Double.parseDouble(currentlng));

            // distanceTo returns metres as a float.
            float dis = loc2.distanceTo(loc1);
            // The cast truncates, e.g. 2500 m gives 2500/1000 = 2.5, shown as 2 km, and miles
            // 0.621371*2500/1000 ≈ 1.55, shown as 1.
            int distanceInKilo = (int) (dis / 1000.0F);

            int distanceInMiles = (int) (0.621371 * dis / 1000.0F);
            try {
                tvdistance.setText(distanceInKilo + "km (" + distanceInMiles + " miles)");
            } catch (NumberFormatException ac) {

            }
        } catch (NumberFormatException ed) {

        }


        // The image link is made visible only by a fetch task that found a real image URL in
        // "img", so ma_im is set by the time it can be tapped.
        tvimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                View view2 = LayoutInflater.from(MarkerDetailActivity.this).inflate(R.layout.layout_show_image, null);
                final AlertDialog.Builder builder = new AlertDialog.Builder(MarkerDetailActivity.this);
                // Not cancelable, so touching outside or pressing back leaves it open; only the
                // Cancel button in the layout closes it.
                builder.setCancelable(false);
                builder.setView(view2);

                ImageView imageView = view2.findViewById(R.id.show_image);
                Button cancel = view2.findViewById(R.id.show_cancel);

                final AlertDialog alertDialogAndroid = builder.create();
                // The dialog is shown first and Glide fills its ImageView as the image arrives,
                // with a placeholder in the meantime.
                alertDialogAndroid.show();
                // The image is requested at 500x500, and the application context is used for the
                // load instead of the activity.
                Glide.with(getApplicationContext()).load(ma_im).override(500, 500).placeholder(R.drawable.placeholder).into(imageView);


                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        alertDialogAndroid.dismiss();
                    }
                });


            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the marker id field for the rest of the method.
        int id = item.getItemId();
        switch (id) {
            // The action bar's up arrow acts exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the marker coordinates with sender and receiver ids to the thanks endpoint; "success"
     * "1" confirms, "2" means a thanks for this marker was already sent, and any other value shows
     * nothing.
     */
    class thanks extends AsyncTask<Void, Void, Void> {
        String incoming;

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread; the result is handed to onPostExecute through the incoming
            // field, not through the task's result type.
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // json() returns "" rather than null on failure, so logging works; an empty body then
            // fails to parse and only the stack trace is printed.
            Log.v("json", incoming);
            try {
                JSONObject jsonObject = new JSONObject(incoming);
                // getString throws JSONException when the key is absent and turns a numeric value
                // into text, so both 1 and "1" match "1" below.
                String success = jsonObject.getString("success");
                if (success.equals("1")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MarkerDetailActivity.this);
                    alert.setMessage("Thank You successfully sent!");
                    alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }

                else if(success.equals("2"))
                {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MarkerDetailActivity.this);
                    alert.setMessage("You have already sent a Thank You regarding this marker.");
                    alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        public String json() {
            String latText = null, lngText = null;
            try {
                // Same US-locale six-decimal form as the share link, so every request sends
                // coordinates like "51.500000".
                latText = String.format(Locale.US, "%.6f", latt);
                lngText = String.format(Locale.US, "%.6f", longitude);
                Log.v("l: ", latText);
                Log.v("lo", lngText);
            } catch (NumberFormatException a) {

            }

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("lat", latText));
            nameValuePairs.add(new BasicNameValuePair("long", lngText));
            // The sender is the signed-in profile id and the receiver is the marker's id, the same
            // pair the click handler compared.
            nameValuePairs.add(new BasicNameValuePair("idsender", prefsId));
            nameValuePairs.add(new BasicNameValuePair("idreceiever", id));
            Log.v("para", nameValuePairs.toString());
            StringBuilder response = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://markers.example/app/newthankyou.php");
            try {

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
                HttpResponse resp = httpclient.execute(httppost);
                int statc = resp.getStatusLine().getStatusCode();
                // Only a 200 reply has its body read; any other status is printed and an empty
                // string is returned.
                if (statc == 200) {
                    HttpEntity e1 = resp.getEntity();
                    InputStream in = e1.getContent();
                    // nextLine drops line breaks, so a multi-line body is joined into one line,
                    // which still parses as JSON because newlines are only whitespace there.
                    Scanner in1 = new Scanner(in);
                    while (in1.hasNext()) {
                        response.append(in1.nextLine());
                    }
                    in1.close();
                } else {
                    System.out.println(statc);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs after success and after every caught exception, releasing the client's
            // connections before the result is returned.
            httpclient.getConnectionManager().shutdown();
            return response.toString();
        }
    }


    /**
     * Loads the details when the "marker" extra is not "current", posting coordinates and id to
     * findUsersUrl and filling the same views as fetchdetails.
     */
    class fetchdexp extends AsyncTask<Void, Void, Void> {
        String incoming;

        @Override
        protected Void doInBackground(Void... params) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.v("json", incoming);
            try {
                JSONObject jsonObject = new JSONObject(incoming);
                String success = jsonObject.getString("success");
                if (success.equals("1")) {
                    // Stored in fields as well as shown, because the share message and the image
                    // dialog use these values after this method ends.
                    uni_name = jsonObject.getString("first_name");
                    notes2 = jsonObject.getString("notes");
                    datTime = jsonObject.getString("date");
                    type = jsonObject.getString("type");
                    tvCount.setText(jsonObject.getString("count"));
                    // A title of "abc" is treated as no title, leaving the layout's text in place.
                    if (!jsonObject.getString("title").equals("abc")) {
                        tvtitle.setText(jsonObject.getString("title"));
                    }

                    tvName.setText(uni_name);
                    tvNotes.setText(notes2);
                    tvDate.setText(datTime);

                    // "image" is the owner's picture, resized to 400x400 into the circular view;
                    // an empty value leaves the layout's picture unchanged.
                    if (!jsonObject.getString("image").isEmpty()) {
                        Picasso.with(getApplicationContext()).load(jsonObject.getString("image"))
                                .resize(400, 400).placeholder(R.drawable.dummy)
                                .into(circleImageView);
                    }

                    // "img" is the picture attached to the marker; it is kept in ma_im for the
                    // image dialog.
                    ma_im = jsonObject.getString("img");

                    // The link shows only when "img" is none of the four values that mean no
                    // picture: either placeholder URL, "" or "No".
                    if (!ma_im.equals("http://markers.example/app/image/Placeholder.png") && !ma_im.equals("") && !ma_im.equals("No") && !ma_im.equals("http://agency.example/app/image/Placeholder.png")) {
                        tvimage.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        tvimage.setVisibility(View.GONE);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Builds the form with lat, long and unique_id and returns the body text, or "" on any
         * non-200 reply or caught exception.
         */
        public String json() {
            String latText = null, lngText = null;
            try {
                latText = String.format(Locale.US, "%.6f", latt);
                lngText = String.format(Locale.US, "%.6f", longitude);
                Log.v("l: ", latText);
                Log.v("lo", lngText);
            } catch (NumberFormatException a) {

            }

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("lat", latText));
            nameValuePairs.add(new BasicNameValuePair("long", lngText));
            nameValuePairs.add(new BasicNameValuePair("unique_id", id));
            Log.v("para", nameValuePairs.toString());
            StringBuilder response = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            // The only difference from fetchdetails' request is this endpoint.
            HttpPost httppost = new HttpPost(findUsersUrl);
            try {

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
                HttpResponse resp = httpclient.execute(httppost);
                int statc = resp.getStatusLine().getStatusCode();
                if (statc == 200) {
                    HttpEntity e1 = resp.getEntity();
                    InputStream in = e1.getContent();
                    Scanner in1 = new Scanner(in);
                    while (in1.hasNext()) {
                        response.append(in1.nextLine());
                    }
                    in1.close();
                } else {
                    System.out.println(statc);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            httpclient.getConnectionManager().shutdown();
            return response.toString();
        }
    }


    /**
     * Loads the details for a "current" marker from the detail endpoint; its parsing matches
     * fetchdexp, except that the title is set after the name, notes and date.
     */
    class fetchdetails extends AsyncTask<Void, Void, Void> {
        String incoming;

        @Override
        protected Void doInBackground(Void... params) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.v("json", incoming);
            try {
                // A parse failure or missing key drops to the catch below, leaving every view and
                // field as it was.
                JSONObject jsonObject = new JSONObject(incoming);
                String success = jsonObject.getString("success");
                if (success.equals("1")) {
                    Log.w("det", incoming);
                    uni_name = jsonObject.getString("first_name");
                    notes2 = jsonObject.getString("notes");
                    datTime = jsonObject.getString("date");
                    type = jsonObject.getString("type");
                    tvCount.setText(jsonObject.getString("count"));
                    tvName.setText(uni_name);
                    tvNotes.setText(notes2);
                    tvDate.setText(datTime);
                    if (!jsonObject.getString("title").equals("abc")) {
                        tvtitle.setText(jsonObject.getString("title"));
                    }

                    if (!jsonObject.getString("image").isEmpty()) {
                        Picasso.with(getApplicationContext()).load(jsonObject.getString("image"))
                                .resize(400, 400).placeholder(R.drawable.dummy)
                                .into(circleImageView);
                    }

                    // Kept in ma_im for the image dialog opened from the link below.
                    ma_im = jsonObject.getString("img");

                    // Same four no-picture values as in fetchdexp decide whether the image link is
                    // offered.
                    if (!ma_im.equals("http://markers.example/app/image/Placeholder.png") && !ma_im.equals("") && !ma_im.equals("No") && !ma_im.equals("http://agency.example/app/image/Placeholder.png")) {
                        tvimage.setVisibility(View.VISIBLE);
                    }else
                    {
                        tvimage.setVisibility(View.GONE);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Same request form as fetchdexp.json(); only the target URL differs.
         */
        public String json() {
            String latText = null, lngText = null;
            try {
                latText = String.format(Locale.US, "%.6f", latt);
                lngText = String.format(Locale.US, "%.6f", longitude);
                Log.v("l: ", latText);
                Log.v("lo", lngText);
            } catch (NumberFormatException a) {

            }

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("lat", latText));
            nameValuePairs.add(new BasicNameValuePair("long", lngText));
            nameValuePairs.add(new BasicNameValuePair("unique_id", id));
            Log.v("para", nameValuePairs.toString());
            StringBuilder response = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(detail);
            try {

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
                HttpResponse resp = httpclient.execute(httppost);
                int statc = resp.getStatusLine().getStatusCode();
                if (statc == 200) {
                    HttpEntity e1 = resp.getEntity();
                    InputStream in = e1.getContent();
                    Scanner in1 = new Scanner(in);
                    while (in1.hasNext()) {
                        response.append(in1.nextLine());
                    }
                    in1.close();
                } else {
                    System.out.println(statc);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            httpclient.getConnectionManager().shutdown();
            return response.toString();
        }
    }


    /**
     * Deletes the marker by posting its coordinates and id, showing a progress dialog for the
     * whole request.
     */
    class deleteMarker extends AsyncTask<Void, Void, Void> {
        String incoming;
        ProgressDialog pd;

        @Override
        protected Void doInBackground(Void... voids) {
            incoming = json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created in onPreExecute, which runs on the UI thread, so it is showing before the
            // background request starts.
            pd = new ProgressDialog(MarkerDetailActivity.this);
            pd.setMessage("Deleting...");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed before parsing, so the dialog closes even when the reply cannot be parsed.
            pd.dismiss();
            try {
                Log.v("del", incoming);
                JSONObject jsonObject = new JSONObject(incoming);
                String success = jsonObject.getString("success");
                // On success a fresh MapsActivity starts and finishAffinity closes this activity
                // and those below it in the task, so back cannot return to the deleted marker.
                if (success.equals("1")) {
                    Toast.makeText(getApplicationContext(), "Marker has been deleted successfully", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getApplicationContext(), MapsActivity.class));
                    finishAffinity();
                } else {
                    // Any "success" other than "1" shows this toast; an unparseable reply shows no
                    // toast at all.
                    Toast.makeText(getApplicationContext(), "Some problem occurred. Please try again", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String json() {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            String latText = null, lngText = null;
            try {
                // The coordinates are formatted just as in the fetch tasks, so this request names
                // the marker with the same values that loaded it.
                latText = String.format(Locale.US, "%.6f", latt);
                lngText = String.format(Locale.US, "%.6f", longitude);
                Log.v("l: ", latText);
                Log.v("lo", lngText);
            } catch (NumberFormatException a) {

            }
            nameValuePairs.add(new BasicNameValuePair("lat", latText));
            nameValuePairs.add(new BasicNameValuePair("long", lngText));
            nameValuePairs.add(new BasicNameValuePair("unique_id", id));
            Log.v("delp", nameValuePairs.toString());
            StringBuilder response = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(delete);
            try {

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
                HttpResponse resp = httpclient.execute(httppost);
                int status = resp.getStatusLine().getStatusCode();
                // Only a 200 reply is read; otherwise the body stays empty and onPostExecute's
                // parse fails without a toast.
                if (status == 200) {
                    HttpEntity e1 = resp.getEntity();
                    InputStream in = e1.getContent();
                    Scanner in1 = new Scanner(in);
                    while (in1.hasNext()) {
                        response.append(in1.nextLine());
                    }
                    in1.close();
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
            // Called on every path, including after a caught exception, so the client's
            // connections are always released.
            httpclient.getConnectionManager().shutdown();
            return response.toString();
        }

    }

}

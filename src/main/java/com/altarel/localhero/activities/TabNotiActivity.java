/*
 * Hosts three notification fragments inside one container and switches between them from a bottom
 * navigation bar, starting on the marker alert fragment. The toolbar notification action opens a
 * dialog with six distance choices. Each choice sets the shared dist field, then starts
 * notifySettings, whose background json() call posts dist and the saved user id to the server.
 * Each choice also stores a shorter display value under "showw" in the "noti" preferences, reloads
 * the marker fragment, checks the first bottom-bar item and closes the dialog. Because dist is
 * read on the worker thread, each handler must assign it before calling execute().
 */
package com.altarel.localhero.activities;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.altarel.localhero.R;
import com.altarel.localhero.frag.AdminAlertFragment;
import com.altarel.localhero.frag.AppreciationFragment;
import com.altarel.localhero.frag.MarkerAlertFragment;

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
import org.json.JSONException;
import org.json.JSONObject;

public class TabNotiActivity extends AppCompatActivity {

    /**
     * Kept as a field so the dialog click handlers, which run long after onCreate, can mark the
     * first bar item as checked.
     */
    BottomNavigationView bottomNavigationView;
    /**
     * Last distance label chosen in the dialog: one of "500m", "2km", "5km", "10km", "50km" or
     * "all". It is written on the UI thread just before notifySettings starts and read by json()
     * on its worker thread.
     */
    String dist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_noti);
        setTitle("Notifications");
        // Shows the up arrow, whose taps reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each of the three bar ids maps to a freshly created fragment instance, so
                // switching tabs never reuses an earlier fragment object.
                Fragment fragment = null;
                switch (item.getItemId()) {
                    case R.id.menu_marker:
                        fragment = MarkerAlertFragment.newInstance();
                        break;
                    case R.id.menu_admin:
                        fragment = AdminAlertFragment.newInstance();
                        break;
                    case R.id.menu_appre:
                        fragment = AppreciationFragment.newInstance();
                        break;
                }
                // replace rather than add keeps exactly one fragment in the container. Returning
                // true lets the bar show the tapped item as selected.
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.commit();
                return true;
            }
        });
        // The selection listener only reacts to taps, so the starting marker fragment is placed
        // here directly.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, MarkerAlertFragment.newInstance());
        fragmentTransaction.commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_noti:
                // Builds a new settings dialog from the layout every time the notification action
                // is chosen.
                LayoutInflater  factory =LayoutInflater.from(getApplicationContext());

                final View promptsView = factory.inflate(
                        R.layout.layout_notifications_settings, null);

                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                alertDialogBuilder.setView(promptsView);

                final TextView tvfivehun = promptsView.findViewById(R.id.tv_500);
                final TextView tvall = promptsView.findViewById(R.id.tv_all);
                final TextView tvtwo = promptsView.findViewById(R.id.tv_2);
                final TextView tvfive = promptsView.findViewById(R.id.tv_5);
                final TextView tvten = promptsView.findViewById(R.id.tv_10);
                final TextView tvfifty = promptsView.findViewById(R.id.tv_50);
                // The dialog is created and shown before the click listeners are attached; each
                // listener captures it so it can dismiss it after a choice.
                final AlertDialog alertDialogAndroid = alertDialogBuilder.create();
                alertDialogAndroid.show();

                // For the "500 metres" choice, the server receives "500m" while the preference
                // stores "500"; the other choices follow the same split, such as "2km" versus "2".
                tvfivehun.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dist="500m";

                        // The post runs asynchronously, so the preference write and fragment
                        // reload below go ahead without waiting for the server's answer.
                        new notifySettings().execute();
                        SharedPreferences preferences = getSharedPreferences("noti", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // commit writes the preference synchronously, so the value is already
                        // stored when the marker fragment is recreated just below.
                        editor.putString("showw","500");
                        editor.commit();


                        // Recreates the marker fragment so it starts fresh after the setting
                        // changes, and checks the first bar item alongside it.
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.container, MarkerAlertFragment.newInstance());
                        fragmentTransaction.commit();
                        bottomNavigationView.getMenu().getItem(0).setChecked(true);
                        alertDialogAndroid.dismiss();
                    }
                });
                // The "2 km" choice posts "2km" and stores "2", then follows the same reload and
                // dismiss steps.
                tvtwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dist="2km";

                        new notifySettings().execute();
                        SharedPreferences preferences = getSharedPreferences("noti", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("showw","2");
                        editor.commit();

                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.container, MarkerAlertFragment.newInstance());
                        fragmentTransaction.commit();
                        bottomNavigationView.getMenu().getItem(0).setChecked(true);

                        alertDialogAndroid.dismiss();

                    }
                });
                // The "5 km" choice posts "5km" and stores "5".
                tvfive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dist="5km";

                        new notifySettings().execute();
                        SharedPreferences preferences = getSharedPreferences("noti", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("showw","5");
                        editor.commit();

                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.container, MarkerAlertFragment.newInstance());
                        fragmentTransaction.commit();
                        bottomNavigationView.getMenu().getItem(0).setChecked(true);
                        alertDialogAndroid.dismiss();
                    }
                });
                // The "10 km" choice posts "10km" and stores "10".
                tvten.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dist="10km";

                        new notifySettings().execute();
                        SharedPreferences preferences = getSharedPreferences("noti", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("showw","10");
                        editor.commit();

                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.container, MarkerAlertFragment.newInstance());
                        fragmentTransaction.commit();
                        bottomNavigationView.getMenu().getItem(0).setChecked(true);
                        alertDialogAndroid.dismiss();
                    }
                });
                // The "50 km" choice posts "50km" and stores "50".
                tvfifty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dist="50km";

                        new notifySettings().execute();
                        SharedPreferences preferences = getSharedPreferences("noti", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("showw","50");
                        editor.commit();

                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.container, MarkerAlertFragment.newInstance());
                        fragmentTransaction.commit();
                        bottomNavigationView.getMenu().getItem(0).setChecked(true);
                        alertDialogAndroid.dismiss();
                    }
                });
                // The "all" choice uses the same string, "all", for both the server value and the
                // stored preference.
                tvall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dist="all";

                        new notifySettings().execute();
                        SharedPreferences preferences = getSharedPreferences("noti", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("showw","all");
                        editor.commit();

                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.container, MarkerAlertFragment.newInstance());
                        fragmentTransaction.commit();
                        bottomNavigationView.getMenu().getItem(0).setChecked(true);
                        alertDialogAndroid.dismiss();
                    }
                });


                // Returns false once the dialog is shown, so super.onOptionsItemSelected is never
                // reached for this item.
                return false;
        }
        // Any other item id falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the toolbar menu that contains the action_noti item handled above.
        getMenuInflater().inflate(R.menu.item_noti, menu);
        return true;
    }


    /**
     * doInBackground runs json() off the main thread, and onPostExecute then runs on the UI thread
     * with the stored result. A new instance is created for each choice, because an AsyncTask can
     * run only once.
     */
    class notifySettings extends AsyncTask<Void, Void, Void> {
        /**
         * The response body is kept here. It holds an empty string when the status is not 200 or
         * the request throws.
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

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The parsed object is discarded, so the only effect is a printed stack trace when
                // the body is not valid JSON. For example, the empty string produced by a failed
                // request throws JSONException here.
                new JSONObject(incoming);
            } catch(JSONException e){
                e.printStackTrace();
            }

        }

        // Posts the chosen notification distance for this user and returns the response body.
        public String json() {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The user id comes from the "logout" preferences under "id". It falls back to an
            // empty string when absent and is posted as is.
            SharedPreferences prefs = getSharedPreferences("logout", MODE_PRIVATE);
            final String id = prefs.getString("id","");
            // The field names "distence" and "unique_id" are sent exactly as spelled, so the
            // receiving script must use the same keys.
            nameValuePairs.add(new BasicNameValuePair("distence",dist));
            nameValuePairs.add(new BasicNameValuePair("unique_id", id));
            StringBuilder sb = new StringBuilder();
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://backend.example/api/distence.php");
            try {
                // The pairs are sent as a UTF-8 URL-encoded form body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
                HttpResponse response = httpclient.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                // The body is read only for status 200; any other status is printed and yields an
                // empty result.
                if (status == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();
                    Scanner inStream = new Scanner(inputStream);
                    // nextLine strips line breaks, so a body split over two lines such as {"a":
                    // and 1} is joined into {"a":1}.
                    while (inStream.hasNext()) {
                        sb.append(inStream.nextLine());
                    }
                    inStream.close();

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
            // Runs after both the success path and the caught exceptions, releasing the client's
            // connections before returning.
            httpclient.getConnectionManager().shutdown();
            // Returns an empty string whenever the request failed or the status was not 200.
            return sb.toString();
        }
    }

}

/*
 * Hosts the notifications screen, where a three-tab bottom bar swaps marker, admin and
 * appreciation alert fragments into one container, starting on the marker tab. On creation it
 * reads the device id from the "my_prefs" preferences and starts fetchCount. fetchCount posts that
 * id to a count endpoint and badges each tab by how far the server count exceeds the count kept in
 * the "badge" preferences. The action-bar menu opens a range dialog whose six options each set the
 * dist field, start notifySettings to post it with the id, save a matching value in the "noti"
 * preferences and return to the marker tab. Both tasks read the fields unique_id and dist, so
 * unique_id is loaded before either can run.
 */
package com.altarel.localhero.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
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
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AhBottomActivity extends AppCompatActivity {

    /**
     * Used by onCreate, the tab listener and the range dialog handlers. fetchCount also writes
     * badges onto it, in onPostExecute after its network call returns.
     */
    AHBottomNavigation bottomNavigation;

    /**
     * Holds the range label that notifySettings posts. A dialog option sets it just before that
     * task starts, and it stays null until an option is chosen.
     */
    String dist;

    /**
     * Device id read from "my_prefs" under "id" in onCreate, or the empty string when none is
     * stored. Both background tasks post it as "unique_id".
     */
    String unique_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ah_bottom);
        setTitle("Notifications");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        bottomNavigation= findViewById(R.id.bottom_navigation);

        // The order of the addItem calls fixes the positions the tab listener switches on: 0 is
        // marker, 1 is admin and 2 is appreciation.
        AHBottomNavigationItem mark = new AHBottomNavigationItem("Marker Alerts", R.drawable.markernotification, R.color.colorPrimary);
        AHBottomNavigationItem ad = new AHBottomNavigationItem("Admin Alerts", R.drawable.infonotification, R.color.colorBottomNavigationInactiveColored);
        AHBottomNavigationItem ap = new AHBottomNavigationItem("Appreciation", R.drawable.thankyou, R.color.colorBottomNavigationInactiveColored);

        bottomNavigation.addItem(mark);
        bottomNavigation.addItem(ad);
        bottomNavigation.addItem(ap);
        bottomNavigation.setAccentColor(Color.parseColor("#f07909"));
        bottomNavigation.setInactiveColor(Color.parseColor("#747474"));
        bottomNavigation.setCurrentItem(0);

        // The tab listener is attached only further down, so this transaction is what fills the
        // container before any tab is tapped.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, MarkerAlertFragment.newInstance());
        ft.commit();
        bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#4984f7"));

        SharedPreferences prefs = getSharedPreferences("my_prefs", MODE_PRIVATE);
        unique_id = prefs.getString("id", "");
        // The count request runs off the main thread. Its onPostExecute may put badges on tabs 1
        // and 2 after the screen is already visible.
        new fetchCount().execute();
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                Fragment fragment = null;

                // Any position other than 0 or 1 falls into the last branch and shows the
                // appreciation fragment.
                if (position == 0) {

                    // An empty title clears this tab's badge. The baselines stored in "badge" are
                    // left unchanged, so a later fetch badges only counts that exceed them.
                    bottomNavigation.setNotification("", 0);
                    fragment = MarkerAlertFragment.newInstance();

                } else if (position == 1) {
                    bottomNavigation.setNotification("", 1);
                    fragment = AdminAlertFragment.newInstance();

                } else {
                    bottomNavigation.setNotification("", 2);
                    fragment = AppreciationFragment.newInstance();
                }

                // A new fragment instance replaces whatever the container holds, even when the
                // same tab is selected again, because wasSelected is not checked.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.container, fragment);
                ft.commit();

                // Returning true lets the bar show the tapped tab as selected.
                return true;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // This is the settings item from the item_noti menu that onCreateOptionsMenu inflates.
            case R.id.action_noti:

                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                // No parent is passed because the dialog supplies the container for this view once
                // it is set below.
                View promptsView = inflater.inflate(R.layout.layout_notifications_settings, null);


                AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(this);
                alertDialogBuilder.setView(promptsView);
                // Each label maps to one range: tv_500 to "500m", tv_2 to "2km", tv_5 to "5km",
                // tv_10 to "10km", tv_50 to "50km" and tv_all to "all". The value saved under
                // "showw" drops the unit, so for example "2km" is posted while "2" is stored.
                final TextView v1 = promptsView.findViewById(R.id.tv_500);
                final TextView v2= promptsView.findViewById(R.id.tv_all);
                final TextView v3= promptsView.findViewById(R.id.tv_2);
                final TextView v4= promptsView.findViewById(R.id.tv_5);
                final TextView v5= promptsView.findViewById(R.id.tv_10);
                final TextView v6= promptsView.findViewById(R.id.tv_50);

                // The dialog is built before the click listeners are attached because every
                // listener dismisses it.
                final AlertDialog alertDialogAndroid = alertDialogBuilder.create();

                alertDialogAndroid.show();

                // Each option stores the alert range, sends it to the server and returns to the marker tab
                v1.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View arg0) {
                                // dist is assigned before execute, so the task's json() reads this
                                // value when it builds the request on its worker thread.
                                dist = "500m";

                                new notifySettings().execute();
                                SharedPreferences preferences = getSharedPreferences("noti", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor= preferences.edit();
                                editor.putString("showw","500");
                                // commit writes the preference synchronously, so the value is on
                                // disk before the marker fragment is recreated below.
                                editor.commit();
                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.container, MarkerAlertFragment.newInstance());
                                ft.commit();
                                // Moves the bar's highlight to the marker tab to match the
                                // fragment just placed in the container.
                                bottomNavigation.setCurrentItem(0);
                                alertDialogAndroid.dismiss();
                            }
                        });

                // Same sequence as the 500 m option, posting "2km" and storing "2".
                v3.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View arg0) {
                                dist = "2km";
                                new notifySettings().execute();

                                SharedPreferences preferences = getSharedPreferences("noti", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor= preferences.edit();
                                editor.putString("showw","2");
                                editor.commit();

                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.container, MarkerAlertFragment.newInstance());
                                ft.commit();
                                bottomNavigation.setCurrentItem(0);
                                alertDialogAndroid.dismiss();
                            }

                        });

                // Same sequence, posting "5km" and storing "5".
                v4.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View arg0) {
                                dist = "5km";
                                new notifySettings().execute();

                                SharedPreferences preferences = getSharedPreferences("noti", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor= preferences.edit();
                                editor.putString("showw","5");
                                editor.commit();


                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.container, MarkerAlertFragment.newInstance());
                                ft.commit();
                                bottomNavigation.setCurrentItem(0);
                                alertDialogAndroid.dismiss();
                            }

                        });

                // Same sequence, posting "10km" and storing "10".
                v5.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View arg0) {
                                dist = "10km";
                                new notifySettings().execute();

                                SharedPreferences preferences = getSharedPreferences("noti", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor= preferences.edit();
                                editor.putString("showw","10");
                                editor.commit();

                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.container, MarkerAlertFragment.newInstance());
                                ft.commit();
                                bottomNavigation.setCurrentItem(0);
                                alertDialogAndroid.dismiss();
                            }

                        });

                // Same sequence, posting "50km" and storing "50".
                v6.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View arg0) {
                                dist = "50km";
                                new notifySettings().execute();

                                SharedPreferences preferences = getSharedPreferences("noti", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor= preferences.edit();
                                editor.putString("showw","50");
                                editor.commit();


                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.container, MarkerAlertFragment.newInstance());
                                ft.commit();
                                bottomNavigation.setCurrentItem(0);
                                alertDialogAndroid.dismiss();
                            }

                        });

                // The unlimited option posts and stores the same "all" string.
                v2.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View arg0) {
                                dist = "all";
                                new notifySettings().execute();

                                SharedPreferences preferences = getSharedPreferences("noti", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor= preferences.edit();
                                editor.putString("showw","all");
                                editor.commit();

                                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                ft.replace(R.id.container, MarkerAlertFragment.newInstance());
                                ft.commit();
                                bottomNavigation.setCurrentItem(0);
                                alertDialogAndroid.dismiss();
                            }

                        });

                // Returning false reports the item as not consumed, although the dialog is already
                // showing.
                return false;


            // The up arrow was enabled in onCreate, and here it behaves exactly like the back
            // button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu, including the settings item, visible.
        getMenuInflater().inflate(R.menu.item_noti, menu);

        return true;
    }


    /**
     * Fetches this device's alert counts. The request runs in doInBackground, and all preference
     * and badge work happens in onPostExecute on the main thread.
     */
    class fetchCount extends AsyncTask<Void,Void,Void>
    {
        String incoming;

        @Override
        protected Void doInBackground(Void... params)
        {
            // json() returns an empty or partial string rather than null on failure, so the
            // logging and parsing below always get a string.
            incoming= json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e("jj",incoming);
            try {
                // An empty or non-JSON body from a failed request throws JSONException here. The
                // exception is only printed, and the badges stay as they were.
                JSONObject json = new JSONObject(incoming);

                String success =json.getString("success");

                if (success.equals("1"))
                {

                    try
                    {
                        // The three counts arrive as strings. If any of them is not an integer,
                        // the rest of the block is skipped, including the commit, so no stored
                        // baseline changes.
                        int notific= Integer.parseInt(json.getString("notifications"));
                        int thank= Integer.parseInt(json.getString("thankyoucount"));
                        int admin= Integer.parseInt(json.getString("adminnoti"));

                        SharedPreferences preferences = getSharedPreferences("badge", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor= preferences.edit();

                        // Stored totals default to 0, so on first run every positive server count
                        // is shown in full.
                        int saved = preferences.getInt("noti",0);
                        int savedad = preferences.getInt("admin",0);
                        int savedth = preferences.getInt("thank",0);

                        // Badges show only the counts that grew since the last stored values
                        if(notific>saved)
                        {
                            int result=notific-saved;
                            String nott = String.valueOf(result);
                            // The new total becomes the baseline for the next comparison.
                            editor.putInt("noti",notific);
                        }

                        // A count equal to or below its stored value leaves both the badge and the
                        // baseline alone, so a drop on the server never lowers the baseline.
                        if(admin>savedad)
                        {
                            // For example, with a server count of 7 and a stored count of 4, the
                            // admin tab shows 3 and 7 is stored. The next fetch then shows no
                            // badge until the server count passes 7.
                            int result=admin-savedad ;
                            String admint = String.valueOf(result);
                            bottomNavigation.setNotification(admint, 1);
                            editor.putInt("admin",admin);
                        }
                        if(thank>savedth)
                        {
                            int result=thank-savedth;
                            String tha = String.valueOf(result);
                            bottomNavigation.setNotification(tha, 2);
                            editor.putInt("thank",thank);
                        }

                        // A single commit writes every baseline updated above.
                        editor.commit();

                    }

                    catch (NumberFormatException e)
                    {

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Posts unique_id as a UTF-8 form body and returns the response body. A non-200 status
         * gives an empty string. An exception is printed, and the method returns whatever had been
         * read before it was thrown.
         */
        public String json()
        {
            ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

            pairs.add(new BasicNameValuePair("unique_id", unique_id));

            String line = null;
            StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://backend.example/api/getcount.php");
            try
            {

                httpPost.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));


                HttpResponse response = client.execute(httpPost);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == 200)
                {
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    // nextLine strips line breaks, so a multi-line body is joined into one string
                    // with no separators.
                    Scanner scanner = new Scanner(content);
                    while (scanner.hasNext())
                    {
                        line = scanner.nextLine();
                        builder.append(line);
                    }
                    scanner.close();
                }
                else
                {
                    // Only the status code is printed, and the builder stays empty.
                    System.out.println(statusCode);
                }

            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            } catch (ClientProtocolException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            // This shutdown runs after the catch blocks on every path, so connections are released
            // even when the request failed.
            client.getConnectionManager().shutdown();

            return builder.toString();
        }

    }

    /**
     * Sends the range chosen in the dialog, together with the device id. The reply is only logged
     * and checked for JSON form.
     */
    class notifySettings extends AsyncTask<Void,Void,Void>
    {
        String incoming;

        @Override
        protected Void doInBackground(Void... params)
        {
            incoming= json();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.v("jj",incoming);
            try {
                // The parsed object is not kept. A reply that is not JSON only prints a stack
                // trace, and the screen does not change.
                new JSONObject(incoming);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        public String json()
        {
            ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();


            // dist holds one of the six labels set by the dialog handlers: "500m", "2km", "5km",
            // "10km", "50km" or "all".
            pairs.add(new BasicNameValuePair("distence", dist));

            pairs.add(new BasicNameValuePair("unique_id", unique_id));


            // The logged pairs include the device id along with the range.
            Log.v("pairs",pairs.toString());

            String line = null;
            StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://backend.example/api/distence.php");
            try
            {

                httpPost.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));


                HttpResponse response = client.execute(httpPost);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();

                // Reads the body the same way as fetchCount's json(). On a non-200 status the
                // method returns an empty string.
                if (statusCode == 200)
                {
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    Scanner scanner = new Scanner(content);
                    while (scanner.hasNext())
                    {
                        line = scanner.nextLine();
                        builder.append(line);
                    }
                    scanner.close();
                }
                else
                {
                    System.out.println(statusCode);
                }

            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            } catch (ClientProtocolException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            // The shutdown runs on every path, as in fetchCount.
            client.getConnectionManager().shutdown();

            return builder.toString();
        }

    }
}

/*
 * Runs the main map screen. It loads the signed-in user's stored id and home coordinates,
 * refreshes the profile from the server, then draws nearby alerts on a Google map, filtered by a
 * saved radius setting. A long press on the map starts a chain of dialogs: type choice,
 * confirmation, an optional camera or gallery image, and note entry. The chain ends in insertUser,
 * which posts the marker, works out which other users lie inside their own alert range, restarts
 * the screen and asks the server to push to them. Each network call is an inner AsyncTask whose
 * json() posts a form on a background thread and whose onPostExecute parses the reply on the UI
 * thread. Steps hand data to each other through activity fields and SharedPreferences files rather
 * than parameters, and the popup file makes the restarted instance offer to share the marker just
 * placed.
 */
package com.altarel.localhero.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.altarel.localhero.location.SamplePresenter;
import com.altarel.localhero.utils.CustomNav;
import com.altarel.localhero.utils.GPSTracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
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

/**
 * Holds the map, the navigation drawer, the placement dialogs and every request task. It
 * implements OnMapReadyCallback so that the getMapAsync call in onCreate delivers the map to
 * onMapReady. That delivery may come before or after the tasks started in onCreate finish, so
 * drawing code and map setup run on separate paths that meet only through the mMap field.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs. fetch, fetchInsert, fetchMarker and drawMarker all add markers
     * to it, so each of them depends on the map having been delivered before it draws.
     */
    private GoogleMap mMap;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private String mActivityTitle;
    private ArrayAdapter<String> mAdapter;
    /**
     * Shared by userexist, add, insertUser and fetchInsert. Each of these replaces it with a new
     * dialog in onPreExecute and dismisses it again in onPostExecute. Only the most recently
     * created dialog can be reached through this field, and that is the one onDestroy dismisses.
     * logoutt keeps its own field of the same name instead.
     */
    ProgressDialog progressDialog;
    GPSTracker gps;
    TextView nameLabel, adLabel, notesLabel;
    private SamplePresenter samplePresenter;
    /**
     * The activity itself, set early in onCreate. Listeners and tasks use it to inflate dialog
     * layouts and build dialogs, because inside those anonymous classes "this" would name the
     * listener instead of the activity.
     */
    Context cntx;
    /**
     * Plain coordinates that shadow nothing: drawMarker declares locals of the same names, so it
     * works from its own point argument rather than from these fields.
     */
    double latitude, longitude;
    /**
     * id and userid both hold the unique_id stored in my_prefs. lat and lng hold the stored home
     * coordinates as text; onCreate parses them into userLocation and onMapReady parses them again
     * for the home marker. uid is overwritten by the marker-tap loop and is read later by
     * fetchdetails.
     */
    String type, id, number, check, userid, lng, lat, uid;
    /**
     * Point kept from yesNoCamera until the marker is finally drawn. The permission callback and
     * the image dialogs receive no point of their own, so they read it from here.
     */
    LatLng latLngInsert;
    ArrayList allat, allng, altype, alunique_id;
    /**
     * Position of the last tapped marker. The marker click listener writes it and fetchdetails
     * formats it into its request.
     */
    double markerLatitude, markerLongitude;
    /**
     * Scratch values for the tap loop, each holding one stored position while it is compared with
     * the tapped marker.
     */
    double candidateLatitude;
    double candidateLongitude;
    /**
     * sellat, sellng and seltype are written by drawMarker and read later by insertUser, by the
     * share values it stores, and by sendPush. notes is written by the note dialog. arUni holds
     * the JSON text of the user ids to notify. pUni holds one id at a time inside pus.
     */
    String name, address, loUrl, sellat, sellng, pUni, arUni, notes, seltype;

    /**
     * Tiles of the marker-type dialog. They are rebound on every long press to the freshly
     * inflated view, so they always refer to the dialog currently on screen.
     */
    ImageView rlamber, rlgreen, rlred, rlpet, rlfire, rlaccident, rlgarage, rltruck, rlmissing;
    /**
     * dallat and dallng run in parallel with altype and alunique_id: index i in all four describes
     * one marker drawn by fetch or fetchInsert. That alignment is what lets a tapped marker be
     * traced back to its owner id, so any code that appends to one list must append to all four in
     * the same order.
     */
    ArrayList<Double> dallat, dallng;
    Marker previousmarker;
    /**
     * Reused for every entry parsed in fetch and fetchInsert. Its coordinates are read back right
     * after being set, so no entry's values are needed after its own loop pass.
     */
    Location markerLocation = new Location("");
    /**
     * Home position parsed from my_prefs in onCreate. It stays at 0,0 when those strings do not
     * parse, and every radius filter in fetch and fetchInsert measures from it.
     */
    Location userLocation = new Location("");
    /**
     * Scratch Location used only by fetchMarker to hold each parsed point before a LatLng is built
     * from it.
     */
    Location fetchedLocation;
    /**
     * Posted to by fetch and fetchInsert to list the stored markers for the user id sent in the
     * form.
     */
    String url = "https://backend.example/api/fetch.php";
    /**
     * Form target of insertUser when a new marker is saved.
     */
    String url2 = "https://backend.example/api/locationinsert.php";
    /**
     * Form target of sendPush, which passes the marker type and the list of user ids to notify.
     */
    String sendPush = "https://backend.example/api/sendall.php";
    String report = "https://backend.example/api/email.php";
    /**
     * Posted to by refreshDetails to reload the user's profile and home coordinates.
     */
    String refreshDetail = "https://backend.example/api/fetchlogin.php";
    String delete = "https://backend.example/api/deletelocation.php";
    /**
     * Posted to by fetchdetails with a tapped marker's coordinates and owner id.
     */
    String detail = "https://backend.example/api/finduser.php";
    /**
     * Posted to by userexist, the task that logoutt starts when the token deletion does not report
     * success.
     */
    String userexist = "https://backend.example/api/userexist.php";

    /**
     * chosenImage holds the Base64 text of the picked or captured image and is sent as the file
     * field by insertUser. It stays null until an image is chosen, and a later choice replaces the
     * earlier one, so at most one image is kept. encodedImage receives the same text as a side
     * effect of getStringImage.
     */
    String encodedImage, chosenImage;
    /**
     * User ids collected by insertUser for the push request. It is created empty in onCreate, and
     * each insert restarts the screen, so every new instance begins with a fresh list.
     */
    ArrayList arrayListPush;

    private static final int REQUEST_CODE_PERMISSION = 2;
    String mPermission = android.Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Values filled by fetchdetails from its reply and shown in its details dialog.
     */
    String uni_name, notes2, datTime, pushId, duration;
    String unique_id;
    Dialog dialog;
    /**
     * Set to yes once the camera permission has been granted in onRequestPermissionsResult; it is
     * not reset when the flow ends.
     */
    String permission = "";

    /**
     * Builds the screen, reads the stored user, shows the first-run guide once and starts
     * refreshDetails, whose success in turn starts fetch. The map arrives separately through
     * onMapReady, so the profile refresh and the map setup run side by side, and neither waits for
     * the other.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // getMapAsync returns at once. The map is handed to onMapReady later on the UI thread,
        // which is why nothing in onCreate touches mMap.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


        // The action bar shows a custom view holding the help and refresh buttons, next to the
        // home button that opens the drawer. Home-as-up must be enabled for the drawer toggle to
        // receive home presses in onOptionsItemSelected.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        // The custom view is inflated without a parent, so its layout parameters come from the
        // action bar once setCustomView attaches it.
        View getViewCustom = LayoutInflater.from(this).inflate(R.layout.actionbar_layout,
                null);
        getSupportActionBar().setCustomView(getViewCustom);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f07909")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The help area of the custom bar opens HelpActivity on top of the map, leaving this
        // instance in place.
        RelativeLayout h = getViewCustom.findViewById(R.id.help);
        h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplicationContext(), HelpActivity.class));
            }
        });

        // Refresh rebuilds the screen rather than reloading data in place. A new instance is
        // started and finishAffinity closes this one, together with the activities below it in the
        // task that share its affinity. The new instance then repeats the whole onCreate and
        // onMapReady sequence.
        RelativeLayout c = getViewCustom.findViewById(R.id.refresh);
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplicationContext(), MapsActivity.class));
                finishAffinity();
            }
        });

        // Stored before any dialog or task can read it; the first-run dialogs and the tasks
        // started below all use cntx or MapsActivity.this.
        cntx = this;

        // The marker lists start empty for each instance; only fetch and fetchInsert append to
        // them, and nothing clears them during the instance's life.
        allat = new ArrayList();
        allng = new ArrayList();
        altype = new ArrayList();
        dallat = new ArrayList<Double>();
        dallng = new ArrayList<Double>();
        alunique_id = new ArrayList();
        arrayListPush = new ArrayList();
        fetchedLocation = new Location("");

        // my_prefs holds the signed-in user. Missing keys come back as empty strings rather than
        // null, so the fields below are never null, but they may be empty after a sign-out.
        SharedPreferences prefs = getSharedPreferences("my_prefs", MODE_PRIVATE);
        id = prefs.getString("id", "");
        check = prefs.getString("check", "");
        userid = prefs.getString("id", "");
        lat = prefs.getString("lat", "");
        lng = prefs.getString("lng", "");

        // An empty or malformed stored coordinate throws NumberFormatException, which is ignored
        // here. userLocation then stays at 0,0, and every distance filter in fetch and fetchInsert
        // measures from that point.
        try {
            userLocation.setLatitude(Double.parseDouble(lat));
            userLocation.setLongitude(Double.parseDouble(lng));
        } catch (NumberFormatException e) {

        }
        // The drawer list and the toggle must exist by the end of onCreate, because onPostCreate
        // calls syncState on the toggle straight afterwards.
        mDrawerList = findViewById(R.id.navlist);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The activity's own title, kept in a field; the drawer callbacks set a fixed title
        // instead of restoring this one.
        mActivityTitle = getTitle().toString();
        addDrawerItems();
        setupDrawer();

        // An empty f value in the first preferences file marks the first launch. The flag is set
        // to all below, so the guide appears only once unless that file is cleared.
        SharedPreferences pref = getSharedPreferences("first", MODE_PRIVATE);
        String rst = pref.getString("f", "");

        if (rst.equals("")) {
            // The three messages are chained: each OK button builds and shows the next builder,
            // and the last one opens UpdateLocActivity so the user can set a location. The inner
            // builders are created from MapsActivity.this because inside the listeners this names
            // the listener.
            AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.DisDialog);

            builder.setMessage("To place a marker, hold the location on the map for 3 seconds.");
            // Not cancellable, so the guide can only be left through its buttons and Back does not
            // skip a step.
            builder.setCancelable(false);

            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this,R.style.DisDialog);

                    builder.setMessage("Please turn on notification alerts using the in app settings in order to receive local alerts.");
                    builder.setCancelable(false);

                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this,R.style.DisDialog);

                            builder.setMessage("Let's start by setting up your location. Setting up your location will allow you to create markers and receive alerts when others place markers around you. Press OK to get started.");
                            // The third message uses a neutral button; it leaves the dialog on
                            // screen behind UpdateLocActivity and relies on the button press to
                            // close it.
                            builder.setCancelable(false)
                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialogInterface, int i) {
                                            startActivity(new Intent(getApplicationContext(), UpdateLocActivity.class));
                                        }
                                    }).show();
                        }
                    });

                    builder.show();
                }
            });
            builder.show();

            // The flag is written right after show(), which returns without waiting for the user.
            // The guide therefore counts as seen even if the screen closes while it is still open.
            SharedPreferences.Editor editor = getSharedPreferences("first", MODE_PRIVATE).edit();
            editor.putString("f", "all");
            editor.commit();
        }

        // refreshDetails reloads the profile. On success it saves fresh values into preferences
        // and then starts fetch, which draws the nearby typed markers.
        refreshDetails r = new refreshDetails();
        r.execute();

    }

    /**
     * Runs whenever the screen closes, including the finishAffinity restarts used by refresh, by
     * pus and after a marker insert.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a request's dialog goes with the screen; the request's own dismiss then does nothing
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Takes the clicked View and starts crimeFetch; which screen opens depends entirely on the
     * server's reply.
     */
    public void resource(View v) {

        crimeFetch cf = new crimeFetch();
        cf.execute();
    }

    /**
     * Asks the server which crime-reporting screen fits the user. A crime value of a in the first
     * message entry opens CountryActivity. Any other value opens CrimeStopperActivity with the
     * state stored in the crime preferences file.
     */
    class crimeFetch extends AsyncTask<Void, Void, Void> {

        String incoming;

        @Override
        protected Void doInBackground(Void... voids) {

            // json runs on the background thread. The reply is kept in a field for onPostExecute,
            // which runs on the UI thread after doInBackground returns, so no other
            // synchronisation is needed.
            incoming = json();
            Log.e("fetchMarkerResponse", incoming);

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
                // An empty reply, from a failed request or a status other than 200, fails to parse
                // and lands in the JSONException handler, so nothing opens and no message is
                // shown.
                JSONObject obj = new JSONObject(incoming);
                if (obj.getString("success").equals("1")) {

                    JSONArray msgArray = obj.getJSONArray("message");
                    // Only the first entry of message is read. An empty array throws JSONException
                    // here, which is caught below.
                    JSONObject msgJObj1 = msgArray.getJSONObject(0);
                    if (msgJObj1.getString("crime").equals("a")) {

                        startActivity(new Intent(getApplicationContext(), CountryActivity.class));

                    } else {

                        // The state value comes from preferences, not from this reply, so it is
                        // whatever was last saved under state, or empty if nothing was.
                        SharedPreferences crimeInfo = getSharedPreferences("crime", MODE_PRIVATE);
                        String city = crimeInfo.getString("state", "");

                        startActivity(new Intent(getApplicationContext(), CrimeStopperActivity.class)
                                .putExtra("state", city));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        /**
         * Posts the stored unique_id as a UTF-8 form and returns the body as one string. Lines are
         * joined with no separator, and the result is empty whenever the status is not 200 or an
         * exception is caught before reading.
         */
        public String json() {

            List<NameValuePair> optParams = new ArrayList<NameValuePair>();

            // Reads the id afresh from preferences instead of using the id field, so a value saved
            // by refreshDetails after onCreate is picked up here.
            SharedPreferences prefs = getSharedPreferences("my_prefs", MODE_PRIVATE);
            String ids = prefs.getString("id", "");
            optParams.add(new BasicNameValuePair("unique_id", ids));
            StringBuilder sb = new StringBuilder();

            final HttpClient client = new DefaultHttpClient();

            String url = "https://backend.example/api/fetch_crime.php";

            final HttpPost post = new HttpPost(url);
            try {
                post.setEntity(new UrlEncodedFormEntity(optParams, "utf-8"));

                // Blocking network call, which is why this method may only run inside
                // doInBackground and never on the UI thread.
                final HttpResponse resp = client.execute(post);

                final int code = resp.getStatusLine().getStatusCode();
                // Any status other than 200 only prints the code. sb stays empty and the caller's
                // JSON parse then fails and is caught.
                if (code == 200) {
                    final InputStream in = resp.getEntity().getContent();

                    // Scanner.hasNext looks for another token, so reading stops once only
                    // whitespace remains. nextLine strips the line endings; line breaks between
                    // JSON tokens carry no meaning, so the joined text parses the same way.
                    final Scanner scan = new Scanner(in);

                    while (scan.hasNext()) {
                        sb.append(scan.nextLine());
                    }
                    scan.close();

                } else {
                    System.out.println(code);

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The client is shut down on every path, including after caught exceptions, so each
            // request creates and releases its own connection manager.
            client.getConnectionManager().shutdown();
            return sb.toString();

        }
    }

    /**
     * Labels and icons are matched by index, so both arrays and the positions 0 to 6 in the click
     * switch below must keep the same order. Adding a row means adding a label, an icon and a case
     * together.
     */
    private void addDrawerItems() {
        String[] osArray = {"My Profile", "Share LocalHero", "Notifications", "My Markers", "Help Centre", "Logout", "developed by Example Studio"};
        mDrawerList.setAdapter(new CustomNav(this, osArray, new Integer[]{R.drawable.profile, R.drawable.shae, R.drawable.noti, R.drawable.my_icon, R.drawable.help, R.drawable.log, R.drawable.settt}));

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position is the row index in the drawer list, following the order of osArray.
                switch (position) {
                    case 0:

                        startActivity(new Intent(getApplicationContext(), MyProfileActivity.class));
                        break;

                    case 1:

                        // Hands a plain-text invitation to whatever app the user picks from the
                        // system chooser. The store link in the text is built from this app's
                        // package name, so it follows the installed build.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        String message = "Download Local Hero app. " + "If you are an android user, please follow this link to the google play store: " + "https://play.google.com/store/apps/details?id=" + getPackageName() + "  If you are an iPhone user please follow this link to the App store: " + " https://itunes.apple.com/us/app/local-hero/idAPP_STORE_ID?ls=1&mt=8 ";
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                        startActivity(Intent.createChooser(intent, "Share via"));

                        break;

                    case 2:

                        startActivity(new Intent(getApplicationContext(), AhBottomActivity.class));
                        break;

                    case 3:
                        startActivity(new Intent(getApplicationContext(), MyMarkersActivity.class));
                        break;

                    case 4:

                        // Help opens a two-item chooser. Both items open WebViewActivity and
                        // differ only in the page extra, guide or fb, which that activity uses to
                        // pick its page.
                        AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
                        builder.setTitle("Options");
                        CharSequence items[] = new CharSequence[]{"User Guide PDF", "Facebook Support Page"};
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which) {
                                    case 0:

                                        startActivity(new Intent(getApplicationContext(), WebViewActivity.class).putExtra("page", "guide"));
                                        break;

                                    case 1:
                                        startActivity(new Intent(getApplicationContext(), WebViewActivity.class).putExtra("page", "fb"));
                                        break;
                                    case 2:

                                        break;
                                }

                                // Closes the chooser after the choice has been acted on.
                                dialog.cancel();
                            }
                        });

                        builder.create().show();

                        break;

                    case 5:

                        // Logout asks for confirmation first. YES starts logoutt, which deletes
                        // the push token and, on success, clears the stored session and opens the
                        // login screen.
                        AlertDialog.Builder builderss = new AlertDialog.Builder(MapsActivity.this);

                        builderss.setMessage("Are you sure you want to log out?");
                        builderss.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                logoutt l = new logoutt();
                                l.execute();
                            }
                        });
                        builderss.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });

                        builderss.show();
                        break;

                    case 6:

                        // The last drawer row opens a fixed web page in the browser through
                        // ACTION_VIEW.
                        Uri uri = Uri.parse("http://www.studio.example/");
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                        break;
                }
            }
        });

    }

    /**
     * The toggle ties the drawer to the action-bar home button. onPostCreate,
     * onConfigurationChanged and onOptionsItemSelected each forward to it, so it must be created
     * here, before any of them run.
     */
    private void setupDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The title is set to the same text whether the drawer opens or closes, so the
                // activity title never returns after the first drawer movement.
                getSupportActionBar().setTitle("Menu");
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle("Menu");
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }
        };

        // Registering the toggle as the drawer listener lets it animate the indicator and receive
        // the open and close callbacks above.
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The toggle gets the first chance at each item, so the home button opens or closes the
     * drawer. The refresh item restarts the screen the same way the action-bar refresh area does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Shadows the id field only within this method.
        int id = item.getItemId();

        if (id == R.id.action_refresh) {

            startActivity(new Intent(getApplicationContext(), MapsActivity.class));
            finishAffinity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the ready map. If neither location permission is held it returns before adding
     * anything, so the home marker, fetchMarker, the share prompt and both map listeners are all
     * skipped, and a long press does nothing in that case.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                .PERMISSION_GRANTED) {
            return;
        }
        // Enables the location dot and the recentre button, which need one of the location
        // permissions checked above.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Draws the home point from the lat and lng strings read in onCreate. Values saved later
        // by refreshDetails appear only in the next instance, because these fields are not
        // updated.
        LatLng marker = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        mMap.addMarker(new MarkerOptions().position(marker).title("Current Location")).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.current));
        // Zoom 17 is street level, and animateCamera eases the view there rather than jumping.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), 17.0f));

        // fetchMarker draws a second set of points from another endpoint. Those markers are not
        // added to the tap lists, so tapping one opens no detail screen.
        fetchMarker f = new fetchMarker();
        f.execute();

        // pop is 1 only right after insertUser saved a marker and restarted the screen. It is
        // moved to 2 below, so the share prompt appears once per insert.
        final SharedPreferences pref = getSharedPreferences("popup", MODE_PRIVATE);
        String pop = pref.getString("pop", "");

        if (pop.equals("1")) {

            // profile holds the name saved by refreshDetails, used as the sender's name in the
            // share text.
            final SharedPreferences prefs = getSharedPreferences("profile", MODE_PRIVATE);


            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("Would you like to share your marker to Facebook or another shareable app?");
            builder.setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");

                            // Logs the stored share values and the user id before the text is
                            // built.
                            Log.w("share", pref.getString("type", "") + " " + pref.getString("notes", "") + "  " + pref.getString("lat", "") + " " + pref.getString("lng", "") + " " + userid);

                            // The message names the sender, the type and the quoted note, then
                            // links a marker page by owner id and the six-decimal coordinates that
                            // insertUser stored. For type red and note Help, it reads: the name,
                            // placed a red alert on Local Hero, then 'Help' on its own line, then
                            // the link.
                            String message = prefs.getString("name", "") + " " + "placed a " + pref.getString("type", "") + " alert on Local Hero." + "\n" + "'" + pref.getString("notes", "") + "'" + "\n" + "\n" + " To view the location of the alert, follow this link here " +
                                    "http://backend.example/api/markerview.php?unique_id="
                                    + userid + "&&" + "lat=" + pref.getString("lat", "") + "&&" + "long="
                                    + pref.getString("lng", "");


                            intent.putExtra(Intent.EXTRA_TEXT, message);
                            startActivity(Intent.createChooser(intent, "Share via"));

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            builder.create().show();

            // fetchInsert draws the stored markers again behind a progress dialog. fetch, started
            // through refreshDetails, appends to the same four lists, so both passes can record
            // and draw the same entries.
            fetchInsert fi = new fetchInsert();
            fi.execute();

            // Setting pop to 2 keeps the prompt from returning when the screen is rebuilt by
            // refresh. The type, note and coordinates stay in the file until the next insert
            // overwrites them.
            SharedPreferences.Editor editor = getSharedPreferences("popup", MODE_PRIVATE).edit();
            editor.putString("pop", "2");
            editor.commit();

        }


        // A long press starts the placement flow: type dialog, then alertConfirm, then
        // yesNoCamera, then optionally an image, then drawMarker and the note dialog, and finally
        // insertUser.
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(final LatLng latLng) {

                // Placement is refused when the stored latitude string equals this exact literal.
                // The comparison is on text, so the same number written with other digits would
                // not match.
                if (lat.equals("-23.691614")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
                    builder.setMessage("You can not currently place location markers. To experience the full functions of the app, please register your address in the Main Menu under My Profile.");


                    builder.show();

                } else {

                    // The type tiles live in a fresh view for each press. Each tile passes its own
                    // type string and the pressed point to alertConfirm, then closes this dialog.
                    final View view = LayoutInflater.from(cntx).inflate(R.layout.dialog_marker, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
                    builder.setView(view);
                    builder.setCancelable(true);

                    rlamber = view.findViewById(R.id.amber);
                    rlgreen = view.findViewById(R.id.green);
                    rlred = view.findViewById(R.id.red);
                    rlpet = view.findViewById(R.id.pet);
                    rlfire = view.findViewById(R.id.fire);
                    rlaccident = view.findViewById(R.id.accident);
                    rlgarage = view.findViewById(R.id.garagesale);
                    rltruck = view.findViewById(R.id.foodtruck);
                    rlmissing = view.findViewById(R.id.missing);


                    // The dialog is created before the listeners are attached, so each listener
                    // can close it through the final reference.
                    final AlertDialog alertDialogAndroid = builder.create();
                    alertDialogAndroid.show();

                    // The type strings passed from here are the ones drawMarker, fetch and
                    // fetchInsert compare against, so a new tile needs matching branches in all
                    // three or its markers will never get an icon.
                    rlmissing.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            alertConfirm("missing persons", latLng);
                            alertDialogAndroid.dismiss();
                        }
                    });

                    rlamber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            alertConfirm("amber", latLng);
                            alertDialogAndroid.dismiss();
                        }
                    });

                    rlgreen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertConfirm("green", latLng);
                            alertDialogAndroid.dismiss();

                        }
                    });

                    rlred.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertConfirm("red", latLng);
                            alertDialogAndroid.dismiss();
                        }
                    });

                    rlpet.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertConfirm("lost animal", latLng);
                            alertDialogAndroid.dismiss();
                        }
                    });

                    rlfire.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertConfirm("fire warning", latLng);
                            alertDialogAndroid.dismiss();
                        }
                    });

                    rlaccident.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertConfirm("traffic incident", latLng);
                            alertDialogAndroid.dismiss();
                        }
                    });

                    rlgarage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertConfirm("garage sale", latLng);
                            alertDialogAndroid.dismiss();
                        }
                    });

                    rltruck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertConfirm("food truck", latLng);
                            alertDialogAndroid.dismiss();
                        }
                    });

                }
            }


        });



        // A tap is matched against the parallel lists by exact coordinate equality. This works
        // because fetch and fetchInsert build each marker from the same doubles they store, and
        // LatLng leaves in-range values unchanged.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker arg0) {

                // Kept in fields because fetchdetails reads the tapped position later, outside
                // this listener.
                markerLatitude = arg0.getPosition().latitude;
                markerLongitude = arg0.getPosition().longitude;

                // Every index is checked without stopping at the first match, so if one position
                // was recorded twice the detail screen is started once per match.
                for (int i = 0; i < dallat.size(); i++) {

                    candidateLatitude = dallat.get(i);
                    candidateLongitude = dallng.get(i);
                    // uid is rewritten on each pass and ends holding the owner id of the last
                    // index, whether or not it matched.
                    uid = alunique_id.get(i).toString();

                    if (markerLatitude == candidateLatitude && markerLongitude == candidateLongitude) {

                        // Whether the tapped marker belongs to this user or to someone else, the
                        // detail screen is started with the same four extras.
                        if (id.equals(uid)) {
                            uid = alunique_id.get(i).toString();
                            startActivity(new Intent(getApplicationContext(),
                                    MarkerDetailActivity.class).
                                    putExtra("lat", markerLatitude).
                                    putExtra("lng", markerLongitude).putExtra("id", uid).putExtra("marker", "current"));

                        } else {

                            uid = alunique_id.get(i).toString();
                            startActivity(new Intent(getApplicationContext(),
                                    MarkerDetailActivity.class).
                                    putExtra("lat", markerLatitude).
                                    putExtra("lng", markerLongitude).putExtra("id", uid).putExtra("marker", "current"));

                        }
                    }

                }


                // Returning false leaves the map's default tap handling in place, which moves the
                // camera to the marker and opens its info window if it has one.
                return false;
            }
        });

    }


    /**
     * Confirms the chosen type before any marker exists. Cancel drops the pressed point entirely;
     * OK passes the point and type on to yesNoCamera.
     */
    public void alertConfirm(final String type, final LatLng latLng) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.PauseDialog);

        // amber is the only type given an as its article, matching its leading vowel; all other
        // types get a.
        if (type.equals("amber")) {
            builder.setMessage("Are you sure you want to add an " + type + " marker on the map?");
        } else {

            builder.setMessage("Are you sure you want to add a " + type + " marker on the map?");
        }
        // The dialog is dismissed after yesNoCamera has queued its own dialog, so the next
        // question is shown as this one closes.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                yesNoCamera(latLng, type);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });


        builder.show();
    }


    /**
     * Stores the point and type in fields before asking about an image. The permission result and
     * the image dialogs come back through callbacks that carry neither, so they read them from
     * latLngInsert and typeInsert.
     */
    public void yesNoCamera(final LatLng latLng, final String markerType) {

        latLngInsert = latLng;
        typeInsert = markerType;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Would you like to add an image specific to this marker?");
        builder.setCancelable(false);
        // NO skips the image and draws at once; chosenImage is not touched on this path.
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                drawMarker(latLng, markerType);
            }
        });

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // YES goes through the camera permission check before offering camera or gallery.
                givePermission();
            }
        });

        builder.show();

    }

    /**
     * On API 23 and later without CAMERA, it requests the permission with request code 1, and the
     * flow resumes in onRequestPermissionsResult. Otherwise it goes straight to cameraGallery. The
     * result of the rationale query is discarded, so the request is made in every case where the
     * permission is missing.
     */
    public void givePermission(){


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(MapsActivity.this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.shouldShowRequestPermissionRationale(MapsActivity.this,
                        Manifest.permission.CAMERA);
                ActivityCompat.requestPermissions(MapsActivity.this,
                        new String[]{android.Manifest.permission.CAMERA},
                        1);

            } else {

                cameraGallery();
            }

        } else {

            cameraGallery();
        }
    }

    /**
     * Request code 1 is the camera request from givePermission. When it is denied or cancelled,
     * the marker is still drawn from the stored point and type, only without a new image.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // If request is cancelled, the result arrays are empty.
            case 1: {

                // A cancelled request delivers an empty array, which the length check routes to
                // the denied branch instead of reading index 0.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    permission = "yes";
                    cameraGallery();

                } else {

                    drawMarker(latLngInsert, typeInsert);
                }
                return;
            }
        }
    }

    /**
     * Not cancellable, so the user must pick a source. Each result comes back through
     * onActivityResult, the camera with code 1 and the gallery with code 100.
     */
    public void cameraGallery() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Please choose one option.\n" + "(Maximum 1 image is allowed.)");
        builder.setCancelable(false);

        builder.setPositiveButton("From Camera", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // With no output file set, the capture app returns only a small thumbnail in the
                // data extra, which onActivityResult reads.
                Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                startActivityForResult(intentPicture, 1);
            }
        });

        builder.setNegativeButton("From Gallery", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                openImageChooser();
            }
        });

        builder.show();
    }


    /**
     * Lets the user pick any image type through a chooser; the result arrives with request code
     * 100.
     */
    void openImageChooser() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 100);
    }

    /**
     * Looks up the file path for a content URI through the DATA column. It returns null when the
     * provider gives no cursor, no rows or no such column, and it closes any cursor it received.
     */
    public String getPathFromURI(Uri contentUri) {
        String path = null;
        String[] proj = {MediaStore.MediaColumns.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        // a provider may answer no cursor, or one without the data column
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (column_index >= 0) {
                path = cursor.getString(column_index);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }

    /**
     * Compresses to PNG, which is lossless, so the quality argument of 100 has no effect. It then
     * Base64-encodes with DEFAULT flags, which insert a line break every 76 characters, and also
     * stores the text in encodedImage.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Only successful results are handled. A cancelled picker or camera leaves the flow where it
     * stopped, with no marker drawn and no dialog shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            // Code 100 is the gallery chooser. Every other successful code is treated as a camera
            // result.
            if (requestCode == 100) {

                Uri uri = data.getData();
                if (uri != null) {

                    // The returned path is not stored; the bitmap below is loaded from the URI
                    // itself.
                    getPathFromURI(uri); // from Gallery

                    Bitmap bitmap = null;
                    // An unreadable image returns early, so neither the preview nor the marker
                    // follows.
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }


                    // Forces the image to 500 by 500 pixels without filtering, so a 1000 by 600
                    // picture is squeezed into a square rather than cropped.
                    Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, 500, 500, false);

                    //encoding image to string
                    chosenImage = getStringImage(bitmap1);


                    showImage(bitmap1);
                }
            } else {

                // The camera's thumbnail comes back as a Bitmap in the data extra and goes through
                // the same scaling and encoding as a gallery image.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data"); // from Camera

                Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, 500, 500, false);

                chosenImage = getStringImage(bitmap1);


                showImage(bitmap1);

            }
        }

    }

    /**
     * Previews the scaled image. Continue draws the marker with the stored point and type.
     * Choosing another image reopens cameraGallery, whose new result replaces chosenImage and
     * brings this preview back.
     */
    public void showImage(final Bitmap bitmap) {

        final View view = LayoutInflater.from(cntx).inflate(R.layout.layout_image_confirm, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(cntx);

        // Not cancellable, so the flow can only leave through one of the two text buttons.
        builder.setCancelable(false);
        builder.setView(view);

        ImageView iv = view.findViewById(R.id.choose_image);
        iv.setImageBitmap(bitmap);

        TextView cont = view.findViewById(R.id.tv_con);
        TextView anotherImage = view.findViewById(R.id.tv_another);

        final AlertDialog alertDialogAndroid = builder.create();
        alertDialogAndroid.show();


        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                drawMarker(latLngInsert, typeInsert);
                alertDialogAndroid.dismiss();
            }
        });

        anotherImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cameraGallery();
                alertDialogAndroid.dismiss();
            }
        });
    }

    /**
     * Type kept alongside latLngInsert between yesNoCamera and the final drawMarker call.
     */
    String typeInsert;

    /**
     * Draws the marker locally, records its type in seltype, formats the point into sellat and
     * sellng, then asks for a note; only a non-empty note starts insertUser. The marker stays on
     * this map even if the note is cancelled or left empty. A type outside the nine known strings
     * adds nothing and shows no dialog.
     */
    private void drawMarker(LatLng point, String markerType) {

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(point);


        double latitude = point.latitude;
        double longitude = point.longitude;

        try {
            // Locale.US fixes the decimal separator to a dot whatever the device language. Six
            // places round 51.5073509 to 51.507351, and insertUser, the share prompt values and
            // the distance check after insert all use these strings.
            sellat = String.format(Locale.US, "%.6f", latitude);
            sellng = String.format(Locale.US, "%.6f", longitude);

        } catch (NumberFormatException e) {
        }


        // Each branch differs only in its icon and stored type; green and amber share one branch
        // that picks the icon by type.
        if (markerType.equals("red")) {


            mMap.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red));
            seltype = "red";


            // The note dialog is built from cntx, the activity, so it can be shown from within
            // other dialog and image callbacks.
            final View view = LayoutInflater.from(cntx).inflate(R.layout.user_input_dialog_box, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(cntx);
            builder.setView(view);

            final EditText userInputDialogEditText = view.findViewById(R.id.userInputDialog);
            builder.setCancelable(true)
                    .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            // Read when Add is pressed. The dialog closes on either button, so an
                            // empty note ends the flow with only a toast, and nothing is sent.
                            notes = userInputDialogEditText.getText().toString();

                            if (notes.isEmpty()) {

                                Toast.makeText(MapsActivity.this, "Marker without note can't be entered.", Toast.LENGTH_SHORT).show();
                            } else {
                                // A fresh task each time, because an AsyncTask instance can only
                                // be executed once.
                                insertUser iu = new insertUser();
                                iu.execute();
                            }

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            //closes the dialog
                            dialog.cancel();
                        }
                    });

            builder.create().show();


        } else if (markerType.equals("green") || markerType.equals("amber")) {


            // Picks the amber icon for amber and the green icon otherwise, while seltype keeps the
            // exact type string for the server.
            mMap.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(markerType.equals("amber") ? R.drawable.amber : R.drawable.green));
            seltype = markerType;


            final View view = LayoutInflater.from(cntx).inflate(R.layout.user_input_dialog_box, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(cntx);
            builder.setView(view);

            final EditText userInputDialogEditText = view.findViewById(R.id.userInputDialog);
            builder.setCancelable(true)
                    .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            // isEmpty does not trim, so a note made of a single space passes this
                            // check and is sent.
                            notes = userInputDialogEditText.getText().toString();

                            if (notes.isEmpty()) {

                                Toast.makeText(MapsActivity.this, "Marker without note can't be entered.", Toast.LENGTH_SHORT).show();
                            } else {
                                insertUser iu = new insertUser();
                                iu.execute();
                            }

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            //closes the dialog
                            dialog.cancel();
                        }
                    });

            builder.create().show();


        } else if (markerType.equals("missing persons")) {


            // Icon and stored type are set before the note dialog opens, so the marker shows even
            // if no note follows.
            mMap.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.missing));
            seltype = "missing persons";


            final View view = LayoutInflater.from(cntx).inflate(R.layout.user_input_dialog_box, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(cntx);
            builder.setView(view);

            final EditText userInputDialogEditText = view.findViewById(R.id.userInputDialog);
            builder.setCancelable(true)
                    .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            // notes is a shared field, read later by insertUser's form and copied
                            // into the popup preferences after a successful insert.
                            notes = userInputDialogEditText.getText().toString();

                            if (notes.isEmpty()) {

                                Toast.makeText(MapsActivity.this, "Marker without note can't be entered.", Toast.LENGTH_SHORT).show();
                            } else {
                                insertUser iu = new insertUser();
                                iu.execute();
                            }

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            //closes the dialog
                            dialog.cancel();
                        }
                    });

            builder.create().show();

        } else if (markerType.equals("lost animal")) {


            // Lost animal markers use the pet icon; fetch and fetchInsert map the same type string
            // to the same image.
            mMap.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pet));
            seltype = "lost animal";

            final View view = LayoutInflater.from(cntx).inflate(R.layout.user_input_dialog_box, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(cntx);
            builder.setView(view);

            final EditText userInputDialogEditText = view.findViewById(R.id.userInputDialog);
            builder.setCancelable(true)
                    .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            // The same note rule applies: only an empty string is refused, and the
                            // note dialog closes either way.
                            notes = userInputDialogEditText.getText().toString();

                            if (notes.isEmpty()) {

                                Toast.makeText(MapsActivity.this, "Marker without note can't be entered.", Toast.LENGTH_SHORT).show();
                            } else {
                                insertUser iu = new insertUser();
                                iu.execute();
                            }


                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            //closes the dialog
                            dialog.cancel();
                        }
                    });

            builder.create().show();


        } else if (markerType.equals("fire warning")) {

            // Fire warning markers use the fire icon, matching the mapping in fetch and
            // fetchInsert.
            mMap.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fire));
            seltype = "fire warning";

            final View view = LayoutInflater.from(cntx).inflate(R.layout.user_input_dialog_box, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(cntx);
            builder.setView(view);

            final EditText userInputDialogEditText = view.findViewById(R.id.userInputDialog);
            builder.setCancelable(true)
                    .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            // A non-empty note starts insertUser, which reads sellat, sellng,
                            // seltype and notes from the fields set in this call.
                            notes = userInputDialogEditText.getText().toString();

                            if (notes.isEmpty()) {

                                Toast.makeText(MapsActivity.this, "Marker without note can't be entered.", Toast.LENGTH_SHORT).show();
                            } else {
                                insertUser iu = new insertUser();
                                iu.execute();
                            }


                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            //closes the dialog
                            dialog.cancel();
                        }
                    });

            builder.create().show();

        } else if (markerType.equals("traffic incident")) {


            // Traffic incident markers use the accident icon, matching fetch and fetchInsert.
            mMap.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.accident));
            seltype = "traffic incident";

            final View view = LayoutInflater.from(cntx).inflate(R.layout.user_input_dialog_box, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(cntx);
            builder.setView(view);

            final EditText userInputDialogEditText = view.findViewById(R.id.userInputDialog);
            builder.setCancelable(true)
                    .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            // An empty note shows a toast and leaves the marker on this map
                            // without saving it.
                            notes = userInputDialogEditText.getText().toString();

                            if (notes.isEmpty()) {

                                Toast.makeText(MapsActivity.this, "Marker without note can't be entered.", Toast.LENGTH_SHORT).show();
                            } else {
                                insertUser iu = new insertUser();
                                iu.execute();
                            }


                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            //closes the dialog
                            dialog.cancel();
                        }
                    });

            builder.create().show();

        } else if (markerType.equals("food truck")) {

            // Food truck markers use the truck icon, matching fetch and fetchInsert.
            mMap.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.truck));
            seltype = "food truck";

            final View view = LayoutInflater.from(cntx).inflate(R.layout.user_input_dialog_box, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(cntx);
            builder.setView(view);

            final EditText userInputDialogEditText = view.findViewById(R.id.userInputDialog);
            builder.setCancelable(true)
                    .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            // Only a non-empty note reaches insertUser; Cancel leaves a marker on
                            // the map that was never saved.
                            notes = userInputDialogEditText.getText().toString();

                            if (notes.isEmpty()) {

                                Toast.makeText(MapsActivity.this, "Marker without note can't be entered.", Toast.LENGTH_SHORT).show();
                            } else {

                                insertUser iu = new insertUser();
                                iu.execute();
                            }

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            //closes the dialog
                            dialog.cancel();
                        }
                    });

            builder.create().show();


        } else if (markerType.equals("garage sale")) {

            // Garage sale markers use the sale icon, matching fetch and fetchInsert.
            mMap.addMarker(markerOptions).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sale));
            seltype = "garage sale";


            final View view = LayoutInflater.from(cntx).inflate(R.layout.user_input_dialog_box, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(cntx);
            builder.setView(view);

            final EditText userInputDialogEditText = view.findViewById(R.id.userInputDialog);
            builder.setCancelable(true)
                    .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            // As in the other branches, the dialog closes after Add whether or not
                            // the note was accepted.
                            notes = userInputDialogEditText.getText().toString();

                            if (notes.isEmpty()) {

                                Toast.makeText(MapsActivity.this, "Marker without note can't be entered.", Toast.LENGTH_SHORT).show();
                            } else {

                                insertUser iu = new insertUser();
                                iu.execute();
                            }

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                            //closes the dialog
                            dialog.cancel();
                        }
                    });

            builder.create().show();

        }

    }


    /**
     * Returns a_ followed by a number from 0 to 9999, for example a_4821. With only 10000 possible
     * values, two markers can be given the same id.
     */
    private String getRandomNumber() {
        Random ran = new Random();
        int randomNumber = ran.nextInt(10000);
        return "a_" + randomNumber;
    }


    /**
     * Loads a second list of points and draws each with the safetylogo icon. It posts an empty
     * form and reads only lat and lng, so these markers carry no type or owner and are kept out of
     * the tap lists.
     */
    class fetchMarker extends AsyncTask<Void, Void, Void> {

        String incoming;

        @Override
        protected Void doInBackground(Void... voids) {

            // The reply is logged in full before parsing, including when it is empty.
            incoming = json();
            Log.e("fetchMarkerResponse", incoming);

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
                JSONObject obj = new JSONObject(incoming);
                // success must be the string 1. Any other value draws nothing, and a missing key
                // throws JSONException, which is caught below.
                if (obj.getString("success").equals("1")) {

                    JSONArray msgArray = obj.getJSONArray("message");

                    for (int i = 0; i < msgArray.length(); i++) {
                        JSONObject msgjsonObject = msgArray.getJSONObject(i);

                        // fetchedLocation is reused as scratch space for each entry. An entry
                        // whose lat or lng does not parse is skipped, and the rest still draw.
                        try {
                            fetchedLocation.setLatitude(Double.parseDouble(msgjsonObject.getString("lat")));
                            fetchedLocation.setLongitude(Double.parseDouble(msgjsonObject.getString("lng")));

                        } catch (NumberFormatException e) {
                            // no place to draw it at
                            continue;
                        }

                        LatLng mark = new LatLng(fetchedLocation.getLatitude(), fetchedLocation.getLongitude());
                        mMap.addMarker(new MarkerOptions().position(mark)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.safetylogo));


                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

        /**
         * Posts an empty UTF-8 form, since optParams stays empty, and returns the body as one
         * string, or an empty one on failure.
         */
        public String json() {
            List<NameValuePair> optParams = new ArrayList<NameValuePair>();

            StringBuilder sb = new StringBuilder();

            final HttpClient client = new DefaultHttpClient();

            String url = "http://www.studio.example/safetyhouse/fetchlatlong.php";

            final HttpPost post = new HttpPost(url);
            try {
                post.setEntity(new UrlEncodedFormEntity(optParams, "utf-8"));

                final HttpResponse resp = client.execute(post);
                final int code = resp.getStatusLine().getStatusCode();
                // Only status 200 is read. Otherwise the code is printed and the empty result
                // makes onPostExecute fall into its JSONException handler.
                if (code == 200) {
                    final InputStream in = resp.getEntity().getContent();

                    final Scanner scan = new Scanner(in);
                    while (scan.hasNext()) {
                        sb.append(scan.nextLine());
                    }
                    scan.close();
                } else {
                    System.out.println(code);

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
            return sb.toString();
        }
    }


    /**
     * Signs the user out when logoutt's token deletion does not report success. It asks the server
     * about the user id and, on a success reply, performs the same local sign-out as logoutt.
     */
    class userexist extends AsyncTask<Void, Void, Void> {

        String incoming;

        @Override
        protected Void doInBackground(Void... voids) {

            incoming = json();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Holds the screen behind a non-cancellable dialog until the reply is handled.
            progressDialog = new ProgressDialog(cntx);
            progressDialog.setMessage("Loading..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressDialog.dismiss();

            try {
                JSONObject ob = new JSONObject(incoming);
                // Only a success value of 1 signs out; any other reply leaves the user signed in
                // with no message.
                if (ob.getString("success").equals("1")) {

                    Toast.makeText(getApplicationContext(), "Logged Out", Toast.LENGTH_SHORT).show();

                    // Clearing my_prefs removes the stored id and coordinates that onCreate reads,
                    // so a later MapsActivity would start with empty values.
                    SharedPreferences shh = getSharedPreferences("my_prefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = shh.edit();
                    editor1.clear();
                    editor1.commit();

                    // check keeps its other keys and only has first set to no, while fixx and
                    // signup are cleared completely.
                    SharedPreferences pref = getSharedPreferences("check",MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = pref.edit();
                    editor2.putString("first","no");
                    editor2.commit();

                    SharedPreferences pre = getSharedPreferences("fixx",MODE_PRIVATE);
                    SharedPreferences.Editor edi = pre.edit();
                    edi.clear();
                    edi.commit();

                    SharedPreferences pr = getSharedPreferences("signup",MODE_PRIVATE);
                    SharedPreferences.Editor edit = pr.edit();
                    edit.clear();
                    edit.commit();


                    // LoginActivity becomes the visible screen, and finishAffinity closes this
                    // activity and those below it, so Back does not return to the map.
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finishAffinity();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        /**
         * Posts the id field as unique_id; that value was read in onCreate, before any sign-out
         * could clear preferences.
         */
        public String json() {

            List<NameValuePair> optParams = new ArrayList<NameValuePair>();

            optParams.add(new BasicNameValuePair("unique_id", id));
            StringBuilder sb = new StringBuilder();

            final HttpClient client = new DefaultHttpClient();

            final HttpPost post = new HttpPost(userexist);
            try {
                post.setEntity(new UrlEncodedFormEntity(optParams, "utf-8"));

                final HttpResponse resp = client.execute(post);
                final int code = resp.getStatusLine().getStatusCode();
                // A status other than 200 yields an empty reply, which fails to parse, so the user
                // stays signed in.
                if (code == 200) {
                    final InputStream in = resp.getEntity().getContent();

                    final Scanner scan = new Scanner(in);
                    while (scan.hasNext()) {
                        sb.append(scan.nextLine());
                    }
                    scan.close();
                } else {
                    System.out.println(code);

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
            return sb.toString();

        }
    }


    /**
     * Opens the same fixed web page as the last drawer row, through ACTION_VIEW.
     */
    public void ads(View v) {

        Uri uri = Uri.parse("http://www.studio.example/");
        Intent ii = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(ii);
    }


    /**
     * Requests loUrl with an empty form. When status equals ok in any letter case, it stores the
     * first result's formatted_address in the address field.
     */
    class add extends AsyncTask<Void, Void, Void> {

        String incoming;

        @Override
        protected Void doInBackground(Void... voids) {

            incoming = json();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(cntx);
            progressDialog.setMessage("Loading..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressDialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(incoming);

                // equalsIgnoreCase accepts OK, ok or Ok. An empty results array throws
                // JSONException, which is caught below.
                if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                    JSONObject results = jsonObject.getJSONArray("results").getJSONObject(0);
                    address = results.getString("formatted_address");
                    Toast.makeText(gps, "address", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        public String json() {

            List<NameValuePair> optParams = new ArrayList<NameValuePair>();

            StringBuilder sb = new StringBuilder();

            final HttpClient client = new DefaultHttpClient();

            // The request target is taken from the loUrl field when the task runs.
            final HttpPost post = new HttpPost(loUrl);
            try {
                post.setEntity(new UrlEncodedFormEntity(optParams, "utf-8"));

                final HttpResponse resp = client.execute(post);
                final int code = resp.getStatusLine().getStatusCode();
                if (code == 200) {
                    final InputStream in = resp.getEntity().getContent();

                    final Scanner scan = new Scanner(in);
                    while (scan.hasNext()) {
                        sb.append(scan.nextLine());
                    }
                    scan.close();
                } else {
                    System.out.println(code);

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
            return sb.toString();

        }
    }


    /**
     * Starts one sendPush per stored id, then restarts the screen. sendPush posts seltype and
     * arUni, so pUni reaches only the log here. An empty list goes straight to the restart.
     */
    public void pus() {

        for (int i = 0; i < arrayListPush.size(); i++) {


            pUni = arrayListPush.get(i).toString();
            Log.v("uni", pUni);


            sendPush sp = new sendPush();
            sp.execute();
        }

        // finishAffinity closes this instance while the tasks started above keep running, because
        // AsyncTask work does not stop with the activity.
        startActivity(new Intent(getApplicationContext(), MapsActivity.class));
        finishAffinity();
    }


    /**
     * Saves the new marker, then picks which users to notify, stores the share-prompt values,
     * restarts the screen and starts sendPush, in that order.
     */
    class insertUser extends AsyncTask<Void, Void, Void> {

        String incoming;

        @Override
        protected Void doInBackground(Void... voids) {

            incoming = json();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it stays in front of the map until the insert
            // reply arrives.
            progressDialog = new ProgressDialog(cntx);
            progressDialog.setMessage("Inserting...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();


            try {
                JSONObject obj = new JSONObject(incoming);
                // A success value of 0 only shows a toast. Any other value, including values other
                // than 1, is treated as a saved marker.
                if (obj.getString("success").equals("0")) {

                    Toast.makeText(getApplicationContext(), "some error occured", Toast.LENGTH_SHORT).show();

                } else {

                    Log.v("inJso", incoming);

                    // markerLoc is reused for every returned user. centerLocation is the new
                    // marker's point, parsed back from the six-decimal strings that drawMarker
                    // made.
                    Location markerLoc = new Location("");
                    Location centerLocation = new Location("");
                    centerLocation.setLatitude(Double.parseDouble(sellat));
                    centerLocation.setLongitude(Double.parseDouble(sellng));


                    JSONArray msgArray = obj.getJSONArray("message");

                    // Each message entry describes another user: a home point in lat and longee
                    // and a chosen alert range in distnc.
                    for (int i = 0; i < msgArray.length(); i++) {
                        JSONObject msgjsonObject = msgArray.getJSONObject(i);

                        // Users with an empty lat or longee are skipped before any parsing.
                        if (!msgjsonObject.getString("lat").equals("") && !msgjsonObject.getString("longee").equals("")) {

                            markerLoc.setLatitude(Double.parseDouble(msgjsonObject.getString("lat")));
                            markerLoc.setLongitude(Double.parseDouble(msgjsonObject.getString("longee")));


                            // distanceTo gives metres along the earth's surface. For example, two
                            // points 0.01 degrees apart in both latitude and longitude near the
                            // equator are about 1,570 m apart.
                            float disInMeter = centerLocation.distanceTo(markerLoc);
                            String des = msgjsonObject.getString("distnc");


                            // Each user is matched only against their own range, so these checks
                            // are independent, yet at most one can add the id. At 1,500 m, distnc
                            // 2km adds the user and 500m does not; the boundary is inclusive.
                            if (disInMeter <= 500 && des.equals("500m")) {


                                arrayListPush.add(msgjsonObject.getString("unique_id"));

                            }

                            if (disInMeter <= 2000 && des.equals("2km")) {

                                arrayListPush.add(msgjsonObject.getString("unique_id"));

                            }

                            if (disInMeter <= 5000 && des.equals("5km")) {

                                arrayListPush.add(msgjsonObject.getString("unique_id"));

                            }

                            if (disInMeter <= 10000 && des.equals("10km")) {

                                arrayListPush.add(msgjsonObject.getString("unique_id"));

                            }

                            if (disInMeter <= 50000 && des.equals("50km")) {

                                arrayListPush.add(msgjsonObject.getString("unique_id"));

                            }

                            // all ignores distance entirely. A distnc value outside the six listed
                            // strings adds nothing, so that user is never notified.
                            if (des.equals("all")) {

                                arrayListPush.add(msgjsonObject.getString("unique_id"));

                            }

                        }


                    }

                    Log.w("values", notes + " " + sellat + " " + sellng + " " + seltype);
                    // pop 1 together with the note, point and type lets the next instance's
                    // onMapReady offer to share this marker once.
                    SharedPreferences.Editor editor = getSharedPreferences("popup", MODE_PRIVATE).edit();
                    editor.putString("pop", "1");
                    editor.putString("notes", notes);
                    editor.putString("lat", sellat);
                    editor.putString("lng", sellng);
                    editor.putString("type", seltype);
                    editor.commit();

                    // The screen restarts before sendPush is started. The remaining steps still
                    // run on this finishing instance and use its fields.
                    startActivity(new Intent(getApplicationContext(), MapsActivity.class));
                    finishAffinity();


                    // Turns the collected ids into JSON array text such as ["u1","u2"]. Any
                    // backslashes added by the encoder are then replaced with spaces.
                    JSONArray json = new JSONArray(arrayListPush);

                    arUni = json.toString();
                    arUni = arUni.replaceAll("\\\\", " ");

                    Log.v("array", arrayListPush.toString());
                    Log.w("aruni", arUni);

                    // The push request carries seltype and arUni, both set by this point.
                    sendPush sp = new sendPush();
                    sp.execute();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        /**
         * Builds the insert form from fields set earlier in the placement flow and posts it to
         * url2.
         */
        public String json() {

            List<NameValuePair> optParams = new ArrayList<NameValuePair>();


            Calendar c = Calendar.getInstance();

            // Three stamps from one instant: dat uses 12-hour time with an AM or PM marker, hrs
            // uses 24-hour HH:mm, and dats uses year-month-day with 24-hour time. So 14:05 gives
            // 02:05 PM in dat and 14:05 in hrs. None of the formatters sets a locale, so the
            // device default decides digits and markers.
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm aa");
            SimpleDateFormat dffs = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SimpleDateFormat dfs = new SimpleDateFormat("HH:mm");
            String formattedDate = df.format(c.getTime());
            String time = dfs.format(c.getTime());
            String yes = dffs.format(c.getTime());


            // Generated once per request, so a retried insert would carry a new marker id.
            String marker_id = getRandomNumber();


            optParams.add(new BasicNameValuePair("lat", sellat));
            optParams.add(new BasicNameValuePair("long", sellng));
            optParams.add(new BasicNameValuePair("unique_id", id));
            optParams.add(new BasicNameValuePair("type", seltype));
            // The expiry field is sent as the fixed text 1 Week for every marker.
            optParams.add(new BasicNameValuePair("time", "1 Week"));
            optParams.add(new BasicNameValuePair("notes", notes));
            optParams.add(new BasicNameValuePair("dat", formattedDate));
            optParams.add(new BasicNameValuePair("hrs", time));
            optParams.add(new BasicNameValuePair("dats", yes));
            // chosenImage is the Base64 PNG from onActivityResult, or null when no image was
            // picked on this instance.
            optParams.add(new BasicNameValuePair("file", chosenImage));
            optParams.add(new BasicNameValuePair("marker_id", marker_id));


            // The logged form includes the note, the coordinates and the full image text.
            Log.v("insert", optParams.toString());

            StringBuilder sb = new StringBuilder();

            final HttpClient client = new DefaultHttpClient();

            final HttpPost post = new HttpPost(url2);
            try {
                post.setEntity(new UrlEncodedFormEntity(optParams, "utf-8"));

                final HttpResponse resp = client.execute(post);
                final int code = resp.getStatusLine().getStatusCode();
                // Only a 200 reply is read. An empty result makes onPostExecute fail to parse, so
                // neither the restart nor the push happens.
                if (code == 200) {
                    final InputStream in = resp.getEntity().getContent();

                    final Scanner scan = new Scanner(in);
                    while (scan.hasNext()) {
                        sb.append(scan.nextLine());
                    }
                    scan.close();
                } else {
                    System.out.println(code);

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
            return sb.toString();

        }
    }


    /**
     * Loads this user's stored markers and keeps those inside the radius chosen in the noti
     * preferences. Each kept marker is recorded in the four parallel lists and drawn with its
     * type's icon.
     */
    class fetch extends AsyncTask<Void, Void, Void> {

        String incoming;

        @Override
        protected Void doInBackground(Void... voids) {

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
                JSONObject obj = new JSONObject(incoming);
                // Any success value other than 0 is read as a list of markers under message.
                if (!obj.getString("success").equals("0")) {

                    JSONArray msgArray = obj.getJSONArray("message");

                    for (int i = 0; i < msgArray.length(); i++) {
                        JSONObject msgjsonObject = msgArray.getJSONObject(i);

                        // markerLocation is overwritten for each entry; unparsable coordinates
                        // skip only that entry.
                        try {
                            markerLocation.setLatitude(Double.parseDouble(msgjsonObject.getString("lat")));
                            markerLocation.setLongitude(Double.parseDouble(msgjsonObject.getString("longee")));

                        } catch (NumberFormatException e) {
                            // no place to draw it at
                            continue;
                        }

                        // Metres from the home point parsed in onCreate to this entry.
                        float disInMeter = userLocation.distanceTo(markerLocation);




                        // showw selects the radius. 500 means 500 m; 2, 5, 10 and 50 mean
                        // kilometres; empty or all shows every entry, and any other value is also
                        // treated as no limit.
                        SharedPreferences show = getSharedPreferences("noti", MODE_PRIVATE);
                        String shows = show.getString("showw", "");

                        // With showw at 500, an entry 480 m away is kept and one 520 m away is
                        // dropped, leaving no trace in the lists or on the map.
                        if (shows.equals("500")) {
                            if (disInMeter <= 500) {
                                // The four lists grow together so that one index names one marker;
                                // the tap listener relies on that alignment.
                                dallat.add(markerLocation.getLatitude());
                                dallng.add(markerLocation.getLongitude());
                                altype.add(msgjsonObject.getString("type"));
                                alunique_id.add(msgjsonObject.getString("unique_id"));

                                // A type outside the nine known strings is still recorded in the
                                // lists but gets no marker, so it can never be tapped.
                                if (msgjsonObject.getString("type").equals("green")) {


                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.green));

                                } else if (msgjsonObject.getString("type").equals("red")) {


                                    // The icon for each type matches the one drawMarker uses, so a
                                    // freshly placed marker and a fetched one look the same.
                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red));


                                } else if (msgjsonObject.getString("type").equals("amber")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.amber));


                                } else if (msgjsonObject.getString("type").equals("missing persons")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.missing));


                                } else if (msgjsonObject.getString("type").equals("lost animal")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pet));


                                } else if (msgjsonObject.getString("type").equals("fire warning")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fire));


                                } else if (msgjsonObject.getString("type").equals("traffic incident")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.accident));


                                } else if (msgjsonObject.getString("type").equals("garage sale")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sale));

                                } else if (msgjsonObject.getString("type").equals("food truck")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.truck));

                                }
                            }

                        }else if(shows.equals("2")) {
                            // 2 means 2 km: an entry 1,800 m away is kept and one 2,100 m away is
                            // dropped.
                            if (disInMeter <= 2000) {

                                dallat.add(markerLocation.getLatitude());
                                dallng.add(markerLocation.getLongitude());
                                altype.add(msgjsonObject.getString("type"));
                                alunique_id.add(msgjsonObject.getString("unique_id"));

                                if (msgjsonObject.getString("type").equals("green")) {


                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.green));

                                } else if (msgjsonObject.getString("type").equals("red")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red));

                                } else if (msgjsonObject.getString("type").equals("amber")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.amber));

                                } else if (msgjsonObject.getString("type").equals("missing persons")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.missing));

                                } else if (msgjsonObject.getString("type").equals("lost animal")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pet));

                                } else if (msgjsonObject.getString("type").equals("fire warning")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fire));

                                } else if (msgjsonObject.getString("type").equals("traffic incident")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.accident));

                                } else if (msgjsonObject.getString("type").equals("garage sale")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sale));


                                } else if (msgjsonObject.getString("type").equals("food truck")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.truck));

                                }
                            }
                        }
                        else if(shows.equals("5")){
                            // 5 means 5 km, compared as 5000 m with an inclusive boundary.
                            if (disInMeter <= 5000) {

                                dallat.add(markerLocation.getLatitude());
                                dallng.add(markerLocation.getLongitude());
                                altype.add(msgjsonObject.getString("type"));
                                alunique_id.add(msgjsonObject.getString("unique_id"));

                                if (msgjsonObject.getString("type").equals("green")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.green));

                                } else if (msgjsonObject.getString("type").equals("red")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red));

                                } else if (msgjsonObject.getString("type").equals("amber")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.amber));

                                } else if (msgjsonObject.getString("type").equals("missing persons")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.missing));

                                } else if (msgjsonObject.getString("type").equals("lost animal")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pet));

                                } else if (msgjsonObject.getString("type").equals("fire warning")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fire));

                                } else if (msgjsonObject.getString("type").equals("traffic incident")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.accident));

                                } else if (msgjsonObject.getString("type").equals("garage sale")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sale));

                                } else if (msgjsonObject.getString("type").equals("food truck")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.truck));

                                }
                            }
                        }else if(shows.equals("10")){
                            // 10 means 10 km; the boundary is inclusive, so an entry exactly
                            // 10,000 m away still counts.
                            if (disInMeter <= 10000) {

                                dallat.add(markerLocation.getLatitude());
                                dallng.add(markerLocation.getLongitude());
                                altype.add(msgjsonObject.getString("type"));
                                alunique_id.add(msgjsonObject.getString("unique_id"));

                                if (msgjsonObject.getString("type").equals("green")) {
                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.green));

                                } else if (msgjsonObject.getString("type").equals("red")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red));

                                } else if (msgjsonObject.getString("type").equals("amber")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.amber));

                                } else if (msgjsonObject.getString("type").equals("missing persons")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.missing));

                                } else if (msgjsonObject.getString("type").equals("lost animal")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pet));

                                } else if (msgjsonObject.getString("type").equals("fire warning")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fire));

                                } else if (msgjsonObject.getString("type").equals("traffic incident")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.accident));

                                } else if (msgjsonObject.getString("type").equals("garage sale")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sale));

                                } else if (msgjsonObject.getString("type").equals("food truck")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.truck));

                                }
                            }
                        }else if(shows.equals("50")){
                            // 50 means 50 km, the widest bounded setting.
                            if (disInMeter <= 50000) {

                                dallat.add(markerLocation.getLatitude());
                                dallng.add(markerLocation.getLongitude());
                                altype.add(msgjsonObject.getString("type"));
                                alunique_id.add(msgjsonObject.getString("unique_id"));

                                if (msgjsonObject.getString("type").equals("green")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.green));

                                } else if (msgjsonObject.getString("type").equals("red")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red));

                                } else if (msgjsonObject.getString("type").equals("amber")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.amber));

                                } else if (msgjsonObject.getString("type").equals("missing persons")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.missing));

                                } else if (msgjsonObject.getString("type").equals("lost animal")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pet));

                                } else if (msgjsonObject.getString("type").equals("fire warning")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fire));

                                } else if (msgjsonObject.getString("type").equals("traffic incident")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.accident));

                                } else if (msgjsonObject.getString("type").equals("garage sale")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sale));

                                } else if (msgjsonObject.getString("type").equals("food truck")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.truck));

                                }
                            }
                        }else if(shows.equals("") || shows.equals("all")){

                            // No radius applies here; every parsed entry is recorded and drawn.
                            dallat.add(markerLocation.getLatitude());
                            dallng.add(markerLocation.getLongitude());
                            altype.add(msgjsonObject.getString("type"));
                            alunique_id.add(msgjsonObject.getString("unique_id"));

                            if (msgjsonObject.getString("type").equals("green")) {
                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.green));

                            } else if (msgjsonObject.getString("type").equals("red")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red));

                            } else if (msgjsonObject.getString("type").equals("amber")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.amber));

                            } else if (msgjsonObject.getString("type").equals("missing persons")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.missing));

                            } else if (msgjsonObject.getString("type").equals("lost animal")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pet));

                            } else if (msgjsonObject.getString("type").equals("fire warning")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fire));

                            } else if (msgjsonObject.getString("type").equals("traffic incident")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.accident));

                            } else if (msgjsonObject.getString("type").equals("garage sale")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sale));

                            } else if (msgjsonObject.getString("type").equals("food truck")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.truck));

                            }

                        }
                        else {


                            // Any showw value not matched above, such as 1 or 500m, is treated
                            // like all.
                            dallat.add(markerLocation.getLatitude());
                            dallng.add(markerLocation.getLongitude());
                            altype.add(msgjsonObject.getString("type"));
                            alunique_id.add(msgjsonObject.getString("unique_id"));

                            if (msgjsonObject.getString("type").equals("green")) {


                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.green));

                            } else if (msgjsonObject.getString("type").equals("red")) {


                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red));


                            } else if (msgjsonObject.getString("type").equals("amber")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.amber));


                            } else if (msgjsonObject.getString("type").equals("missing persons")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.missing));


                            } else if (msgjsonObject.getString("type").equals("lost animal")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pet));


                            } else if (msgjsonObject.getString("type").equals("fire warning")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fire));


                            } else if (msgjsonObject.getString("type").equals("traffic incident")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.accident));


                            } else if (msgjsonObject.getString("type").equals("garage sale")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sale));

                            } else if (msgjsonObject.getString("type").equals("food truck")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.truck));

                            }

                        }

                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        /**
         * Posts the id field as unique_id to url and returns the body with its lines joined.
         */
        public String json() {

            List<NameValuePair> optParams = new ArrayList<NameValuePair>();
            optParams.add(new BasicNameValuePair("unique_id", id));

            StringBuilder sb = new StringBuilder();

            final HttpClient client = new DefaultHttpClient();

            final HttpPost post = new HttpPost(url);
            try {
                post.setEntity(new UrlEncodedFormEntity(optParams, "utf-8"));

                final HttpResponse resp = client.execute(post);
                final int code = resp.getStatusLine().getStatusCode();
                // A status other than 200 leaves the result empty, so onPostExecute draws nothing
                // and the lists stay as they were.
                if (code == 200) {
                    final InputStream in = resp.getEntity().getContent();

                    final Scanner scan = new Scanner(in);
                    while (scan.hasNext()) {
                        sb.append(scan.nextLine());
                    }
                    scan.close();
                } else {
                    System.out.println(code);

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
            return sb.toString();

        }
    }


    /**
     * Sends the push request; the reply is read and then discarded, and no dialog or message is
     * shown.
     */
    class sendPush extends AsyncTask<Void, Void, Void> {

        String incoming;

        @Override
        protected Void doInBackground(Void... voids) {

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

        }


        public String json() {

            List<NameValuePair> optParams = new ArrayList<NameValuePair>();

            // seltype and arUni are read when doInBackground runs, so they must be set before
            // execute is called.
            optParams.add(new BasicNameValuePair("type", seltype));
            optParams.add(new BasicNameValuePair("uids", arUni));


            Log.v("push", optParams.toString());

            StringBuilder sb = new StringBuilder();

            final HttpClient client = new DefaultHttpClient();

            final HttpPost post = new HttpPost(sendPush);
            try {
                post.setEntity(new UrlEncodedFormEntity(optParams, "utf-8"));

                final HttpResponse resp = client.execute(post);
                final int code = resp.getStatusLine().getStatusCode();
                // Any status is accepted here, since onPostExecute does nothing with the result.
                if (code == 200) {
                    final InputStream in = resp.getEntity().getContent();

                    final Scanner scan = new Scanner(in);
                    while (scan.hasNext()) {
                        sb.append(scan.nextLine());
                    }
                    scan.close();
                } else {
                    System.out.println(code);

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
            return sb.toString();

        }
    }


    public void alertNotes() {
    }


    /**
     * Same filtering and drawing as fetch. onMapReady starts it when the share prompt shows, and
     * it shows a progress dialog while it loads.
     */
    class fetchInsert extends AsyncTask<Void, Void, Void> {

        String incoming;

        @Override
        protected Void doInBackground(Void... voids) {

            incoming = json();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared progressDialog reference, so any dialog stored there earlier can
            // no longer be reached through the field.
            progressDialog = new ProgressDialog(cntx);
            progressDialog.setMessage("Please wait while we place your marker...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            progressDialog.dismiss();


            try {
                JSONObject obj = new JSONObject(incoming);
                // Any success value other than 0 proceeds, the same rule as in fetch.
                if (!obj.getString("success").equals("0")) {
                    JSONArray msgArray = obj.getJSONArray("message");

                    for (int i = 0; i < msgArray.length(); i++) {
                        JSONObject msgjsonObject = msgArray.getJSONObject(i);

                        try {
                            // An unparsable point skips only this entry; the other entries are
                            // still filtered and drawn.
                            markerLocation.setLatitude(Double.parseDouble(msgjsonObject.getString("lat")));
                            markerLocation.setLongitude(Double.parseDouble(msgjsonObject.getString("longee")));

                        } catch (NumberFormatException e) {
                            // no place to draw it at
                            continue;
                        }

                        // Distance is measured from userLocation, the home point parsed in
                        // onCreate, not from the marker just inserted.
                        float disInMeter = userLocation.distanceTo(markerLocation);


                        // Read again for every entry, and decoded the same way as in fetch: 500
                        // means metres, and 2, 5, 10 and 50 mean kilometres.
                        SharedPreferences show = getSharedPreferences("noti", MODE_PRIVATE);
                        String shows = show.getString("showw", "");

                        if (shows.equals("500")) {
                            // An entry 300 m away is kept under the 500 setting, and one 700 m
                            // away is dropped.
                            if (disInMeter <= 500) {
                                // Appending here as well as in fetch means one stored marker can
                                // appear twice in the lists when both tasks run on the same
                                // instance.
                                dallat.add(markerLocation.getLatitude());
                                dallng.add(markerLocation.getLongitude());
                                altype.add(msgjsonObject.getString("type"));
                                alunique_id.add(msgjsonObject.getString("unique_id"));

                                if (msgjsonObject.getString("type").equals("green")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.green));

                                } else if (msgjsonObject.getString("type").equals("red")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red));

                                } else if (msgjsonObject.getString("type").equals("amber")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.amber));

                                } else if (msgjsonObject.getString("type").equals("missing persons")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.missing));

                                } else if (msgjsonObject.getString("type").equals("lost animal")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pet));

                                } else if (msgjsonObject.getString("type").equals("fire warning")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fire));

                                } else if (msgjsonObject.getString("type").equals("traffic incident")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.accident));

                                } else if (msgjsonObject.getString("type").equals("garage sale")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sale));

                                } else if (msgjsonObject.getString("type").equals("food truck")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.truck));

                                }
                            }

                        }else if(shows.equals("2")) {
                            // 2 means 2 km, compared as 2000 m, inclusive.
                            if (disInMeter <= 2000) {

                                dallat.add(markerLocation.getLatitude());
                                dallng.add(markerLocation.getLongitude());
                                altype.add(msgjsonObject.getString("type"));
                                alunique_id.add(msgjsonObject.getString("unique_id"));

                                if (msgjsonObject.getString("type").equals("green")) {


                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.green));

                                } else if (msgjsonObject.getString("type").equals("red")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red));

                                } else if (msgjsonObject.getString("type").equals("amber")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.amber));

                                } else if (msgjsonObject.getString("type").equals("missing persons")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.missing));

                                } else if (msgjsonObject.getString("type").equals("lost animal")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pet));

                                } else if (msgjsonObject.getString("type").equals("fire warning")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fire));

                                } else if (msgjsonObject.getString("type").equals("traffic incident")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.accident));

                                } else if (msgjsonObject.getString("type").equals("garage sale")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sale));


                                } else if (msgjsonObject.getString("type").equals("food truck")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.truck));

                                }
                            }
                        }
                        else if(shows.equals("5")){
                            // 5 means 5 km, so an entry 4,900 m away is kept.
                            if (disInMeter <= 5000) {

                                dallat.add(markerLocation.getLatitude());
                                dallng.add(markerLocation.getLongitude());
                                altype.add(msgjsonObject.getString("type"));
                                alunique_id.add(msgjsonObject.getString("unique_id"));

                                if (msgjsonObject.getString("type").equals("green")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.green));

                                } else if (msgjsonObject.getString("type").equals("red")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red));

                                } else if (msgjsonObject.getString("type").equals("amber")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.amber));

                                } else if (msgjsonObject.getString("type").equals("missing persons")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.missing));

                                } else if (msgjsonObject.getString("type").equals("lost animal")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pet));

                                } else if (msgjsonObject.getString("type").equals("fire warning")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fire));

                                } else if (msgjsonObject.getString("type").equals("traffic incident")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.accident));

                                } else if (msgjsonObject.getString("type").equals("garage sale")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sale));

                                } else if (msgjsonObject.getString("type").equals("food truck")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.truck));

                                }
                            }
                        }else if(shows.equals("10")){
                            // 10 means 10 km, so an entry 12 km away is dropped.
                            if (disInMeter <= 10000) {

                                dallat.add(markerLocation.getLatitude());
                                dallng.add(markerLocation.getLongitude());
                                altype.add(msgjsonObject.getString("type"));
                                alunique_id.add(msgjsonObject.getString("unique_id"));

                                if (msgjsonObject.getString("type").equals("green")) {
                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.green));

                                } else if (msgjsonObject.getString("type").equals("red")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red));

                                } else if (msgjsonObject.getString("type").equals("amber")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.amber));

                                } else if (msgjsonObject.getString("type").equals("missing persons")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.missing));

                                } else if (msgjsonObject.getString("type").equals("lost animal")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pet));

                                } else if (msgjsonObject.getString("type").equals("fire warning")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fire));

                                } else if (msgjsonObject.getString("type").equals("traffic incident")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.accident));

                                } else if (msgjsonObject.getString("type").equals("garage sale")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sale));

                                } else if (msgjsonObject.getString("type").equals("food truck")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.truck));

                                }
                            }
                        }else if(shows.equals("50")){
                            // 50 means 50 km, the widest bounded setting.
                            if (disInMeter <= 50000) {

                                dallat.add(markerLocation.getLatitude());
                                dallng.add(markerLocation.getLongitude());
                                altype.add(msgjsonObject.getString("type"));
                                alunique_id.add(msgjsonObject.getString("unique_id"));

                                if (msgjsonObject.getString("type").equals("green")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.green));

                                } else if (msgjsonObject.getString("type").equals("red")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red));

                                } else if (msgjsonObject.getString("type").equals("amber")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.amber));

                                } else if (msgjsonObject.getString("type").equals("missing persons")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.missing));

                                } else if (msgjsonObject.getString("type").equals("lost animal")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pet));

                                } else if (msgjsonObject.getString("type").equals("fire warning")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fire));

                                } else if (msgjsonObject.getString("type").equals("traffic incident")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.accident));

                                } else if (msgjsonObject.getString("type").equals("garage sale")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sale));

                                } else if (msgjsonObject.getString("type").equals("food truck")) {

                                    LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                    mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.truck));

                                }
                            }
                        }else if(shows.equals("") || shows.equals("all")){

                            // Empty or all records and draws every parsed entry regardless of
                            // distance.
                            dallat.add(markerLocation.getLatitude());
                            dallng.add(markerLocation.getLongitude());
                            altype.add(msgjsonObject.getString("type"));
                            alunique_id.add(msgjsonObject.getString("unique_id"));

                            if (msgjsonObject.getString("type").equals("green")) {
                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.green));

                            } else if (msgjsonObject.getString("type").equals("red")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red));

                            } else if (msgjsonObject.getString("type").equals("amber")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.amber));

                            } else if (msgjsonObject.getString("type").equals("missing persons")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.missing));

                            } else if (msgjsonObject.getString("type").equals("lost animal")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pet));

                            } else if (msgjsonObject.getString("type").equals("fire warning")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fire));

                            } else if (msgjsonObject.getString("type").equals("traffic incident")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.accident));

                            } else if (msgjsonObject.getString("type").equals("garage sale")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sale));

                            } else if (msgjsonObject.getString("type").equals("food truck")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.truck));

                            }

                        }
                        else {


                            // Any other showw value falls through to showing every entry, just as
                            // in fetch.
                            dallat.add(markerLocation.getLatitude());
                            dallng.add(markerLocation.getLongitude());
                            altype.add(msgjsonObject.getString("type"));
                            alunique_id.add(msgjsonObject.getString("unique_id"));

                            if (msgjsonObject.getString("type").equals("green")) {


                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.green));

                            } else if (msgjsonObject.getString("type").equals("red")) {


                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red));


                            } else if (msgjsonObject.getString("type").equals("amber")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.amber));


                            } else if (msgjsonObject.getString("type").equals("missing persons")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.missing));


                            } else if (msgjsonObject.getString("type").equals("lost animal")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pet));


                            } else if (msgjsonObject.getString("type").equals("fire warning")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.fire));


                            } else if (msgjsonObject.getString("type").equals("traffic incident")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.accident));


                            } else if (msgjsonObject.getString("type").equals("garage sale")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sale));

                            } else if (msgjsonObject.getString("type").equals("food truck")) {

                                LatLng marker = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                                mMap.addMarker(new MarkerOptions().position(marker)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.truck));

                            }

                        }

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        /**
         * Posts the id field as unique_id to the same url that fetch uses, so both tasks receive
         * the same list.
         */
        public String json() {

            List<NameValuePair> optParams = new ArrayList<NameValuePair>();
            optParams.add(new BasicNameValuePair("unique_id", id));

            StringBuilder sb = new StringBuilder();

            final HttpClient client = new DefaultHttpClient();

            final HttpPost post = new HttpPost(url);
            try {
                post.setEntity(new UrlEncodedFormEntity(optParams, "utf-8"));

                final HttpResponse resp = client.execute(post);
                final int code = resp.getStatusLine().getStatusCode();
                // On a non-200 status the dialog still closes in onPostExecute, and the empty
                // reply draws nothing.
                if (code == 200) {
                    final InputStream in = resp.getEntity().getContent();

                    final Scanner scan = new Scanner(in);
                    while (scan.hasNext()) {
                        sb.append(scan.nextLine());
                    }
                    scan.close();
                } else {
                    System.out.println(code);

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
            return sb.toString();

        }
    }


    /**
     * Fetches the owner name, note and date for the last tapped marker and shows them in a dialog.
     * Any success value other than 1 shows an error toast.
     */
    class fetchdetails extends AsyncTask<Void, Void, Void> {

        String incoming;

        @Override
        protected Void doInBackground(Void... voids) {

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


            // Logs the raw reply before parsing.
            Log.v("json", incoming);
            try {
                JSONObject obj = new JSONObject(incoming);

                if (obj.getString("success").equals("1")) {


                    // first_name, notes and date are read from the top level of the reply, not
                    // from a message array.
                    uni_name = obj.getString("first_name");
                    notes2 = obj.getString("notes");
                    datTime = obj.getString("date");


                    final View view = LayoutInflater.from(cntx).inflate(R.layout.layout_details, null);
                    // The three labels are filled before show, which builds and displays the
                    // dialog in one step.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this, R.style.AlertDialogStyle);
                    builder.setView(view);


                    TextView name = view.findViewById(R.id.ma_name);
                    TextView note = view.findViewById(R.id.ma_note);
                    TextView dateT = view.findViewById(R.id.ma_date);


                    name.setText(uni_name);
                    dateT.setText(datTime);
                    note.setText(notes2);


                    builder.show();

                } else {


                    Toast.makeText(cntx, "error", Toast.LENGTH_SHORT).show();


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        /**
         * Sends the tapped position at six decimals, the same precision that insertUser stored,
         * together with uid from the tap loop.
         */
        public String json() {

            String latText = null;
            String lngText = null;

            try {
                // Locale.US keeps the dot as the separator; 51.5073509 becomes 51.507351.
                latText = String.format(Locale.US, "%.6f", markerLatitude);
                lngText = String.format(Locale.US, "%.6f", markerLongitude);

                Log.v("l: ", latText);
                Log.v("lo", lngText);
            } catch (NumberFormatException e) {
            }


            List<NameValuePair> optParams = new ArrayList<NameValuePair>();
            optParams.add(new BasicNameValuePair("lat", latText));
            optParams.add(new BasicNameValuePair("long", lngText));
            optParams.add(new BasicNameValuePair("unique_id", uid));
            Log.v("para", optParams.toString());

            StringBuilder sb = new StringBuilder();

            final HttpClient client = new DefaultHttpClient();

            final HttpPost post = new HttpPost(detail);
            try {
                post.setEntity(new UrlEncodedFormEntity(optParams, "utf-8"));

                final HttpResponse resp = client.execute(post);
                final int code = resp.getStatusLine().getStatusCode();
                // A non-200 reply is empty, which fails to parse, so neither the dialog nor the
                // error toast appears.
                if (code == 200) {
                    final InputStream in = resp.getEntity().getContent();

                    final Scanner scan = new Scanner(in);
                    while (scan.hasNext()) {
                        sb.append(scan.nextLine());
                    }
                    scan.close();
                } else {
                    System.out.println(code);

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
            return sb.toString();

        }
    }

    /**
     * Deletes this device's push token for the user. Success clears the local session and opens
     * LoginActivity; any other parsed reply hands over to userexist.
     */
    class logoutt extends AsyncTask<Void, Void, Void> {

        String incoming;

        /**
         * A dialog of its own, separate from the activity field, so onDestroy does not reach it.
         * It is left cancellable, unlike the dialogs of the other tasks.
         */
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {

            incoming = json();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MapsActivity.this);
            progressDialog.setMessage("Logging Out..");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Dismissed before parsing, so the dialog closes even when the reply is empty.
            progressDialog.dismiss();

            try {
                JSONObject ob = new JSONObject(incoming);
                // The sign-out steps below match userexist's and clear the same four preference
                // files.
                if (ob.getString("success").equals("1")) {

                    Toast.makeText(getApplicationContext(), "Logged Out", Toast.LENGTH_SHORT).show();

                    SharedPreferences shh = getSharedPreferences("my_prefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = shh.edit();
                    editor1.clear();
                    editor1.commit();

                    SharedPreferences pref = getSharedPreferences("check",MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = pref.edit();
                    editor2.putString("first","no");
                    editor2.commit();

                    SharedPreferences pre = getSharedPreferences("fixx",MODE_PRIVATE);
                    SharedPreferences.Editor edi = pre.edit();
                    edi.clear();
                    edi.commit();

                    SharedPreferences pr = getSharedPreferences("signup",MODE_PRIVATE);
                    SharedPreferences.Editor edit = pr.edit();
                    edit.clear();
                    edit.commit();


                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                    finishAffinity();

                } else {


                    // A reply other than success 1 falls back to userexist, which shows its own
                    // dialog and can still sign the user out. An unparsable reply does not reach
                    // this branch, so a failed request leaves the user signed in.
                    userexist us = new userexist();
                    us.execute();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        /**
         * Reads the id and token from the logout preferences file rather than my_prefs, and sends
         * both to the token-deletion endpoint.
         */
        public String json() {

            List<NameValuePair> optParams = new ArrayList<NameValuePair>();

            SharedPreferences log = getSharedPreferences("logout", MODE_PRIVATE);
            String uid = log.getString("id", "");
            String tok = log.getString("token", "");

            optParams.add(new BasicNameValuePair("token", tok));
            optParams.add(new BasicNameValuePair("unique_id", uid));
            // the token is left out of the log
            Log.w("logg", "unique_id=" + uid);

            StringBuilder sb = new StringBuilder();

            final HttpClient client = new DefaultHttpClient();

            // The endpoint is declared locally in this method instead of as a field.
            String url = "https://backend.example/api/deletetoken.php";

            final HttpPost post = new HttpPost(url);
            try {
                post.setEntity(new UrlEncodedFormEntity(optParams, "utf-8"));

                final HttpResponse resp = client.execute(post);
                final int code = resp.getStatusLine().getStatusCode();
                // A non-200 reply is empty, so onPostExecute fails to parse it and does not fall
                // back to userexist.
                if (code == 200) {
                    final InputStream in = resp.getEntity().getContent();

                    final Scanner scan = new Scanner(in);
                    while (scan.hasNext()) {
                        sb.append(scan.nextLine());
                    }
                    scan.close();
                } else {
                    System.out.println(code);

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
            return sb.toString();

        }
    }

    /**
     * Reloads the user's record, saves it into my_prefs and profile, then starts fetch. On any
     * failure fetch is not started, so no typed markers appear on this instance.
     */
    class refreshDetails extends AsyncTask<Void, Void, Void> {

        String incoming;

        @Override
        protected Void doInBackground(Void... voids) {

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
                // Logs the raw reply before parsing.
                Log.v("del", incoming);
                JSONObject ob = new JSONObject(incoming);
                // Only success 1 proceeds; the first entry of message is taken as the user's
                // record.
                if (ob.getString("success").equals("1")) {

                    JSONArray jsonArray = ob.getJSONArray("message");

                    JSONObject obj = jsonArray.getJSONObject(0);

                    SharedPreferences shared = getSharedPreferences("my_prefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();
                    // The server's longee is stored under lng, the key onCreate reads. The fields
                    // of this instance are not updated, so the new values take effect from the
                    // next instance.
                    editor.putString("id", obj.getString("unique_id"));
                    editor.putString("lat", obj.getString("lat"));
                    editor.putString("lng", obj.getString("longee"));
                    editor.commit();

                    // profile supplies the share prompt's sender name; name joins first and last
                    // names with one space.
                    SharedPreferences preff = getSharedPreferences("profile", MODE_PRIVATE);
                    SharedPreferences.Editor edi = preff.edit();
                    edi.putString("name", obj.getString("first_name") + " " + obj.getString("last_name"));
                    edi.putString("email", obj.getString("email"));
                    edi.putString("phn", obj.getString("phone"));
                    edi.putString("id", obj.getString("unique_id"));
                    edi.putString("suburb", obj.getString("suburb"));
                    edi.putString("image", obj.getString("image"));
                    edi.commit();

                    // fetch starts only after the record is saved, but it measures from the
                    // userLocation parsed in onCreate.
                    fetch f = new fetch();
                    f.execute();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        public String json() {

            List<NameValuePair> optParams = new ArrayList<NameValuePair>();

            // id comes from my_prefs as read in onCreate; an empty id is sent as an empty field.
            optParams.add(new BasicNameValuePair("unique_id", id));
            Log.v("referesh", optParams.toString());

            StringBuilder sb = new StringBuilder();

            final HttpClient client = new DefaultHttpClient();


            final HttpPost post = new HttpPost(refreshDetail);
            try {
                post.setEntity(new UrlEncodedFormEntity(optParams, "utf-8"));

                final HttpResponse resp = client.execute(post);
                final int code = resp.getStatusLine().getStatusCode();
                // A non-200 reply is empty; parsing it fails, so the preferences keep their old
                // values and fetch does not run.
                if (code == 200) {
                    final InputStream in = resp.getEntity().getContent();

                    final Scanner scan = new Scanner(in);
                    while (scan.hasNext()) {
                        sb.append(scan.nextLine());
                    }
                    scan.close();
                } else {
                    System.out.println(code);

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();
            return sb.toString();

        }
    }


}

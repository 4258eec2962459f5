/*
 * Gives the Robolectric tests shared helpers: a paused executor that holds every AsyncTask until
 * settle drains it, and finders for started activities, toasts, dialogs, map markers and list
 * rows. logIn writes preferences that make a user look logged in. The server helpers all go
 * through post, which sends a URL-encoded form and returns the whole reply. signUpOnServer yields
 * the id that logIn, placeOnServer and markerDetailsOnServer then take. pauseBackground runs
 * before each test, so background and settle always refer to that test's own executor.
 */
package com.altarel.localhero;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** What the tests share: AsyncTasks run on demand, and the way a user comes to be logged in. */
public abstract class AppTestBase {
    /**
     * Queue of AsyncTask work for the current test; its tasks run only when runAll is called, here
     * through settle.
     */
    protected PausedExecutorService background;

    @Before
    public void pauseBackground() {
        background = new PausedExecutorService();
        // Every AsyncTask started after this goes into the queue instead of running, so a test
        // decides when results arrive.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Runs every background task and what it posts to the main thread, until none is left. */
    protected void settle() {
        // The main looper turns first, so work posted there runs and may start tasks; then the
        // queued tasks run. runAll returns how many ran, and the loop stops after a round that
        // runs none.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, whoever started it. */
    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected String nextStartedName() {
        Intent next = nextStarted();
        // Gives null when nothing was started and the action for an intent without a component;
        // otherwise it gives the short class name, e.g. ".activities.MapsActivity".
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName();
    }

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The last dialog shown whose message starts with the text. */
    protected AlertDialog dialogSaying(String start) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back and skips dialogs with no message, so the latest match
        // wins; null when none matches.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shadowOf((AlertDialog) shown.get(i)).getMessage() != null
                    && shadowOf((AlertDialog) shown.get(i)).getMessage().toString().startsWith(start)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    protected String latestDialogMessage() {
        // Reads the most recent alert dialog, so a test calls this only after one was shown.
        return shadowOf(latestDialog()).getMessage().toString();
    }

    protected static String uniquePhone() {
        // nextInt(89999999) gives 0 to 89999998, so the suffix runs from 10000000 to 99999998 and
        // always has eight digits; for example, 0 gives "0410000000".
        return "04" + (10000000 + new Random().nextInt(89999999));
    }

    /** Polls, with the main looper turning, for what another thread (a Filter's) delivers. */
    protected void waitFor(BooleanSupplier condition) {
        // At most 200 rounds of 10 ms looper time plus a 10 ms sleep, about two seconds. It
        // returns without failing when the condition never holds, so the caller asserts
        // afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, 0);
    }

    /** The permissions a user gave on an earlier run. */
    protected void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CAMERA);
    }

    protected void logIn(String id, String lat, String lng) {
        grantPermissions();
        // commit writes synchronously, so an activity built right after logIn reads these values.
        prefs("my_prefs").edit().putString("id", id).putString("lat", lat).putString("lng", lng).commit();
        prefs("profile").edit().putString("id", id).putString("name", "Test User").commit();
        prefs("first").edit().putString("f", "all").commit();
    }

    /** Signs a user up on the stand-in server, as signup.php is called, and returns the id. */
    protected static String signUpOnServer(String phone) {
        // The regex keeps only the value of the "unique" field of the reply; a reply without that
        // field comes back whole.
        return post("http://localhero.example/localhero/signup.php", "first_name", "Test", "last_name", "User",
                "email", phone + "@mail.example", "phone", phone, "suburb", "Sydney New South Wales",
                "password", "secret", "lat", "-33.868820", "long", "151.209290", "chk", "yes")
                .replaceAll(".*\"unique\":\"([^\"]*)\".*", "$1");
    }

    /** Places a marker on the stand-in server, as locationinsert.php is called. */
    protected static void placeOnServer(String owner, double lat, double lng, String type, String notes, String file) {
        post("http://backend.example/api/locationinsert.php", "lat", sixDecimals(lat),
                "long", sixDecimals(lng), "unique_id", owner, "type", type,
                "time", "1 Week", "notes", notes, "dat", "05/03/2026 02:15 PM", "hrs", "02:15", "dats", "2026-03-05 02:15",
                "file", file, "marker_id", "a_1");
    }

    /** A coordinate as the app sends it ("%.6f"). */
    protected static String sixDecimals(double coordinate) {
        // Locale.ROOT keeps the decimal point a dot whatever the default locale; for example,
        // -33.86882 becomes "-33.868820".
        return String.format(java.util.Locale.ROOT, "%.6f", coordinate);
    }

    /** The server's details of an owner's marker, as finduser.php answers them. */
    protected static String markerDetailsOnServer(String owner, double[] at) {
        // at holds the latitude, then the longitude.
        return post("http://markers.example/app/finduser.php", "lat", sixDecimals(at[0]), "long", sixDecimals(at[1]),
                "unique_id", owner);
    }

    protected static com.google.android.gms.maps.GoogleMap mapOf(android.support.v4.app.FragmentActivity activity) {
        return ((com.google.android.gms.maps.SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
    }

    /** The marker shown at a place, or null. */
    protected static com.google.android.gms.maps.model.Marker markerAt(android.support.v4.app.FragmentActivity activity, double lat, double lng) {
        for (com.google.android.gms.maps.model.Marker m : mapOf(activity).getMarkers()) {
            // The 1e-6 tolerance matches the six decimals that coordinates travel with; the first
            // marker within it is returned.
            if (Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) {
                return m;
            }
        }
        return null;
    }

    /** The rows a list shows, once laid out. */
    protected static java.util.List<android.view.View> rows(android.support.v7.widget.RecyclerView list) {
        // Measuring and laying out at a fixed 480 by 20000 pixels makes the RecyclerView bind its
        // rows; only rows that fit in that height become children.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        java.util.List<android.view.View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The texts of every row of a list, each row's texts joined by " | ". */
    protected static java.util.List<String> rowTexts(android.support.v7.widget.RecyclerView list) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (android.view.View row : rows(list)) {
            texts.add(texts(row));
        }
        return texts;
    }

    protected static String texts(android.view.View view) {
        // A TextView, or any subclass, gives its text even when empty. A group joins its
        // children's non-empty texts, and other views give an empty string; a row with a title, a
        // note and an empty date gives "title | note".
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        java.util.List<String> parts = new java.util.ArrayList<>();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String part = texts(((android.view.ViewGroup) view).getChildAt(i));
                if (!part.isEmpty()) {
                    parts.add(part);
                }
            }
        }
        return String.join(" | ", parts);
    }

    /** A place near Sydney that no other test uses. */
    protected static double[] freshPlace() {
        Random r = new Random();
        // Latitude falls between -33.899999 and -33.80, and longitude between 151.10 and
        // 151.199999, in steps of 0.000001.
        return new double[]{-33.80 - r.nextInt(100000) / 1e6, 151.10 + r.nextInt(100000) / 1e6};
    }

    protected static String post(String url, String... form) {
        try {
            StringBuilder body = new StringBuilder();
            // form holds name/value pairs in turn. Values are URL-encoded as UTF-8, names are sent
            // as given, and an odd count throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                        .append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Setting doOutput makes HttpURLConnection send a POST.
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
                // \A matches only the start of input, so next() returns the whole reply as one
                // token; an empty reply makes next() throw NoSuchElementException.
                return s.useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            // The IOException becomes unchecked, so the helpers need no throws clause and the test
            // fails with the cause attached.
            throw new IllegalStateException(e);
        }
    }
}

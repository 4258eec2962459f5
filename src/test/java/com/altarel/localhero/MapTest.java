/*
 * Exercises the map screen and the activities it leads to: marker placement, marker details, the
 * user's own markers, the drawer, help and Crime Stoppers, all against the backend that
 * LocalHeroRunner starts. Tests seed the server with signUpOnServer and placeOnServer, log a user
 * in at fixed coordinates, open MapsActivity with openMap, and press dialog buttons with click.
 * Markers are looked up by coordinates through markerAt, so tests put them at freshPlace() or at
 * randomised points, which keeps them apart from markers that other tests leave on the same
 * server. StubServer.pushes() records the notifications sent, so tests can check their type and
 * recipients.
 */
package com.altarel.localhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.altarel.localhero.activities.CountryActivity;
import com.altarel.localhero.activities.CrimeStopperActivity;
import com.altarel.localhero.activities.HelpActivity;
import com.altarel.localhero.activities.MapsActivity;
import com.altarel.localhero.activities.MarkerDetailActivity;
import com.altarel.localhero.activities.MyMarkersActivity;
import com.altarel.localhero.activities.NotiMapsActivity;
import com.altarel.localhero.activities.WebViewActivity;
import com.bluejamesbond.text.DocumentView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.StubServer;

@RunWith(LocalHeroRunner.class)
public class MapTest extends AppTestBase {
    /**
     * Each row pairs a type's view id name, resolved by getId, with the type text that the server
     * push carries. Row i must match ICONS[i].
     */
    private static final String[][] TYPES = {
            {"amber", "amber"}, {"green", "green"}, {"red", "red"}, {"pet", "lost animal"}, {"fire", "fire warning"},
            {"accident", "traffic incident"}, {"garagesale", "garage sale"}, {"foodtruck", "food truck"},
            {"missing", "missing persons"}};
    /**
     * The marker icon expected for the TYPES row at the same index.
     */
    private static final int[] ICONS = {R.drawable.amber, R.drawable.green, R.drawable.red, R.drawable.pet,
            R.drawable.fire, R.drawable.accident, R.drawable.sale, R.drawable.truck, R.drawable.missing};

    private MapsActivity openMap() {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        settle();
        return maps;
    }

    /**
     * AlertDialog clicks arrive as a handler message, so the main looper is idled for the listener
     * to run and for any following dialog to appear.
     */
    private void click(int button) {
        latestDialog().getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Long-press, choose the type, confirm; returns the "add an image?" dialog's activity. */
    private void chooseType(MapsActivity maps, double[] at, int typeView) {
        // at holds the latitude first, then the longitude.
        mapOf(maps).longPress(new LatLng(at[0], at[1]));
        latestDialog().findViewById(typeView).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Would you like to add an image specific to this marker?", latestDialogMessage());
    }

    private void addNote(String note) {
        // An empty note is refused with a toast, as markerWithoutANoteIsRefused shows. Otherwise
        // the marker is saved and settle() lets the post and its push finish.
        AlertDialog noteDialog = latestDialog();
        ((EditText) noteDialog.findViewById(R.id.userInputDialog)).setText(note);
        noteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void mapHomeShowsTipsOnFirstStartAndEveryonesMarkers() {
        // Another user's fire warning must show on the new user's map with its own icon.
        String owner = signUpOnServer(uniquePhone());
        double[] near = freshPlace();
        placeOnServer(owner, near[0], near[1], "fire warning", "smoke", "");
        String me = signUpOnServer(uniquePhone());
        logIn(me, "-33.868820", "151.209290");
        // Clearing the first prefs makes this count as a first start, which brings up the three
        // tips below in turn.
        prefs("first").edit().clear().commit();

        MapsActivity maps = openMap();
        assertEquals("To place a marker, hold the location on the map for 3 seconds.", latestDialogMessage());
        // Each negative answer leads to the next tip. The neutral answer on the last one opens
        // UpdateLocActivity.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(latestDialogMessage().startsWith("Please turn on notification alerts"));
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(latestDialogMessage().startsWith("Let's start by setting up your location."));
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(".activities.UpdateLocActivity", nextStartedName());

        assertEquals("Test User", prefs("profile").getString("name", ""));
        assertEquals(me, prefs("profile").getString("id", ""));
        assertEquals(R.drawable.fire, markerAt(maps, near[0], near[1]).getIcon().getResourceId());
        Marker current = markerAt(maps, -33.868820, 151.209290);
        assertEquals("Current Location", current.getTitle());
        assertEquals(R.drawable.current, current.getIcon().getResourceId());
        // A marker with the safetylogo icon is expected at these fixed coordinates near the login
        // point.
        assertEquals(R.drawable.safetylogo, markerAt(maps, -33.870500, 151.206900).getIcon().getResourceId());

        {
            // A second opening shows no new dialog, so the tips appear only on the first start.
            AlertDialog before = latestDialog();
            openMap();
            assertTrue(latestDialog() == before);
        }
    }

    @Test
    public void mapLeavesOffMarkersBeyondTheChosenRange() {
        String owner = signUpOnServer(uniquePhone());
        // near is up to 0.0009 degrees east of a point next to the login place. far is moved 4
        // degrees south, about 440 km, and a showw of 2 is expected to hide it while keeping near.
        double[] near = {-33.870000, 151.210000 + new java.util.Random().nextInt(900) / 1e6};
        double[] far = freshPlace();
        far[0] -= 4.0;
        placeOnServer(owner, far[0], far[1], "red", "far away", "");
        placeOnServer(owner, near[0], near[1], "green", "close", "");
        logIn(signUpOnServer(uniquePhone()), "-33.868820", "151.209290");

        prefs("noti").edit().putString("showw", "2").commit();
        MapsActivity ranged = openMap();
        assertNull(markerAt(ranged, far[0], far[1]));
        assertNotNull(markerAt(ranged, near[0], near[1]));
        // Both all and an empty showw are expected to show every marker, however far.
        prefs("noti").edit().putString("showw", "all").commit();
        assertNotNull(markerAt(openMap(), far[0], far[1]));
        prefs("noti").edit().putString("showw", "").commit();
        assertNotNull(markerAt(openMap(), far[0], far[1]));
    }

    @Test
    public void placeAMarkerOfEachType() {
        String near = signUpOnServer(uniquePhone());
        // Two recipients with different distance settings. The final push is expected to reach the
        // 5km user and not the 500m one.
        post("http://backend.example/api/distence.php", "distence", "5km", "unique_id", near);
        String far = signUpOnServer(uniquePhone());
        post("http://backend.example/api/distence.php", "distence", "500m", "unique_id", far);
        String me = signUpOnServer(uniquePhone());
        logIn(me, "-33.868820", "151.209290");

        double[] at = null;
        for (int i = 0; i < TYPES.length; i++) {
            // Each type gets its own point, 0.001 degrees further south per index (index 8 is at
            // -33.848), so markerAt never finds an earlier marker.
            at = new double[]{-33.840000 - i / 1000.0, 151.209290};
            MapsActivity maps = openMap();
            chooseType(maps, at, getId(TYPES[i][0]));
            // Negative skips the image and goes straight to the note dialog.
            click(DialogInterface.BUTTON_NEGATIVE);
            assertEquals(ICONS[i], markerAt(maps, at[0], at[1]).getIcon().getResourceId());
            addNote("note " + i);
            // Each recorded push holds the type text first and a comma-separated list of recipient
            // ids second.
            assertEquals(TYPES[i][1], StubServer.pushes().get(StubServer.pushes().size() - 1)[0]);
        }

        // the last one (missing persons): pushed to those in range, listed, shared after the reload
        List<String> sentTo = java.util.Arrays.asList(StubServer.pushes().get(StubServer.pushes().size() - 1)[1].split(","));
        assertTrue(sentTo.contains(near));
        assertFalse(sentTo.contains(far));
        assertTrue(post("http://backend.example/api/fetchlocation.php", "unique_id", me).contains("\"notes\":\"note 8\""));
        assertEquals(".activities.MapsActivity", nextStartedName());
        // Clearing the started activities makes nextStarted after the reload return the Facebook
        // share chooser, not the earlier map restart.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MapsActivity reloaded = openMap();
        dialogSaying("Would you like to share your marker to Facebook").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String text = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("placed a missing persons alert") && text.contains("'note 8'"));
        assertEquals(R.drawable.missing, markerAt(reloaded, at[0], at[1]).getIcon().getResourceId());
    }

    /**
     * Returns 0 for a name with no matching id. findViewById(0) then finds nothing and the click
     * in chooseType fails.
     */
    private int getId(String name) {
        return context().getResources().getIdentifier(name, "id", context().getPackageName());
    }

    @Test
    public void placeAMarkerWithAPhotoFromTheCameraOrTheGallery() {
        String me = signUpOnServer(uniquePhone());
        logIn(me, "-33.868820", "151.209290");
        double[] at = freshPlace();
        MapsActivity maps = openMap();
        chooseType(maps, at, R.id.red);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(latestDialogMessage().startsWith("Please choose one option."));
        click(DialogInterface.BUTTON_POSITIVE);
        // The camera result carries its bitmap in the data extra, as the camera app's thumbnail
        // does.
        Intent camera = shadowOf(maps).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        shadowOf(maps).receiveResult(camera, android.app.Activity.RESULT_OK, photo);
        // tv_con continues from the image preview to the note dialog.
        latestDialog().findViewById(R.id.tv_con).performClick();
        addNote("with photo");

        String details = markerDetailsOnServer(me, at);
        assertTrue(details.contains("\"notes\":\"with photo\""));
        // The stored record names an image other than Placeholder.png, so the photo was attached.
        assertFalse(details.contains("Placeholder.png"));

        // from the gallery, on a phone whose locale writes a decimal comma
        java.util.Locale locale = java.util.Locale.getDefault();
        // Under the German locale, decimals format with a comma, so this half checks that
        // coordinates still reach the server in a form it accepts. The finally block restores the
        // default so later tests are unaffected.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            double[] there = freshPlace();
            MapsActivity again = openMap();
            chooseType(again, there, R.id.red);
            click(DialogInterface.BUTTON_POSITIVE);
            click(DialogInterface.BUTTON_NEGATIVE);
            Intent gallery = shadowOf(again).getNextStartedActivityForResult().intent;
            android.net.Uri picked = android.net.Uri.parse("content://photos.example/1");
            shadowOf(context().getContentResolver()).registerInputStream(picked,
                    new java.io.ByteArrayInputStream(java.util.Base64.getDecoder().decode(PNG)));
            shadowOf(again).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().setData(picked));
            latestDialog().findViewById(R.id.tv_con).performClick();
            addNote("from the gallery");
            assertTrue(markerDetailsOnServer(me, there).contains("\"notes\":\"from the gallery\""));
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void markerWithoutANoteIsRefused() {
        logIn(signUpOnServer(uniquePhone()), "-33.868820", "151.209290");
        // Counting pushes before and after proves the refused marker sent no notification.
        int pushes = StubServer.pushes().size();
        MapsActivity maps = openMap();
        chooseType(maps, freshPlace(), R.id.green);
        click(DialogInterface.BUTTON_NEGATIVE);
        addNote("");
        assertEquals("Marker without note can't be entered.", latestToast());
        assertEquals(pushes, StubServer.pushes().size());
    }

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    /**
     * Tapping a marker on the main map yields an intent with marker=current. Robolectric does not
     * launch it, so the test builds MarkerDetailActivity from it.
     */
    private MarkerDetailActivity openDetailFromMap(double[] at) {
        MapsActivity maps = openMap();
        mapOf(maps).tapMarker(markerAt(maps, at[0], at[1]));
        Intent detail = nextStarted();
        assertEquals("current", detail.getStringExtra("marker"));
        MarkerDetailActivity activity = Robolectric.buildActivity(MarkerDetailActivity.class, detail).setup().get();
        settle();
        return activity;
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void markerDetailShareAndThanks() {
        String owner = signUpOnServer(uniquePhone());
        // The marker sits about 1.4 to 1.5 km north of the login point, with a random offset of
        // under 0.001 degrees.
        double[] at = {-33.855000 - new java.util.Random().nextInt(1000) / 1e6, 151.209290};
        placeOnServer(owner, at[0], at[1], "lost animal", "brown dog", PNG);
        logIn(signUpOnServer(uniquePhone()), "-33.868820", "151.209290");

        MarkerDetailActivity detail = openDetailFromMap(at);
        assertEquals("Test", text(detail, R.id.de_name));
        assertEquals("brown dog", text(detail, R.id.de_summ));
        assertEquals("05/03/2026 02:15 PM", text(detail, R.id.de_date));
        assertEquals("0", text(detail, R.id.de_count));
        // For a distance of about 1.4 to 1.5 km, or roughly 0.9 miles, the expected text shows
        // only the whole part of each.
        assertEquals("1km (0 miles)", text(detail, R.id.de_distance));
        assertEquals(View.GONE, detail.findViewById(R.id.de_del).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.de_image).getVisibility());
        detail.findViewById(R.id.de_image).performClick();
        assertNotNull(latestDialog().findViewById(R.id.show_image));

        detail.findViewById(R.id.de_share).performClick();
        String text = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Test placed a lost animal alert on Local Hero.\n'brown dog'"));

        // The first thanks is accepted, a second one is refused, and reopening the detail shows a
        // count of 1.
        detail.findViewById(R.id.de_appre).performClick();
        settle();
        assertEquals("Thank You successfully sent!", latestDialogMessage());
        detail.findViewById(R.id.de_appre).performClick();
        settle();
        assertEquals("You have already sent a Thank You regarding this marker.", latestDialogMessage());
        assertEquals("1", text(openDetailFromMap(at), R.id.de_count));
    }

    @Test
    public void ownerCannotThankButDeletesTheMarker() {
        String me = signUpOnServer(uniquePhone());
        double[] at = freshPlace();
        placeOnServer(me, at[0], at[1], "garage sale", "toys", "");
        logIn(me, "-33.868820", "151.209290");

        MarkerDetailActivity detail = openDetailFromMap(at);
        assertEquals(View.GONE, detail.findViewById(R.id.de_image).getVisibility());
        detail.findViewById(R.id.de_appre).performClick();
        // The owner cannot thank their own marker, while de_del, hidden for others, is shown and
        // removes the marker from the map.
        assertEquals("You can not thank yourself. But feel free to thank other Local Hero members.", latestDialogMessage());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.de_del).getVisibility());
        detail.findViewById(R.id.de_del).performClick();
        settle();
        assertEquals(".activities.MapsActivity", nextStartedName());
        assertNull(markerAt(openMap(), at[0], at[1]));
    }

    @Test
    public void expiredMarkerDetailComesFromFindusers() {
        String me = signUpOnServer(uniquePhone());
        double[] at = freshPlace();
        placeOnServer(me, at[0], at[1], "food truck", "tacos", "");
        logIn(me, "-33.868820", "151.209290");
        // Moves the server clock on by eight days, 691,200,000 ms. After that the marker is
        // expected to be gone from the map, while its detail still loads with marker=exp.
        StubServer.advanceClock(8L * 24 * 3600 * 1000);

        Intent intent = new Intent(context(), MarkerDetailActivity.class).putExtra("marker", "exp")
                .putExtra("id", me).putExtra("lat", at[0]).putExtra("lng", at[1]);
        MarkerDetailActivity detail = Robolectric.buildActivity(MarkerDetailActivity.class, intent).setup().get();
        settle();
        assertEquals("tacos", text(detail, R.id.de_summ));
        assertEquals(View.GONE, detail.findViewById(R.id.de_share).getVisibility());
        assertNull(markerAt(openMap(), at[0], at[1]));
    }

    @Test
    public void markerOnItsOwnMap() {
        String me = signUpOnServer(uniquePhone());
        double[] at = freshPlace();
        placeOnServer(me, at[0], at[1], "traffic incident", "crash", "");
        logIn(me, "-33.868820", "151.209290");

        MyMarkersActivity mine = Robolectric.buildActivity(MyMarkersActivity.class).setup().get();
        settle();
        // Clicking the first row of the user's marker list opens NotiMapsActivity centred on that
        // marker.
        rows((android.support.v7.widget.RecyclerView) mine.findViewById(R.id.resturentview)).get(0).findViewById(R.id.rel).performClick();
        NotiMapsActivity own = Robolectric.buildActivity(NotiMapsActivity.class, nextStarted()).setup().get();
        settle();
        Marker marker = markerAt(own, at[0], at[1]);
        assertEquals(R.drawable.accident, marker.getIcon().getResourceId());
        assertEquals(at[0], mapOf(own).getCameraTarget().latitude, 1e-6);
        mapOf(own).tapMarker(marker);
        Intent detail = nextStarted();
        assertEquals(".activities.MarkerDetailActivity", detail.getComponent().getShortClassName());
        assertEquals(me, detail.getStringExtra("id"));
    }

    @Test
    public void drawerAndActionBar() {
        logIn(signUpOnServer(uniquePhone()), "-33.868820", "151.209290");
        MapsActivity maps = openMap();
        ListView drawer = maps.findViewById(R.id.navlist);
        // Drawer rows 0 to 3 are expected to start these targets. Row 1 is a share chooser, so its
        // name is the chooser action.
        String[] expected = {".activities.MyProfileActivity", Intent.ACTION_CHOOSER, ".activities.AhBottomActivity",
                ".activities.MyMarkersActivity"};
        for (int i = 0; i < expected.length; i++) {
            drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            assertEquals(expected[i], nextStartedName());
        }
        // Row 1 is clicked again to read the shared text from the chooser's wrapped intent.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        assertTrue(nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Download Local Hero app."));
        String[] pages = {"guide", "fb"};
        for (int i = 0; i < 2; i++) {
            // Row 4 opens a two-item dialog. Each item starts WebViewActivity with its own page
            // extra.
            drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 4);
            shadowOf(latestDialog()).clickOnItem(i);
            Intent page = nextStarted();
            assertEquals(pages[i], page.getStringExtra("page"));
        }
        WebViewActivity guide = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(context(), WebViewActivity.class).putExtra("page", "guide")).setup().get();
        android.webkit.WebView shown = (android.webkit.WebView) ((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhero.example/localhero/userguide.pdf", shadowOf(shown).getLastLoadedUrl());
        // Row 6 opens a web address rather than an activity of the app.
        drawer.performItemClick(drawer.getAdapter().getView(6, null, drawer), 6, 6);
        assertEquals("http://www.studio.example/", nextStarted().getDataString());

        // Help and refresh live in the action bar's custom view, not in the options menu.
        View bar = maps.getSupportActionBar().getCustomView();
        bar.findViewById(R.id.help).performClick();
        assertEquals(".activities.HelpActivity", nextStartedName());
        bar.findViewById(R.id.refresh).performClick();
        assertEquals(".activities.MapsActivity", nextStartedName());
    }

    @Test
    public void helpShowsJustifiedTextsWithUpNavigation() {
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup();
        HelpActivity help = controller.get();
        assertTrue(((DocumentView) help.findViewById(R.id.create)).getText().toString().startsWith("To create an alert marker"));
        assertTrue(((DocumentView) help.findViewById(R.id.check)).getText().toString().startsWith("Not receiving alerts?"));
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }

    @Test
    public void crimeStoppers() {
        logIn(signUpOnServer(uniquePhone()), "-33.868820", "151.209290");
        MapsActivity maps = openMap();
        // With no state chosen yet, resource leads to CountryActivity.
        maps.resource(null);
        settle();
        assertEquals(".activities.CountryActivity", nextStartedName());

        CountryActivity country = Robolectric.buildActivity(CountryActivity.class).setup().get();
        country.submit(null);
        assertEquals("Choose Country", latestToast());
        ((Spinner) country.findViewById(R.id.resCountry)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, country.findViewById(R.id.resState).getVisibility());
        country.submit(null);
        assertEquals("Choose State", latestToast());
        ((Spinner) country.findViewById(R.id.resState)).setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        country.submit(null);
        settle();
        Intent stopper = nextStarted();
        assertEquals("Victoria", stopper.getStringExtra("state"));
        CrimeStopperActivity crime = Robolectric.buildActivity(CrimeStopperActivity.class, stopper).setup().get();
        assertEquals("Victoria", text(crime, R.id.cs_state));
        crime.findViewById(R.id.cs_call).performClick();
        assertEquals("tel:1800333000", nextStarted().getDataString());

        // Once a state has been chosen, resource goes straight to CrimeStopperActivity with the
        // same state.
        maps.resource(null);
        settle();
        Intent again = nextStarted();
        assertEquals(".activities.CrimeStopperActivity", again.getComponent().getShortClassName());
        assertEquals("Victoria", again.getStringExtra("state"));
    }
}

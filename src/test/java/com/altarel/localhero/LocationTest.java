/*
 * Drives the location-update screens, the profile screen and the contact adapter under
 * Robolectric, against the backend that LocalHeroRunner starts. Each test checks the screens and
 * also what the server and shared preferences hold afterwards. Most tests first sign up and log in
 * a new user through me(), then fix what the LocationManager shadow reports with deviceAt. They
 * then build an activity, act on its views and inspect the resulting dialogs, started intents and
 * the server record that serverUser fetches. Users come from uniquePhone(), so each test works on
 * its own server record.
 */
package com.altarel.localhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.altarel.localhero.activities.MyProfileActivity;
import com.altarel.localhero.activities.UpdateLocActivity;
import com.altarel.localhero.utils.ContactAdapter;
import com.altarel.localhero.utils.ContactModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.IntSupplier;

@RunWith(LocalHeroRunner.class)
public class LocationTest extends AppTestBase {

    /** The device's location as the platform LocationManager gives it; null for none yet. */
    private void deviceAt(Double lat, Double lng, boolean enabled) {
        // Both providers are switched together, so a test cannot have GPS on and network off. The
        // last known location is set only for GPS, and a null lat sets none, leaving any location
        // set earlier in the same test in place.
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
        if (lat != null) {
            // lng is unboxed below, so it must be non-null whenever lat is, or setLongitude throws
            // a NullPointerException.
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(lat);
            location.setLongitude(lng);
            shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        }
    }

    private String me() {
        // The returned id is the unique_id that the server endpoints are queried with. The login
        // place is what updateLocationToATypedAddressThenHome later expects back as the home
        // address.
        String me = signUpOnServer(uniquePhone());
        logIn(me, "-33.868820", "151.209290");
        return me;
    }

    private String serverUser(String id) {
        // Returns the raw response body. Callers match exact JSON fragments in it, so their checks
        // depend on the server's key order and on coordinates being kept as the strings sent.
        return post("http://backend.example/api/fetchlogin.php", "unique_id", id);
    }

    @Test
    public void updateLocationByGps() {
        // With cb_loc ticked, the last known location is checked three ways: in the server record,
        // in the my_prefs copy and by the jump to the map.
        String me = me();
        deviceAt(-37.8136, 144.9631, true);
        UpdateLocActivity update = Robolectric.buildActivity(UpdateLocActivity.class).setup().get();
        ((CheckBox) update.findViewById(R.id.cb_loc)).setChecked(true);
        // update is called directly with a null view rather than through a button click.
        update.update(null);
        // settle() comes before the server is read, so the update's post has finished before
        // serverUser looks at the record.
        settle();
        assertTrue(serverUser(me).contains("\"lat\":\"-37.8136\",\"longee\":\"144.9631\""));
        assertEquals("-37.8136", prefs("my_prefs").getString("lat", ""));
        assertEquals(".activities.MapsActivity", nextStartedName());
    }

    @Test
    public void updateLocationByGpsRefusals() {
        me();
        // First refusal: the providers are on but there is no last known location, so the GPS path
        // ends in an error dialog.
        deviceAt(null, null, true);
        UpdateLocActivity update = Robolectric.buildActivity(UpdateLocActivity.class).setup().get();
        ((CheckBox) update.findViewById(R.id.cb_loc)).setChecked(true);
        update.update(null);
        assertTrue(latestDialogMessage().startsWith("We encountered an error!"));

        // Second refusal: with the providers off, the settings prompt appears as soon as the
        // activity is set up, before any update.
        deviceAt(null, null, false);
        Robolectric.buildActivity(UpdateLocActivity.class).setup();
        assertEquals("GPS is not enabled. Do you want to go to the settings menu?", latestDialogMessage());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog buttons deliver their clicks through a handler message, so the looper is
        // idled before looking for the settings intent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStartedName());
    }

    private HomeActivity openHome() {
        // The check=profile extra is the one that shows the cancel button.
        // updateLocationRefusalsAndWayBack contrasts it with check=map, where cancel is gone.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(context(), HomeActivity.class).putExtra("check", "profile")).setup().get();
        settle();
        return home;
    }

    @Test
    public void updateLocationToTheCurrentPlace() {
        String me = me();
        deviceAt(-27.4698, 153.0251, true);
        HomeActivity home = openHome();
        // The location text is filled at start-up from the last known location, written as
        // latitude, comma and space, then longitude.
        assertEquals("-27.4698, 153.0251", ((TextView) home.findViewById(R.id.locationText)).getText().toString());
        ((CheckBox) home.findViewById(R.id.cb_loc)).setChecked(true);
        home.update(null);
        settle();
        // The expected suburb for -27.4698, 153.0251 is Brisbane Queensland, Australia, stored
        // both on the server and in the profile prefs.
        assertTrue(serverUser(me).contains("\"suburb\":\"Brisbane Queensland, Australia\",\"lat\":\"-27.4698\""));
        assertEquals("Brisbane Queensland, Australia", prefs("profile").getString("suburb", ""));
        assertEquals(".activities.MapsActivity", nextStartedName());
    }

    @Test
    public void updateLocationToATypedAddressThenHome() {
        String me = me();
        deviceAt(-27.4698, 153.0251, true);
        HomeActivity home = openHome();
        ((Spinner) home.findViewById(R.id.editText5)).setSelection(2);
        settle();
        home.findViewById(R.id.editText51).performClick();
        ListView suburbs = (ListView) latestDialog().findViewById(R.id.list_sub);
        ((EditText) latestDialog().findViewById(R.id.etSearch)).setText("gee");
        // The list is polled until the gee filter leaves exactly one row. Clicking earlier could
        // pick a row from the unfiltered list.
        waitFor(() -> suburbs.getAdapter().getCount() == 1);
        suburbs.performItemClick(suburbs.getAdapter().getView(0, null, suburbs), 0, 0);
        ((EditText) home.findViewById(R.id.editText52)).setText("5 Bay Road");
        home.update(null);
        settle();
        // The stored suburb is the street, the chosen suburb and the state joined by spaces. The
        // latitude is -38.1499, not the device's -27.4698, so a typed address replaces the GPS
        // position.
        assertTrue(serverUser(me).contains("\"suburb\":\"5 Bay Road Geelong Victoria\",\"lat\":\"-38.1499\""));
        assertEquals(".activities.MapsActivity", nextStartedName());

        // The home menu item offers the login address back. Confirming it writes Sydney New South
        // Wales and the login latitude -33.868820 over the typed address.
        shadowOf(home).clickMenuItem(R.id.action_home);
        settle();
        assertEquals("Sydney New South Wales is your home address. Would you like to use it as your current location?",
                latestDialogMessage());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(serverUser(me).contains("\"suburb\":\"Sydney New South Wales\",\"lat\":\"-33.868820\""));
    }

    @Test
    public void updateLocationRefusalsAndWayBack() {
        me();
        deviceAt(null, null, true);
        HomeActivity home = openHome();
        ((CheckBox) home.findViewById(R.id.cb_loc)).setChecked(true);
        home.update(null);
        // The home screen, unlike UpdateLocActivity, answers a missing fix with a refresh prompt
        // rather than the error dialog.
        assertEquals("Your location can't be found. Please click on refresh.", latestDialogMessage());

        // Three ways back are checked: the cancel button, the Up button, and, when opened from the
        // map, a cancel button that is hidden.
        home.findViewById(R.id.cancel).performClick();
        assertTrue(home.isFinishing());
        HomeActivity again = openHome();
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(again.isFinishing());
        HomeActivity fromMap = Robolectric.buildActivity(HomeActivity.class,
                new Intent(context(), HomeActivity.class).putExtra("check", "map")).setup().get();
        assertEquals(android.view.View.GONE, fromMap.findViewById(R.id.cancel).getVisibility());
    }

    /** The colour the profile photo shows, once Picasso has loaded it. */
    private int shownColour(MyProfileActivity profile, int expected) {
        // Reads the pixel at (10, 10) of whatever bitmap the ImageView holds. Anything other than
        // a BitmapDrawable counts as 0, which never equals Color.BLUE, so the wait keeps polling
        // until the image loader has set the photo.
        ImageView photo = profile.findViewById(R.id.pro_img);
        IntSupplier colour = () -> photo.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(10, 10) : 0;
        waitFor(() -> colour.getAsInt() == expected);
        return colour.getAsInt();
    }

    /**
     * Native graphics mode is set because this test encodes a real PNG and reads pixel colours
     * back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myProfileShowsTheUserAndChangesThePhoto() {
        me();
        // The profile prefs are seeded directly, so the screen shows known values without a server
        // round trip.
        prefs("profile").edit().putString("name", "Ann Lee").putString("email", "ann@mail.example")
                .putString("phn", "0400000009").putString("suburb", "Sydney New South Wales").commit();
        ActivityController<MyProfileActivity> controller = Robolectric.buildActivity(MyProfileActivity.class).setup();
        MyProfileActivity profile = controller.get();
        assertEquals("Ann Lee", ((TextView) profile.findViewById(R.id.pro_name)).getText().toString());
        assertEquals("Sydney New South Wales", ((TextView) profile.findViewById(R.id.pro_suburb)).getText().toString());
        profile.findViewById(R.id.pro_update).performClick();
        assertEquals("profile", nextStarted().getStringExtra("check"));

        // from the gallery
        profile.findViewById(R.id.pro_img).performClick();
        // Item 1 of the photo chooser is the gallery and item 0 the camera, as the two halves of
        // this test show.
        shadowOf(latestDialog()).clickOnItem(1);
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 30x30 PNG is registered for the picked content URI, so the activity reads a real
        // image from the content resolver.
        Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(context().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        settle();
        // The first uploaded URL is kept so the camera half can prove a new image was stored.
        String first = prefs("profile").getString("image", "");
        assertTrue(first.startsWith("http://backend.example/api/images/"));

        // from the camera
        profile.findViewById(R.id.pro_img).performClick();
        shadowOf(latestDialog()).clickOnItem(0);
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        Bitmap blue = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // The result is delivered between pause and resume, the order in which the platform
        // returns to an activity from the camera app.
        controller.pause();
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", blue));
        controller.resume();
        settle();
        String image = prefs("profile").getString("image", "");
        assertTrue(!image.equals(first) && image.startsWith("http://backend.example/api/images/"));
        assertEquals(Color.BLUE, shownColour(profile, Color.BLUE));
        // The colour is checked again on a freshly built screen, so the new photo must also show
        // when the profile is opened anew.
        assertEquals(Color.BLUE, shownColour(Robolectric.buildActivity(MyProfileActivity.class).setup().get(), Color.BLUE));
    }

    @Test
    public void contactAdapterListsContactsAndInvitesThoseNotMembers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two contacts and one member number, 0402: Amy is not a member and Ben is. Cat is the
        // inviter's name used in the invite text.
        ContactAdapter adapter = new ContactAdapter(new ArrayList<>(Arrays.asList(
                new ContactModel("Amy", "0401"), new ContactModel("Ben", "0402"))), activity,
                new ArrayList<>(Arrays.asList("0402")), "Cat");
        assertEquals(2, adapter.getItemCount());
        ViewGroup parent = new FrameLayout(activity);
        ContactAdapter.AdminSetHolder amy = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(amy, 0);
        ContactAdapter.AdminSetHolder ben = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(ben, 1);
        assertEquals("Amy", ((TextView) amy.itemView.findViewById(R.id.contact_name)).getText().toString());
        assertEquals(android.view.View.VISIBLE, amy.itemView.findViewById(R.id.contact_invite).getVisibility());
        assertEquals(android.view.View.GONE, ben.itemView.findViewById(R.id.contact_invite).getVisibility());
        // a member's row, scrolled off and reused for one who is not, offers the invite again
        adapter.onBindViewHolder(ben, 0);
        assertEquals(android.view.View.VISIBLE, ben.itemView.findViewById(R.id.contact_invite).getVisibility());

        amy.itemView.findViewById(R.id.contact_invite).performClick();
        // The invite starts a chooser that wraps the share intent, so the text is read from its
        // EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Cat has invited you to join Local Hero"));
    }
}

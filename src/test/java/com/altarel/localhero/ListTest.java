/*
 * Drives the marker and notification screens end to end. Each test signs users up and places
 * markers on the server over HTTP, writes the login preferences and builds an activity with
 * Robolectric. It then drains the background work with settle and checks the rows, captions,
 * badges and intents that result. Rows are read as texts joined by " | ", and tests find their own
 * rows by notes made distinct with uniquePhone. A range choice is checked both in the local
 * "showw" preference and in the distance that fetchlogin.php reports.
 */
package com.altarel.localhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altarel.localhero.activities.AhBottomActivity;
import com.altarel.localhero.activities.MyMarkersActivity;
import com.altarel.localhero.activities.NotificationActivity;
import com.altarel.localhero.activities.ShowExpiredActivity;
import com.altarel.localhero.activities.TabNotiActivity;
import com.altarel.localhero.push.NewFirebaseMessagingService;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import backend.StubServer;

@RunWith(LocalHeroRunner.class)
public class ListTest extends AppTestBase {

    /**
     * The list view that every screen tested here is read through.
     */
    private RecyclerView list(android.app.Activity activity) {
        return activity.findViewById(R.id.resturentview);
    }

    private String caption(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.no_range)).getText().toString();
    }

    @Test
    public void myMarkersAndExpiredMarkers() {
        String me = signUpOnServer(uniquePhone());
        double[] old = freshPlace();
        placeOnServer(me, old[0], old[1], "fire warning", "old smoke", "");
        // Moves the server clock ahead eight days (691,200,000 ms), so the marker placed before is
        // older than its "1 Week" time, while the one placed after is not.
        StubServer.advanceClock(8L * 24 * 3600 * 1000);
        double[] live = freshPlace();
        placeOnServer(me, live[0], live[1], "traffic incident", "new crash", "");
        // as a phone whose locale writes a decimal comma placed it
        post("http://backend.example/api/locationinsert.php", "lat", "-33,812345", "long", "151,112345", "unique_id", me,
                "type", "red", "time", "1 Week", "notes", "comma", "dat", "05/03/2026 02:15 PM", "file", "", "marker_id", "a_2");
        logIn(me, "-33.868820", "151.209290");

        MyMarkersActivity mine = org.robolectric.Robolectric.buildActivity(MyMarkersActivity.class).setup().get();
        settle();
        // The old fire warning is absent here, and the marker written with decimal commas is still
        // listed.
        assertEquals(java.util.Arrays.asList("A new traffic incident marker has been added | new crash | 05/03/2026 02:15 PM",
                "A new red marker has been added | comma | 05/03/2026 02:15 PM"), rowTexts(list(mine)));
        // The icon of the traffic incident row is the accident drawable.
        assertEquals(R.drawable.accident, shadowOf(rows(list(mine)).get(0).findViewById(R.id.imgNoti).getBackground()).getCreatedFromResId());

        shadowOf(mine).clickMenuItem(R.id.action_expi);
        // The menu click only records a started intent; the test builds the expired screen from
        // that same intent.
        ShowExpiredActivity expired = Robolectric.buildActivity(ShowExpiredActivity.class, nextStarted()).setup().get();
        settle();
        assertEquals(java.util.Arrays.asList("A new fire warning marker has been added | old smoke | 05/03/2026 02:15 PM"),
                rowTexts(list(expired)));
        // Clicking a row starts an activity whose extras mark the marker as expired ("exp") and
        // carry its notes.
        rows(list(expired)).get(0).findViewById(R.id.rel).performClick();
        Intent own = nextStarted();
        assertEquals("exp", own.getStringExtra("marker"));
        assertEquals("old smoke", own.getStringExtra("notes"));
    }

    @Test
    public void noMarkersFound() {
        logIn(signUpOnServer(uniquePhone()), "-33.868820", "151.209290");
        Robolectric.buildActivity(MyMarkersActivity.class).setup();
        settle();
        // A fresh user owns no marker, so the screen reports this with a toast.
        assertEquals("no markers found", latestToast());
    }

    /** A near marker and a far one, each with a note no other test uses. */
    private String[] nearAndFar(String owner) {
        String tag = uniquePhone();
        // The near point lies up to 0.004999 degrees north of the logged-in point, and the far one
        // lies 0.3 degrees further, roughly 33 km. That puts it outside 10km and 5km but inside
        // 50km.
        double[] near = {-33.868820 + new java.util.Random().nextInt(5000) / 1e6, 151.209290};
        placeOnServer(owner, near[0], near[1], "red", "near " + tag, "");
        placeOnServer(owner, near[0] + 0.3, near[1], "green", "far " + tag, "");
        return new String[]{"near " + tag, "far " + tag};
    }

    private boolean shows(RecyclerView list, String note) {
        for (String row : rowTexts(list)) {
            if (row.contains(note)) {
                return true;
            }
        }
        return false;
    }

    private List<String> badges(AHBottomNavigation navigation) {
        List<String> found = new ArrayList<>();
        collect(navigation, found);
        return found;
    }

    private void collect(View view, List<String> found) {
        // Badge views are matched by the bottom navigation library's own id and collected in tree
        // order.
        if (view.getId() == com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_notification) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void notificationsWithTabsBadgesAndRange() {
        String me = signUpOnServer(uniquePhone());
        String[] notes = nearAndFar(me);
        double[] mine = freshPlace();
        placeOnServer(me, mine[0], mine[1], "green", "thank me", "");
        String other = signUpOnServer(uniquePhone());
        // Another user thanks me for the green marker, which gives the thank-you row checked
        // later.
        post("http://markers.example/app/newthankyou.php", "lat", sixDecimals(mine[0]),
                "long", sixDecimals(mine[1]), "idsender", other, "idreceiever", me);
        logIn(me, "-33.868820", "151.209290");
        // background work at once, as a fast device may do it: the count must still ask for this user
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(new org.robolectric.android.util.concurrent.InlineExecutorService());

        AhBottomActivity notifications = Robolectric.buildActivity(AhBottomActivity.class).setup().get();
        settle();
        assertEquals("Showing notifications within a range of 10km", caption(notifications));
        assertTrue(shows(list(notifications), notes[0]));
        assertFalse(shows(list(notifications), notes[1]));
        AHBottomNavigation navigation = notifications.findViewById(R.id.bottom_navigation);
        // Badge texts are listed in tree order; only the first one is empty.
        assertEquals(java.util.Arrays.asList("", "2", "1"), badges(navigation));

        // a tab left before its list has loaded
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(background);
        navigation.setCurrentItem(1);
        // Only the main looper turns here, so the queued load of tab 1 never runs before tab 2 is
        // chosen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        navigation.setCurrentItem(2);
        settle();
        // Both badges are cleared once their tabs have been opened, even the tab left before its
        // list loaded.
        assertEquals(java.util.Arrays.asList("", "", ""), badges(navigation));
        assertEquals("Thank you from Test User | for your green marker: thank me | ",
                rowTexts(list(notifications)).get(0).replaceAll("\\d\\d/.*", ""));
        navigation.setCurrentItem(1);
        settle();
        assertTrue(rowTexts(list(notifications)).get(0).startsWith("Welcome to Local Hero"));

        shadowOf(notifications).clickMenuItem(R.id.action_noti);
        // Picking 50 in the range dialog saves it both locally and on the server.
        latestDialog().findViewById(R.id.tv_50).performClick();
        settle();
        assertEquals("50", prefs("noti").getString("showw", ""));
        assertTrue(post("http://backend.example/api/fetchlogin.php", "unique_id", me).contains("\"distnc\":\"50km\""));
        assertEquals("Showing notifications within a range of 50km", caption(notifications));
        // The far note, about 33 km away, now fits inside the 50km range.
        assertTrue(shows(list(notifications), notes[1]));

        AhBottomActivity again = Robolectric.buildActivity(AhBottomActivity.class).setup().get();
        settle();
        // A new screen shows no badges, so the cleared counts last beyond the activity.
        assertEquals(java.util.Arrays.asList("", "", ""), badges(again.findViewById(R.id.bottom_navigation)));
    }

    @Test
    public void notificationTabsInTabNotiActivity() {
        String me = signUpOnServer(uniquePhone());
        String[] notes = nearAndFar(me);
        logIn(me, "-33.868820", "151.209290");
        // The id is also written to the "logout" preferences for this screen.
        prefs("logout").edit().putString("id", me).commit();

        TabNotiActivity tabs = Robolectric.buildActivity(TabNotiActivity.class).setup().get();
        settle();
        assertTrue(shows(list(tabs), notes[0]));
        android.support.design.widget.BottomNavigationView navigation =
                (android.support.design.widget.BottomNavigationView) tabs.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.menu_admin);
        settle();
        assertTrue(rowTexts(list(tabs)).get(0).startsWith("Welcome to Local Hero"));
        navigation.setSelectedItemId(R.id.menu_appre);
        settle();
        // This user has had no thank-you, so the caption says so.
        assertEquals("No thank-yous yet", caption(tabs));

        shadowOf(tabs).clickMenuItem(R.id.action_noti);
        latestDialog().findViewById(R.id.tv_500).performClick();
        settle();
        assertEquals("500", prefs("noti").getString("showw", ""));
        assertTrue(post("http://backend.example/api/fetchlogin.php", "unique_id", me).contains("\"distnc\":\"500m\""));
        assertEquals("Showing notifications within a range of 500m", caption(tabs));
        // Changing the range brings the selection back to the first tab.
        assertTrue(navigation.getMenu().getItem(0).isChecked());
    }

    @Test
    public void notificationListWithRange() {
        String me = signUpOnServer(uniquePhone());
        String[] notes = nearAndFar(me);
        logIn(me, "-33.868820", "151.209290");
        prefs("logout").edit().putString("id", me).commit();
        // A range of 5, set before the screen opens, decides its first caption and list.
        prefs("noti").edit().putString("showw", "5").commit();

        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        settle();
        assertEquals("Showing notifications within a range of 5km (3.10 miles)", caption(list));
        assertTrue(shows(list(list), notes[0]));
        // The far note, about 33 km away, lies outside 5km.
        assertFalse(shows(list(list), notes[1]));

        shadowOf(list).clickMenuItem(R.id.action_noti);
        latestDialog().findViewById(R.id.tv_all).performClick();
        settle();
        assertTrue(post("http://backend.example/api/fetchlogin.php", "unique_id", me).contains("\"distnc\":\"all\""));
        // "all" drops the distance from the caption and brings back the far note.
        assertEquals("Showing all notifications", caption(list));
        assertTrue(shows(list(list), notes[1]));
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheMap() {
        NewFirebaseMessagingService service = Robolectric.setupService(NewFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // a message with data alone shows nothing
        service.onMessageReceived(new RemoteMessage("sender", null));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        service.onMessageReceived(new RemoteMessage("sender", "A new fire warning marker has been added"));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The notification carries a channel id, which is looked up here to check the channel's
        // name.
        assertEquals("Local Hero alerts", manager.getNotificationChannel(shown.getChannelId()).getName());
        assertEquals("Local Hero", shadowOf(shown).getContentTitle().toString());
        assertEquals("A new fire warning marker has been added", shadowOf(shown).getContentText().toString());
        // The intent saved in the content PendingIntent shows that tapping the notification opens
        // MapsActivity.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(".activities.MapsActivity", opens.getComponent().getShortClassName());
    }
}

/*
 * Shows a static help screen. Each DocumentView in activity_help is looked up by id and filled
 * with a fixed paragraph covering placing markers, the marker types, moving around the map, the
 * profile and the alert settings. The action bar's up arrow works as the back button.
 */
package com.altarel.localhero.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.bluejamesbond.text.DocumentView;
import com.altarel.localhero.R;

public class HelpActivity extends AppCompatActivity {
     /**
      * Each field holds one view from the layout and is used only inside onCreate.
      */
     DocumentView dvcreate,t,ste,t2,t3,t4,t5,t6,t7,na,crime,t8,t9,comm,photo,admin,loc,more,addd,check;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle("Help");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Every id must exist in activity_help. A missing one leaves its field null, and its
        // setText call below would then throw a NullPointerException.
        dvcreate=findViewById(R.id.create);

        ste=findViewById(R.id.ste);
        t2=findViewById(R.id.textView2);
        t=findViewById(R.id.textView);
        t3=findViewById(R.id.textView3);
        t4=findViewById(R.id.t4);
        t5=findViewById(R.id.t5);
        t6=findViewById(R.id.t6);
        t7=findViewById(R.id.t7);
        t8=findViewById(R.id.t8);
        t9=findViewById(R.id.t9);
        na=findViewById(R.id.na);
        crime=findViewById(R.id.crime);
        comm=findViewById(R.id.comm);
        photo=findViewById(R.id.photo);
        admin=findViewById(R.id.admin);
        loc=findViewById(R.id.location);
        more=findViewById(R.id.more);
        addd=findViewById(R.id.addd);
        check=findViewById(R.id.check);

        dvcreate.setText("To create an alert marker, simply zoom into the location where you want to place the marker and hold the location for a few seconds on the map. You will then be presented with marker options.");
        // This heading introduces the marker-type paragraphs that follow: t2, t and t3 cover the
        // general, moderate and major levels, and t4 to t9 cover the specific marker kinds.
        ste.setText("You can create an alert based on the following marker types:");
        t2.setText("General Event - Use this marker to mark low key events or non-major concerns");
        t.setText("Moderate Event - Use this marker to mark an event that may be a moderate concern, such as a lost dog, traffic jam or a loud party");
        t3.setText("Major Event - Use this marker to mark a major incident, such as crime taking place, car accident, suspicious activity");
        t4.setText("Missing Persons marker. Place this marker on the markers last known whereabouts to notify others about the missing person.");
        t5.setText("Lost one of your beloved pets? Seen a lost animal roaming? Place this marker on its last seen location.");
        t6.setText("Alert locals about a fire that you may have seen by placing this marker on the map.");
        t7.setText("Alert locals about a traffic incident or accident by placing this marker on the location.");
        t8.setText("Holding a Garage Sale? Use this marker to alert other community members to come and take a look at your items for sale.");
        t9.setText("Seen a Food Truck? Place this marker on the location and help other community members find it.");
        // The remaining paragraphs are general tips about the map, the profile and alerts.
        na.setText("You can use two fingers to zoom in and out and move around the map to view other marker locations created by other community members.");
        crime.setText("See someone out of place or behaving suspiciously? Drop a marker of their location on the map and help other Local Hero community users become aware. Lets all do a little bit to help everyone.");
        comm.setText("If you see a mobile coffee van or mobile food truck on your travels this weekend, place a marker on the map and let people know about it.");
        photo.setText("You now have the option to update profile photo in My Profile. This will display on the markers details page when you create a marker.");
        admin.setText("Admin Alerts can be found in Notifications in the menu. We'll keep you up to date on all the latest updates and user tips frequently.");
        loc.setText("Your location is represented by the blue person on the map. This is not visible to any other app member.");
        // This text refers to the range dialog opened from the settings item on the notifications
        // screen.
        more.setText("You can adjust the range in which you receive alerts in the menu under notifications (settings, top right).");
        addd.setText("When Creating an alert, add a photo to help others within the community identify an issue visually.");
        check.setText("Not receiving alerts? Make sure your location is set up by going to My Profile and updating your location.");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow enabled in onCreate arrives here and behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        // Any other item is handed to the default handling.
        return super.onOptionsItemSelected(item);
    }
}

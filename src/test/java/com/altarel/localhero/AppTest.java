package com.altarel.localhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.altarel.localhero.activities.LoginActivity;
import com.altarel.localhero.activities.MapsActivity;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(LocalHeroRunner.class)
public class AppTest extends AppTestBase {

    @Test
    public void launcherShowsLoginForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Phone number", ((EditText) login.findViewById(R.id.et_phone)).getHint().toString());
        assertNotNull(login.findViewById(R.id.btn_login));
    }

    @Test
    public void mapsStartsForLoggedInUser() {
        String id = signUpOnServer("0400000001");
        logIn(id, "-33.868820", "151.209290");
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        settle();
        assertTrue(maps.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertEquals(7, ((ListView) maps.findViewById(R.id.navlist)).getAdapter().getCount());
        SupportMapFragment map = (SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map);
        assertNotNull(map.getMap().getCameraTarget());
    }
}

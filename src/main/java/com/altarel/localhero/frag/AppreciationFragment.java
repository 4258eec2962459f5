/*
 * Reuses AdminAlertFragment's fetch and list with its own endpoint, empty message and row mapping;
 * e.g. name Ann, type flood and notes river give the title "Thank you from Ann" and the text "for
 * your flood marker: river".
 */
package com.altarel.localhero.frag;

import android.support.v4.app.Fragment;

import com.altarel.localhero.utils.AdminSet;

import org.json.JSONException;
import org.json.JSONObject;

// the thank-yous this user received
public class AppreciationFragment extends AdminAlertFragment {

    public AppreciationFragment() {
        // Set in the constructor, so it is in place before onCreateView sends the request.
        url = "https://backend.example/api/fetchthankyou.php";
    }

    public static Fragment newInstance() {
        return new AppreciationFragment();
    }

    @Override
    String emptyText() {
        return "No thank-yous yet";
    }

    @Override
    AdminSet toAdminSet(JSONObject row) throws JSONException {
        return new AdminSet("Thank you from " + row.getString("name"),
                "for your " + row.getString("type") + " marker: " + row.getString("notes"), row.getString("date"));
    }
}

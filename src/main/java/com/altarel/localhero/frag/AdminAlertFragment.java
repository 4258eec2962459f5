/*
 * Fetches a list of alerts for the stored user id and shows them in a RecyclerView, with a message
 * when the list is empty. onCreateView reads the id from "my_prefs" and starts the menu task at
 * once; the task posts the id, then on the main thread turns each object of the reply's "message"
 * array into an AdminSet through toAdminSet. The url field, emptyText and toAdminSet are what a
 * subclass changes to run the same flow for another list.
 */
package com.altarel.localhero.frag;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altarel.localhero.R;
import com.altarel.localhero.push.JSONParser;
import com.altarel.localhero.utils.AdminAdapter;
import com.altarel.localhero.utils.AdminSet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// the admin alerts: a list like MarkerAlertFragment's, through AdminAdapter
public class AdminAlertFragment extends Fragment {
    RecyclerView recyclerView;
    TextView tvRange;
    ArrayList<AdminSet> mAdminCollection = new ArrayList<>();
    /**
     * Not final: a subclass constructor replaces it before onCreateView starts the request.
     */
    String url = "https://backend.example/api/fetchadmin.php";
    String uniqueId;

    public static Fragment newInstance() {
        return new AdminAlertFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_marker_alert, container, false);
        recyclerView = v.findViewById(R.id.resturentview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        tvRange = v.findViewById(R.id.no_range);
        // An empty string is sent when no user id is stored.
        uniqueId = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getString("id", "");
        new menu().execute();
        return v;
    }

    String emptyText() {
        return "No admin alerts";
    }

    AdminSet toAdminSet(JSONObject row) throws JSONException {
        // Each row needs "title", "description" and "dattime"; a missing key throws and stops the
        // loop.
        return new AdminSet(row.getString("title"), row.getString("description"), row.getString("dattime"));
    }

    class menu extends AsyncTask<Void, Void, Void> {
        JSONObject jo;

        @Override
        protected Void doInBackground(Void... voids) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("unique_id", uniqueId));
            jo = new JSONParser().makeHttpRequest(url, "POST", params);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cleared first so a second run does not append to the previous rows.
            mAdminCollection.clear();
            try {
                JSONArray rows = jo.getJSONArray("message");
                for (int i = 0; i < rows.length(); i++) {
                    mAdminCollection.add(toAdminSet(rows.getJSONObject(i)));
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            tvRange.setText(mAdminCollection.isEmpty() ? emptyText() : "");
            // A new adapter is set on each run, over the same list object.
            recyclerView.setAdapter(new AdminAdapter(mAdminCollection, getActivity()));
        }
    }
}

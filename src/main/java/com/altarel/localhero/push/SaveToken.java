/*
 * Sends the device token and unique id to the backend as POST form fields on a background thread,
 * then logs the outcome on the main thread. doInBackground stores the reply's "success" value in
 * response. onPostExecute only logs that value, so the caller receives no result.
 */
package com.altarel.localhero.push;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SaveToken extends AsyncTask<Void, Void, Void> {
    String token;
    String uniqueId;
    /**
     * Kept as the logged result whenever the request or the lookup of "success" fails.
     */
    String response = "Error while saving token in the database, please try again";
    private static final String TAG = "Save Token";

    public SaveToken(String token, String uniqueId) {
        this.token = token;
        this.uniqueId = uniqueId;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("device_token", token));
        nameValuePairs.add(new BasicNameValuePair("unique_id", uniqueId));
        // device_type is always sent as the fixed value "0".
        nameValuePairs.add(new BasicNameValuePair("device_type", "0"));

        Log.v("token",token + " " + uniqueId);

        JSONObject rootObject = new JSONParser().makeHttpRequest("https://api.example/backend//registerDeviceTokeForIos.php", "POST", nameValuePairs);
        // A null rootObject or a reply without "success" throws inside this try, so response keeps
        // its default error text.
        try {
            response = rootObject.getString("success");
            Log.v("res", response);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Log.e(TAG, response);
    }
}

/*
 * Lets the user pick a country and then a state from two spinners, then registers that state with
 * the server. Choosing any country other than the "Choose Country" placeholder reveals the state
 * spinner. submit checks both placeholders, saves the state and a "yes" flag in the "crime"
 * preferences, then starts crimeFetch. crimeFetch posts the device id and the state, and when the
 * reply's success value is "1" it opens CrimeStopperActivity with the state as an extra and closes
 * this screen.
 */
package com.altarel.localhero.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.altarel.localhero.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryActivity extends AppCompatActivity {

    /**
     * The selections are set only by the spinner listeners. submit reads them, and crimeFetch
     * reads selectedState on its worker thread.
     */
    Spinner spCountry, spState;
    String selectedState;
    String selectedCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        spCountry = findViewById(R.id.resCountry);
        spState = findViewById(R.id.resState);

        spCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCountry = spCountry.getSelectedItem().toString();
                // Once any real country is chosen, the state spinner is shown. Choosing the
                // placeholder again does not hide it.
                if(!selectedCountry.equals("Choose Country")){
                    spState.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected item's text is kept as it is, including the "Choose State"
                // placeholder, which submit rejects.
                selectedState = spState.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Takes a View so that it matches the signature Android requires for onClick handlers declared
     * in a layout.
     */
    public void back(View view){
        onBackPressed();
    }

    public void submit(View view){

        // The country is checked first, so with both placeholders still selected only the "Choose
        // Country" message appears.
        if(selectedCountry.equals("Choose Country")){
            Toast.makeText(CountryActivity.this,"Choose Country",Toast.LENGTH_SHORT).show();

        }else if (selectedState.equals("Choose State")){
            Toast.makeText(CountryActivity.this,"Choose State",Toast.LENGTH_SHORT).show();
        }else {
            // The state and flag are saved before the request is sent, so they stay stored even if
            // the server call fails.
            SharedPreferences preferences = getSharedPreferences(
                    "crime", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("state",selectedState);
            editor.putString("flagg","yes");
            editor.commit();
            new crimeFetch().execute();
        }

    }

    class crimeFetch extends AsyncTask<Void,Void,Void> {
        String incoming;

        @Override
        protected Void doInBackground(Void... params)
        {
            incoming= json();
            // Logs the raw response on the worker thread, before any parsing.
            Log.e("fetchMarkerResponse",incoming);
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
                JSONObject json = new JSONObject(incoming);

                // A missing "success" key or a non-JSON body throws JSONException. The exception
                // is printed and the user stays on this screen.
                String success =json.getString("success");

                if (success.equals("1"))
                {
                    startActivity(new Intent(getApplicationContext(), CrimeStopperActivity.class).putExtra("state",selectedState));

                    // finish removes this screen, so going back from the next one skips it.
                    finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }


        }

        public String json()
        {
            ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

            SharedPreferences prefs = getSharedPreferences("my_prefs", MODE_PRIVATE);
            // Falls back to the empty string when no id is stored.
            String unique_id = prefs.getString("id", "");

            pairs.add(new BasicNameValuePair("unique_id", unique_id));
            pairs.add(new BasicNameValuePair("crime", selectedState));

            String line = null;
            StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost("https://backend.example/api/update_crime.php");
            try
            {

                httpPost.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));


                HttpResponse response = client.execute(httpPost);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == 200)
                {
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    Scanner scanner = new Scanner(content);
                    while (scanner.hasNext())
                    {
                        line = scanner.nextLine();
                        builder.append(line);
                    }
                    scanner.close();
                }
                else
                {
                    System.out.println(statusCode);
                }

            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            } catch (ClientProtocolException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            client.getConnectionManager().shutdown();

            return builder.toString();
        }

    }
}

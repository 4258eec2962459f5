/*
 * Runs a sign-up screen that collects a user's details, geocodes their address and registers them
 * with a remote server. Choosing a state in the spinner starts choseSuburb, which posts the state
 * and fills alagents; tapping the suburb field opens a searchable dialog over that list. The
 * register button validates the form, builds addurl and starts latlngR, whose result sets lat and
 * lng and then starts reginsert. The tasks share the activity's fields rather than taking
 * arguments, so each field must be set before the task that reads it runs. On a successful
 * registration the returned id is saved, the push token is sent, and the app moves to
 * MapsActivity.
 */
package com.altarel.localhero.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.altarel.localhero.R;
import com.altarel.localhero.adap.CustomAdapter;
import com.altarel.localhero.adap.Suburb;
import com.altarel.localhero.push.NewFirebaseMessagingService;
import com.altarel.localhero.push.SaveToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {

    /**
     * Input views bound in onCreate; their text is only read when the register button is clicked.
     */
    EditText edf,edl,edem,edph,edpw,edRes,edRePsd;
    /**
     * Form values copied out of the views on submit and read by the background tasks. accept holds
     * "true" or "false" as text, and address is the street, suburb and state joined by spaces.
     */
    String firstName="",lastName="",email="",phone="",s="",password="",accept="false",state="",suburb="",res="",
    address="",addurl="",lat="",lng="",check="",address2="",rePswd="";
    Button button;
    /**
     * Registration endpoint that reginsert posts the form to.
     */
    String url2="https://localhero.example/localhero/signup.php";
    /**
     * Suburb-loading dialog; choseSuburb replaces it on each run and onDestroy dismisses whichever
     * one is current.
     */
    ProgressDialog pd;
    TextView tvTerms;
    CheckBox cb;
    TextView edsub;
    Spinner edsu;
    ImageView ivCancel;
    Context cntx;
    /**
     * Suburbs for the chosen state, cleared and refilled by choseSuburb and handed to a new
     * CustomAdapter each time the picker opens.
     */
    ArrayList<Suburb> alagents=new ArrayList<>();
    /**
     * Null until the picker is first opened, which is why the search watcher checks it before
     * filtering.
     */
    CustomAdapter cad;
    EditText etsearch;
    ArrayList arrayListSuburb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        cntx=this;

        // The up arrow is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        arrayListSuburb = new ArrayList<String>();

        edf = findViewById(R.id.editText);
        edl = findViewById(R.id.editText2);
        edem = findViewById(R.id.editText3);
        edph = findViewById(R.id.editText4);
        edsu = findViewById(R.id.editText5);
        button = findViewById(R.id.button);
        edpw = findViewById(R.id.editText6);
        tvTerms = findViewById(R.id.tvTerms);
        cb = findViewById(R.id.checkbox);
        edsub = findViewById(R.id.editText51);
        edRes = findViewById(R.id.editText52);
        edRePsd = findViewById(R.id.editText61);

        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("http://localhero.example/localhero/privacy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // The "Choose State" entry is ignored; any other state shows the suburb field and reloads
        // the suburb list, so changing state replaces the previous suburbs.
        edsu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                state=edsu.getSelectedItem().toString();

                if (!state.equalsIgnoreCase("Choose State")) {
                    edsub.setVisibility(View.VISIBLE);
                    new choseSuburb().execute();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A new picker dialog, search box and adapter are built on every click of the suburb
        // field.
        edsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LayoutInflater li = LayoutInflater.from(cntx);
                View promptsView = li.inflate(R.layout.layout_suburb, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cntx);
                alertDialogBuilder.setView(promptsView);
                alertDialogBuilder.setCancelable(true);

                final ListView listView = promptsView.findViewById(R.id.list_sub);
                etsearch = promptsView.findViewById(R.id.etSearch);
                ivCancel = promptsView.findViewById(R.id.ivCancel);

                listView.setTextFilterEnabled(true);
                // Hides the keyboard when the list is touched; returning false lets the list still
                // scroll and receive item clicks.
                listView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);
                        return false;
                    }
                });

                etsearch.setSingleLine(true);
                etsearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // An empty query hides both the list and the clear icon, so suggestions
                        // only appear while something is typed.
                        if (s.toString().equals("")) {
                            listView.setVisibility(View.INVISIBLE);
                            ivCancel.setVisibility(View.GONE);
                        } else {
                            // The clear icon appears at once, but the list becomes visible only
                            // after a 100 ms delay posted on the main thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setVisibility(View.VISIBLE);
                                }
                            }, 100);

                            ivCancel.setVisibility(View.VISIBLE);
                        }
                        // cad is assigned only after the dialog is shown below, so any text change
                        // before that skips filtering.
                        if (cad!=null) {
                            cad.getFilter().filter(s.toString());
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                ivCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Setting empty text fires onTextChanged with "", which hides the list and
                        // this icon.
                        etsearch.setText("");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);

                    }
                });

                // create alert dialog
                final AlertDialog alertDialogAndroid = alertDialogBuilder.show();
                alertDialogAndroid.show();

                // The adapter wraps the shared alagents list as it is at this moment, so suburbs
                // loaded since the last open appear.
                cad = new CustomAdapter(getApplicationContext(), alagents);
                listView.setAdapter(cad);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                        // Reads the suburb from the clicked row's text rather than from the
                        // position, so the value matches what the user saw in the filtered list.
                        TextView tvSuburb = view.findViewById(R.id.tvsuburb);
                        suburb = tvSuburb.getText().toString();
                        edsub.setText(suburb);
                        // The street field appears only after a suburb is picked.
                        edRes.setVisibility(View.VISIBLE);
                        alertDialogAndroid.cancel();
                    }
                });

            }
        });

        // accept mirrors the checkbox as a string and is checked with equalsIgnoreCase on submit.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    accept="true";

                }else {
                    accept="false";
                }

            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All fields are re-read on every click, so the background tasks see the latest
                // input.
                firstName=edf.getText().toString();
                lastName=edl.getText().toString();
                email=edem.getText().toString();
                phone=edph.getText().toString();
                password = edpw.getText().toString();
                res = edRes.getText().toString();
                // For example, street "12 Main St", suburb "Northside" and state "Eastland" give
                // "12 Main St Northside Eastland".
                address = res + " " + suburb + " " + state;
                rePswd = edRePsd.getText().toString();

                // suburb stays empty until one is picked from the dialog; state is not checked
                // here but in the chain below.
                if(firstName.length()==0 || lastName.length()==0 || email.length()==0 || phone.length()==0 || suburb.length()==0 || password.length()==0 || res.length()==0 || rePswd.length()==0){
                    Toast.makeText(SignUpActivity.this, "Please fill all fields", Toast.LENGTH_SHORT).show();

                }else if(accept.equalsIgnoreCase("true")){

                    // check defaults to "no" when "my_loc" has no value; it is later written into
                    // "my_prefs" and "profile" on success.
                    SharedPreferences sp=getSharedPreferences("my_loc",MODE_PRIVATE);
                    check=sp.getString("check","");
                    if(check.isEmpty()){

                        check="no";
                    }


                    // Checks run in order, password match then state, so only the first failing
                    // one shows a toast.
                    if (!rePswd.equals(password)) {
                        Toast.makeText(cntx, "Password doesn't match", Toast.LENGTH_SHORT).show();
                    } else if (state.equalsIgnoreCase("Choose State")) {
                        Toast.makeText(cntx, "Choose state", Toast.LENGTH_SHORT).show();
                    } else if (res.length() == 0) {
                        Toast.makeText(cntx, "please enter street address", Toast.LENGTH_SHORT).show();
                    } else if (!res.isEmpty() ){
                        // Uri.encode turns spaces into %20, so "12 Main St" becomes
                        // "12%20Main%20St" inside the query string.
                        address2=Uri.encode(address);

                        // addurl must be set before latlngR starts, because its json() reads this
                        // field.
                        addurl="https://maps.googleapis.com/maps/api/geocode/json?address="+address2+"+&key=YOUR_GOOGLE_MAPS_API_KEY";

                        // Registration is started only from latlngR's result, which guarantees lat
                        // and lng are filled before reginsert sends them.
                        new latlngR().execute();

                    }
                }else{

                    // Reached when the privacy checkbox is not ticked, even if all fields are
                    // filled.
                    Toast.makeText(cntx, "Please read the privacy policy to register", Toast.LENGTH_SHORT).show();
                }


            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a request's dialog goes with the screen; the request's own dismiss then does nothing
        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * The home item maps to a back press; all other items go to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the suburbs for the current state behind a non-cancelable progress dialog.
     */
    class choseSuburb extends AsyncTask<Void,Void,Void> {
        String incoming;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(cntx);
            pd.setCancelable(false);
            pd.setMessage("Loading Suburbs...");
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread and reads the state field as it is when the task executes.
            incoming=json();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Dismissed before parsing, so a parse failure still removes the dialog.
            pd.dismiss();

            try {
                // Expects {"state":[{"suburb":...},...]}; clear runs only after the array is
                // found, so an empty or malformed body leaves the previous list unchanged.
                JSONObject jo=new JSONObject(incoming);
                JSONArray ja=jo.getJSONArray("state");
                alagents.clear();
                for(int i=0;i<ja.length();i++) {

                    JSONObject jac = ja.getJSONObject(i);
                    String suburbName=jac.getString("suburb");
                    Suburb suburbItem=new Suburb();

                    suburbItem.setSub(suburbName);
                    alagents.add(suburbItem);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        /**
         * Posts "state" as a UTF-8 form field and returns the body, or "" on a non-200 status or a
         * caught exception.
         */
        public String json()
        {


            ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();


            params.add(new BasicNameValuePair("state",state));

            StringBuilder sb=new StringBuilder();
            HttpClient client= new DefaultHttpClient();
            String url="https://localhero.example/localhero/fetchsuburb.php";
            HttpPost httppost=new HttpPost(url);

            try
            {
                httppost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));
                HttpResponse response= client.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                if(status==200)
                {
                    HttpEntity e= response.getEntity();
                    InputStream inp= e.getContent();
                    // Lines are appended without separators, so the body ends up as one string.
                    Scanner s=new Scanner(inp);
                    while(s.hasNext())
                    {
                        sb.append(s.nextLine());

                    }
                    s.close();


                }
                else
                {
                    System.out.println(status);
                }

            }catch (UnsupportedEncodingException uem)
            {
                uem.printStackTrace();
            }
            catch(ClientProtocolException cl)
            {
                cl.printStackTrace();
            }
            catch(IOException io)
            {
                io.printStackTrace();
            }
            // Runs on both the success and the caught-exception paths, releasing the client's
            // connections after each request.
            client.getConnectionManager().shutdown();

            return sb.toString();
        }
    }

    /**
     * Posts the registration form and, on success, saves the session and moves to the map.
     */
    class reginsert extends AsyncTask<Void,Void,Void> {

        String incoming;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only a toast is shown; unlike choseSuburb, no progress dialog blocks the screen
            // while the request runs.
            Toast.makeText(cntx, "Registering..", Toast.LENGTH_SHORT).show();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            incoming=json();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // "success" is read as a string: "1" registers, "2" means the phone number is
                // taken, and anything else shows a generic error.
                JSONObject jo=new JSONObject(incoming);
                String msg=jo.getString("success");
                if(msg.equals("1"))
                {
                    Toast.makeText(getApplicationContext(), "Successfully Registered", Toast.LENGTH_SHORT).show();

                    // The server's "unique" id is stored in three preference files: "my_prefs"
                    // with the coordinates, "profile" with contact details, and "logout" with the
                    // push token.
                    SharedPreferences sp = getSharedPreferences("my_prefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("id", jo.getString("unique"));
                    editor.putString("check", check);
                    editor.putString("lat", lat);
                    editor.putString("lng", lng);
                    editor.commit();

                    SharedPreferences spe = getSharedPreferences("profile", MODE_PRIVATE);
                    SharedPreferences.Editor editor5 = spe.edit();
                    editor5.putString("name", firstName+" "+lastName);
                    editor5.putString("email", email);
                    editor5.putString("phn", phone);
                    editor5.putString("id", jo.getString("unique"));
                    editor5.putString("check", check);
                    // The "suburb" key receives the whole street, suburb and state string, not
                    // just the suburb.
                    editor5.putString("suburb", address);
                    editor5.commit();

                    // Create channel to show notifications.
                    NewFirebaseMessagingService.createChannel(SignUpActivity.this);

                    FirebaseMessaging.getInstance();

                    // FirebaseInstanceId.getToken returns null when no token has been generated
                    // yet, and that null is what gets stored and passed to SaveToken.
                    String token = FirebaseInstanceId.getInstance().getToken();

                    SharedPreferences spLogout = getSharedPreferences("logout", MODE_PRIVATE);
                    SharedPreferences.Editor editorLogout = spLogout.edit();
                    editorLogout.putString("token", token);
                    editorLogout.putString("id", jo.getString("unique"));
                    editorLogout.commit();

                    new SaveToken(token, jo.getString("unique")).execute();

                    Intent in=new Intent(getApplicationContext(),MapsActivity.class);
                    startActivity(in);
                    // finishAffinity closes this activity and those below it in the task, so back
                    // from MapsActivity does not return to sign-up.
                    finishAffinity();
                }
                else if(msg.equals("2")){
                    Toast.makeText(SignUpActivity.this, "Username with this Phone number already exists", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), "Some problem occurred while sending details.", Toast.LENGTH_SHORT).show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends the form from the activity fields; lat and long come from latlngR, and chk is
         * always "yes" whatever value check holds.
         */
        public String json()
        {
            ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();


            params.add(new BasicNameValuePair("first_name",firstName));
            params.add(new BasicNameValuePair("last_name",lastName));
            params.add(new BasicNameValuePair("email",email));
            params.add(new BasicNameValuePair("phone",phone));
            params.add(new BasicNameValuePair("suburb",address));
            params.add(new BasicNameValuePair("password",password));
            params.add(new BasicNameValuePair("lat",lat));
            params.add(new BasicNameValuePair("long",lng));
            params.add(new BasicNameValuePair("chk","yes"));

            StringBuilder sb=new StringBuilder();
            HttpClient client= new DefaultHttpClient();
            HttpPost httppost=new HttpPost(url2);

            try
            {
                httppost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));
                HttpResponse response= client.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                if(status==200)
                {
                    HttpEntity e= response.getEntity();
                    InputStream inp= e.getContent();
                    Scanner s=new Scanner(inp);
                    while(s.hasNext())
                    {
                        sb.append(s.nextLine());

                    }
                    s.close();


                }
                else
                {
                    System.out.println(status);
                }

            }catch (UnsupportedEncodingException uem)
            {
                uem.printStackTrace();
            }
            catch(ClientProtocolException cl)
            {
                cl.printStackTrace();
            }
            catch(IOException io)
            {
                io.printStackTrace();
            }
            client.getConnectionManager().shutdown();

            return sb.toString();
        }
    }

    /**
     * Geocodes the typed address and, on success, hands off to reginsert.
     */
    class latlngR extends AsyncTask<Void,Void,Void> {
        String incoming;
        ProgressDialog pd2;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(cntx, "Processing..", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            incoming=json();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // Only an "OK" status is used, and the first result's coordinates are taken; any
                // other status, such as "ZERO_RESULTS", shows the retry toast.
                JSONObject jobj=new JSONObject(incoming);
                String msg=jobj.getString("status");
                if(msg.equalsIgnoreCase("ok")){
                    JSONArray jar=jobj.getJSONArray("results");
                    JSONObject jobject=jar.getJSONObject(0);
                    JSONObject jogeo=jobject.getJSONObject("geometry");
                    JSONObject jolo=jogeo.getJSONObject("location");
                    // getString turns numeric JSON values into text, so a latitude of -37.81 is
                    // stored as "-37.81".
                    lat=jolo.getString("lat");
                    lng=jolo.getString("lng");
                    new reginsert().execute();
                }else{
                    Toast.makeText(cntx, "Your address couldn't be found. Please re enter and try again", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        public String json()
        {


            // The form is empty; the address and key travel in the query string of addurl.
            ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();

            StringBuilder sb=new StringBuilder();
            HttpClient client= new DefaultHttpClient();
            // addurl is read here at run time, so it reflects the last value built by the register
            // button.
            HttpPost httppost=new HttpPost(addurl);

            try
            {
                httppost.setEntity(new UrlEncodedFormEntity(params,"utf-8"));
                HttpResponse response= client.execute(httppost);
                int status = response.getStatusLine().getStatusCode();
                if(status==200)
                {
                    HttpEntity e= response.getEntity();
                    InputStream inp= e.getContent();
                    Scanner s=new Scanner(inp);
                    while(s.hasNext())
                    {
                        sb.append(s.nextLine());

                    }
                    s.close();


                }
                else
                {
                    System.out.println(status);
                }

            }catch (UnsupportedEncodingException uem)
            {
                uem.printStackTrace();
            }
            catch(ClientProtocolException cl)
            {
                cl.printStackTrace();
            }
            catch(IOException io)
            {
                io.printStackTrace();
            }
            client.getConnectionManager().shutdown();

            return sb.toString();
        }
    }

}

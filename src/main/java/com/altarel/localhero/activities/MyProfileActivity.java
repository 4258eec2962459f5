/*
 * Shows the signed-in user's profile and lets them replace the profile photo. Text fields and the
 * photo are reloaded from the "profile" preferences in onResume, so values saved elsewhere appear
 * whenever the screen comes back to the front. Tapping the photo asks ImageChoose for permission;
 * once granted, ImageChoose opens its picker, the picture arrives in onActivityResult, and the
 * updateImage task posts it with the stored user id. A successful reply's image address is written
 * back to "profile" and loaded into the view.
 */
package com.altarel.localhero.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.altarel.localhero.HomeActivity;
import com.altarel.localhero.R;
import com.altarel.localhero.push.JSONParser;
import com.altarel.localhero.utils.ImageChoose;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyProfileActivity extends AppCompatActivity {

    CircleImageView imageView;
    ImageChoose imageChoose;
    SharedPreferences profile;
    String url = "https://backend.example/api/updateimage.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        setTitle("My Profile");

        profile = getSharedPreferences("profile", MODE_PRIVATE);
        imageView = findViewById(R.id.pro_img);
        imageChoose = new ImageChoose(this, this);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageChoose.givePermission();
            }
        });
        findViewById(R.id.pro_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onResume refreshes the fields when the user comes back from this screen.
                startActivity(new Intent(getApplicationContext(), HomeActivity.class).putExtra("check", "profile"));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.pro_name)).setText(profile.getString("name", ""));
        ((TextView) findViewById(R.id.pro_email)).setText(profile.getString("email", ""));
        ((TextView) findViewById(R.id.pro_phone)).setText(profile.getString("phn", ""));
        ((TextView) findViewById(R.id.pro_suburb)).setText(profile.getString("suburb", ""));
        String image = profile.getString("image", "");
        // Picasso rejects an empty path, so loading is skipped when no photo is stored and the
        // layout's own image stays.
        if (!image.isEmpty()) {
            Picasso.with(this).load(image).resize(200, 200).placeholder(R.drawable.dummy).into(imageView);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first requested permission's grant is checked; a denial or an empty result, as
        // from a cancelled request, does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imageChoose.chooseType();
        }
    }

    // the photo ImageChoose asked the camera or the gallery for
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data is ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        Uri uri = data.getData();
        try {
            // A gallery pick returns a content Uri that is decoded in full; a camera result
            // carries only a small thumbnail Bitmap in the "data" extra.
            bitmap = uri != null ? MediaStore.Images.Media.getBitmap(getContentResolver(), uri)
                    : (Bitmap) data.getExtras().get("data");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            // Scaled to exactly 500 by 500 without keeping the aspect ratio, e.g. a 1000 by 500
            // photo has its width halved and its height kept; false skips bilinear filtering.
            bitmap = Bitmap.createScaledBitmap(bitmap, 500, 500, false);
            imageView.setImageBitmap(imageChoose.imageChosen(bitmap));
            // The uploaded string is built from the same scaled bitmap, not from what imageChosen
            // returned for display.
            new updateImage(imageChoose.getStringImage(bitmap)).execute();
        }
    }

    /**
     * Keeps the encoded image for the background request and the parsed reply for onPostExecute.
     */
    class updateImage extends AsyncTask<Void, Void, Void> {
        String image;
        JSONObject jo;

        updateImage(String image) {
            this.image = image;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List<NameValuePair> params = new ArrayList<>();
            // The user id comes from "my_prefs", where login and sign-up store it.
            params.add(new BasicNameValuePair("unique_id", getSharedPreferences("my_prefs", MODE_PRIVATE).getString("id", "")));
            params.add(new BasicNameValuePair("image", image));
            jo = new JSONParser().makeHttpRequest(url, "POST", params);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null reply, from a network failure or an unparsable body, and any success value
            // other than "1", including a missing key, all show the error toast.
            if (jo != null && jo.optString("success").equals("1")) {
                // The server's returned address replaces the stored one, so onResume also shows
                // the new photo later.
                profile.edit().putString("image", jo.optString("image")).commit();
                Picasso.with(MyProfileActivity.this).load(jo.optString("image")).resize(200, 200).into(imageView);
                Toast.makeText(MyProfileActivity.this, "Profile photo updated", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyProfileActivity.this, "Some problem occurred", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

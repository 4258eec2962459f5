/*
 * Shows the text passed in the "state" extra and offers one button that opens the phone dialer
 * with a fixed number already entered; ACTION_DIAL only fills in the dialer, so the user still has
 * to place the call.
 */
package com.altarel.localhero.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.altarel.localhero.R;

public class CrimeStopperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crime_stopper);

        ((TextView) findViewById(R.id.cs_state)).setText(getIntent().getStringExtra("state"));
        findViewById(R.id.cs_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:1800333000")));
            }
        });
    }
}

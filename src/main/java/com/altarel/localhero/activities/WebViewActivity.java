/*
 * Shows one of two string-resource pages full screen in a WebView with JavaScript on: the guide
 * page when the "page" extra is "guide", and the fb_url page for any other value or none. Setting
 * a WebViewClient keeps followed links inside this view instead of handing them to a browser.
 */
package com.altarel.localhero.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altarel.localhero.R;

public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);

        if ("guide".equals(getIntent().getStringExtra("page"))) {
            setTitle("User Guide");
            webView.loadUrl(getString(R.string.guide_url));
        } else {
            setTitle("Facebook Support Page");
            webView.loadUrl(getString(R.string.fb_url));
        }
    }
}

package com.weldenex.alnenix.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldenex.alnenix.R;

/**
 * The terms and conditions, opened from the wallet screens: the app's terms page (the one its
 * About screen opens), shown in a WebView.
 */
public class TermsConditionAcitivity extends AlnenixActivity {

    private static final String TERMS_URL = "http://www.health.example/terms";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.termsConditionText);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView) findViewById(R.id.termsWebView);
        // Links on the page open in the same view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(TERMS_URL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

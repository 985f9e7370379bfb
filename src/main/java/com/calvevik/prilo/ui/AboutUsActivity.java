/*
 * Shows a toolbar with an up arrow above a web page in a WebView, with page-load progress
 * reflected in the window's progress bar. ProgressWebChromeClient feeds load progress to the
 * window, and HelpWebViewClient decides where tapped links open. A screen view is sent to the
 * analytics tracker once per creation.
 */
package com.calvevik.prilo.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvevik.prilo.AnalyticsTrackers;
import com.calvevik.prilo.R;

public class AboutUsActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back plays the slide-right transition instead of the default animation.
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Turns the progress bar on so ProgressWebChromeClient's updates are visible.
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        initializeComponents();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up acts like Back, including its transition; the superclass result is still returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initializeComponents() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.drawable.logo);
        }
        WebView generalWebView = (WebView) findViewById(R.id.generalWebView);
        generalWebView.setWebChromeClient(new ProgressWebChromeClient(this));
        generalWebView.setWebViewClient(new HelpWebViewClient(this));
        generalWebView.loadUrl("https://app-host.example/aboutus.html");

        // Get tracker.
        Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        // Set screen name.
        t.setScreenName("Consumer : AboutUs");

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

}

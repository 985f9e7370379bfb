/*
 * Shows the settings screen, with a notification switch and buttons to change the PIN, rate the
 * app, share it and send feedback. The switch starts from the "notify_flag" value in "user_pref".
 * Each user toggle starts a NotificationWebService call, and this activity is its listener. On
 * success, updateNotifications saves the new state; on failure, unableToUpdateNotifications flips
 * the switch back. The restoring field links the two paths: it is set only during that flip, so
 * the revert sends no second request.
 */
package com.calvevik.prilo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvevik.prilo.AnalyticsTrackers;
import com.calvevik.prilo.R;
import com.calvevik.prilo.webservice.NotificationWebService;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, NotificationWebService.NotificationListener {

    private SwitchCompat switchCompat;
    private SharedPreferences preferences;
    /**
     * True only while unableToUpdateNotifications reverts the switch; the change listener checks
     * it so a revert sends no request.
     */
    private boolean restoring;

    private void initializeComponents() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.drawable.ic_action_launcher);
        }

        findViewById(R.id.btnChangePin).setOnClickListener(this);
        findViewById(R.id.btnRateApp).setOnClickListener(this);
        findViewById(R.id.btnShareApp).setOnClickListener(this);
        findViewById(R.id.btnSendFeedback).setOnClickListener(this);

        switchCompat = (SwitchCompat) findViewById(R.id.flip);

        preferences = getSharedPreferences("user_pref", MODE_PRIVATE);
        // The default "1" means notifications count as on when nothing has been saved yet; any
        // stored value other than "1" (case ignored) shows the switch off.
        String notifyFlag = preferences.getString("notify_flag", "1");
        if (notifyFlag.equalsIgnoreCase("1")) {
            switchCompat.setChecked(true);
        } else {
            switchCompat.setChecked(false);
        }

        // The listener is attached only after the initial setChecked above, so loading the stored
        // state does not send a request.
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (restoring)
                    return;
                String value;
                if (isChecked)
                    value = "1";
                else
                    value = "0";
                // Every toggle sends one request carrying the new state. The outcome comes back
                // through unableToUpdateNotifications or updateNotifications.
                new NotificationWebService(SettingsActivity.this, value, SettingsActivity.this);
            }
        });

        // [START screen_view_hit]
        Tracker appTracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        appTracker.setScreenName("Consumer : Settings");
        appTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the closing slide animation applies to this finishing activity; the
        // toolbar home button also ends up here.
        overridePendingTransition(R.anim.right_to_center_enter, R.anim.center_to_right_exit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnChangePin) {
            startActivity(new Intent(this, ChangePinActivity.class));
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
        else if(v.getId() == R.id.btnRateApp){
            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            // The market: scheme needs an installed store app; without one startActivity throws
            // ActivityNotFoundException and the web page for the same package is opened instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
        else if(v.getId() == R.id.btnShareApp){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Get acme app and start getting rewarded");
            sendIntent.putExtra(Intent.EXTRA_TEXT,"Want personalized rewards. Get acme app and start getting rewarded. Visit   http://acme-app.example ");
            sendIntent.setType("text/plain");
            // The chooser lets the user pick any app that accepts plain text.
            startActivity(Intent.createChooser(sendIntent, "Share using"));

        }
        else if(v.getId() == R.id.btnSendFeedback){
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("message/rfc822");
            email.setType("text/plain");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@acme-app.example"}); // Always use  string array  for Email addresses.

            startActivity(Intent.createChooser(email, "Send"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initializeComponents();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Home is handled by onBackPressed, yet the call still falls through to super, so the
        // return value comes from the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void unableToUpdateNotifications() {
        // Puts the switch back to its previous state. setChecked fires the change listener, which
        // sends nothing while restoring is set.
        restoring = true;
        switchCompat.setChecked(!switchCompat.isChecked());
        restoring = false;
    }

    @Override
    public void updateNotifications() {
        // Runs only after the server accepted the change. It stores the switch's current state,
        // which is the state that was sent, as "1" or "0", so the next load of this screen shows
        // it.
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        if (switchCompat.isChecked())
            preferencesEditor.putString("notify_flag", "1");
        else
            preferencesEditor.putString("notify_flag", "0");
        preferencesEditor.apply();
    }
}

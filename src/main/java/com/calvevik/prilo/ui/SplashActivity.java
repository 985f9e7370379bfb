/*
 * Shows the launch animation, registers for push messages in the background and then opens the
 * login or main screen. onCreate starts token registration only when no "gcm_device_id" is stored
 * and Play Services are available, and the task stores the received token in "login_pref".
 * onResume starts the frame animation and polls it through handler until the last frame shows. It
 * then opens LoginActivity when no "token" is stored and MainActivity otherwise. onPause clears
 * pending polls and finishes, so the splash is not on the back stack afterwards.
 */
package com.calvevik.prilo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.calvevik.prilo.MainActivity;
import com.calvevik.prilo.R;
import com.calvevik.prilo.util.GenerateApiTextFile;

import java.io.IOException;

public class SplashActivity extends AppCompatActivity {

    boolean isAnimationFinish = false;
    public Class activityClass;
    /**
     * Posts the animation polls; onPause clears all of its pending callbacks.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new GenerateApiTextFile(getApplicationContext()).writeToFile("");

        try {
            SharedPreferences preferences = getSharedPreferences("login_pref", MODE_PRIVATE);
            String gcmDeviceId = preferences.getString("gcm_device_id", "");

            // A stored id means registration already succeeded on an earlier start.
            if (gcmDeviceId != null && !gcmDeviceId.isEmpty() && !gcmDeviceId.equals("")) {
                //Do nothing
            } else {

                if (checkPlayServices()) {
                    GCMRegistrationAsycClass gcmAsycClass = new GCMRegistrationAsycClass(SplashActivity.this);
                    gcmAsycClass.execute();
                }
            }
        } catch (Exception e) {
            //Avoid any problems with gcm registration exceptions at any step
        }
    }

    /**
     * Returns true only for SUCCESS. A resolvable error returns false without showing any dialog,
     * so registration is skipped this time; an unresolvable one also shows a toast and finishes
     * the splash.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (!googleAPI.isUserResolvableError(result)) {
                Toast.makeText(this, "Google Play Services not Available", Toast.LENGTH_SHORT).show();
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Static nested class that holds the activity through an explicit field.
     */
    static class GCMRegistrationAsycClass extends AsyncTask<String, String, String> {

        final SplashActivity activity;

        GCMRegistrationAsycClass(SplashActivity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... s) {
            String token = "";
            try {
                InstanceID instanceID = InstanceID.getInstance(activity);
                // An IOException leaves the token empty, which onPostExecute treats as a failed
                // attempt.
                token = instanceID.getToken(activity.getResources().getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            } catch (IOException ex) {
            }


            try {
                // Each attempt waits two seconds before returning, so failed attempts repeat about
                // every two seconds rather than back to back.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return token;
        }

        @Override
        protected void onPostExecute(String token) {

            if (token != null && !token.isEmpty() && !token.equals("")) {
                SharedPreferences preferences = activity.getSharedPreferences("login_pref", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("gcm_device_id", token);
                editor.apply();
            } else if (!activity.isFinishing()) {

                // Retry registration until a token is received
                GCMRegistrationAsycClass gcmAsycClass = new GCMRegistrationAsycClass(activity);
                // Retries with a new task until a token arrives, while the splash is shown. The
                // next start tries again, as no "gcm_device_id" is stored.
                gcmAsycClass.execute();

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ImageView imgPlane = (ImageView) findViewById(R.id.imgPlane);
        imgPlane.setBackgroundResource(R.drawable.plane_animation);
        AnimationDrawable planeAnimation = (AnimationDrawable) imgPlane.getBackground();
        planeAnimation.start();

        checkIfAnimationDone(planeAnimation);
    }

    final void checkIfAnimationDone(final AnimationDrawable a) {
        //check if animation finished
        int timeBetweenChecks = 200;

        handler.postDelayed(new Runnable() {
            public void run() {

                // Compares the current frame with the last one by identity; with N frames that is
                // index N - 1, and polling repeats every 200 ms until it appears.
                if (a.getCurrent() == a.getFrame(a.getNumberOfFrames() - 1)) {
                    isAnimationFinish = true;

                    SharedPreferences preferences = getSharedPreferences("login_pref", MODE_PRIVATE);
                    String authenticationToken = preferences.getString("token", "");

                    if (TextUtils.isEmpty(authenticationToken))
                        activityClass = LoginActivity.class;
                    else
                        activityClass = MainActivity.class;
                    // Leaves it to onPause to finish the splash once the next screen starts.
                    navigateToActivity(activityClass);
                } else
                    checkIfAnimationDone(a);
            }
        }, timeBetweenChecks);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause removes the splash from the back stack once the next screen covers
        // it. Any other interruption also ends it, and stops the polling.
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    final void navigateToActivity(Class activityName) {

        Intent login = new Intent(SplashActivity.this, activityName);
        startActivity(login);

        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }
}

/*
 * Drives the "more" tab inside MainActivity, whose header shows the user's name, city,
 * reserved-offer total and profile picture, plus a notification count. Its buttons open the
 * profile, reserved offers, settings, about, help and notifications screens or log out. Profile
 * fields are read from "user_pref" on each resume. The count comes from the application's database
 * helper and refreshes on resume and on each local "action.notification.message" broadcast
 * received while resumed. Tapping the city starts a location lookup, whose result arrives in
 * searchPlaceLocation and is sent as a profile update, then saved only when the server answers
 * status "200".
 */
package com.calvevik.prilo.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.makeramen.roundedimageview.RoundedImageView;
import com.calvevik.prilo.AnalyticsTrackers;
import com.calvevik.prilo.MainActivity;
import com.calvevik.prilo.PriloApplication;
import com.calvevik.prilo.R;
import com.calvevik.prilo.util.Constants;
import com.calvevik.prilo.util.CustomProgressDialog;
import com.calvevik.prilo.util.PriloApp;
import com.calvevik.prilo.util.RetrieveFusedLocation;
import com.calvevik.prilo.util.RetrieveFusedLocation.SearchPlaceListener;
import com.calvevik.prilo.util.Utils;
import com.calvevik.prilo.webservice.LogoutWebService;
import com.calvevik.prilo.webservice.MultipartWebService;
import com.calvevik.prilo.webservice.ResponseListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class SettingsFragment extends Fragment implements View.OnClickListener, SearchPlaceListener {
    private RetrieveFusedLocation retrieveFusedLocation;
    TextView txtCity;
    CustomProgressDialog mCustomProgressDialog;
    SharedPreferences preferences;
    /**
     * Administrative area from the last searchPlaceLocation, held until the update response
     * decides whether to save it.
     */
    String state;
    private TextView txtConsumerName;
    private TextView txtTotalReservedOffers;
    RoundedImageView imgProfileImage;
    /**
     * A new receiver is created and registered in each onResume and unregistered in onPause.
     */
    private SettingsFragment.NotificationReceiver notificationReceiver;
    private TextView txtNotificationsCount;
    private PriloApplication priloApplication;

    private void initializeComponents(View rootView) {

        // Casts the host to MainActivity, so this fragment must be shown inside that activity.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)
            actionBar.setIcon(R.drawable.ic_action);

        priloApplication = (PriloApplication) getActivity().getApplication();

        txtNotificationsCount = (TextView) rootView.findViewById(R.id.txtNotificationsCount);
        rootView.findViewById(R.id.btnNotifications).setOnClickListener(this);
        rootView.findViewById(R.id.btnLogout).setOnClickListener(this);
        rootView.findViewById(R.id.btnProfile).setOnClickListener(this);
        rootView.findViewById(R.id.btnReservedOffers).setOnClickListener(this);
        rootView.findViewById(R.id.btnSettings).setOnClickListener(this);
        rootView.findViewById(R.id.btnAboutUs).setOnClickListener(this);
        rootView.findViewById(R.id.btnHelp).setOnClickListener(this);
        rootView.findViewById(R.id.relToggleLocation).setOnClickListener(this);
        rootView.findViewById(R.id.txtToggleLocation).setOnClickListener(this);
        txtConsumerName = (TextView) rootView.findViewById(R.id.txtConsumerName);
        txtCity = (TextView) rootView.findViewById(R.id.txtToggleLocation);
        txtTotalReservedOffers = (TextView) rootView.findViewById(R.id.txtTotalReservedOffers);
        imgProfileImage = (RoundedImageView) rootView.findViewById(R.id.imgProfileImage);

        // [START screen_view_hit]
        Tracker appTracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        appTracker.setScreenName("Consumer : More");
        appTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]

        notificationCount();
    }

    /**
     * Reads the stored notification count from the application's database helper and shows it as
     * text; it is called on view creation, on every resume and by NotificationReceiver.
     */
    final void notificationCount() {
        int notificationCount = priloApplication.getDatabaseHelper().getNotificationsCount();
        txtNotificationsCount.setText("" + notificationCount);
    }

    /**
     * Fills the header from "user_pref", where missing keys show as empty text, so missing first
     * and last names yield a single space. An empty image URL shows the placeholder directly;
     * otherwise Picasso loads the image, showing the placeholder while loading and on failure.
     */
    private void updateProfile() {
        SharedPreferences userPreferences = getActivity().getSharedPreferences("user_pref", Context.MODE_PRIVATE);

        txtConsumerName.setText(String.format("%s %s", userPreferences.getString("user_first_name", ""), userPreferences.getString("user_last_name", "")));
        txtCity.setText(userPreferences.getString("user_city", ""));
        txtTotalReservedOffers.setText(userPreferences.getString("total_offers", ""));

        final String imageUrl = userPreferences.getString("user_profile_image", "");
        if (TextUtils.isEmpty(imageUrl))
            imgProfileImage.setImageResource(R.drawable.placeholder_large);
        else if (imageUrl != null && !imageUrl.isEmpty() && !imageUrl.equals("")) {
            Picasso.with(getActivity()).load(imageUrl).placeholder(R.drawable.placeholder_large).error(R.drawable.placeholder_large).into(imgProfileImage, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    imgProfileImage.setImageResource(R.drawable.placeholder_large);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is forwarded to the RetrieveFusedLocation created by an earlier location
        // tap; this branch expects that object to exist.
        if (requestCode == 1)
            retrieveFusedLocation.enableLocation();

        else if (requestCode == Constants.NOTIFICATION_LIST_CLICK && data != null && data.getStringExtra("type") != null) {
            // Request code 2 is the NotificationsActivity launch. Back gives no result intent,
            // and then no tab is chosen.
            switch (data.getStringExtra("type")) {
                // Tab 1 is selected for an offer notification and tab 2 for a business one; any
                // other type leaves the tabs as they are.
                case "offer":
                    ((MainActivity) getActivity()).getTabLayout().getTabAt(1).select();
                    break;
                case "business":
                    ((MainActivity) getActivity()).getTabLayout().getTabAt(2).select();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogout) {
            // The outcome arrives in logoutListener; a failure changes nothing on screen.
            new LogoutWebService(getActivity(), logoutListener);
        } else if (v.getId() == R.id.btnProfile) {
            startActivity(new Intent(getActivity(), ProfileActivity.class));
            getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        } else if (v.getId() == R.id.btnReservedOffers) {
            startActivity(new Intent(getActivity(), ReservedOffersActivity.class));
            getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        } else if (v.getId() == R.id.btnSettings) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        } else if (v.getId() == R.id.btnAboutUs) {
            startActivity(new Intent(getActivity(), AboutUsActivity.class));
            getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        } else if (v.getId() == R.id.btnHelp) {
            startActivity(new Intent(getActivity(), HelpActivity.class));
            getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        } else if (v.getId() == R.id.relToggleLocation || v.getId() == R.id.txtToggleLocation) {
            // Lookup starts at once only when both coarse and fine location are already granted.
            // If either is missing, both are requested, and the lookup starts later from
            // onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                retrieveFusedLocation = new RetrieveFusedLocation(getActivity(), this);
            else {
                // Must match the case label in onRequestPermissionsResult.
                final int Permission_Request_Code = 86;
                final String[] Permissions_Description = new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                };
                // Requested through the fragment, so the activity passes the result on to
                // onRequestPermissionsResult below.
                requestPermissions(Permissions_Description,
                        Permission_Request_Code);
            }

        } else if (v.getId() == R.id.btnNotifications) {
            // Started for a result so onActivityResult can switch tabs based on the notification
            // the user opened.
            startActivityForResult(new Intent(getActivity(), NotificationsActivity.class), Constants.NOTIFICATION_LIST_CLICK);
            getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_more, container, false);

        initializeComponents(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so count updates are received only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(notificationReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        int result = 0;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 86: {
                // result ends as 1 only when every entry is granted; the first denial sets 0 and
                // stops the loop. For example, grants of granted then denied give 0, and an empty
                // array, as on a cancelled request, leaves the initial 0.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        result = 1;
                    else {
                        result = 0;
                        break;
                    }
                }
                if (result == 1) {
                    retrieveFusedLocation = new RetrieveFusedLocation(getActivity(), this);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows preference changes made while another screen was in
        // front.
        updateProfile();

        notificationReceiver = new NotificationReceiver(this);
        final IntentFilter intentFilter = new IntentFilter("action.notification.message");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(notificationReceiver, intentFilter);

        notificationCount();
    }

    private LogoutWebService.LogoutListener logoutListener = new LogoutWebService.LogoutListener() {
        @Override
        public void logoutFail() {

        }

        // Clears both preference files with commit, which writes before returning, and empties the
        // database before SplashActivity starts, so the splash finds no "token" and routes to
        // login.
        @Override
        public void logoutSuccess() {
            //Clear preferences
            getActivity().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit().clear().commit();
            getActivity().getSharedPreferences("user_pref", Context.MODE_PRIVATE).edit().clear().commit();

            //Clear Database
            ((PriloApplication) getActivity().getApplication()).getDatabaseHelper().clearDatabase();

            //Start activity after clearing preferences and database
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            // CLEAR_TOP removes any activities above an existing SplashActivity in the task; the
            // finish call below also closes the host activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.right_to_center_enter, R.anim.center_to_right_exit);
            getActivity().finish();
        }
    };

    /**
     * Static nested class that holds the fragment through an explicit field; each broadcast only
     * refreshes the count.
     */
    static class NotificationReceiver extends BroadcastReceiver {

        final SettingsFragment fragment;

        NotificationReceiver(SettingsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            fragment.notificationCount();
        }
    }

    @Override
    public void searchPlaceLocation(String name, String administrative_area) {

        // The city label is updated before the server call, and it is also the value saved as
        // "user_city" on success.
        txtCity.setText(name);
        state = administrative_area;

        mCustomProgressDialog = new CustomProgressDialog(getActivity());
        // Dismissed in both response callbacks below.
        mCustomProgressDialog.show("");
        preferences = getActivity().getSharedPreferences("user_pref", Context.MODE_APPEND);
        PriloApp priloApp = PriloApp.getInstance();
        // Sends the stored profile fields unchanged, replacing only city and state with the lookup
        // result; fields missing from preferences go as empty strings.
        new MultipartWebService(
                getActivity(),
                priloApp.moduleConsumer(),
                priloApp.serviceUpdateProfile(),
                preferences.getString("user_id", ""),
                preferences.getString("user_first_name", ""),
                preferences.getString("user_last_name", ""),
                preferences.getString("user_mobile_number", ""),
                preferences.getString("user_email", ""),
                preferences.getString("user_title", ""),
                preferences.getString("user_organization", ""),
                preferences.getString("consumer_birthdate", ""),
                preferences.getString("consumer_anniversary", ""),
                name,
                administrative_area,
                null,
                updateProfileResponseHandler
        );
    }

    private ResponseListener updateProfileResponseHandler = new ResponseListener() {
        @Override
        public void onSuccess(String responseString) {

            mCustomProgressDialog.dismiss("");
            try {
                JSONObject responseObject = new JSONObject(responseString);
                // Status is compared as a string; a missing status gives "" from optString and
                // takes the error branch, which shows the server's message.
                if (responseObject.optString("status").equals("200")) {
                    Toast.makeText(getActivity(), R.string.location_updated_successfully, Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor editor = preferences.edit();
                    // Saves the city from the label and the state from the field, both set in
                    // searchPlaceLocation.
                    editor.putString("user_city", txtCity.getText().toString());
                    editor.putString("user_state", state);
                    editor.apply();
                } else {
                    Utils.displayAlertDialog(getActivity(), getString(R.string.error), responseObject.optString("message"),
                            getString(R.string.okay), false, "", null);
                }
            } catch (JSONException e) {
                // A response body that is not a JSON object shows the generic error.
                Utils.displayAlertDialog(getActivity(), getString(R.string.error), getString(R.string.unexpected_error), getString(R.string.okay), false, "", null);
            }
        }

        @Override
        public void onFailure(RetrofitError error) {

            // On a network failure only the dialog closes; the label keeps the new city even
            // though nothing is saved.
            mCustomProgressDialog.dismiss("");
        }
    };
}

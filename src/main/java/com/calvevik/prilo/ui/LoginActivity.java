/*
 * Lets a consumer sign in with a mobile number and a PIN entered across four fields, and routes
 * them to registration, PIN recovery, OTP confirmation or the main screen. onCreate wires the
 * views, links and analytics and asks for any runtime permissions still denied. onClickLogin
 * validates the input and hands a JSON login request to BaseWebService, whose reply lands in
 * loginResponseHandler. That reply either sends the user to ConfirmOTPActivity with request 501 or
 * saves the token and user id and fetches consumer details, after which userUpdated opens
 * MainActivity. The fields token, userId, userAuthenticated and mCustomProgressDialog carry state
 * across these asynchronous steps.
 */
package com.calvevik.prilo.ui;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvevik.prilo.AnalyticsTrackers;
import com.calvevik.prilo.MainActivity;
import com.calvevik.prilo.R;
import com.calvevik.prilo.util.CustomProgressDialog;
import com.calvevik.prilo.util.PriloApp;
import com.calvevik.prilo.util.UIUtils;
import com.calvevik.prilo.util.Utils;
import com.calvevik.prilo.webservice.BaseWebService;
import com.calvevik.prilo.webservice.GetConsumerDetailsWebService;
import com.calvevik.prilo.webservice.ResponseListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Login activity class for consumer to login to app.
 */
public class LoginActivity extends AppCompatActivity implements GetConsumerDetailsWebService.ConsumerUpdateListener {

    /**
     * Read by onClickLogin and by the response handler, which forwards its text to
     * ConfirmOTPActivity; onActivityResult fills it with the number returned from registration.
     */
    EditText edtMobileNumber;
    /**
     * The four PIN fields are joined in order 1 to 4 into user_pin and are passed together, in
     * entry order, to UIUtils.setEditTextFocus.
     */
    private EditText edtPin1;
    private EditText edtPin2;
    private EditText edtPin3;
    private EditText edtPin4;
    /**
     * A new dialog is created for each login attempt and for each confirmed OTP return; it is
     * dismissed by the callback that ends the flow: an error reply, the OTP hand-off, a network
     * failure or userUpdated.
     */
    CustomProgressDialog mCustomProgressDialog;
    /**
     * Filled from a status 200 login reply and written to the private login_pref file by
     * updateUserInfo.
     */
    String token;
    String userId;
    /**
     * Holds the reply's activate_flag, or "1" after a confirmed OTP; userUpdated opens
     * MainActivity only when it equals "1", ignoring case.
     */
    String userAuthenticated;

    /**
     * makes Forgot -pin text clickable and navigates user to forgot pin activity.
     */
    private void handleForgotClick() {
        SpannableString spanString = new SpannableString(getString(R.string.forgot_pin));
        // The span runs from 0 to the string's length, so the whole forgot_pin text is one link.
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens ForgotPinActivity without expecting a result; the slide-right transition
                // must follow startActivity to apply to that launch.
                startActivity(new Intent(LoginActivity.this, ForgotPinActivity.class));
                overridePendingTransition(R.anim.activity_anim_slide_right_in, R.anim.activity_anim_slide_right_out);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the standard link styling, then the colour is replaced with the
                // theme accent.
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(LoginActivity.this, R.color.colorAccent));
            }
        }, 0, getString(R.string.forgot_pin).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textViewForgot = (TextView) findViewById(R.id.textViewForgot);
        textViewForgot.setText(spanString);
        // LinkMovementMethod delivers taps to the ClickableSpan; without it the text is shown but
        // does not react.
        textViewForgot.setMovementMethod(LinkMovementMethod.getInstance());
        // With a transparent highlight colour, tapping the link shows no highlight box.
        textViewForgot.setHighlightColor(Color.TRANSPARENT);

    }

    /**
     * makes register-now text clickable and navigates user to registration activity.
     */
    private void handleRegisterClick() {
        SpannableString spanString = new SpannableString(getString(R.string.login_register));
        // The link covers only characters 20 through 41 of login_register; setSpan throws if a
        // translated string is shorter than 42 characters.
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Registration opens directly only when SMS and contacts access are both granted;
                // request code 102 lets onActivityResult pick up the newly registered mobile
                // number.
                if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(LoginActivity.this, CreateProfileActivity.class), 102);
                } else {
                    String[] permissions = {
                            Manifest.permission.READ_SMS,
                            Manifest.permission.READ_CONTACTS
                    };

                    // Collects only the denied permissions, so if SMS is granted and contacts is
                    // denied, the request holds just READ_CONTACTS.
                    ArrayList<String> _permissions = new ArrayList<>();
                    for (int i = 0, length = permissions.length; i < length; i++) {
                        if (ActivityCompat.checkSelfPermission(LoginActivity.this, permissions[i]) == PackageManager.PERMISSION_DENIED) {
                            _permissions.add(permissions[i]);
                        }
                    }

                    if (_permissions.size() > 0) {
                        Object[] obj = _permissions.toArray();
                        // Converts the Object[] from toArray into the String[] that
                        // requestPermissions needs.
                        String[] permissionsarray = Arrays.copyOf(obj, obj.length, String[].class);
                        // Code 80 is matched in onRequestPermissionsResult, which opens
                        // registration once every permission asked for is granted.
                        ActivityCompat.requestPermissions(LoginActivity.this, permissionsarray, 80);
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(LoginActivity.this, R.color.colorAccent));
            }
        }, 20, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textViewRegister = (TextView) findViewById(R.id.textViewRegister);
        textViewRegister.setText(spanString);
        textViewRegister.setMovementMethod(LinkMovementMethod.getInstance());
        textViewRegister.setHighlightColor(Color.TRANSPARENT);

    }

    /**
     * Initializes components for this activity.
     */
    private void initializeComponents() {
        edtMobileNumber = (EditText) findViewById(R.id.edtMobileNumber);
        edtPin1 = (EditText) findViewById(R.id.edtPin1);
        edtPin2 = (EditText) findViewById(R.id.edtPin2);
        edtPin3 = (EditText) findViewById(R.id.edtPin3);
        edtPin4 = (EditText) findViewById(R.id.edtPin4);

        UIUtils utils = new UIUtils();
        utils.setEditTextFocus(edtPin1, edtPin2, edtPin3, edtPin4);

        handleForgotClick();

        handleRegisterClick();

        // Obtain the shared Tracker instance.
        Tracker tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        // Reports a screen view named "Consumer : Login" each time the activity is created.
        tracker.setScreenName("Consumer : Login");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Permissions used elsewhere in the app are asked for up front; only those still denied
        // are requested, and nothing is requested when all are granted.
        String[] permissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_SMS,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };

        ArrayList<String> _permissions = new ArrayList<>();
        for (int i = 0, length = permissions.length; i < length; i++) {
            if (ActivityCompat.checkSelfPermission(this, permissions[i]) == PackageManager.PERMISSION_DENIED) {
                _permissions.add(permissions[i]);
            }
        }

        if (_permissions.size() > 0) {
            Object[] obj = _permissions.toArray();
            String[] permissionsarray = Arrays.copyOf(obj, obj.length, String[].class);
            ActivityCompat.requestPermissions(this, permissionsarray, 100);
        }

    }

    /**
     * Writes token and userId to login_pref; apply updates the in-memory preferences at once and
     * writes them to disk asynchronously.
     */
    final void updateUserInfo() {
        SharedPreferences preferences = getSharedPreferences("login_pref", MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("token", token);
        preferencesEditor.putString("user_id", userId);
        preferencesEditor.apply();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 102 returns from CreateProfileActivity with the registered number; 501 returns from
        // ConfirmOTPActivity after the OTP step.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            edtMobileNumber.setText(data.getStringExtra("mobile_number"));
        } else if (requestCode == 501 && resultCode == RESULT_OK) {
            // The login dialog was dismissed before the OTP screen opened, so a new one covers the
            // details request.
            mCustomProgressDialog = new CustomProgressDialog(LoginActivity.this);
            mCustomProgressDialog.show("");

            // Setting the flag here lets userUpdated open MainActivity once the details arrive.
            userAuthenticated = "1";

            updateUserInfo();

            // This activity serves both as the context and as the ConsumerUpdateListener whose
            // userUpdated receives the callback.
            GetConsumerDetailsWebService getConsumerDetailsWebService = new GetConsumerDetailsWebService(this, this);

            getConsumerDetailsWebService.getUserDetails();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-left animation mirrors the slide-right used when moving forward.
        overridePendingTransition(R.anim.activity_anim_slide_left_in, R.anim.activity_anim_slide_left_out);
    }

    /**
     * performs login operation when clicked.
     *
     * @param v the clicked login view
     */
    public void onClickLogin(View v) {
        String mobileNumber = edtMobileNumber.getText().toString();
        String pin1 = edtPin1.getText().toString();
        String pin2 = edtPin2.getText().toString();
        String pin3 = edtPin3.getText().toString();
        String pin4 = edtPin4.getText().toString();

        // A number shorter than 10 characters fails: "98765" shows the mobile error, while
        // "9876543210" passes; longer inputs are not rejected here.
        if (TextUtils.isEmpty(mobileNumber) || mobileNumber.length() < 10) {
            Utils.displayAlertDialog(this, getString(R.string.dialog_title_error), getString(R.string.mobile_number_error_message), getString(R.string.dialog_btn_ok), false, "", null);
        } else if (TextUtils.isEmpty(pin1) || TextUtils.isEmpty(pin2) || TextUtils.isEmpty(pin3) || TextUtils.isEmpty(pin4)) {
            // Any empty PIN field stops the login; the characters themselves are not checked.
            Utils.displayAlertDialog(this, getString(R.string.dialog_title_error), getString(R.string.pin_number_error_message), getString(R.string.dialog_btn_ok), false, "", null);
        } else {
            // Shown before the request and dismissed later by loginResponseHandler or userUpdated.
            mCustomProgressDialog = new CustomProgressDialog(LoginActivity.this);
            mCustomProgressDialog.show("");

            JSONObject object = new JSONObject();
            try {
                object.put("app_type", "consumer");
                object.put("user_mobile", mobileNumber);
                // PIN fields holding "1", "2", "3" and "4" give user_pin "1234".
                object.put("user_pin", pin1 + pin2 + pin3 + pin4);

                SharedPreferences preferences = getSharedPreferences("login_pref", MODE_PRIVATE);
                // device_id is the stored gcm_device_id, or an empty string when none has been
                // saved.
                String gcm_id = preferences.getString("gcm_device_id", "");
                object.put("device_id", gcm_id);
            } catch (JSONException e) {
                // On a JSON error the request still goes out with whatever keys were added before
                // the failure.
                e.printStackTrace();
            }

            PriloApp app = PriloApp.getInstance();
            // Passes the user module, the login service and the JSON string to BaseWebService,
            // with loginResponseHandler as the callback.
            new BaseWebService(this, app.moduleUser(), app.serviceLogin(), object.toString(), loginResponseHandler);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initializeComponents looks up views by id, so the layout must be set first.
        initializeComponents();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 80, from the register link, is acted on; when everything is granted it
        // opens registration with code 102, as the link does.
        switch (requestCode) {
            case 80:
                // Only proceed when at least one permission was asked and all were granted
                boolean permitted = false;
                for (int i = 0, length = permissions.length; i < length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permitted = false;
                        break;
                    }
                    permitted = true;
                }

                if (permitted) {

                    startActivityForResult(new Intent(LoginActivity.this, CreateProfileActivity.class), 102);
                }
                break;
        }
    }

    /**
     * Handles the login reply: status "200" continues to OTP or detail loading, any other status
     * shows the server's message, and unparsable data shows the sudden_stop error.
     */
    private ResponseListener loginResponseHandler = new ResponseListener() {

        @Override
        public void onSuccess(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // optString returns an empty string when status is absent, so the comparison below
                // never sees null.
                String responseCode = jsonObject.optString("status");

                if (responseCode.equals("200")) {
                    token = jsonObject.optString("token");
                    userId = jsonObject.optString("user_id");
                    userAuthenticated = jsonObject.optString("activate_flag");
                    // An empty or literal "null" activate_flag sends the user to
                    // ConfirmOTPActivity, whose result comes back to onActivityResult with code
                    // 501.
                    if (TextUtils.isEmpty(userAuthenticated) || userAuthenticated.equalsIgnoreCase("null")) {

                        // The dialog is closed before the OTP screen because onActivityResult
                        // shows a new one on return.
                        mCustomProgressDialog.dismiss("");

                        Intent intent = new Intent(LoginActivity.this, ConfirmOTPActivity.class);
                        intent.putExtra("isFromLogin", true);
                        intent.putExtra("mobile_number", edtMobileNumber.getText().toString());
                        intent.putExtra("user_id", userId);
                        startActivityForResult(intent, 501);

                    } else {
                        // Any other flag saves the credentials and loads details, but userUpdated
                        // moves on to MainActivity only when that flag is "1".
                        updateUserInfo();

                        GetConsumerDetailsWebService getConsumerDetailsWebService = new GetConsumerDetailsWebService(LoginActivity.this, LoginActivity.this);

                        getConsumerDetailsWebService.getUserDetails();

                    }

                } else {
                    mCustomProgressDialog.dismiss("");
                    String strMessage = jsonObject.optString("message");
                    Utils.displayAlertDialog(LoginActivity.this, getString(R.string.dialog_title_error), strMessage, getString(R.string.dialog_btn_ok), false, "", null);
                }
            } catch (JSONException e) {
                mCustomProgressDialog.dismiss("");
                Utils.displayAlertDialog(LoginActivity.this, getString(R.string.dialog_title_error), getString(R.string.sudden_stop), getString(R.string.dialog_btn_ok), false, "", null);
            }
        }

        @Override
        public void onFailure(RetrofitError exception) {
            // A network failure only closes the dialog; no message is shown.
            mCustomProgressDialog.dismiss("");
        }

    };

    @Override
    public void userUpdated() {
        try {
            if (userAuthenticated.equalsIgnoreCase("1")) {
                mCustomProgressDialog.dismiss("");
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.activity_anim_slide_right_in, R.anim.activity_anim_slide_right_out);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Lets a user who has forgotten their PIN set a new one, using a one-time code, a new PIN and its
 * confirmation, each typed into its own group of four EditText boxes. onClickSave checks that no
 * box is empty and that the two PINs match. It then joins each group into one string and posts it,
 * with the user_id extra from the launching Intent, through BaseWebService. The reply goes to
 * verifyOtpResponseHandler, which shares mCustomProgressDialog with onClickSave. On status "200"
 * it shows the server message, and pressing OK returns to LoginActivity.
 */
package com.calvevik.prilo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvevik.prilo.AnalyticsTrackers;
import com.calvevik.prilo.R;
import com.calvevik.prilo.util.Constants;
import com.calvevik.prilo.util.CustomProgressDialog;
import com.calvevik.prilo.util.DialogListener;
import com.calvevik.prilo.util.PriloApp;
import com.calvevik.prilo.util.UIUtils;
import com.calvevik.prilo.util.Utils;
import com.calvevik.prilo.webservice.BaseWebService;
import com.calvevik.prilo.webservice.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class UpdateForgotPinActivity extends AppCompatActivity {

    /**
     * The four boxes of the one-time code, joined left to right into the "otp" field of the
     * request.
     */
    private EditText edtOtp1,edtOtp2,edtOtp3,edtOtp4;
    /**
     * The four boxes of the new PIN, joined into "new_pin".
     */
    private EditText edtNewPin1,edtNewPin2,edtNewPin3,edtNewPin4;
    /**
     * The four boxes of the confirmation, joined into "confirm_new_pin" and compared against the
     * new PIN before sending.
     */
    private EditText edtConfirmPin1,edtConfirmPin2,edtConfirmPin3,edtConfirmPin4;

    /**
     * Null until the first valid save, which creates it; the response listener dismisses it, so
     * the listener relies on onClickSave having run first.
     */
    CustomProgressDialog mCustomProgressDialog;

    /**
     * Must run after setContentView, since every findViewById here looks up views in
     * activity_update_forgot_pin.
     */
    private void initializeComponents(){

        final Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setIcon(R.drawable.ic_action_home);
        }

        edtOtp1 = (EditText) findViewById(R.id.edtOtp1);
        edtOtp2 = (EditText) findViewById(R.id.edtOtp2);
        edtOtp3 = (EditText) findViewById(R.id.edtOtp3);
        edtOtp4 = (EditText) findViewById(R.id.edtOtp4);
        edtNewPin1 = (EditText) findViewById(R.id.edtNewPin1);
        edtNewPin2 = (EditText) findViewById(R.id.edtNewPin2);
        edtNewPin3 = (EditText) findViewById(R.id.edtNewPin3);
        edtNewPin4 = (EditText) findViewById(R.id.edtNewPin4);
        edtConfirmPin1 = (EditText) findViewById(R.id.edtConfirmPin1);
        edtConfirmPin2 = (EditText) findViewById(R.id.edtConfirmPin2);
        edtConfirmPin3 = (EditText) findViewById(R.id.edtConfirmPin3);
        edtConfirmPin4 = (EditText) findViewById(R.id.edtConfirmPin4);
        final UIUtils uiUtils = new UIUtils();
        uiUtils.setEditTextFocus(edtOtp1,edtOtp2,edtOtp3,edtOtp4);

        uiUtils.setEditTextFocus(edtNewPin1,edtNewPin2,edtNewPin3,edtNewPin4);

        uiUtils.setEditTextFocus(edtConfirmPin1,edtConfirmPin2,edtConfirmPin3,edtConfirmPin4);
        // Sends a screen view each time this runs, so once per onCreate, including when the
        // activity is recreated.
        Tracker tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        tracker.setScreenName("Consumer : ChangeForgotPin");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_forgot_pin);
        // Views are bound only after the layout is inflated.
        initializeComponents();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;

        // The toolbar's home button navigates up to the parent activity and returns true to
        // consume the event; other items fall through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the slide animation applies to this activity's closing
        // transition.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    public void onClickSave(View v){
        final String s_edtNewPin1 = edtNewPin1.getText().toString();
        final String s_edtNewPin2 = edtNewPin2.getText().toString();
        final String s_edtNewPin3 = edtNewPin3.getText().toString();
        final String s_edtNewPin4 = edtNewPin4.getText().toString();
        final String s_edtOtp1 = edtOtp1.getText().toString();
        final String s_edtOtp2 = edtOtp2.getText().toString();
        final String s_edtOtp3 = edtOtp3.getText().toString();
        final String s_edtOtp4 = edtOtp4.getText().toString();
        final String s_edtConfirmPin1 = edtConfirmPin1.getText().toString();
        final String s_edtConfirmPin2 = edtConfirmPin2.getText().toString();
        final String s_edtConfirmPin3 = edtConfirmPin3.getText().toString();
        final String s_edtConfirmPin4 = edtConfirmPin4.getText().toString();
        // Boxes holding "1", "2", "3", "4" give "1234".
        final String s_edtOTP = s_edtOtp1+s_edtOtp2+s_edtOtp3+s_edtOtp4;

        // Read here but used only in the request body, for the user_id extra.
        Intent intent = getIntent();

        // Groups are checked in order (code, new PIN, confirmation); the first group with an empty
        // box shows its own alert and stops the save, so only one alert appears.
        if (TextUtils.isEmpty(s_edtOtp1) || TextUtils.isEmpty(s_edtOtp2) || TextUtils.isEmpty(s_edtOtp3) || TextUtils.isEmpty(s_edtOtp4)) {
            Utils.displayAlertDialog(this, getString(R.string.alert), getString(R.string.enter_otp),
                    getString(R.string.ok), false, "", null);
            return;
        }
        if (TextUtils.isEmpty(s_edtNewPin1) || TextUtils.isEmpty(s_edtNewPin2) || TextUtils.isEmpty(s_edtNewPin3) || TextUtils.isEmpty(s_edtNewPin4)) {
            Utils.displayAlertDialog(this, getString(R.string.alert), getString(R.string.enter_new_pin),
                    getString(R.string.ok), false, "", null);
            return;
        }
        if (TextUtils.isEmpty(s_edtConfirmPin1) || TextUtils.isEmpty(s_edtConfirmPin2) || TextUtils.isEmpty(s_edtConfirmPin3) || TextUtils.isEmpty(s_edtConfirmPin4)) {
            Utils.displayAlertDialog(this, getString(R.string.alert), getString(R.string.enter_confirm_pin),
                    getString(R.string.ok), false, "", null);
            return;
        }
        // The two PINs are compared as joined strings: "1234" against "1243" fails and shows the
        // mismatch alert without any request.
        final String new_pin =  s_edtNewPin1 + s_edtNewPin2 + s_edtNewPin3 + s_edtNewPin4;
        final String re_pin =  s_edtConfirmPin1 + s_edtConfirmPin2 + s_edtConfirmPin3 + s_edtConfirmPin4;
        if (!new_pin.equals(re_pin)) {
            Utils.displayAlertDialog(this, getString(R.string.alert), getString(R.string.confirm_pin_do_not_match),
                    getString(R.string.ok), false, "", null);
        }else {
            // A new dialog is created on every valid save, and the field then points to it.
            mCustomProgressDialog = new CustomProgressDialog(this);
            mCustomProgressDialog.show("");
            JSONObject json = new JSONObject();
            try {
                json.put(Constants.WS_APP_TYPE, Constants.WS_APP_TYPE_NAME);
                json.put("new_pin",new_pin);
                json.put("otp",s_edtOTP);
                json.put("confirm_new_pin", re_pin);
                // If the launching Intent has no user_id extra, getStringExtra gives null and
                // org.json's put removes the key, so the body is sent without user_id.
                json.put("user_id", intent.getStringExtra("user_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final PriloApp app = PriloApp.getInstance();
            // The reply arrives in verifyOtpResponseHandler, which always closes the progress dialog. A
            // failed request also shows BaseWebService's failure alert.
            final BaseWebService ws = new BaseWebService(this, app.moduleUser(), app.serviceVerifyOtp(),
                    json.toString(), true, true, verifyOtpResponseHandler);
        }

    }

    /**
     * Response Listener of the verify OTP web api
     */
    private ResponseListener verifyOtpResponseHandler = new ResponseListener() {

        @Override
        public void onFailure(RetrofitError error) {
            // Only closes the progress dialog; BaseWebService has shown its failure or network alert.
            mCustomProgressDialog.dismiss("");
        }

        @Override
        public void onSuccess(String response) {

            // Dismissed before parsing, so the dialog closes even when the body is not valid JSON.
            mCustomProgressDialog.dismiss("");
            try {
                final JSONObject json = new JSONObject(response);
                // optString turns a numeric 200 into "200" as well; a missing status gives "" and
                // takes the error branch.
                if (json.optString("status").equals("200")) {
                    Utils.displayAlertDialog(UpdateForgotPinActivity.this, getString(R.string.alert), json.optString("message"), getString(R.string.ok),
                            false, "", new DialogListener() {
                                @Override
                                public void handleOk() {
                                    final Intent i = new Intent(UpdateForgotPinActivity.this, LoginActivity.class);
                                    // If LoginActivity is already in the task, the activities
                                    // above it are cleared; finish then removes this screen as
                                    // well.
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();
                                }

                                // The alert's cancel action does nothing here.
                                @Override
                                public void handleCancel() {

                                }
                            });
                } else {
                    // Any other status shows the server's message and keeps the user on this
                    // screen with the fields filled, so they can try again.
                    Utils.displayAlertDialog(UpdateForgotPinActivity.this, getString(R.string.alert), json.optString("message"), getString(R.string.ok),
                            false, "", null);
                }
            } catch (JSONException e) {
                // Reached when the response is not parseable JSON.
                Utils.displayAlertDialog(UpdateForgotPinActivity.this, getString(R.string.alert), getString(R.string.unexpected_result),
                        getString(R.string.ok), false, "", null);
            }
        }
    };
}

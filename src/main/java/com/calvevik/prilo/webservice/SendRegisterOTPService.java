/*
 * Asks the server to send a registration OTP to a mobile number. The request is sent from the
 * constructor, so creating an instance is the only call needed. The constructor builds the JSON
 * body, shows a progress dialog and hands the request to BaseWebService with this object as its
 * ResponseListener. Both callbacks dismiss the dialog. A "200" status opens ConfirmOTPActivity
 * with the user details, and any other outcome shows an alert.
 */
package com.calvevik.prilo.webservice;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.calvevik.prilo.R;
import com.calvevik.prilo.ui.ConfirmOTPActivity;
import com.calvevik.prilo.util.CustomProgressDialog;
import com.calvevik.prilo.util.NetUtils;
import com.calvevik.prilo.util.PriloApp;
import com.calvevik.prilo.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class SendRegisterOTPService implements ResponseListener {

    private AppCompatActivity activity;
    private CustomProgressDialog mCustomProgressDialog;
    private HashMap<String, String> userDetails;
    private String mobileNumber;

    public SendRegisterOTPService(AppCompatActivity activity, String mobileNumber, HashMap<String, String> userDetails) {
        this.activity = activity;
        this.mobileNumber = mobileNumber;
        this.userDetails = userDetails;

        mCustomProgressDialog = new CustomProgressDialog(activity);
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("app_type", "consumer");
            jsonRequest.put("mobile_number", mobileNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCustomProgressDialog.show("Processing ...");
        PriloApp mPriloApp = PriloApp.getInstance();
        // The BaseWebService reference is not kept; outcomes reach this object only through
        // onSuccess and onFailure.
        new BaseWebService(activity, mPriloApp.moduleConsumer(), mPriloApp.serviceSendOtpForRegister(), jsonRequest.toString(), this);
    }

    @Override
    public void onFailure(RetrofitError error) {
        mCustomProgressDialog.dismiss("");
        try {
            // The error body's "message" is shown when it parses as JSON; a missing response or a
            // body that is not JSON lands in the catch and shows the general error string.
            String errorMessage = NetUtils.getStringFromInputStream(error.getResponse().getBody().in());
            JSONObject mJSONObject = new JSONObject(errorMessage);
            Utils.displayAlertDialog(activity, activity.getString(R.string.alert_title_internet), mJSONObject.optString("message"), activity.getString(R.string.alert_btn_ok), false, "", null);
        } catch (Exception exception) {
            Utils.displayAlertDialog(activity, activity.getString(R.string.alert_title_internet), activity.getString(R.string.error_string_general), activity.getString(R.string.alert_btn_ok), false, "", null);
        }
    }

    @Override
    public void onSuccess(String result) {
        mCustomProgressDialog.dismiss("");
        try {
            JSONObject mJSONObject = new JSONObject(result);
            // optString turns a numeric 200 into "200" too, so either a number or a string status
            // matches.
            if (mJSONObject.optString("status").equals("200")) {

                Toast.makeText(activity, "OTP sent", Toast.LENGTH_SHORT).show();

                Intent registerIntent = new Intent(activity, ConfirmOTPActivity.class);
                registerIntent.putExtra("isFromLogin", false);
                // Each user detail becomes a string extra next to isFromLogin=false; a detail
                // keyed "isFromLogin" would replace that boolean.
                for (String key : userDetails.keySet()) {
                    registerIntent.putExtra(key, userDetails.get(key));
                }
                // Request code 101 routes the outcome to the calling activity's onActivityResult,
                // not to this class.
                activity.startActivityForResult(registerIntent, 101);
            } else {
                Utils.displayAlertDialog(activity, activity.getString(R.string.alert_title_internet), mJSONObject.optString("message"), activity.getString(R.string.alert_btn_ok), false, "", null);
            }
        } catch (JSONException e) {
            // An unparsable success body shows the general error, as a failure does.
            Utils.displayAlertDialog(activity, activity.getString(R.string.alert_title_internet), activity.getString(R.string.error_string_general), activity.getString(R.string.alert_btn_ok), false, "", null);
            e.printStackTrace();
        }
    }
}

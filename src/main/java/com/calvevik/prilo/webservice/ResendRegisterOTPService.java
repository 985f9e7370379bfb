/*
 * Asks the user module's resend-OTP service to send a new one-time code for the given user id,
 * with a progress dialog shown until the reply arrives. Success only dismisses the dialog and
 * shows a short toast, without reading the body. Failure shows the server's message or a generic
 * error. There is no listener, so the calling activity gets no result back.
 */
package com.calvevik.prilo.webservice;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.calvevik.prilo.R;
import com.calvevik.prilo.util.CustomProgressDialog;
import com.calvevik.prilo.util.NetUtils;
import com.calvevik.prilo.util.PriloApp;
import com.calvevik.prilo.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class ResendRegisterOTPService implements ResponseListener {

    private AppCompatActivity activity;
    private CustomProgressDialog mCustomProgressDialog;

    /**
     * Unlike the other services, the body carries no login token, only the app type and user id.
     */
    public ResendRegisterOTPService(AppCompatActivity activity, String userId) {
        this.activity = activity;
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("app_type", "consumer");
            requestBody.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCustomProgressDialog = new CustomProgressDialog(activity);
        mCustomProgressDialog.show("");
        PriloApp priloApp = PriloApp.getInstance();
        new BaseWebService(activity, priloApp.moduleUser(), priloApp.serviceResendOtp(), requestBody.toString(), this);
    }

    @Override
    public void onFailure(RetrofitError error) {
        mCustomProgressDialog.dismiss("");
        try {
            String jsonString = NetUtils.getStringFromInputStream(error.getResponse().getBody().in());
            JSONObject jsonObject = new JSONObject(jsonString);
            // optString returns an empty string when message is absent, so the alert can appear
            // with no text. An absent or unparsable body falls to the generic error below.
            String message = jsonObject.optString("message");
            Utils.displayAlertDialog(activity, activity.getString(R.string.notice), message, activity.getString(R.string.ok), false, "", null);

        } catch (Exception exception){
            Utils.displayAlertDialog(activity, activity.getString(R.string.notice), activity.getString(R.string.server_error_message), activity.getString(R.string.ok), false, "", null);
        }
    }

    @Override
    public void onSuccess(String jsonString) {
        mCustomProgressDialog.dismiss("");
        Toast.makeText(activity, "OTP resent", Toast.LENGTH_SHORT).show();
    }
}

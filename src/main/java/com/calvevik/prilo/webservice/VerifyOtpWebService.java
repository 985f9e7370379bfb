/*
 * Verifies an OTP with the server and reports the outcome as a boolean to OtpVerifiedListener. The
 * constructor shows a progress dialog, builds the request from the user id, OTP type and code, and
 * hands it to BaseWebService with this object as the ResponseListener. onFailure always reports
 * false. onSuccess reports true only for status "200". A reply that cannot be parsed shows a
 * general alert instead of calling the listener.
 */
package com.calvevik.prilo.webservice;

import android.content.Context;

import com.google.gson.JsonParser;
import com.calvevik.prilo.R;
import com.calvevik.prilo.util.CustomProgressDialog;
import com.calvevik.prilo.util.NetUtils;
import com.calvevik.prilo.util.PriloApp;
import com.calvevik.prilo.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class VerifyOtpWebService implements ResponseListener {

    private OtpVerifiedListener otpVerifiedListener;
    private CustomProgressDialog mCustomProgressDialog;
    private Context context;

    public VerifyOtpWebService(Context context, String user_id, String otp, String otpType, OtpVerifiedListener otpVerifiedListener) {
        this.context = context;
        this.otpVerifiedListener = otpVerifiedListener;
        mCustomProgressDialog = new CustomProgressDialog(context);
        mCustomProgressDialog.show("");

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("app_type", "consumer");
            jsonRequest.put("user_id", user_id);
            jsonRequest.put("otp_type", "");
            // This put replaces the empty value set just above; a null otpType removes the key, so
            // the request then has no otp_type.
            jsonRequest.put("otp_type", otpType);
            jsonRequest.put("otp", otp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PriloApp mPriloApp = PriloApp.getInstance();
        new BaseWebService(context, mPriloApp.moduleConsumer(), mPriloApp.serviceOtpVerification(), jsonRequest.toString(), this);
    }


    @Override
    public void onFailure(RetrofitError error) {
        mCustomProgressDialog.dismiss("");
        // Reported before the error body is read, so a network failure without a response still
        // yields false.
        otpVerifiedListener.otpVerified(false);
        try {
            String errorMessage = NetUtils.getStringFromInputStream(error.getResponse().getBody().in());
            new JsonParser().parse(errorMessage).getAsJsonObject();
        } catch (Exception exception) {
        }
    }

    @Override
    public void onSuccess(String result) {
        try {
            mCustomProgressDialog.dismiss("");

            JSONObject mJSONObject = new JSONObject(result);
            if (mJSONObject.optString("status").equals("200")) {
                otpVerifiedListener.otpVerified(true);
            } else {
                otpVerifiedListener.otpVerified(false);
            }

        } catch (Exception e) {
            // The listener is not called on this path, so callers waiting on otpVerified get no
            // answer for an unparsable success body.
            Utils.displayAlertDialog(context, context.getString(R.string.alert_title_internet), context.getString(R.string.error_string_general), context.getString(R.string.alert_btn_ok), false, "", null);
        }
    }

    /**
     * Receives true only for a "200" status and false for any other status or any failure.
     */
    public interface OtpVerifiedListener {
        void otpVerified(boolean isOtpVerified);
    }
}

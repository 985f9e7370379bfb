/*
 * Registers a new consumer profile and, on success, moves the user to one-time-PIN confirmation.
 * createProfile shows a progress dialog, remembers the mobile number and posts the profile fields
 * through BaseWebService to the consumer module. The handler closes the dialog on both outcomes.
 * On failure nothing else happens; BaseWebService may still show its own offline alert. On a "200"
 * status the user sees a notice. Pressing OK opens ConfirmOTPActivity with the mobile number and
 * the returned user_id. Any other status shows the server's message.
 */
package com.calvevik.prilo.webservice;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.calvevik.prilo.R;
import com.calvevik.prilo.ui.ConfirmOTPActivity;
import com.calvevik.prilo.util.CustomProgressDialog;
import com.calvevik.prilo.util.DialogListener;
import com.calvevik.prilo.util.PriloApp;
import com.calvevik.prilo.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class CreateProfileService {
    CustomProgressDialog mCustomProgressDialog;
    String mobileNumber;
    /**
     * The handler reads mCustomProgressDialog, mobileNumber and context when called. It therefore
     * relies on createProfile having set the dialog and number first.
     */
    private ResponseListener createProfileResponseHandler = new ResponseListener() {
        @Override
        public void onFailure(RetrofitError error) {
            mCustomProgressDialog.dismiss("");
        }

        @Override
        public void onSuccess(String response) {
            mCustomProgressDialog.dismiss("");
            try {
                final JSONObject jsonObject = new JSONObject(response);
                // optString turns a numeric 200 into "200" as well. A missing status gives "",
                // which falls to the else branch.
                if (jsonObject.optString("status").equals("200")) {
                    Utils.displayAlertDialog(context, context.getString(R.string.app_name), context.getString(R.string.pin_to_registered_mobile_number), context.getString(R.string.ok), false, "", new DialogListener() {
                        @Override
                        public void handleCancel() {}

                        @Override
                        public void handleOk() {
                            Intent intent = new Intent(context, ConfirmOTPActivity.class);
                            intent.putExtra("mobile_number", mobileNumber);
                            intent.putExtra("user_id", jsonObject.optJSONObject("data").optString("user_id"));
                            // The OTP screen's result comes back under 101, which hands the
                            // mobile number on to the caller and closes this screen.
                            context.startActivityForResult(intent, 101);
                        }
                    });
                } else {
                    // Shows the server's "message" text for any non-200 status.
                    Utils.displayAlertDialog(context, context.getString(R.string.app_name), jsonObject.optString("message"), context.getString(R.string.ok), false, "", null);
                }
            } catch (JSONException e) {
                // This path is reached when the response body is not a valid JSON object.
                Utils.displayAlertDialog(context, context.getString(R.string.app_name), context.getString(R.string.unable_to_process_your_request), context.getString(R.string.ok), false, "", null);
            }
        }
    };
    /**
     * This must be an AppCompatActivity because the success path calls startActivityForResult on
     * it.
     */
    AppCompatActivity context;

    public CreateProfileService(AppCompatActivity context) {
        this.context = context;
    }

    public void createProfile(String firstName, String lastName, String mobile, String email, String pin, String title, String organizationName, String date, String month, String anniversaryDate, String anniversaryMonth, String city, String state, String address) {
        mCustomProgressDialog = new CustomProgressDialog(context);
        mCustomProgressDialog.show("");
        // The mobile number is kept so the success handler can forward it to the OTP screen.
        this.mobileNumber = mobile;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_type", "consumer");
            jsonObject.put("consumer_firstname", firstName);
            jsonObject.put("consumer_lastname", lastName);
            jsonObject.put("user_mobile", mobile);
            jsonObject.put("user_email", email);
            jsonObject.put("user_pin", pin);
            jsonObject.put("consumer_title", title);
            jsonObject.put("organization_name", organizationName);
            // Day and month are joined with no separator, so date "12" and month "05" are sent as
            // "1205". Anniversary is built the same way.
            jsonObject.put("consumer_birthdate", date + month);
            jsonObject.put("consumer_anniversary", anniversaryDate + anniversaryMonth);
            jsonObject.put("city", city);
            jsonObject.put("state", state);
            jsonObject.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PriloApp priloApp = PriloApp.getInstance();
        new BaseWebService(context, priloApp.moduleConsumer(), priloApp.serviceRegisterConsumer(), jsonObject.toString(), createProfileResponseHandler);
    }
}

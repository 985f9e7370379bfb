/*
 * Fetches the logged-in consumer's profile and copies it into the "user_pref" preferences.
 * getUserDetails builds a JSON body from the user_id saved in "login_pref" and hands it to
 * BaseWebService with getConsumerResponseHandler as its listener. That handler parses the reply's
 * "data" object into a UserModel, writes each field under its own key and then calls
 * ConsumerUpdateListener.userUpdated. Callers implement that listener to learn when the stored
 * values are fresh.
 */
package com.calvevik.prilo.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvevik.prilo.R;
import com.calvevik.prilo.model.UserModel;
import com.calvevik.prilo.util.PriloApp;
import com.calvevik.prilo.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class GetConsumerDetailsWebService {
    /**
     * The Activity serves both as the source of SharedPreferences and as the owner of the error
     * alert.
     */
    Activity context;
    ConsumerUpdateListener consumerUpdateListener;

    public GetConsumerDetailsWebService(Activity context, ConsumerUpdateListener consumerUpdateListener) {
        this.context = context;
        this.consumerUpdateListener = consumerUpdateListener;
    }

    public void getUserDetails() {
        JSONObject jsonBody = new JSONObject();
        try {
            // If no user_id has been saved, an empty string is sent rather than leaving the key
            // out.
            SharedPreferences pref = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
            jsonBody.put("app_type", "consumer");
            jsonBody.put("user_id", pref.getString("user_id", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Nothing is returned here; the reply reaches getConsumerResponseHandler.
        PriloApp priloApp = PriloApp.getInstance();
        new BaseWebService(context, priloApp.moduleConsumer(), priloApp.serviceUser(),
                jsonBody.toString(), false, getConsumerResponseHandler);
    }

    private ResponseListener getConsumerResponseHandler = new ResponseListener() {
        @Override
        public void onSuccess(String response) {
            try {
                // A reply that is not JSON, has no "data" object or does not match UserModel ends
                // in the catch. A missing "data" gives a null userModel, which fails on the first
                // field read. So userUpdated is reached only after every field has been written.
                JsonObject mainObj = new JsonParser().parse(response).getAsJsonObject();
                mainObj = mainObj.getAsJsonObject("data");
                UserModel userModel = new Gson().fromJson(mainObj, UserModel.class);

                //Store user details in preference
                SharedPreferences.Editor mEditor = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE).edit();
                mEditor.putString("user_first_name", userModel.firstName);
                mEditor.putString("user_last_name", userModel.lastName);
                mEditor.putString("user_id", userModel.userId);
                mEditor.putString("user_city", userModel.city);
                mEditor.putString("user_state", userModel.state);
                mEditor.putString("user_email", userModel.email);
                mEditor.putString("user_mobile_number", userModel.mobileNumber);
                mEditor.putString("user_profile_image", userModel.profileImage);
                mEditor.putString("user_title", userModel.title);
                mEditor.putString("user_organization", userModel.organization);
                mEditor.putString("user_organization_id", userModel.organizationId);
                mEditor.putString("user_location_id", userModel.locationId);
                mEditor.putString("consumer_birthdate", userModel.birthDay);
                mEditor.putString("consumer_anniversary", userModel.anniversary);

                // String.valueOf turns zoopPoints into text so it can be stored with putString
                // like the other fields; readers must parse it back.
                mEditor.putString("zoop_points", String.valueOf(userModel.zoopPoints));
                mEditor.putString("total_offers", userModel.totalReservedOffers);

                mEditor.putString("notify_flag", userModel.notificationFlag);
                // apply updates the in-memory preferences at once and writes to disk later, so
                // code run from userUpdated already reads the new values.
                mEditor.apply();

                // Called only after apply, so the listener sees the updated preferences.
                consumerUpdateListener.userUpdated();
            } catch (Exception ex) {
                Utils.displayAlertDialog(context, context.getString(R.string.err_title), context.getString(R.string.unknown_error), context.getString(R.string.ok), false, "", null);
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
        }
    };

    public interface ConsumerUpdateListener {
        void userUpdated();
    }
}

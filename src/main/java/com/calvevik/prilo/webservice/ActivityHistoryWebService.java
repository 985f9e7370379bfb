/*
 * Fetches a business's activity history from the server and hands it to a listener. The
 * constructor shows a progress dialog and builds a JSON body with the app type, the business id
 * and the saved login token. It then starts a BaseWebService request with itself as the response
 * listener. BaseWebService calls back onSuccess with the raw response text, or onFailure. Either
 * callback closes the dialog and passes the listener a list, or null on failure.
 */
package com.calvevik.prilo.webservice;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.calvevik.prilo.model.ActivityHistoryModel;
import com.calvevik.prilo.util.CustomProgressDialog;
import com.calvevik.prilo.util.PriloApp;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class ActivityHistoryWebService implements ResponseListener {
    private CustomProgressDialog mCustomProgressDialog;
    private ActivityHistoryListener activityHistoryListener;

    /**
     * The listener and dialog are set before the request starts. BaseWebService calls onFailure
     * from inside its own constructor when the device is offline, and onFailure needs both fields.
     */
    public ActivityHistoryWebService(Context context, String businessId, ActivityHistoryListener activityHistoryListener) {
        this.activityHistoryListener = activityHistoryListener;
        mCustomProgressDialog = new CustomProgressDialog(context);
        mCustomProgressDialog.show("");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_type", "consumer");
            jsonObject.put("business_id", businessId);
            // The token comes from the "login_pref" preferences, and an empty string is sent when
            // no token is saved.
            jsonObject.put("token", context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getString("token",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PriloApp priloApp = PriloApp.getInstance();
        new BaseWebService(context, priloApp.moduleBusiness(), priloApp.serviceActivityHistory(), jsonObject.toString(), this);
    }

    @Override
    public void onFailure(RetrofitError error) {
        mCustomProgressDialog.dismiss("");
        activityHistoryListener.updateActivityHistory(null);
    }

    /**
     * If parsing throws here, BaseWebService catches it and calls onFailure(null), so the listener
     * then receives null.
     */
    @Override
    public void onSuccess(String response) {
        JsonParser parser = new JsonParser();
        JsonObject responseJson = parser.parse(response).getAsJsonObject();
        // The history entries are read from the response's top-level "data" array.
        final JsonArray activityHistoryJson = responseJson.getAsJsonArray("data");
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ActivityHistoryModel items rather than untyped maps.
        Type type = new TypeToken<ArrayList<ActivityHistoryModel>>() {}.getType();
        ArrayList<ActivityHistoryModel> activityHistoryList = new Gson().fromJson(activityHistoryJson, type);
        mCustomProgressDialog.dismiss("");
        activityHistoryListener.updateActivityHistory(activityHistoryList);
    }

    public interface ActivityHistoryListener {
        void updateActivityHistory(ArrayList<ActivityHistoryModel> activityHistoryList);
    }
}

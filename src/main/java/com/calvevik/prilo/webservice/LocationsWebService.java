/*
 * Loads the locations for one business offer and passes them to a LocationsListener. The
 * constructor shows a progress dialog, builds a body from businessId, offerId and the saved token,
 * and sends it through BaseWebService with this as listener. onSuccess converts the "data" array
 * into LocationsModel objects, while onFailure reports null; both paths dismiss the dialog.
 */
package com.calvevik.prilo.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.calvevik.prilo.model.LocationsModel;
import com.calvevik.prilo.util.CustomProgressDialog;
import com.calvevik.prilo.util.PriloApp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class LocationsWebService implements ResponseListener {
    private LocationsListener locationsListener;
    private CustomProgressDialog mCustomProgressDialog;

    public LocationsWebService(Context context, String businessId, String offerId, LocationsListener locationsListener) {
        this.locationsListener = locationsListener;

        // The dialog is shown before the request starts, so it is already visible when either
        // callback dismisses it.
        mCustomProgressDialog = new CustomProgressDialog(context);
        mCustomProgressDialog.show("");

        JSONObject jsonBody = new JSONObject();
        try {
            SharedPreferences pref = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
            jsonBody.put("app_type", "consumer");
            jsonBody.put("business_id", businessId);
            jsonBody.put("offer_id", offerId);
            jsonBody.put("token", pref.getString("token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PriloApp priloApp = PriloApp.getInstance();
        new BaseWebService(context, priloApp.moduleBusiness(), priloApp.serviceLocations(),
                jsonBody.toString(), false, false, this);
    }

    @Override
    public void onSuccess(String response) {
        JsonArray locationsArray = new JsonParser().parse(response).getAsJsonObject().getAsJsonArray("data");
        // A reply without a "data" array is reported as null, the same value the onFailure path
        // gives.
        if (locationsArray == null) {
            locationsListener.updateLocations(null);
        } else {
            // The anonymous TypeToken subclass keeps the generic ArrayList<LocationsModel> type at
            // runtime, so Gson builds model objects rather than maps.
            Type listType = new TypeToken<ArrayList<LocationsModel>>() {
            }.getType();
            List<LocationsModel> locationsList = new Gson().fromJson(locationsArray, listType);
            // The cast holds because Gson creates an ArrayList when asked for the ArrayList type
            // given above.
            locationsListener.updateLocations((ArrayList<LocationsModel>) locationsList);
        }
        // Here the listener is notified before the dialog is dismissed.
        mCustomProgressDialog.dismiss("");
    }

    @Override
    public void onFailure(RetrofitError error) {
        mCustomProgressDialog.dismiss("");
        locationsListener.updateLocations(null);
    }

    public interface LocationsListener {
        void updateLocations(ArrayList<LocationsModel> locationsModels);
    }
}

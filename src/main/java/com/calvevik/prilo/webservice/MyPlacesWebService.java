/*
 * Fetches the businesses saved as the consumer's places and passes them to a MyPlacesListener. The
 * constructor shows a progress dialog and sends the token with a fixed height and width of 100
 * through BaseWebService. onSuccess turns the "data" array into BusinessModel objects, and
 * onFailure passes null.
 */
package com.calvevik.prilo.webservice;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.calvevik.prilo.impl.MyPlacesListener;
import com.calvevik.prilo.model.BusinessModel;
import com.calvevik.prilo.util.CustomProgressDialog;
import com.calvevik.prilo.util.PriloApp;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class MyPlacesWebService implements ResponseListener {
    private MyPlacesListener myPlacesListener;
    private CustomProgressDialog mCustomProgressDialog;

    public MyPlacesWebService(Context context, MyPlacesListener myPlacesListener) {
        this.myPlacesListener = myPlacesListener;
        mCustomProgressDialog = new CustomProgressDialog(context);
        mCustomProgressDialog.show("");

        JSONObject jsonBody = new JSONObject();
        try {
            // Height and width are sent as the strings "100", not as numbers.
            jsonBody.put("height", "100");
            jsonBody.put("width", "100");
            jsonBody.put("token", context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getString("token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PriloApp priloApp = PriloApp.getInstance();
        new BaseWebService(context, priloApp.moduleMyPlace(), priloApp.serviceMyPlace(),
                jsonBody.toString(), this);
    }

    @Override
    public void onSuccess(String response) {
        // If "data" is absent, getAsJsonArray returns null and Gson's fromJson returns null for a
        // null element, so the listener gets null just as on failure.
        JsonArray jsonArray = new JsonParser().parse(response).getAsJsonObject().getAsJsonArray("data");
        Type listType = new TypeToken<ArrayList<BusinessModel>>() {
        }.getType();
        ArrayList<BusinessModel> place = new Gson().fromJson(jsonArray, listType);
        // The dialog is dismissed before the listener runs, the reverse of the order in
        // LocationsWebService.
        mCustomProgressDialog.dismiss("");
        myPlacesListener.updatePlaces(place);
    }

    @Override
    public void onFailure(RetrofitError error) {
        mCustomProgressDialog.dismiss("");
        myPlacesListener.updatePlaces(null);
    }
}

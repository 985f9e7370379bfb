/*
 * Loads the list of businesses for the explore screen and keeps a local copy in the app database.
 * The constructor gets the database helper from the application and shows a progress dialog. It
 * then posts the app type, the optional filters and the login token through BaseWebService. On
 * success the businesses from "data" are inserted or updated locally, then passed to the listener.
 * On failure the listener instead gets the locally stored businesses for the same place filter, so
 * the screen falls back to cached data.
 */
package com.calvevik.prilo.webservice;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.calvevik.prilo.PriloApplication;
import com.calvevik.prilo.db.DatabaseHelper;
import com.calvevik.prilo.model.BusinessModel;
import com.calvevik.prilo.util.CustomProgressDialog;
import com.calvevik.prilo.util.PriloApp;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class ExploreWebService implements ResponseListener {
    private ExplorerListener explorerListener;
    private DatabaseHelper databaseHelper;
    private CustomProgressDialog mCustomProgressDialog;
    private Context context;
    private String myPlaceFilter;

    /**
     * This runs when offline, when the request fails, and when onSuccess throws, because
     * BaseWebService turns that exception into onFailure(null). In each case the listener gets the
     * cached list.
     */
    @Override
    public void onFailure(RetrofitError error) {
        mCustomProgressDialog.dismiss("");
        // myPlaceFilter narrows the cached query the same way it narrows the server request.
        explorerListener.updateExplore(databaseHelper.getAllBusiness(myPlaceFilter));
    }

    @Override
    public void onSuccess(String response) {
        JsonParser parser = new JsonParser();
        JsonObject responseJson = parser.parse(response).getAsJsonObject();
        final JsonArray businessListJson = responseJson.getAsJsonArray("data");
        Type type = new TypeToken<ArrayList<BusinessModel>>() {
        }.getType();
        ArrayList<BusinessModel> businessModelList = new Gson().fromJson(businessListJson, type);
        // Each business is written before the listener is told. If the request later fails, the
        // cache already holds these rows.
        for (BusinessModel businessModel : businessModelList) {
            databaseHelper.insertOrUpdateBusiness(businessModel);
        }
        mCustomProgressDialog.dismiss("");
        explorerListener.updateExplore(businessModelList);
    }

    public interface ExplorerListener {
        void updateExplore(ArrayList<BusinessModel> businessModelList);
    }

    /**
     * All fields are set before the request starts, because an offline check makes BaseWebService
     * call onFailure during its construction.
     */
    public ExploreWebService(Context context, String filter, String myPlaceFilter, ExplorerListener explorerListener) {
        this.explorerListener = explorerListener;
        this.context = context;
        this.myPlaceFilter = myPlaceFilter;
        databaseHelper = ((PriloApplication) context.getApplicationContext()).getDatabaseHelper();

        mCustomProgressDialog = new CustomProgressDialog(context);
        mCustomProgressDialog.show("");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_type", "consumer");
            // Filters are sent only when they are non-null and non-empty, so a blank filter means
            // no filtering on the server.
            if (!TextUtils.isEmpty(myPlaceFilter)) {
                jsonObject.put("myplace_filter", myPlaceFilter);
            }
            if (!TextUtils.isEmpty(filter)) {
                jsonObject.put("filter", filter);
            }
            jsonObject.put("token", context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getString("token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PriloApp priloApp = PriloApp.getInstance();
        new BaseWebService(context, priloApp.moduleBusiness(), priloApp.serviceExplore(), jsonObject.toString(), this);
    }

}

/*
 * Fetches featured offers and mirrors them into the local database. The constructor gets the
 * database helper and posts the filter and login token through BaseWebService, without a progress
 * dialog. On success the stored featured offers are replaced by the new list, which also goes to
 * the listener. On failure the listener gets the previously stored offers instead.
 */
package com.calvevik.prilo.webservice;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.calvevik.prilo.PriloApplication;
import com.calvevik.prilo.db.DatabaseHelper;
import com.calvevik.prilo.model.OffersModel;
import com.calvevik.prilo.util.PriloApp;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class FeaturedOffersWebService implements ResponseListener {
    private OffersListener offersListener;
    private DatabaseHelper databaseHelper;

    /**
     * This also runs when onSuccess throws, so the listener then gets whatever the cache holds at
     * that moment.
     */
    @Override
    public void onFailure(RetrofitError error) {
        offersListener.updateOffers(databaseHelper.getAllFeaturedOffers());
    }

    @Override
    public void onSuccess(String response) {
        JsonParser parser = new JsonParser();
        JsonObject responseJson = parser.parse(response).getAsJsonObject();
        final JsonArray featuredOffersJson = responseJson.getAsJsonArray("data");
        // The cache is cleared before the null check. A response without "data" leaves it empty,
        // and a later failure then returns an empty list.
        databaseHelper.clearFeaturedOffers();
        if (featuredOffersJson != null) {
            Type type = new TypeToken<ArrayList<OffersModel>>() {}.getType();
            ArrayList<OffersModel> offersList = new Gson().fromJson(featuredOffersJson, type);
            // The listener gets the new list before the rows are written to the database.
            offersListener.updateOffers(offersList);
            for (OffersModel offersModel : offersList) {
                databaseHelper.insertFeaturedOffers(offersModel);
            }
        } else {
            offersListener.updateOffers(new ArrayList<OffersModel>());
        }
    }

    public interface OffersListener {
        void updateOffers(ArrayList<OffersModel> offersList);
    }

    public FeaturedOffersWebService(Context context, String filter, boolean isNetCheckRequired, OffersListener offersListener) {
        this.offersListener = offersListener;
        databaseHelper = ((PriloApplication) context.getApplicationContext()).getDatabaseHelper();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_type", "consumer");
            jsonObject.put("filter", filter);
            jsonObject.put("token", context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getString("token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PriloApp priloApp = PriloApp.getInstance();
        // The connectivity check always runs. isNetCheckRequired only decides whether the offline
        // alert dialog is shown before onFailure.
        new BaseWebService(context, priloApp.moduleOffers(), priloApp.serviceFeaturedOffers(), jsonObject.toString(), isNetCheckRequired, this);
    }

}

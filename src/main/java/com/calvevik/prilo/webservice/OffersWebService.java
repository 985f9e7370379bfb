/*
 * Loads the offers for a filter and keeps a copy in DatabaseHelper as a fallback. The constructor
 * gets the helper from PriloApplication, shows a progress dialog and sends the filter and token
 * through BaseWebService, passing networkFirst through unchanged. A reply with a "data" array
 * replaces the stored offers and goes to the listener, and a reply without one gives an empty
 * list. A failure hands the listener the stored offers for the same filter.
 */
package com.calvevik.prilo.webservice;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.calvevik.prilo.PriloApplication;
import com.calvevik.prilo.db.DatabaseHelper;
import com.calvevik.prilo.model.OffersModel;
import com.calvevik.prilo.util.CustomProgressDialog;
import com.calvevik.prilo.util.PriloApp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class OffersWebService implements ResponseListener {
    private OffersListener offersListener;
    private CustomProgressDialog mCustomProgressDialog;
    private DatabaseHelper databaseHelper;
    /**
     * Kept so onFailure can query the stored offers with the same filter that was requested.
     */
    private String filter;

    public OffersWebService(Context context, String filter, boolean networkFirst, OffersListener offersListener) {
        this.offersListener = offersListener;
        this.filter = filter;

        // The application context must be a PriloApplication, or this cast throws
        // ClassCastException.
        PriloApplication app = (PriloApplication) context.getApplicationContext();
        databaseHelper = app.getDatabaseHelper();

        mCustomProgressDialog = new CustomProgressDialog(context);
        mCustomProgressDialog.show("");

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("app_type", "consumer");
            jsonBody.put("filter", filter);
            jsonBody.put("token", context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getString("token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PriloApp priloApp = PriloApp.getInstance();
        new BaseWebService(context, priloApp.moduleOffers(), priloApp.serviceOffers(),
                jsonBody.toString(), networkFirst, this);
    }

    @Override
    public void onSuccess(String response) {
        JsonArray offersArray = new JsonParser().parse(response).getAsJsonObject().getAsJsonArray("data");

        if (offersArray != null) {
            // clearOffers runs only when a "data" array arrived, so a reply without one leaves the
            // stored offers untouched.
            databaseHelper.clearOffers();

            Type listType = new TypeToken<ArrayList<OffersModel>>() {
            }.getType();
            List<OffersModel> offersList = new Gson().fromJson(offersArray, listType);
            // The listener is updated before the rows are inserted, so it gets the list without
            // waiting on the database writes.
            offersListener.updateOffers((ArrayList<OffersModel>) offersList);

            for (OffersModel model : offersList)
                databaseHelper.insertOffers(model);
        } else {
            // A reply with no "data" array gives an empty list, not null and not the stored
            // offers.
            offersListener.updateOffers(new ArrayList<OffersModel>());
        }
        mCustomProgressDialog.dismiss("");
    }

    @Override
    public void onFailure(RetrofitError error) {
        mCustomProgressDialog.dismiss("");
        // On failure the listener gets whatever DatabaseHelper holds for this filter, for example
        // the offers saved by the last successful call.
        offersListener.updateOffers(databaseHelper.getAllOffers(filter));
    }

    public interface OffersListener {
        void updateOffers(ArrayList<OffersModel> offersModelList);
    }
}

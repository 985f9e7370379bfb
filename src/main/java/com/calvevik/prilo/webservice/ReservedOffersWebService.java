/*
 * Fetches the user's reserved offers and keeps a local copy in the DatabaseHelper owned by the
 * application object. The constructor posts the login token to the offers module. onSuccess parses
 * the data array into OffersModel objects, drops repeated offer ids, replaces the stored table
 * with the result and passes it to the listener. onFailure instead hands the listener the list the
 * database last stored.
 */
package com.calvevik.prilo.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.calvevik.prilo.PriloApplication;
import com.calvevik.prilo.R;
import com.calvevik.prilo.db.DatabaseHelper;
import com.calvevik.prilo.model.OffersModel;
import com.calvevik.prilo.util.CustomProgressDialog;
import com.calvevik.prilo.util.NetUtils;
import com.calvevik.prilo.util.PriloApp;
import com.calvevik.prilo.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class ReservedOffersWebService implements ResponseListener {
    private Context context;
    private CustomProgressDialog mCustomProgressDialog;
    private ReservedOffersListener reservedOffersListener;
    private DatabaseHelper databaseHelper;
    public ReservedOffersWebService(Context context, ReservedOffersListener reservedOffersListener){
        this.context = context;
        this.reservedOffersListener = reservedOffersListener;
        mCustomProgressDialog = new CustomProgressDialog(context);
        mCustomProgressDialog.show("");
        // The application context must be a PriloApplication, otherwise this cast throws before
        // any request is sent.
        databaseHelper = ((PriloApplication) context.getApplicationContext()).getDatabaseHelper();
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("app_type", "consumer");
            SharedPreferences sharedPreferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
            String token = sharedPreferences.getString("token", "");
            requestBody.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PriloApp priloApp = PriloApp.getInstance();
        new BaseWebService(context, priloApp.moduleOffers(), priloApp.serviceReservedOffers(), requestBody.toString(), true, false, false, this);
    }

    @Override
    public void onFailure(RetrofitError error) {
        mCustomProgressDialog.dismiss("");
        // The cached list is delivered before any alert, even when the error body cannot be read
        // and the alert is skipped.
        reservedOffersListener.reservedOffers(databaseHelper.getAllReservedOffers());
        try {
            String jsonString = NetUtils.getStringFromInputStream(error.getResponse().getBody().in());
            JsonObject jsonObject = new JsonParser().parse(jsonString).getAsJsonObject();

            String message = jsonObject.get("message").getAsString();
            Utils.displayAlertDialog(context, context.getString(R.string.notice), message, context.getString(R.string.ok), false, "", null);
        }catch (Exception e){}
    }

    @Override
    public void onSuccess(String jsonString) {
        mCustomProgressDialog.dismiss("");
        try {
            JsonArray jsonArray = new JsonParser().parse(jsonString).getAsJsonObject().getAsJsonArray("data");
            Type listType = new TypeToken<ArrayList<OffersModel>>(){}.getType();
            ArrayList<OffersModel> offers = new Gson().fromJson(jsonArray, listType);
            ArrayList<OffersModel> reservedOffersList = new ArrayList<>();
            // keep only the first offer for each offer id
            for(OffersModel offersModel : offers){
                boolean isAlreadyThere = false;
                for(OffersModel model : reservedOffersList){
                    // Each offer is checked against every kept one, so ids A, B, A yield A, B, and
                    // the cost grows with the square of the count.
                    if(model.offerId.equals(offersModel.offerId)){
                        isAlreadyThere = true;
                        break;
                    }
                }
                if(!isAlreadyThere){
                    reservedOffersList.add(offersModel);
                }
            }
            // Clearing before inserting makes the table mirror the latest server list rather than
            // accumulate; an empty data array leaves it empty.
            databaseHelper.clearReservedOffers();
            for (OffersModel model : reservedOffersList){
                databaseHelper.insertReservedOffers(model);
            }
            reservedOffersListener.reservedOffers(reservedOffersList);
        } catch (Exception e) {
            // Any parse failure gives the listener an empty list rather than the cached one. If
            // the failure comes before the clear, the stored table is left as it was.
            reservedOffersListener.reservedOffers(new ArrayList<OffersModel>());
        }
    }

    public interface ReservedOffersListener {
        void reservedOffers(ArrayList<OffersModel> reservedOffersList);
    }
}

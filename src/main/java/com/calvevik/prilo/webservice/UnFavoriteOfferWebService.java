/*
 * Sends a request to remove an offer from the user's favourites, authenticated with the token
 * stored in the "login_pref" preferences. The request goes out from the constructor with this
 * object as the ResponseListener, and no progress dialog is shown. Outcomes go to
 * UnFavoriteOfferListener, together with the list position passed in.
 */
package com.calvevik.prilo.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvevik.prilo.R;
import com.calvevik.prilo.util.NetUtils;
import com.calvevik.prilo.util.PriloApp;
import com.calvevik.prilo.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class UnFavoriteOfferWebService implements ResponseListener {

    private Context context;
    private int position;

    public UnFavoriteOfferWebService(Context context, String offerId, int position, UnFavoriteOfferListener unFavoriteOfferListener) {
        this.context = context;
        this.unFavoriteOfferListener = unFavoriteOfferListener;
        this.position = position;

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("app_type", "consumer");
            jsonRequest.put("offer_id", offerId);
            SharedPreferences pref = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
            // If no token is stored, an empty token is sent.
            jsonRequest.put("token", pref.getString("token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PriloApp mPriloApp = PriloApp.getInstance();
        new BaseWebService(context, mPriloApp.moduleOffers(), mPriloApp.serviceUnFavoriteOffer(), jsonRequest.toString(), this);
    }


    @Override
    public void onFailure(RetrofitError error) {
        // The listener is told first, so it is informed even when the error body cannot be read;
        // in that case the catch swallows the exception and no alert appears.
        unFavoriteOfferListener.unableToUnFavorite();
        try {
            String errorMessage = NetUtils.getStringFromInputStream(error.getResponse().getBody().in());
            JsonObject jsonObject = new JsonParser().parse(errorMessage).getAsJsonObject();
            String msg = jsonObject.get("message").getAsString();
            Utils.displayAlertDialog(context, context.getString(R.string.alert_title_internet), msg, context.getString(R.string.alert_btn_ok), false, "", null);
        } catch (Exception exception) {
        }
    }

    @Override
    public void onSuccess(String result) {
        try {
            // The response body is not inspected: any success callback counts as unfavourited.
            // Only an exception thrown by the listener itself switches to the failure path.
            unFavoriteOfferListener.updateUnFavorite(position);
        } catch (Exception e) {
            unFavoriteOfferListener.unableToUnFavorite();
            Utils.displayAlertDialog(context, context.getString(R.string.alert_title_internet), context.getString(R.string.error_string_general), context.getString(R.string.alert_btn_ok), false, "", null);
        }
    }

    /**
     * Declared after the methods but assigned in the constructor before any callback can arrive.
     */
    private UnFavoriteOfferListener unFavoriteOfferListener;

    public interface UnFavoriteOfferListener {
        void updateUnFavorite(int position);

        void unableToUnFavorite();
    }
}

/*
 * Marks an offer as a favorite on the server and reports the result to a listener. The constructor
 * posts the offer id and login token through BaseWebService to the offers module. No progress
 * dialog is shown, and the default offline alert is kept. On success the listener gets back the
 * position given by the caller, for example the row to refresh. On failure the listener is told
 * first. The server's error "message", when one can be read, is then shown in an alert.
 */
package com.calvevik.prilo.webservice;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvevik.prilo.R;
import com.calvevik.prilo.util.NetUtils;
import com.calvevik.prilo.util.PriloApp;
import com.calvevik.prilo.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class FavoriteOfferWebService implements ResponseListener {
    private FavoriteOfferListener favoriteOfferListener;
    private Context context;
    /**
     * The position is not sent to the server. It is only echoed back in updateFavorite.
     */
    private int position;


    public FavoriteOfferWebService(Context context, String offerId, int position,
                                   FavoriteOfferListener favoriteOfferListener) {
        this.context = context;
        this.favoriteOfferListener = favoriteOfferListener;
        this.position = position;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_type", "consumer");
            jsonObject.put("offer_id", offerId);
            jsonObject.put
                    ("token", context.getSharedPreferences("login_pref", Context.MODE_PRIVATE)
                            .getString("token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PriloApp priloApp = PriloApp.getInstance();
        new BaseWebService(context, priloApp.moduleOffers(), priloApp.serviceFavoriteOffer(), jsonObject.toString(), this);
    }

    @Override
    public void onFailure(RetrofitError error) {
        // The listener is told before any parsing, so it hears of the failure even when the alert
        // below cannot be built.
        favoriteOfferListener.unableToFavorite();
        try {
            // For the null error that BaseWebService sends when offline or after a local error,
            // this throws. The empty catch then skips the alert.
            String errorResponse = NetUtils.getStringFromInputStream(error.getResponse().getBody().in());
            final JsonParser parser = new JsonParser();
            final JsonObject responseJson = parser.parse(errorResponse).getAsJsonObject();
            String message = responseJson.get("message").getAsString();
            Utils.displayAlertDialog(context, context.getString(R.string.app_name), message, context.getString(R.string.ok), false, "", null);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSuccess(String response) {
        // If the listener's update throws, the change is reported as a failure with a generic
        // alert.
        try {
            favoriteOfferListener.updateFavorite(position);
        } catch (Exception e) {
            favoriteOfferListener.unableToFavorite();
            Utils.displayAlertDialog(context, context.getString(R.string.app_name), context.getString(R.string.unable_to_process_your_request), context.getString(R.string.ok), false, "", null);
        }
    }

    public interface FavoriteOfferListener {
        void updateFavorite(int position);

        void unableToFavorite();
    }

}

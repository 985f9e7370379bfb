/*
 * Undoes a redemption: the constructor shows a progress dialog and posts the offer id and saved
 * login token through BaseWebService to the remove-redeem service, with itself as listener.
 * onSuccess toasts the server message, lowers the total_offers count kept in user_pref, stores the
 * returned points and calls removeRedeem with the constructor's list position. onFailure calls
 * unableToRemoveRedeem and shows the server's message or a generic error. Both callbacks dismiss
 * the dialog before anything else.
 */
package com.calvevik.prilo.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvevik.prilo.R;
import com.calvevik.prilo.util.CustomProgressDialog;
import com.calvevik.prilo.util.NetUtils;
import com.calvevik.prilo.util.PriloApp;
import com.calvevik.prilo.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class RemoveRedeemOfferWebService implements ResponseListener{
    private Context context;
    private CustomProgressDialog mCustomProgressDialog;
    private RemoveRedeemListener removeRedeemListener;
    private int position;

    public RemoveRedeemOfferWebService(Context context, String offerId, int position, RemoveRedeemListener redeemListener){
        this.context = context;
        this.removeRedeemListener = redeemListener;
        this.position = position;
        mCustomProgressDialog = new CustomProgressDialog(context);
        mCustomProgressDialog.show("");
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("app_type", "consumer");
            requestBody.put("offer_id", offerId);
            SharedPreferences sharedPreferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
            String token = sharedPreferences.getString("token", "");
            requestBody.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PriloApp priloApp = PriloApp.getInstance();
        new BaseWebService(context, priloApp.moduleRemoveRedeem(), priloApp.serviceRemoveRedeem(), requestBody.toString(), this);
    }

    @Override
    public void onFailure(RetrofitError error) {
        mCustomProgressDialog.dismiss("");
        removeRedeemListener.unableToRemoveRedeem();
        try {
            // If the failure has no response, no body, or a body without a message, the catch
            // below shows the generic server error instead.
            String jsonString = NetUtils.getStringFromInputStream(error.getResponse().getBody().in());
            JsonObject jsonObject = new JsonParser().parse(jsonString).getAsJsonObject();

            String message = jsonObject.get("message").getAsString();
            Utils.displayAlertDialog(context, context.getString(R.string.notice), message, context.getString(R.string.ok), false, "", null);
        }catch (Exception e){
            Utils.displayAlertDialog(context, context.getString(R.string.notice), context.getString(R.string.server_error_message), context.getString(R.string.ok), false, "", null);
        }
    }

    @Override
    public void onSuccess(String jsonString) {
        mCustomProgressDialog.dismiss("");
        try {
            JsonObject jsonObject = new JsonParser().parse(jsonString).getAsJsonObject();
            Toast.makeText(context, jsonObject.get("message").getAsString(), Toast.LENGTH_LONG).show();
            // The reply must carry a data object holding both business_points and Zoop_points. If
            // any is missing the lookup throws, the outer catch shows the generic server error,
            // and neither listener method is called.
            JsonObject data = jsonObject.get("data").getAsJsonObject();
            String businessPoints = "";
            String zoopPoints = "";
            if(data != null) {
                businessPoints = data.get("business_points").getAsString();
                zoopPoints = data.get("Zoop_points").getAsString();
            }
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
                int totalOffers = Integer.parseInt(sharedPreferences.getString("total_offers", "0"));
                // The decrement is clamped at zero: a stored 3 becomes 2, while 0 or a missing key
                // gives -1, which is raised back to 0.
                --totalOffers;
                if(totalOffers <= 0) totalOffers = 0;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("total_offers", String.valueOf(totalOffers));
                if(data != null) {
                    editor.putString("zoop_points", zoopPoints);
                }
                editor.apply();
            }catch (Exception e){e.printStackTrace();}
            removeRedeemListener.removeRedeem(position, businessPoints);
        } catch (Exception e) {
            Utils.displayAlertDialog(context, context.getString(R.string.notice), context.getString(R.string.server_error_message), context.getString(R.string.ok), false, "", null);
        }
    }

    public interface RemoveRedeemListener {
        void removeRedeem(int pos, String points);
        void unableToRemoveRedeem();
    }
}

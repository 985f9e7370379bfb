/*
 * Redeems one offer: the constructor shows a progress dialog, builds a JSON body from the offer id
 * and the token saved in login_pref, and passes it to BaseWebService for the offers module's
 * redeem service, with this object as the listener. Both callbacks dismiss the dialog first and
 * then report to the RedeemListener. A status of 200 also raises the total_offers count in
 * user_pref and stores the returned points.
 */
package com.calvevik.prilo.webservice;

import android.content.Context;
import android.content.SharedPreferences;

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

public class RedeemOfferWebService implements ResponseListener{
    private Context context;
    private CustomProgressDialog mCustomProgressDialog;
    private RedeemListener redeemListener;
    /**
     * List position of the offer, kept only so it can be handed back unchanged in updateRedeem.
     */
    private int position;
    public RedeemOfferWebService(Context context, String offerId, int position, RedeemListener redeemListener){
        this.context = context;
        this.redeemListener = redeemListener;
        this.position = position;
        mCustomProgressDialog = new CustomProgressDialog(context);
        mCustomProgressDialog.show("");
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("app_type", "consumer");
            requestBody.put("offer_id", offerId);
            SharedPreferences sharedPreferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
            // With no saved login the token is an empty string, and the request is still sent.
            String token = sharedPreferences.getString("token", "");
            requestBody.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PriloApp priloApp = PriloApp.getInstance();
        new BaseWebService(context, priloApp.moduleOffers(), priloApp.serviceRedeem(), requestBody.toString(), this);
    }

    @Override
    public void onFailure(RetrofitError error) {
        mCustomProgressDialog.dismiss("");
        redeemListener.unableToRedeem();
        try {
            // If there is no response, no body, or no message field, the exception is swallowed
            // and no alert appears, but unableToRedeem has already run.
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
            JSONObject jsonObject = new JSONObject(jsonString);
            String status = jsonObject.getString("status");
            // The status is read as a string, so only the text 200 counts as a redeem. A missing
            // status throws into the outer catch, which calls unableToRedeem and shows the generic
            // server error.
            if(status.equalsIgnoreCase("200")){
                Utils.displayAlertDialog(context, context.getString(R.string.success), context.getString(R.string.redeem_success), context.getString(R.string.ok), false, "", null);
                JSONObject data = jsonObject.optJSONObject("data");
                String businessPoints = "";
                String zoopPoints = "";
                if(data != null) {
                    businessPoints = data.optString("business_points");
                    // optString gives an empty string for an absent field, so data without
                    // Zoop_points still writes an empty zoop_points below.
                    zoopPoints = data.optString("Zoop_points");
                }
                try {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
                    // The count is stored as text: a missing key reads as 0 and becomes 1, and 4
                    // becomes 5. A non-numeric value throws here and skips the preference update,
                    // but updateRedeem still runs.
                    int totalOffers = Integer.parseInt(sharedPreferences.getString("total_offers", "0"));
                    ++totalOffers;
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("total_offers", String.valueOf(totalOffers));
                    if(data != null) {
                        editor.putString("zoop_points", zoopPoints);
                    }
                    editor.apply();
                }catch (Exception e){}
                redeemListener.updateRedeem(position, businessPoints);
            }else{
                Utils.displayAlertDialog(context, context.getString(R.string.notice), jsonObject.optString("message"), context.getString(R.string.ok), false, "", null);
                redeemListener.unableToRedeem();
            }
        } catch (Exception e) {
            redeemListener.unableToRedeem();
            Utils.displayAlertDialog(context, context.getString(R.string.notice), context.getString(R.string.server_error_message), context.getString(R.string.ok), false, "", null);
        }
    }

    public interface RedeemListener {
        void unableToRedeem();
        void updateRedeem(int pos, String points);
    }
}

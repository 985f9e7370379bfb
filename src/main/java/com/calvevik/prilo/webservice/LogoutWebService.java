/*
 * Logs the consumer out on the server. The constructor shows a progress dialog and sends the saved
 * token and push device id through BaseWebService, which routes the reply to onSuccess or
 * onFailure. Both paths dismiss the dialog first and then call logoutSuccess or logoutFail. An
 * error alert goes with the fail cases, except when a failure's error body cannot be read.
 */
package com.calvevik.prilo.webservice;

import android.content.Context;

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

public class LogoutWebService implements ResponseListener {
    private Context context;
    private CustomProgressDialog mCustomProgressDialog;
    private LogoutListener logoutListener;

    public LogoutWebService(Context context, LogoutListener logoutListener) {
        this.context = context;
        this.logoutListener = logoutListener;
        mCustomProgressDialog = new CustomProgressDialog(context);
        mCustomProgressDialog.show("");

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("app_type", "consumer");
            // Both values come from "login_pref"; a missing one is sent as an empty string.
            jsonBody.put("token", context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getString("token", ""));
            jsonBody.put("device_id", context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getString("gcm_device_id", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PriloApp priloApp = PriloApp.getInstance();
        new BaseWebService(context, priloApp.moduleUser(), priloApp.serviceLogout(),
                jsonBody.toString(), this);
    }

    @Override
    public void onSuccess(String response) {
        mCustomProgressDialog.dismiss("");
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optString returns "" when status is absent, so such a reply counts as a failure. A
            // numeric 200 also matches, because optString turns it into "200".
            if (jsonObject.optString("status").equals("200")) {
                logoutListener.logoutSuccess();
            } else {
                logoutListener.logoutFail();
                // The server's "message" becomes the alert text; if it is absent, optString gives
                // an empty message.
                Utils.displayAlertDialog(context, context.getString(R.string.err_title), jsonObject.optString("message"), context.getString(R.string.ok), false, "", null);
            }
        } catch (JSONException e) {
            logoutListener.logoutFail();
            Utils.displayAlertDialog(context, context.getString(R.string.err_title), context.getString(R.string.unknown_error), context.getString(R.string.ok), false, "", null);
        }
    }

    @Override
    public void onFailure(RetrofitError error) {
        mCustomProgressDialog.dismiss("");
        // logoutFail is called before the error body is read, so the listener is told even when no
        // alert can be shown.
        logoutListener.logoutFail();
        try {
            // A missing HTTP response, an unreadable body or a body without "message" throws here,
            // and the empty catch skips the alert.
            String response = NetUtils.getStringFromInputStream(error.getResponse().getBody().in());
            JsonObject mainObj = new JsonParser().parse(response).getAsJsonObject();
            Utils.displayAlertDialog(context, context.getString(R.string.err_title), mainObj.get("message").getAsString(), context.getString(R.string.ok), false, "", null);
        } catch (Exception ex) {
        }
    }

    public interface LogoutListener {
        void logoutSuccess();

        void logoutFail();
    }
}

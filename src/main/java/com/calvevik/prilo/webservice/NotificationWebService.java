/*
 * Sends a status value to the consumer notification service and reports whether it was accepted.
 * The constructor shows a progress dialog and posts status with the saved token through
 * BaseWebService. onSuccess calls updateNotifications only when the reply's status is 200, and
 * unableToUpdateNotifications otherwise. onFailure also calls unableToUpdateNotifications, then
 * shows the server's message if the error body can be read.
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

public class NotificationWebService implements ResponseListener {
    private CustomProgressDialog mCustomProgressDialog;
    private NotificationListener notificationListener;
    private Context context;

    /**
     * status is sent exactly as given; no value is checked here.
     */
    public NotificationWebService(Context context, String status, NotificationListener notificationListener) {
        this.context = context;
        this.notificationListener = notificationListener;
        mCustomProgressDialog = new CustomProgressDialog(context);
        mCustomProgressDialog.show("");

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("app_type", "consumer");
            jsonBody.put("status", status);
            jsonBody.put("token", context.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getString("token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PriloApp priloApp = PriloApp.getInstance();
        new BaseWebService(context, priloApp.moduleConsumer(), priloApp.serviceNotification(),
                jsonBody.toString(), this);
    }

    @Override
    public void onSuccess(String response) {
        try {
            // The dialog is dismissed first, so it closes even if the parsing below throws.
            mCustomProgressDialog.dismiss("");
            JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
            // getAsString also accepts a numeric 200. A missing status makes get return null,
            // which throws into the catch.
            if (jsonObject.get("status").getAsString().equalsIgnoreCase("200")) {
                notificationListener.updateNotifications();
            } else {
                // A status other than 200 calls unableToUpdateNotifications without an alert. Only the catch
                // and onFailure paths show one.
                notificationListener.unableToUpdateNotifications();
            }
        } catch (Exception e) {
            // A body that is not JSON or has no status lands here and shows the generic alert.
            notificationListener.unableToUpdateNotifications();
            Utils.displayAlertDialog(context, context.getString(R.string.err_title), context.getString(R.string.unknown_error), context.getString(R.string.ok), false, "", null);
        }
    }

    @Override
    public void onFailure(RetrofitError error) {
        mCustomProgressDialog.dismiss("");
        // The listener is told before the error body is read, so it is notified even if no alert
        // follows.
        notificationListener.unableToUpdateNotifications();
        try {
            // This throws when there is no HTTP response or no "message" field, and the empty
            // catch then skips the alert.
            String response = NetUtils.getStringFromInputStream(error.getResponse().getBody().in());
            JsonObject mainObj = new JsonParser().parse(response).getAsJsonObject();
            Utils.displayAlertDialog(context, context.getString(R.string.err_title), mainObj.get("message").getAsString(), context.getString(R.string.ok), false, "", null);
        } catch (Exception ex) {
        }
    }

    public interface NotificationListener {
        void updateNotifications();

        void unableToUpdateNotifications();
    }
}

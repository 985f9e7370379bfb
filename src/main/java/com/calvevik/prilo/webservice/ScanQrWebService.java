/*
 * Sends a scanned QR code and the login token to the QR code module and turns the reply into
 * ScanQrCodeModel objects for the ScanQrListener. A reply with a data array is parsed and passed
 * on. A reply without one shows the server message and closes the activity once OK is pressed.
 * onFailure passes null to the listener, then shows the server's message or a generic error; each
 * callback first dismisses the dialog opened in the constructor.
 */
package com.calvevik.prilo.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.calvevik.prilo.R;
import com.calvevik.prilo.model.ScanQrCodeModel;
import com.calvevik.prilo.util.CustomProgressDialog;
import com.calvevik.prilo.util.DialogListener;
import com.calvevik.prilo.util.NetUtils;
import com.calvevik.prilo.util.PriloApp;
import com.calvevik.prilo.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class ScanQrWebService implements ResponseListener {
    private CustomProgressDialog mCustomProgressDialog;
    private ScanQrListener scanQrListener;
    /**
     * Held as an Activity rather than a plain Context because the no-data branch calls finish on
     * it.
     */
    Activity context;

    public ScanQrWebService(Activity context, String qrCode, ScanQrListener scanQrListener) {
        this.scanQrListener = scanQrListener;
        this.context = context;
        mCustomProgressDialog = new CustomProgressDialog(context);
        mCustomProgressDialog.show("");
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("app_type", "consumer");
            requestBody.put("qr_code", qrCode);
            SharedPreferences sharedPreferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
            String token = sharedPreferences.getString("token", "");
            requestBody.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PriloApp priloApp = PriloApp.getInstance();
        new BaseWebService(context, priloApp.moduleQrCode(), priloApp.serviceConsumerQrCode(), requestBody.toString(), this);
    }

    @Override
    public void onFailure(RetrofitError error) {
        mCustomProgressDialog.dismiss("");
        // Null marks failure for the listener, which is told before the alert is shown.
        scanQrListener.getScanDetails(null);
        try {
            String jsonString = NetUtils.getStringFromInputStream(error.getResponse().getBody().in());
            JSONObject jsonObject = new JSONObject(jsonString);
            String message = jsonObject.optString("message");
            Utils.displayAlertDialog(context, context.getString(R.string.notice), message, context.getString(R.string.ok), false, "", null);

        } catch (Exception exception){
            Utils.displayAlertDialog(context, context.getString(R.string.notice), context.getString(R.string.server_error_message), context.getString(R.string.ok), false, "", null);
        }
    }

    @Override
    public void onSuccess(String jsonString) {
        mCustomProgressDialog.dismiss("");
        try {
            JsonObject jsonObject = new JsonParser().parse(jsonString).getAsJsonObject();
            JsonArray jsonArray = jsonObject.getAsJsonArray("data");
            // getAsJsonArray gives null when data is absent, and the server's message is shown
            // instead. If message is missing too, the exception lands in the catch below.
            if(jsonArray == null){
                Utils.displayAlertDialog(context, context.getString(R.string.notice), jsonObject.get("message").getAsString(),
                        context.getString(R.string.ok), false, "", new DialogListener() {
                            @Override
                            public void handleOk() {
                                // The scan screen closes only after the user has read the message;
                                // the listener is not called on this path.
                                context.finish();
                            }

                            @Override
                            public void handleCancel() {}
                        });
            }else{
                Type listType = new TypeToken<ArrayList<ScanQrCodeModel>>(){}.getType();
                ArrayList<ScanQrCodeModel> scanQrCodeModels = new Gson().fromJson(jsonArray, listType);
                scanQrListener.getScanDetails(scanQrCodeModels);
            }
        } catch (Exception e) {
            // Parse errors, or a data field that is not an array, end here, and the listener gets
            // nothing, not even the null that onFailure sends.
            Utils.displayAlertDialog(context, context.getString(R.string.notice), context.getString(R.string.server_error_message), context.getString(R.string.ok), false, "", null);
            e.printStackTrace();
        }
    }

    public interface ScanQrListener {
        void getScanDetails(ArrayList<ScanQrCodeModel> scanQrCodeModelArrayList);
    }
}

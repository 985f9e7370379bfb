/*
 * Receives the change-PIN reply for ChangePinActivity and reports it in an alert. Each path first
 * dismisses the activity's progress dialog.
 */
package com.calvevik.prilo.ui;

import com.calvevik.prilo.R;
import com.calvevik.prilo.webservice.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

class ChangePinResponseListener implements ResponseListener {
    final ChangePinActivity activity;

    ChangePinResponseListener(ChangePinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(RetrofitError error) {

        // Only closes the progress dialog; BaseWebService has shown its failure or network alert.
        activity.mCustomProgressDialog.dismiss("");

    }

    @Override
    public void onSuccess(String response) {


        // Dismissal comes first, so the dialog is gone whichever branch below runs.
        activity.mCustomProgressDialog.dismiss("");
        try {
            JSONObject jResp = new JSONObject(response);

            // optString also turns a numeric 200 into "200", so either JSON type counts as
            // success.
            if (jResp.optString("status").equals("200")) {


                // Only this alert gets a ChangePinDialogListener, so only a successful change
                // closes the screen on OK. On other statuses the user stays on the screen with the
                // server's message and can retry.
                com.calvevik.prilo.util.Utils.displayAlertDialog(
                        activity,
                        activity.getString(R.string.title_required),
                        jResp.optString("message"),
                        activity.getString(R.string.title_ok),
                        false,
                        "", new ChangePinDialogListener(this));


            } else {

                com.calvevik.prilo.util.Utils.displayAlertDialog(
                        activity,
                        activity.getString(R.string.title_required),
                        jResp.optString("message"), activity.getString(R.string.title_ok),
                        false,
                        "", null);
            }
        } catch (JSONException e) {
            // A reply that is not a JSON object shows a generic error instead of a server message.
            com.calvevik.prilo.util.Utils.displayAlertDialog(activity,
                    activity.getString(R.string.title_required),
                    activity.getString(R.string.unknown_response_error),
                    activity.getString(R.string.title_ok),
                    false,
                    "", null);
        }

    }
}

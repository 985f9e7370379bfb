/*
 * Lets a logged-in user change their PIN, entered as three rows of four single-character boxes:
 * old, new and confirmation. onClickSave joins each row into one string. It checks in order that
 * the old, new and confirm rows are fully filled and that new equals confirm, then shows a
 * progress dialog and posts the PINs with the stored token. The reply goes to
 * ChangePinResponseListener, which dismisses the dialog and, on success, closes this screen when
 * the user presses OK.
 */
package com.calvevik.prilo.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvevik.prilo.AnalyticsTrackers;
import com.calvevik.prilo.R;
import com.calvevik.prilo.util.CustomProgressDialog;
import com.calvevik.prilo.util.PriloApp;
import com.calvevik.prilo.util.UIUtils;
import com.calvevik.prilo.webservice.BaseWebService;
import com.calvevik.prilo.webservice.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePinActivity extends AppCompatActivity {

    /**
     * Package-private so ChangePinResponseListener can dismiss it. It is created anew on each save
     * that passes validation and is null before that.
     */
    CustomProgressDialog mCustomProgressDialog;

    /**
     * Each box holds one position of the PIN, and all three rows are read in the same
     * left-to-right order.
     */
    private EditText edtOldPin1, edtOldPin2, edtOldPin3, edtOldPin4;
    private EditText edtNewPin1, edtNewPin2, edtNewPin3, edtNewPin4;
    private EditText edtConfirmPin1, edtConfirmPin2, edtConfirmPin3, edtConfirmPin4;


    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Back plays the slide-right transition.
        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);

        initializeComponents();

    }

    private void initializeComponents() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.drawable.logo);
        }

        edtOldPin1 = (EditText) findViewById(R.id.edt_change_pin_old_1);
        edtOldPin2 = (EditText) findViewById(R.id.edt_change_pin_old_2);
        edtOldPin3 = (EditText) findViewById(R.id.edt_change_pin_old_3);
        edtOldPin4 = (EditText) findViewById(R.id.edt_change_pin_old_4);

        edtNewPin1 = (EditText) findViewById(R.id.edt_change_pin_new_1);
        edtNewPin2 = (EditText) findViewById(R.id.edt_change_pin_new_2);
        edtNewPin3 = (EditText) findViewById(R.id.edt_change_pin_new_3);
        edtNewPin4 = (EditText) findViewById(R.id.edt_change_pin_new_4);

        edtConfirmPin1 = (EditText) findViewById(R.id.edt_change_pin_confirm_1);
        edtConfirmPin2 = (EditText) findViewById(R.id.edt_change_pin_confirm_2);
        edtConfirmPin3 = (EditText) findViewById(R.id.edt_change_pin_confirm_3);
        edtConfirmPin4 = (EditText) findViewById(R.id.edt_change_pin_confirm_4);

        UIUtils uiUtils = new UIUtils();

        // Each row is handed over as its own group of four, in left-to-right order.
        uiUtils.setEditTextFocus(edtOldPin1, edtOldPin2, edtOldPin3, edtOldPin4);
        uiUtils.setEditTextFocus(edtNewPin1, edtNewPin2, edtNewPin3, edtNewPin4);
        uiUtils.setEditTextFocus(edtConfirmPin1, edtConfirmPin2, edtConfirmPin3, edtConfirmPin4);

        // Get tracker.
        Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        // Set screen name.
        t.setScreenName("Consumer : ChangePin");

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onClickSave(View view) {
        String newPin1 = edtNewPin1.getText().toString();
        String newPin2 = edtNewPin2.getText().toString();
        String newPin3 = edtNewPin3.getText().toString();
        String newPin4 = edtNewPin4.getText().toString();

        String oldPin1 = edtOldPin1.getText().toString();
        String oldPin2 = edtOldPin2.getText().toString();
        String oldPin3 = edtOldPin3.getText().toString();
        String oldPin4 = edtOldPin4.getText().toString();

        String confirmPin1 = edtConfirmPin1.getText().toString();
        String confirmPin2 = edtConfirmPin2.getText().toString();
        String confirmPin3 = edtConfirmPin3.getText().toString();
        String confirmPin4 = edtConfirmPin4.getText().toString();

        // Digits are joined left to right, so boxes "4","7","0","2" give "4702". Only emptiness is
        // checked per box, not content.
        final String oldPin = oldPin1 + oldPin2 + oldPin3 + oldPin4;
        final String newPin = newPin1 + newPin2 + newPin3 + newPin4;
        final String confirmPin = confirmPin1 + confirmPin2 + confirmPin3 + confirmPin4;

        // Checks stop at the first failure and show one alert. A missing old digit is reported
        // before missing new or confirm digits, and the match test runs only when all twelve boxes
        // are filled.
        if (TextUtils.isEmpty(oldPin1) || TextUtils.isEmpty(oldPin2)
                || TextUtils.isEmpty(oldPin3) || TextUtils.isEmpty(oldPin4)) {
            com.calvevik.prilo.util.Utils.displayAlertDialog(
                    this,
                    getString(R.string.title_required),
                    getString(R.string.empty_old_pin_message),
                    getString(R.string.title_ok),
                    false,
                    "", null);
            return;
        } else if (TextUtils.isEmpty(newPin1) || TextUtils.isEmpty(newPin2)
                || TextUtils.isEmpty(newPin3) || TextUtils.isEmpty(newPin4)) {
            com.calvevik.prilo.util.Utils.displayAlertDialog(
                    this,
                    getString(R.string.title_required),
                    getString(R.string.empty_new_pin_message),
                    getString(R.string.title_ok),
                    false,
                    "", null);
            return;
        } else if (TextUtils.isEmpty(confirmPin1) || TextUtils.isEmpty(confirmPin2)
                || TextUtils.isEmpty(confirmPin3) || TextUtils.isEmpty(confirmPin4)) {
            com.calvevik.prilo.util.Utils.displayAlertDialog(this, getString(R.string.title_required),
                    getString(R.string.empty_confirm_pin_message),
                    getString(R.string.title_ok),
                    false,
                    "", null);
            return;
        } else if (!newPin.equals(confirmPin)) {
            com.calvevik.prilo.util.Utils.displayAlertDialog(this,
                    getString(R.string.title_required),
                    getString(R.string.non_matching_pins_message),
                    getString(R.string.title_ok),
                    false,
                    "", null);
            return;
        }
        // The dialog is shown before the request, so ChangePinResponseListener has a dialog to
        // dismiss on either outcome.
        mCustomProgressDialog = new CustomProgressDialog(this);
        mCustomProgressDialog.show("");


        JSONObject jsonParams = new JSONObject();
        try {
            // The token saved at login is sent with the PINs; if none is stored, the request
            // carries an empty token.
            SharedPreferences loginPref = getSharedPreferences("login_pref", MODE_PRIVATE);
            jsonParams.put("app_type", "consumer");
            jsonParams.put("new_pin", newPin);
            jsonParams.put("old_pin", oldPin);
            jsonParams.put("confirm_new_pin", confirmPin);
            jsonParams.put("token", loginPref.getString("token", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        PriloApp app = PriloApp.getInstance();
        // The response goes to changePinResponseHandler, which dismisses the progress dialog on
        // both success and failure. A failed request also shows BaseWebService's failure alert.
        new BaseWebService(this, app.moduleUser(), app.serviceChangePin(), jsonParams.toString(),
                true, true, changePinResponseHandler);
    }

    /**
     * Created when the activity is constructed, so it exists before onClickSave can run. It holds
     * this activity for the dismiss and finish calls.
     */
    private ResponseListener changePinResponseHandler = new ChangePinResponseListener(this);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Up is handled here and reported as consumed with true; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}

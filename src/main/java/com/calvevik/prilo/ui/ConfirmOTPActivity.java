/*
 * Collects a one-time code for a registration and returns the outcome to the caller as an activity
 * result. The caller supplies "mobile_number" and "user_id". onConfirm sends the code, typed
 * "register_otp", to VerifyOtpWebService, whose otpVerified callback either returns RESULT_OK with
 * both values or shows an alert. onResend asks for a new code, and Back or Up returns
 * RESULT_CANCELED.
 */
package com.calvevik.prilo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvevik.prilo.R;
import com.calvevik.prilo.util.Utils;
import com.calvevik.prilo.webservice.ResendRegisterOTPService;
import com.calvevik.prilo.webservice.VerifyOtpWebService;

public class ConfirmOTPActivity extends AppCompatActivity implements VerifyOtpWebService.OtpVerifiedListener {

    private String mobileNumber;
    private String userId;

    @Override
    public void onBackPressed() {
        // Super is not called, so leaving this way always reports a canceled result before
        // finishing.
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onConfirm(View view) {

        EditText edtOtp = (EditText) findViewById(R.id.inputOTPET);
        String otp = edtOtp.getText().toString();
        // Four or more characters pass: "123" is rejected, while "1234" and "12345" are both sent.
        if (otp != null && otp.length() >= 4) {
            // Verify the OTP with the server
            new VerifyOtpWebService(this, userId, otp, "register_otp", this);
        } else {
            Utils.displayAlertDialog(this, getString(R.string.title_required), "Please enter a valid 4 digit OTP value.", getString(R.string.title_ok), false, "", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_otp);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(R.drawable.logo);
        }

        TextView mobile = (TextView) findViewById(R.id.mobile);
        mobileNumber = getIntent().getStringExtra("mobile_number");
        userId = getIntent().getStringExtra("user_id");
        mobile.setText("Enter the OTP sent to +91 " + mobileNumber);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public void onResend(View view) {
        // Only the user id is needed to request a fresh code; the screen stays open for the new
        // entry.
        new ResendRegisterOTPService(this, userId);
    }

    @Override
    public void otpVerified(boolean status) {

        if (status) {
            Intent returnIntent = new Intent();
            // The same user id and number received at launch are echoed back in the result intent.
            returnIntent.putExtra("user_id", userId);
            returnIntent.putExtra("mobile_number", mobileNumber);
            setResult(RESULT_OK,returnIntent);
            finish();


        } else {
            // On failure the screen stays open, so the user can retype the code or resend it.
            Utils.displayAlertDialog(this, getString(R.string.title_required), getString(R.string.unable_to_validate_mobile), getString(R.string.title_ok), false, "", null);
        }
    }
}

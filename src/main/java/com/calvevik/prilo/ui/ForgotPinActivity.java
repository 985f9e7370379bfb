/*
 * Asks the server to send a one-time password to a mobile number so the user can reset the PIN.
 * onClickSendOtp rejects an empty field, shows a progress dialog and posts app_type and
 * user_mobile to the user module's generate-OTP service. forgotPinResponseHandler dismisses the
 * dialog. On status "200" it shows the server's message, and tapping OK opens
 * UpdateForgotPinActivity with the returned user_id. Any other status shows the server's message
 * as an error, and a reply that is not JSON shows the technical-error alert.
 */
package com.calvevik.prilo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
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
import com.calvevik.prilo.util.DialogListener;
import com.calvevik.prilo.util.PriloApp;
import com.calvevik.prilo.util.Utils;
import com.calvevik.prilo.webservice.BaseWebService;
import com.calvevik.prilo.webservice.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class ForgotPinActivity extends AppCompatActivity {
	private EditText edtMobileNumber;
	/**
	 * Created for each request and dismissed by the response handler, which always uses the most
	 * recent one.
	 */
	CustomProgressDialog mCustomProgressDialog;

	private void initializeComponents() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setIcon(R.drawable.ic_back_white);
		}
		edtMobileNumber = (EditText) findViewById(R.id.edtMobileNumber);
		// Google Analytics
		Tracker tracker = AnalyticsTrackers.getInstance().get(
				AnalyticsTrackers.Target.APP);
		tracker.setScreenName("Consumer : ForgotPin");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void onClickSendOtp(View view) {
		String strMobile = edtMobileNumber.getText().toString();
		// Only an empty field is rejected; spaces or a malformed number go to the server, which
		// answers with its own message.
		if (TextUtils.isEmpty(strMobile)) {
			Utils.displayAlertDialog(this,
					getString(R.string.alert_title_error),
					getString(R.string.alert_msg_no_mobile_number),
					getString(R.string.alert_action_ok), false, "", null);
		} else {
			mCustomProgressDialog = new CustomProgressDialog(this);
			mCustomProgressDialog.show("");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("app_type", "consumer");
				jsonObject.put("user_mobile", strMobile);
			} catch (JSONException e) {
				// Only logged; the request is still sent.
				e.printStackTrace();
			}
			PriloApp priloApp = PriloApp.getInstance();
			// A failed request also shows BaseWebService's failure alert.
			new BaseWebService(this, priloApp.moduleUser(), priloApp
					.serviceGenerateOtp(), jsonObject.toString(), true, true,
					forgotPinResponseHandler);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pin);
		initializeComponents();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				// Up returns to the declared parent activity and, unlike back, plays no slide
				// animation.
				NavUtils.navigateUpFromSameTask(this);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private ResponseListener forgotPinResponseHandler = new ResponseListener() {
		@Override
		public void onSuccess(String sResponse) {
			mCustomProgressDialog.dismiss("");
			try {
				final JSONObject jsonObject = new JSONObject(sResponse);
				// The status is compared as a string; a missing status becomes "" and shows the
				// server message as an error.
				if (jsonObject.optString("status").equals("200")) {
					Utils.displayAlertDialog(ForgotPinActivity.this,
							getString(R.string.success),
							jsonObject.optString("message"),
							getString(R.string.alert_action_ok), false, "",
							new DialogListener() {
								@Override
								public void handleCancel() {
								}

								@Override
								public void handleOk() {
									Intent intent = new Intent(
											ForgotPinActivity.this,
											UpdateForgotPinActivity.class);
									// optString gives "" if the reply has no user_id, and that
									// value is still passed on.
									intent.putExtra("user_id",jsonObject.optString("user_id"));
									startActivity(intent);
									overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);
								}
							});
				} else {
					Utils.displayAlertDialog(ForgotPinActivity.this,
							getString(R.string.alert_title_error),
							jsonObject.optString("message"),
							getString(R.string.alert_action_ok), false, "",
							null);
				}
			} catch (JSONException e) {
				// The dialog was already dismissed at the top of onSuccess, so only the alert is
				// needed here.
				Utils.displayAlertDialog(ForgotPinActivity.this,
						getString(R.string.alert_title_error),
						getString(R.string.alert_msg_technical_error),
						getString(R.string.alert_action_ok), false, "", null);
			}
		}

		@Override
		public void onFailure(RetrofitError error) {
			// Only closes the dialog; BaseWebService has shown its failure or network alert.
			mCustomProgressDialog.dismiss("");
		}
	};
}

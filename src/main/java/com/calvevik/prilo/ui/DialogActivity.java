/*
 * Lets the user type a scan code by hand in a dimmed, dialog-style window. Input is forced to
 * upper case and capped at seven characters. Submit checks the code and, if it passes, opens
 * ConfirmationActivity with it as the qr_code extra and closes this screen. Cancel just backs out.
 */
package com.calvevik.prilo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvevik.prilo.AnalyticsTrackers;
import com.calvevik.prilo.R;
import com.calvevik.prilo.util.Utils;

import java.util.regex.Pattern;

public class DialogActivity extends AppCompatActivity implements View.OnClickListener{

	private EditText editText;
	private Button btnCancel;
	private Button btnSubmit;

	private void initializeComponents() {

		editText = (EditText) findViewById(R.id.edt_scan_code);
		// AllCaps turns letters into capitals and LengthFilter stops input at seven characters, so
		// the length check on submit only ever rejects shorter codes.
		editText.setFilters(new InputFilter[] {new InputFilter.AllCaps(),new InputFilter.LengthFilter(7)});
		btnCancel = (Button) findViewById(R.id.btn_cancel_scan);
		btnCancel.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btn_submit_scan);
		btnSubmit.setOnClickListener(this);

		//Google analytics tracker
		Tracker tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
		tracker.setScreenName("Consumer : ScanManually");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private void setEditTextInputType(int type) {
		editText.setInputType(type);
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.btn_cancel_scan) {
			onBackPressed();
		} else if (view.getId() == R.id.btn_submit_scan) {
			// Checks run in order: empty, then any non-alphanumeric character, then length. Each
			// failure shows one alert and keeps the window open; for example "AB12" passes the
			// pattern but fails the length check.
			String alphaNumPattern = "^[a-zA-Z0-9]*$";
			Pattern pattern = Pattern.compile(alphaNumPattern);
			String strCode = editText.getText().toString();
			//Start qr confirmation page once the code has length 7
			if (strCode.isEmpty()) {
				String header = getString(R.string.validation_header);
				String message = getString(R.string.enter_scan_code);
				String actionButton = getString(R.string.got_it);
				Utils.displayAlertDialog(this, header, message, actionButton, false, "",
						null);
			} else {
				if (!pattern.matcher(strCode).matches()) {
					String header = getString(R.string.validation_header);
					String message = getString(R.string.invalid_qr_code);
					String actionButton = getString(R.string.got_it);
					Utils.displayAlertDialog(this, header, message, actionButton, false, "",
							null);
				} else {
					if (strCode.length() != 7) {
						String header = getString(R.string.validation_header);
						String message = getString(R.string.invalid_qr_code);
						String actionButton = getString(R.string.got_it);
						Utils.displayAlertDialog(this, header, message, actionButton, false, "",
								null);
					} else {
						Intent intent = new Intent(DialogActivity.this, ConfirmationActivity.class);
						intent.putExtra("qr_code", strCode);
						startActivity(intent);
						// finish follows the transition, so this window is gone when the user
						// comes back from the confirmation.
						overridePendingTransition(R.anim.activity_in, R.anim.scan_out);
						finish();
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);

		// 0.8 darkens most of what lies behind the window, and the dim only shows because
		// FLAG_DIM_BEHIND is added.
		getWindow().getAttributes().dimAmount = 0.8f;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		initializeComponents();
	}
}

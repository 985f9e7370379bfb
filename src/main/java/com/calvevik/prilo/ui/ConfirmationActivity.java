/*
 * Shows the result of a scanned code. The activity reads the code from its launching intent and
 * hands it to ScanQrWebService, passing itself as the ScanQrListener. When getScanDetails is
 * called back, it fills the business, bill and points views and saves the latest balance to the
 * user_pref shared preferences. onCreate must set the layout before initializeComponents, because
 * every view lookup depends on it. The OK button and the Up button both leave through
 * onBackPressed, which adds the reverse slide animation.
 */
package com.calvevik.prilo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvevik.prilo.AnalyticsTrackers;
import com.calvevik.prilo.MainActivity;
import com.calvevik.prilo.R;
import com.calvevik.prilo.model.ScanQrCodeModel;
import com.calvevik.prilo.webservice.ScanQrWebService;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ConfirmationActivity extends AppCompatActivity implements View.OnClickListener,
		ScanQrWebService.ScanQrListener {

	private void initializeComponents() {

		Toolbar toolbar = (Toolbar) this.findViewById(R.id.tool_bar_profile);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setIcon(R.drawable.ic_prilo_main);
		}

		// The code arrives as the qr_code extra, which DialogActivity sets from a seven-character
		// entry.
		String qrCode = getIntent().getStringExtra("qr_code");
		// The service object isn't kept. This activity is passed as the listener, so
		// getScanDetails is where the results arrive.
		new ScanQrWebService(this, qrCode, this);

		Button btnOkConf = (Button) this.findViewById(R.id.btn_ok_conf);
		btnOkConf.setOnClickListener(this);

		//Google analytics tracker
		Tracker tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
		tracker.setScreenName("Consumer : ScanQRConfirmation");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Only the first element of the list is used. The outer try means an empty list or an
	 * unexpected null stops filling at that point, and the remaining views keep their layout
	 * defaults. The amount and date blocks have their own try, so a bad value there skips only
	 * that field.
	 */
	@Override
	public void getScanDetails(ArrayList<ScanQrCodeModel> scanQrArrayList) {

		try {
			//Setting business image
			final ImageView imgBusinessPic = (ImageView) findViewById(R.id.img_business_pic);
			ScanQrCodeModel scanQrCodeModel = scanQrArrayList.get(0);

			//If business image is empty
			if (TextUtils.isEmpty(scanQrCodeModel.businessImage)) {
				imgBusinessPic.setImageResource(R.drawable.ic_default_sq);
			} else {
				String businessImg = scanQrCodeModel.businessImage;
				// fit() scales the image to the view's bounds. A failed load falls back to the
				// default picture, and a successful load needs no extra work.
				Picasso.with(this).load(businessImg).fit().into(imgBusinessPic, new Callback() {
					@Override
					public void onSuccess() {

					}

					@Override
					public void onError() {
						imgBusinessPic.setImageResource(R.drawable.ic_default_sq);
					}
				});
			}

			//Setting business name
			TextView txtBusinessName = (TextView) findViewById(R.id.txt_business_name);
			txtBusinessName.setText(scanQrCodeModel.businessName);

			//Setting bill amount
			try {
				TextView txtBillAmount = (TextView) findViewById(R.id.txt_bal_amt);
				DecimalFormat decimalFormat = new DecimalFormat("0.00");
				// Always two decimals: "12.5" becomes "12.50" and "7" becomes "7.00". A
				// non-numeric or null amount throws and is caught below, leaving the amount view
				// untouched.
				String billAmt = decimalFormat.format(Double.valueOf(scanQrCodeModel.billAmount));
				txtBillAmount.setText(getString(R.string.text_amt, billAmt));
			} catch (Exception e) {
				e.printStackTrace();
			}

			//Setting bill number
			TextView txtBillNumber = (TextView) findViewById(R.id.txt_bill_number);
			txtBillNumber.setText(getString(R.string.bill_number, scanQrCodeModel.billNumber));

			//Setting bill date
			try {
				// The server value is parsed as a date plus a time, then reformatted as day, short
				// month name and year. If it doesn't match the input pattern, parse throws and the
				// date view keeps its layout text.
				String strBillDate = scanQrCodeModel.billDate;
				//Parsing date
				Date date = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault()).parse(strBillDate);
				//Formatting date
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
				strBillDate = dateFormat.format(date);

				TextView txtBillDate = (TextView) findViewById(R.id.txt_bill_date);
				txtBillDate.setText(getString(R.string.bill_date, strBillDate));

			} catch (Exception e) {
				e.printStackTrace();
			}

			//Setting locality and city
			TextView txtBillLocation = (TextView) findViewById(R.id.txt_bill_location);
			// A null locality or city shows as the text "null", because String.format renders null
			// that way for %s.
			txtBillLocation.setText(String.format("%s, %s", scanQrCodeModel.locality, scanQrCodeModel.city));

			TextView txtTransPoint = (TextView) findViewById(R.id.txt_trans_point);
			txtTransPoint.setText(scanQrCodeModel.earnedBusinessPoints);
			TextView txtBalPoint = (TextView) findViewById(R.id.txt_bal_point);
			txtBalPoint.setText(scanQrCodeModel.businessPoints);

			TextView txtTransZoopPoint = (TextView) findViewById(R.id.txt_trans_zoop);
			txtTransZoopPoint.setText(scanQrCodeModel.earnedZoopPoints);
			TextView txtBalZoopPoint = (TextView) findViewById(R.id.txt_bal_zoop);
			txtBalZoopPoint.setText(scanQrCodeModel.zoopPoints);

			//Add zoop points in app's sharedPrefs
			SharedPreferences.Editor editor = getSharedPreferences("user_pref", MODE_PRIVATE).edit();
			// Stores the balance as a string. apply makes the value visible in memory at once but
			// writes it to disk in the background.
			editor.putString("zoop_points", String.valueOf(scanQrCodeModel.zoopPoints));
			editor.apply();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super so the reverse animation applies to the finish triggered by the back
		// press.
		overridePendingTransition(R.anim.back_in, R.anim.back_out);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_ok_conf) {
			Intent intent = new Intent(ConfirmationActivity.this, MainActivity.class);
			// If MainActivity is already in the task, CLEAR_TOP removes the activities above it.
			// onBackPressed then closes this screen with the back animation.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmation);

		initializeComponents();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
		}

		// Falls through to super even for Home, after onBackPressed has already finished the
		// activity.
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Builds a sign-up form, prefills it from the device, validates it and submits it through
 * CreateProfileService. Prefill runs as a chain: initializeComponents starts loader 0, or goes
 * straight to the device accounts below Honeycomb. Loader 0's onLoadFinished settles the email and
 * starts loader 1, whose RetrieveUserInformation callbacks fill the name and phone fields. A text
 * watcher keeps the mobile field carrying the +91 prefix, which onClickSignUp strips before
 * validating. City and state arrive asynchronously through searchPlaceLocation and are read only
 * when the user signs up.
 */
package com.calvevik.prilo.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvevik.prilo.AnalyticsTrackers;
import com.calvevik.prilo.R;
import com.calvevik.prilo.util.RetrieveFusedLocation;
import com.calvevik.prilo.util.Utils;
import com.calvevik.prilo.webservice.CreateProfileService;

import java.util.regex.Pattern;

/**
 * Prefills a sign-up form. The email comes from the profile contact (loader 0) or, failing that,
 * from device accounts. Name and number then come from the profile's phone row (loader 1).
 */
public class CreateProfileActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		RetrieveFusedLocation.SearchPlaceListener {

	/**
	 * Held for the lifetime of the screen; it reports back through searchPlaceLocation.
	 */
	private RetrieveFusedLocation retrieveFusedLocation;
	/**
	 * Both stay null until searchPlaceLocation runs, and they are sent as they stand at sign-up
	 * time.
	 */
	private String city;
	private String state;

	/**
	 * Bound in initializeComponents. The loader callbacks, the watcher and validation all assume
	 * that has already run.
	 */
	EditText edtFirstName;
	EditText edtLastName;
	EditText edtMobileNumber;
	EditText edtEmail;
	private EditText edtPin;

	private void getEmailAddress() {
		//Getting email address
		final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		// Takes the first account whose name looks like an email. If none does, the field keeps
		// what it had, which may be empty.
		Account[] accounts = AccountManager.get(this).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				String possibleEmail = account.name;
				edtEmail.setText(possibleEmail);
				break;
			}
		}

		// Loader 1 then reads the profile's name and number. initLoader
		// reuses an existing loader with the same id, so it won't requery if it has already run.
		getSupportLoaderManager().initLoader(1, null, new RetrieveUserInformation());
	}

	/**
	 * Only loader 0 uses this activity as its callback. It queries the profile's data rows
	 * restricted to the email type, primary rows first, with the columns in
	 * ProfileQuery.PROJECTION. A failure while building the loader returns null.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

		CursorLoader cursorLoader = null;
		try {
			cursorLoader = new CursorLoader(
					this,
					Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
							ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
					ProfileQuery.PROJECTION,

					// Selects only email addresses
					ContactsContract.CommonDataKinds.Email.MIMETYPE +
							" = ?",
					new String[]{ContactsContract.CommonDataKinds.Email
							.CONTENT_ITEM_TYPE},

					// Shows primary email address first.
					ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
		} catch (Exception ex) {

		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		try {
			// The cursor may be null here, and only the first row is read. ProfileQuery.ADDRESS is
			// column 0 of the projection.
			if (cursor != null && cursor.moveToNext()) {
				//Only returns the first record from the data table i.e. the primary email is found in 0th position
				String possibleEmail = cursor.getString(ProfileQuery.ADDRESS);
				edtEmail.setText(possibleEmail);
			}
			//If email address is empty, retrieve it from the device accounts
			if (TextUtils.isEmpty(edtEmail.getText().toString())) {
				getEmailAddress();
			} else {
				getSupportLoaderManager().initLoader(1, null, new RetrieveUserInformation());
			}
		} catch (Exception ex) {
            ex.printStackTrace();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {

	}

	/**
	 * Get user's name and mobile number from contacts
	 */
	class RetrieveUserInformation implements LoaderManager.LoaderCallbacks<Cursor> {

		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		@Override
		public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
			// A null projection returns all columns, so the indexes below are looked up by name
			// rather than fixed as in ProfileQuery.
			CursorLoader cursorLoader = null;
			try {
				cursorLoader = new CursorLoader(
						CreateProfileActivity.this,
						Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
								ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
						null,

						// Selects the profile's phone number row, which also holds the display name
						ContactsContract.Data.MIMETYPE + " = ?",
						new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},

						null);
			} catch (Exception e) {

			}
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
			try {
				// Only the first phone row is used.
				if (cursor.moveToNext()) {
					//Only returns the first record from the data table
					int dispNameIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
					String dispName = cursor.getString(dispNameIndex);
					String firstName = "";
					String lastName = "";
					if (!TextUtils.isEmpty(dispName)) {
						// Splits at the first space: "X Y Z" gives first name "X" and last name "Y
						// Z". A single word leaves the last name empty, and an empty display name
						// leaves both fields empty.
						if (dispName.contains(" ")) {
							firstName = dispName.substring(0, dispName.indexOf(" "));
							lastName = dispName.substring(dispName.indexOf(" ") + 1);
						} else {
							firstName = dispName;
						}
					}
					edtFirstName.setText(firstName);
					edtLastName.setText(lastName);
					//Move cursor of edtFirstName to last position
					edtFirstName.setSelection(edtFirstName.length());

					//Getting mobile number
					int phoneNumColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					String phoneNumber = cursor.getString(phoneNumColumnIndex);
					edtMobileNumber.setText(phoneNumber);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> cursorLoader) {

		}
	}

	private void initializeComponents() {

		android.support.v7.widget.Toolbar mToolbar =
				(android.support.v7.widget.Toolbar) findViewById(R.id.tool_bar_profile);
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setLogo(R.drawable.ic_prilo_main);
		}

		edtFirstName = (EditText) findViewById(R.id.edt_first_name);
		edtLastName = (EditText) findViewById(R.id.edt_last_name);
		edtMobileNumber = (EditText) findViewById(R.id.edt_mobile_number);
		edtEmail = (EditText) findViewById(R.id.edt_email);
		edtPin = (EditText) findViewById(R.id.edt_pin);

		//Assign mobile number
		TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String mPhoneNumber = tMgr.getLine1Number();
		edtMobileNumber.setText(mPhoneNumber);

		setCountryCode();

		//Google analytics tracker
		Tracker tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
		tracker.setScreenName("Consumer : CreateProfile");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		//Init loader to get email address
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getSupportLoaderManager().initLoader(0, null, this);
		} else {
			getEmailAddress();
		}

		// City and state for the sign-up come back through searchPlaceLocation.
		retrieveFusedLocation = new RetrieveFusedLocation(this, this);
	}

	/**
	 * Prefill country code to +91
	 */
	private void setCountryCode() {
		edtMobileNumber.setText("+91 ");
		// Puts the cursor after the prefix so typing continues behind it.
		Selection.setSelection(edtMobileNumber.getText(), edtMobileNumber.getText().length());
		edtMobileNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {

				// Checks for the prefix anywhere in the text, not just at the start. Once the
				// prefix is broken, for example by deleting its space to get "+9112", the whole
				// field resets to "+91 " and the typed digits are dropped. The reset fires this
				// watcher again, but the new text contains the prefix, so it doesn't loop.
				if (!editable.toString().contains("+91 ")) {
					edtMobileNumber.setText("+91 ");
					Selection.setSelection(edtMobileNumber.getText(), edtMobileNumber.getText().length());
				}
			}
		});
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, focusing that field and
	 * showing one alert. Returns true only when every check passes. strMobileNumber must already
	 * have the prefix removed.
	 */
	private boolean validateForm(String strMobileNumber, String strPin) {

		boolean validationFlag = false;
		String firstName = edtFirstName.getText().toString();
		String lastName = edtLastName.getText().toString();
		String email = edtEmail.getText().toString();
		// Allows letters and spaces only, with at least one character, so names with digits,
		// hyphens or apostrophes fail.
		String alphabetsPattern = "^[a-zA-Z ]+$";
		Pattern alphaPattern = Pattern.compile(alphabetsPattern);
		//Validation for first name
		if (TextUtils.isEmpty(firstName)) {
			edtFirstName.requestFocus();
			String header = getString(R.string.validation_header);
			String message = getString(R.string.enter_first_name);
			String actionButton = getString(R.string.got_it);
			Utils.displayAlertDialog(this, header, message, actionButton, false, "",
					null);
		} else if (!alphaPattern.matcher(firstName).matches()) {
			edtFirstName.requestFocus();
			String header = getString(R.string.validation_header);
			String message = getString(R.string.valid_fname);
			String actionButton = getString(R.string.got_it);
			Utils.displayAlertDialog(this, header, message, actionButton, false,
					"", null);
		} //Validation for last name
		else if (TextUtils.isEmpty(lastName)) {
			edtLastName.requestFocus();
			String header = getString(R.string.validation_header);
			String message = getString(R.string.enter_last_name);
			String actionButton = getString(R.string.got_it);
			Utils.displayAlertDialog(this, header, message, actionButton, false, "",
					null);
		} else if (!alphaPattern.matcher(lastName).matches()) {
			edtLastName.requestFocus();
			String header = getString(R.string.validation_header);
			String message = getString(R.string.valid_lname);
			String actionButton = getString(R.string.got_it);
			Utils.displayAlertDialog(this, header, message, actionButton, false,
					"", null);
		} //Validation for mobile number
		else if (TextUtils.isEmpty(strMobileNumber) || strMobileNumber.length() < 10) {
			edtMobileNumber.requestFocus();
			String header = getString(R.string.validation_header);
			String message = getString(R.string.enter_mob_num);
			String actionButton = getString(R.string.got_it);
			Utils.displayAlertDialog(this, header, message, actionButton, false, "",
					null);
		} //Validation for email address
		else if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			edtEmail.requestFocus();
			String header = getString(R.string.validation_header);
			String message = getString(R.string.valid_email_address);
			String actionButton = getString(R.string.got_it);
			Utils.displayAlertDialog(this, header, message, actionButton, false,
					"", null);
		} //Validation for pin
		else if (TextUtils.isEmpty(strPin)) {
			edtPin.requestFocus();
			String header = getString(R.string.validation_header);
			String message = getString(R.string.enter_pin);
			String actionButton = getString(R.string.got_it);
			Utils.displayAlertDialog(this, header, message, actionButton, false, "",
					null);
		} else if (strPin.length() < 4) {
			edtPin.requestFocus();
			String header = getString(R.string.validation_header);
			String message = getString(R.string.valid_pin);
			String actionButton = getString(R.string.got_it);
			Utils.displayAlertDialog(this, header, message, actionButton, false, "",
					null);
		} else {
			validationFlag = true;
		}

		return validationFlag;
	}

	/**
	 * Request code 1 is ignored. For 100, the chosen account name arrives in the authAccount
	 * extra. For 101, the mobile number is forwarded to whoever started this activity and the
	 * screen closes. Any result other than RESULT_OK changes nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Intent intent = new Intent();
		if (requestCode != 1) {
			if (resultCode == RESULT_OK && requestCode == 100) {
				String email = data.getStringExtra("authAccount");
				edtEmail.setText(email);
			} else if (resultCode == RESULT_OK && requestCode == 101) {
				//Pass mobile number back to the caller
				String mobileNumber = data.getStringExtra("mobile_number");
				intent.putExtra("mobile_number", mobileNumber);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Called when the user clicks the Sign Up button.
	 */
	public void onClickSignUp(View view) {
		//Initialize variables
		String strMobile = edtMobileNumber.getText().toString().replace("+91 ", "");
		String strPin = edtPin.getText().toString();

		//Validate form
		if (validateForm(strMobile, strPin)) {
			CreateProfileService createProfileService = new CreateProfileService(this);
			// The empty strings fill parameters this form doesn't collect. City and state may
			// still be null if no location has been reported yet.
			createProfileService.createProfile(edtFirstName.getText().toString(),
					edtLastName.getText().toString(), strMobile, edtEmail.getText().toString(),
					strPin, "", "", "", "", "", "", city, state, "");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_profile);
		initializeComponents();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_create_profile, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				// Up closes the screen directly, with no custom transition.
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void searchPlaceLocation(String city, String state) {
		this.city = city;
		this.state = state;
	}

	/**
	 * ADDRESS, IS_PRIMARY and HAS_PHONE_NUMBER are positions in PROJECTION and must change along
	 * with it.
	 */
	interface ProfileQuery {
		String[] PROJECTION = {
				ContactsContract.CommonDataKinds.Email.ADDRESS,
				ContactsContract.CommonDataKinds.Email.IS_PRIMARY,
				ContactsContract.CommonDataKinds.Email.HAS_PHONE_NUMBER,
		};

		int ADDRESS = 0;
		int IS_PRIMARY = 1;
		int HAS_PHONE_NUMBER = 2;
	}
}

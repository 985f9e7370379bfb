/*
 * Robolectric tests of the sign-up form, each against a fresh server that is started before the
 * test and stopped after it. The first test drives the whole path from the login screen's register
 * link: it grants permissions, lets the form prefill from a profile contact, enters a PIN,
 * confirms the OTP and hands each screen's result back by hand. The second test covers the e-mail
 * fallback from device accounts, and the third covers the order in which fields are validated.
 * ProfileContact is registered as the contacts authority only in the first test, so the other
 * tests run with no profile contact.
 */
package com.calvevik.prilo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.calvevik.prilo.R;
import com.calvevik.prilo.TestSupport;
import com.calvevik.prilo.util.CustomProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import prilo.standin.PriloStandInServer;

@RunWith(RobolectricTestRunner.class)
public class CreateProfileActivityTest {
    /**
     * Replaced in each setUp, so user ids and OTPs start from the server's seeded state in every
     * test.
     */
    private PriloStandInServer server;
    /**
     * Used to resolve string resources, so expected alert texts follow the app's resources rather
     * than being copied into the test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The host's profile contact (an e-mail row and a phone row), queried as the contacts provider is. */
    public static class ProfileContact extends ContentProvider {
        /**
         * An in-memory database owned by this provider instance, created in onCreate before any
         * query can reach it.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // One table holds both the e-mail and the phone data rows, because query ignores the
            // Uri and runs every projection and selection the form sends against this table.
            db.execSQL("CREATE TABLE data (mimetype TEXT, data1 TEXT, is_primary INTEGER, has_phone_number INTEGER, display_name TEXT)");
            // The mimetype values are bound from the Email and Phone constants, so a selection on
            // mimetype tells the two rows apart; only the e-mail row is primary, and both carry
            // the same display name.
            db.execSQL("INSERT INTO data VALUES (?, 'asha.rao@example.com', 1, 1, 'Asha Rao'), (?, '+91 9812345678', 0, 1, 'Asha Rao')",
                    new Object[]{Email.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE});
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The Uri is ignored and there is no grouping, so any contacts Uri the form queries
            // returns rows from the same table.
            return db.query("data", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            // The remaining overrides return null or 0, because the form only reads from this
            // provider.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not an EditText; the text comes back as a plain
        // String so it can be compared directly.
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the sign-up form and waits (10 s at most) until its loaders have filled the field. */
    private CreateProfileActivity openForm(Intent intent, int filled) throws Exception {
        // setup() runs create, start and resume, so the form's loaders begin before this returns.
        CreateProfileActivity form = Robolectric.buildActivity(CreateProfileActivity.class, intent).setup().get();
        // Passing 0 for filled skips the wait entirely; otherwise the loop stops as soon as that
        // field holds text, or after 25 settle calls.
        for (int i = 0; i < 25 && filled != 0 && text(form, filled).isEmpty(); i++)
            TestSupport.settle();
        return form;
    }

    @Test
    public void signUpFromTheRegisterLinkPrefilledFromTheProfileContact() throws Exception {
        // Registered before LoginActivity is built, so the form opened later reads the profile
        // through ProfileContact.
        Robolectric.setupContentProvider(ProfileContact.class, ContactsContract.AUTHORITY);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView register = login.findViewById(R.id.textViewRegister);
        Spanned link = (Spanned) register.getText();
        // The register text carries a ClickableSpan, and calling its onClick stands in for tapping
        // the link.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(register);
        String[] asked = shadowOf(login).getLastRequestedPermission().requestedPermissions;
        // The link asks for exactly two permissions before it opens the form.
        assertEquals(2, asked.length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Both permissions are reported as granted (0 is PERMISSION_GRANTED) under the request
        // code the link used.
        login.onRequestPermissionsResult(80, asked, new int[]{0, 0});
        ShadowActivity.IntentForResult signUp;
        // The permission requests are also recorded as started intents with no component, so they
        // are consumed until the explicit sign-up intent comes up.
        while ((signUp = shadowOf(login).getNextStartedActivityForResult()).intent.getComponent() == null)
            ; // skips the permission requests
        // The form is started for a result, so the login screen can receive the newly registered
        // number back.
        assertEquals(102, signUp.requestCode);

        // Waiting on the first-name field means the contact loader has finished before any field
        // is checked.
        CreateProfileActivity form = openForm(signUp.intent, R.id.edt_first_name);
        // The contact's single display name is split into the first-name and last-name fields, and
        // the phone row keeps its prefix.
        assertEquals("Asha", text(form, R.id.edt_first_name));
        assertEquals("Rao", text(form, R.id.edt_last_name));
        assertEquals("+91 9812345678", text(form, R.id.edt_mobile_number));
        assertEquals("asha.rao@example.com", text(form, R.id.edt_email));
        type(form, R.id.edt_pin, "4321");
        form.findViewById(R.id.btnSignUp).performClick();
        TestSupport.settle();
        // Tapping sign-up first shows this alert; the OTP screen opens only after OK is pressed.
        assertEquals(app.getString(R.string.pin_to_registered_mobile_number), TestSupport.alertMessage());
        TestSupport.pressOk();
        ShadowActivity.IntentForResult otp = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ConfirmOTPActivity.class.getName(), otp.intent.getComponent().getClassName());
        // The fresh server gives the new user id "2".
        assertEquals("2", otp.intent.getStringExtra("user_id"));

        ConfirmOTPActivity confirm = Robolectric.buildActivity(ConfirmOTPActivity.class, otp.intent).setup().get();
        // The OTP is looked up under the number without the "+91 " prefix.
        type(confirm, R.id.inputOTPET, server.lastOtp("9812345678"));
        confirm.findViewById(R.id.btnConfirm).performClick();
        TestSupport.settle();
        // Robolectric does not pass results between activities, so the confirm screen's result is
        // delivered to the form by hand, and the form finishes on receiving it.
        shadowOf(form).receiveResult(otp.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertTrue(form.isFinishing());
        shadowOf(login).receiveResult(signUp.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The login screen fills its mobile field with the bare ten digits taken from the form's
        // result.
        assertEquals("9812345678", text(login, R.id.edtMobileNumber));
    }

    @Test
    public void withoutProfileContactTheEmailComesFromTheFirstAccountThatIsAnEmail() throws Exception {
        // The first account's name is not an e-mail address, so the form has to skip it and use
        // the second account.
        shadowOf(AccountManager.get(app)).addAccount(new Account("Asha Rao", "com.example.chat"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("asha@example.com", "com.google"));
        // No provider is registered here, so the form has no profile contact to read.
        CreateProfileActivity form = openForm(new Intent(), R.id.edt_email);
        assertEquals("asha@example.com", text(form, R.id.edt_email));
        assertEquals("", text(form, R.id.edt_first_name));
        // With no contact phone, the mobile field keeps only the fixed prefix.
        assertEquals("+91 ", text(form, R.id.edt_mobile_number));
    }

    @Test
    public void fieldsAreCheckedInFormOrderBeforeAnythingIsSent() throws Exception {
        // Passing 0 returns at once, because this test needs no prefill.
        CreateProfileActivity form = openForm(new Intent(), 0);
        type(form, R.id.edt_mobile_number, "9812345678");
        // Text that drops the prefix is rejected as a whole rather than merged in, so the field
        // still shows only "+91 ".
        assertEquals("+91 ", text(form, R.id.edt_mobile_number)); // the prefix cannot be removed
        // Each step holds a field id (0 means type nothing), the text to type and the alert
        // expected after tapping. Each correction moves the error on to the next field, which
        // proves the order; for example, "+91 981234567" has only nine digits, so the mobile alert
        // stays.
        Object[][] steps = {
                {0, "", R.string.enter_first_name}, {R.id.edt_first_name, "Asha1", R.string.valid_fname},
                {R.id.edt_first_name, "Asha", R.string.enter_last_name}, {R.id.edt_last_name, "R@o", R.string.valid_lname},
                {R.id.edt_last_name, "Rao", R.string.enter_mob_num}, {R.id.edt_mobile_number, "+91 981234567", R.string.enter_mob_num},
                {R.id.edt_mobile_number, "+91 9876543210", R.string.valid_email_address}, {R.id.edt_email, "asha@", R.string.valid_email_address},
                {R.id.edt_email, "asha@example.com", R.string.enter_pin}, {R.id.edt_pin, "432", R.string.valid_pin}};
        for (Object[] step : steps) {
            if ((int) step[0] != 0)
                type(form, (int) step[0], (String) step[1]);
            form.findViewById(R.id.btnSignUp).performClick();
            assertEquals(app.getString((int) step[2]), TestSupport.alertMessage());
        }
        // None of the steps opened a progress dialog, so no step reached the server.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof CustomProgressDialog);

        type(form, R.id.edt_pin, "4321"); // all valid, but the number is the seeded user's
        form.findViewById(R.id.btnSignUp).performClick();
        TestSupport.settle();
        // This text comes from the server's reply, not from app resources.
        assertEquals("This mobile number is already registered.", TestSupport.alertMessage());
    }
}

/*
 * Tests of the login screen against a fresh server, with permissions granted before each test.
 * tryLogin fills the mobile field and the four PIN boxes, taps Login and waits for the reply. A
 * valid login stores a token and the user's details in preferences and opens MainActivity; local
 * checks reject a bad number or PIN before anything is sent. An unverified user is sent to the OTP
 * screen, and that screen's result is handed back to login by hand.
 */
package com.calvevik.prilo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.calvevik.prilo.MainActivity;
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
public class LoginActivityTest {
    private PriloStandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.grantPermissions();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Types the number and PIN into the login screen and taps Login. */
    private LoginActivity tryLogin(String mobile, String pin) throws Exception {
        // Each attempt builds a new LoginActivity, so one attempt does not carry state into the
        // next.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtMobileNumber)).setText(mobile);
        // The PIN is spread over the four boxes one digit each.
        TestSupport.fillBoxes(login, pin, R.id.edtPin1, R.id.edtPin2, R.id.edtPin3, R.id.edtPin4);
        login.findViewById(R.id.btnLogin).performClick();
        TestSupport.settle();
        return login;
    }

    private String token() {
        return app.getSharedPreferences("login_pref", 0).getString("token", "");
    }

    @Test
    public void seededUserLogsInStoresDetailsAndOpensMain() throws Exception {
        LoginActivity login = tryLogin(TestSupport.MOBILE, TestSupport.PIN);
        assertFalse(token().isEmpty());
        // The user id goes to login_pref and the first name to user_pref.
        assertEquals("1", app.getSharedPreferences("login_pref", 0).getString("user_id", ""));
        assertEquals("Ravi", app.getSharedPreferences("user_pref", 0).getString("user_first_name", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The login screen finishes once MainActivity is started.
        assertTrue(login.isFinishing());
    }

    @Test
    public void shortNumberOrEmptyPinBoxShowsItsAlertAndSendsNothing() throws Exception {
        // A nine-digit number fails the length check.
        tryLogin("987654321", "1234");
        assertEquals(app.getString(R.string.mobile_number_error_message), TestSupport.alertMessage());
        // A three-digit PIN leaves the fourth box empty.
        tryLogin(TestSupport.MOBILE, "123");
        assertEquals(app.getString(R.string.pin_number_error_message), TestSupport.alertMessage());
        // No progress dialog was shown, so neither attempt reached the server.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof CustomProgressDialog);
        assertTrue(token().isEmpty());
    }

    @Test
    public void wrongPinShowsTheServersMessage() throws Exception {
        LoginActivity login = tryLogin(TestSupport.MOBILE, "4321");
        assertEquals("The mobile number or PIN is not correct.", TestSupport.alertMessage());
        // A wrong PIN stores no token and keeps the screen open.
        assertTrue(token().isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void unverifiedUserConfirmsTheOtpThenOpensMain() throws Exception {
        // Registers a user who has not yet confirmed an OTP and keeps the returned id to compare
        // with later.
        String userId = TestSupport.registerUser("9812345678", "4321");
        LoginActivity login = tryLogin("9812345678", "4321");
        ShadowActivity.IntentForResult otpScreen = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(ConfirmOTPActivity.class.getName(), otpScreen.intent.getComponent().getClassName());
        // The OTP screen is started for a result under request code 501.
        assertEquals(501, otpScreen.requestCode);
        assertEquals(userId, otpScreen.intent.getStringExtra("user_id"));

        ConfirmOTPActivity confirm = Robolectric.buildActivity(ConfirmOTPActivity.class, otpScreen.intent).setup().get();
        ((EditText) confirm.findViewById(R.id.inputOTPET)).setText(server.lastOtp("9812345678"));
        confirm.findViewById(R.id.btnConfirm).performClick();
        TestSupport.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        Intent result = shadowOf(confirm).getResultIntent();
        // The confirm screen returns both the user id and the mobile number to its caller.
        assertEquals(userId, result.getStringExtra("user_id"));
        assertEquals("9812345678", result.getStringExtra("mobile_number"));

        // Robolectric does not pass results on by itself, so the result is delivered by hand;
        // login then stores the user's details and opens MainActivity.
        shadowOf(login).receiveResult(otpScreen.intent, Activity.RESULT_OK, result);
        TestSupport.settle();
        assertEquals("Asha", app.getSharedPreferences("user_pref", 0).getString("user_first_name", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Tests of the forgotten-PIN flow against a fresh server, with permissions granted before each
 * test. The login screen's link opens ForgotPinActivity, which asks the server for an OTP for a
 * mobile number and then starts UpdateForgotPinActivity with the user's id. That screen takes an
 * OTP, a new PIN and its confirmation, each typed into four single-digit boxes, and saves them.
 * The success test then logs in with the old PIN and with the new one to show the change reached
 * the server; the other test goes through each validation alert, a wrong OTP, Up navigation and an
 * unreachable server.
 */
package com.calvevik.prilo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.calvevik.prilo.R;
import com.calvevik.prilo.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import prilo.standin.PriloStandInServer;

@RunWith(RobolectricTestRunner.class)
public class ForgotPinActivityTest {
    /**
     * Box ids in typing order; fillBoxes is passed each array to spread a code over its four
     * boxes.
     */
    private static final int[] OTP = {R.id.edtOtp1, R.id.edtOtp2, R.id.edtOtp3, R.id.edtOtp4};
    private static final int[] NEW = {R.id.edtNewPin1, R.id.edtNewPin2, R.id.edtNewPin3, R.id.edtNewPin4};
    private static final int[] CONFIRM = {R.id.edtConfirmPin1, R.id.edtConfirmPin2, R.id.edtConfirmPin3, R.id.edtConfirmPin4};
    private final Context app = RuntimeEnvironment.getApplication();
    private PriloStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.grantPermissions();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a new ForgotPinActivity on every call, so the screens do not share any state between
     * calls.
     */
    private ForgotPinActivity sendOtp(String mobile) throws Exception {
        ForgotPinActivity forgot = Robolectric.buildActivity(ForgotPinActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.edtMobileNumber)).setText(mobile);
        forgot.findViewById(R.id.btnSendOtp).performClick();
        TestSupport.settle();
        return forgot;
    }

    private UpdateForgotPinActivity save(Intent intent, String otp, String newPin, String confirmPin) throws Exception {
        // The intent supplies the user id the screen saves against.
        UpdateForgotPinActivity update = Robolectric.buildActivity(UpdateForgotPinActivity.class, intent).setup().get();
        TestSupport.fillBoxes(update, otp, OTP);
        TestSupport.fillBoxes(update, newPin, NEW);
        TestSupport.fillBoxes(update, confirmPin, CONFIRM);
        update.findViewById(R.id.btnSave).performClick();
        TestSupport.settle();
        return update;
    }

    private String token() {
        // Returns "" when no login has stored a token, which is how a failed login is detected.
        return app.getSharedPreferences("login_pref", 0).getString("token", "");
    }

    @Test
    public void otpAndNewPinReplaceTheOldPin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView forgotLink = login.findViewById(R.id.textViewForgot);
        ((Spanned) forgotLink.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(forgotLink);
        assertEquals(ForgotPinActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        ForgotPinActivity forgot = sendOtp(TestSupport.MOBILE);
        // The success is recognized by the dialog's title view rather than by its message.
        assertEquals(app.getString(R.string.success), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        TestSupport.pressOk();
        Intent next = shadowOf(forgot).getNextStartedActivity();
        assertEquals(UpdateForgotPinActivity.class.getName(), next.getComponent().getClassName());
        // "1" is the seeded user's id, the owner of TestSupport.MOBILE.
        assertEquals("1", next.getStringExtra("user_id"));

        // The OTP the server issued for the number, with the same value in both PIN fields.
        UpdateForgotPinActivity update = save(next, server.lastOtp(TestSupport.MOBILE), "5678", "5678");
        assertTrue(update.findViewById(R.id.edtConfirmPin4).hasFocus()); // focus moved box to box
        assertEquals("Your PIN has been reset. Please log in with the new PIN.", TestSupport.alertMessage());
        TestSupport.pressOk();
        assertEquals(LoginActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        assertTrue(update.isFinishing());

        TestSupport.logIn(TestSupport.MOBILE, TestSupport.PIN);
        // The old PIN is now refused and leaves no token stored.
        assertEquals("The mobile number or PIN is not correct.", TestSupport.alertMessage());
        assertTrue(token().isEmpty());
        TestSupport.logIn(TestSupport.MOBILE, "5678");
        // Logging in with the new PIN stores a token.
        assertFalse(token().isEmpty());
    }

    @Test
    public void mistakesShowTheirAlertsAndUpGoesToTheParent() throws Exception {
        // An empty number is rejected before any request is made.
        sendOtp("");
        assertEquals(app.getString(R.string.alert_msg_no_mobile_number), TestSupport.alertMessage());
        ForgotPinActivity forgot = sendOtp("9000000000");
        assertEquals("This mobile number is not registered.", TestSupport.alertMessage());
        // An unregistered number gets the server's message and starts no next screen.
        assertEquals(null, shadowOf(forgot).getNextStartedActivity());

        // The intent is built by hand with the seeded user's id, so the update screen can be
        // checked without going through ForgotPinActivity.
        Intent intent = new Intent().putExtra("user_id", "1");
        // "12" fills only two of the four OTP boxes.
        save(intent, "12", "5678", "5678");
        assertEquals(app.getString(R.string.enter_otp), TestSupport.alertMessage());
        // A three-digit new PIN leaves its last box empty.
        save(intent, "1234", "567", "5678");
        assertEquals(app.getString(R.string.enter_new_pin), TestSupport.alertMessage());
        save(intent, "1234", "5678", "");
        assertEquals(app.getString(R.string.enter_confirm_pin), TestSupport.alertMessage());
        save(intent, "1234", "5678", "5679");
        assertEquals(app.getString(R.string.confirm_pin_do_not_match), TestSupport.alertMessage());
        // Requesting an OTP here makes sure the server holds a live code, so a mismatch is tested
        // rather than a missing code.
        sendOtp(TestSupport.MOBILE);
        // Picks a four-digit code that is certain to differ from the one issued.
        String wrong = server.lastOtp(TestSupport.MOBILE).equals("0000") ? "1111" : "0000";
        UpdateForgotPinActivity update = save(intent, wrong, "5678", "5678");
        assertEquals("The OTP is not correct.", TestSupport.alertMessage());
        // After a wrong OTP the screen stays open so the user can try again.
        assertFalse(update.isFinishing());

        // Up goes to the parent the manifest declares (the host does not carry out navigateUpTo).
        assertTrue(shadowOf(update).clickMenuItem(android.R.id.home));
        assertEquals(ForgotPinActivity.class.getName(), NavUtils.getParentActivityIntent(update).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), NavUtils.getParentActivityIntent(forgot).getComponent().getClassName());

        // The server can't be reached: the PIN is not changed, and the user is told.
        server.stop();
        // Every field is valid, so the request is attempted; it fails because the server has just
        // been stopped.
        save(intent, "1234", "5678", "5678");
        assertEquals(app.getString(R.string.unable_to_process_your_request), TestSupport.alertMessage());
    }
}

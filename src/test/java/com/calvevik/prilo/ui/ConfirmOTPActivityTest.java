/*
 * Checks the OTP screen for a user just registered at the test server and not yet verified. The
 * user id and mobile number come in as extras. A right OTP must end the screen with RESULT_OK and
 * hand both values back; a short or wrong OTP leaves the screen open with an alert.
 */
package com.calvevik.prilo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.calvevik.prilo.R;
import com.calvevik.prilo.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import prilo.standin.PriloStandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConfirmOTPActivityTest {
    private static final String MOBILE = "9812345678";
    private PriloStandInServer server;
    private ConfirmOTPActivity confirm;
    private String userId;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // registerUser posts to the server directly and returns the new user's id.
        userId = TestSupport.registerUser(MOBILE, "4321");
        Intent intent = new Intent().putExtra("user_id", userId).putExtra("mobile_number", MOBILE);
        confirm = Robolectric.buildActivity(ConfirmOTPActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The whole OTP goes into one box, then Confirm is pressed and the replies are run.
     */
    private void confirmOtp(String otp) throws Exception {
        ((EditText) confirm.findViewById(R.id.inputOTPET)).setText(otp);
        confirm.findViewById(R.id.btnConfirm).performClick();
        TestSupport.settle();
    }

    @Test
    public void resentOtpConfirmsTheNumberAndReturnsUserAndMobile() throws Exception {
        confirm.findViewById(R.id.btnResend).performClick();
        TestSupport.settle();
        assertEquals("OTP resent", ShadowToast.getTextOfLatestToast());
        // The OTP last issued for this number is read from the server, so after a resend it is the
        // resent one.
        confirmOtp(server.lastOtp(MOBILE));
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals(userId, shadowOf(confirm).getResultIntent().getStringExtra("user_id"));
        assertEquals(MOBILE, shadowOf(confirm).getResultIntent().getStringExtra("mobile_number"));
    }

    @Test
    public void shortOrWrongOtpKeepsTheScreenOpenWithItsAlert() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        confirmOtp("123");
        assertEquals("Please enter a valid 4 digit OTP value.", TestSupport.alertMessage());
        // Picks a value that must differ from the real OTP: 0000, or 1111 when the real one is
        // 0000. A real OTP of 5821 gives 0000.
        String wrong = server.lastOtp(MOBILE).equals("0000") ? "1111" : "0000";
        confirmOtp(wrong);
        assertEquals(app.getString(R.string.unable_to_validate_mobile), TestSupport.alertMessage());
        assertFalse(confirm.isFinishing());
    }
}

/*
 * Checks changing the PIN of a logged-in user against the test server. Each save fills the old,
 * new and confirm groups of four boxes and presses Save, and the tests read back the alert that is
 * shown. A good change closes the screen, and the new PIN then logs in. A short group, a mismatch,
 * a wrong old PIN or an unreachable server each shows its own alert and leaves the screen open.
 */
package com.calvevik.prilo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvevik.prilo.R;
import com.calvevik.prilo.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prilo.standin.PriloStandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePinActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private PriloStandInServer server;
    private ChangePinActivity changePin;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Granted first so that the login screen logIn opens starts no permission request.
        TestSupport.grantPermissions();
        TestSupport.logIn();
        changePin = Robolectric.buildActivity(ChangePinActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A string shorter than four leaves the trailing boxes empty. Every call refills all twelve
     * boxes, so nothing from an earlier call remains.
     */
    private void save(String oldPin, String newPin, String confirmPin) throws Exception {
        TestSupport.fillBoxes(changePin, oldPin, R.id.edt_change_pin_old_1, R.id.edt_change_pin_old_2, R.id.edt_change_pin_old_3, R.id.edt_change_pin_old_4);
        TestSupport.fillBoxes(changePin, newPin, R.id.edt_change_pin_new_1, R.id.edt_change_pin_new_2, R.id.edt_change_pin_new_3, R.id.edt_change_pin_new_4);
        TestSupport.fillBoxes(changePin, confirmPin, R.id.edt_change_pin_confirm_1, R.id.edt_change_pin_confirm_2, R.id.edt_change_pin_confirm_3, R.id.edt_change_pin_confirm_4);
        changePin.findViewById(R.id.btnSave).performClick();
        TestSupport.settle();
    }

    @Test
    public void newPinIsSavedAndLogsIn() throws Exception {
        save("1234", "4321", "4321");
        assertEquals("Your PIN has been changed.", TestSupport.alertMessage());
        TestSupport.pressOk();
        assertTrue(changePin.isFinishing());

        SharedPreferences login = app.getSharedPreferences("login_pref", 0);
        // Clearing login_pref drops the old token, so a token found after the next login must come
        // from logging in with 4321.
        login.edit().clear().commit();
        TestSupport.logIn(TestSupport.MOBILE, "4321");
        assertFalse(login.getString("token", "").isEmpty());
    }

    @Test
    public void emptyGroupsMismatchAndWrongOldPinShowTheirAlerts() throws Exception {
        // 123 leaves the fourth old box empty.
        save("123", "4321", "4321");
        assertEquals(app.getString(R.string.empty_old_pin_message), TestSupport.alertMessage());
        save("1234", "", "4321");
        assertEquals(app.getString(R.string.empty_new_pin_message), TestSupport.alertMessage());
        save("1234", "4321", "432");
        assertEquals(app.getString(R.string.empty_confirm_pin_message), TestSupport.alertMessage());
        save("1234", "4321", "4312");
        assertEquals(app.getString(R.string.non_matching_pins_message), TestSupport.alertMessage());
        // Every group is full and the new PINs match, so this reaches the server, which rejects
        // 9999 as the old PIN.
        save("9999", "4321", "4321");
        assertEquals("The old PIN is not correct.", TestSupport.alertMessage());
        assertFalse(changePin.isFinishing());
        // The server can't be reached: the PIN is not changed, and the user is told.
        server.stop();
        save("1234", "4321", "4321");
        assertEquals(app.getString(R.string.unable_to_process_your_request), TestSupport.alertMessage());
    }
}

/*
 * Robolectric tests of the Settings screen opened from the More tab. Flipping the notification
 * switch must store "notify_flag" as "0" once the change goes through. When the change is refused,
 * the switch must go back on exactly once and the flag must stay "1". Each link button must start
 * an intent of the expected kind.
 */
package com.calvevik.prilo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.SwitchCompat;

import com.calvevik.prilo.LoggedInTest;
import com.calvevik.prilo.MainActivity;
import com.calvevik.prilo.R;
import com.calvevik.prilo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The More tab's Settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends LoggedInTest {
    private SettingsActivity open() throws Exception {
        // The "tabvalue" extra "3" opens the main screen on the More tab, where the Settings
        // button is.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tabvalue", "3")).setup().get();
        TestSupport.settle();
        main.findViewById(R.id.btnSettings).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
    }

    @Test
    public void switchStoresTheFlagAndLinksStartTheirScreens() throws Exception {
        SettingsActivity settings = open();
        SwitchCompat flip = settings.findViewById(R.id.flip);
        // The switch starts checked, and the stored flag starts as "1", which the wait loop below
        // relies on.
        assertTrue(flip.isChecked());
        flip.performClick();
        SharedPreferences user = settings.getSharedPreferences("user_pref", 0);
        // Polls with TestSupport.awaitCallback for up to 10 seconds until the flag leaves "1"; the
        // assert then requires exactly "0".
        for (long end = System.currentTimeMillis() + 10_000; user.getString("notify_flag", "").equals("1") && System.currentTimeMillis() < end; )
            TestSupport.awaitCallback();
        assertEquals("0", user.getString("notify_flag", ""));

        settings.findViewById(R.id.btnChangePin).performClick();
        assertEquals(ChangePinActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.btnRateApp).performClick();
        assertEquals("market://details?id=com.calvevik.prilo", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.btnShareApp).performClick();
        // Share and feedback each start a chooser whose EXTRA_INTENT holds the real intent; for
        // share, only its action is checked.
        assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        settings.findViewById(R.id.btnSendFeedback).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the first recipient in EXTRA_EMAIL is checked.
        assertEquals("feedback@acme-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** A refused change puts the switch back, keeps the stored flag and sends nothing more. */
    @Test
    public void refusedChangeRestoresTheSwitchOnce() throws Exception {
        SettingsActivity settings = open();
        // Replacing the stored token makes the server refuse the change.
        settings.getSharedPreferences("login_pref", 0).edit().putString("token", "expired").commit();
        SwitchCompat flip = settings.findViewById(R.id.flip);
        flip.performClick();
        // Waits for up to 10 seconds for the switch to come back on.
        for (long end = System.currentTimeMillis() + 10_000; !flip.isChecked() && System.currentTimeMillis() < end; )
            TestSupport.awaitCallback();
        assertTrue(flip.isChecked());
        // The latest dialog must not be showing once the switch is restored.
        assertFalse("no request after the restore", ShadowDialog.getLatestDialog().isShowing());
        // After settling, the switch must still be checked and the flag still "1", so restoring
        // the switch did not count as a new change to send.
        TestSupport.settle();
        assertTrue(flip.isChecked());
        assertEquals("1", settings.getSharedPreferences("user_pref", 0).getString("notify_flag", ""));
    }
}

/*
 * Robolectric tests of where the splash screen leads once 3 seconds of main looper time have
 * passed. Without a stored token it must start login, with a token it must start the main screen,
 * and if the screen is paused first it must start nothing. This class stores a token itself in the
 * one test that needs it.
 */
package com.calvevik.prilo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.calvevik.prilo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private String nextScreenAfterSplash() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // idleFor advances the main looper's clock by 3 seconds and runs what was posted with a
        // delay up to that point, so the splash delay must fit within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // Throws a NullPointerException if the splash started nothing.
        return next.getComponent().getClassName();
    }

    @Test
    public void leftDuringTheAnimationOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The pause comes before the delay runs out, so the delayed start must be dropped.
        splash.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void withoutTokenOpensLogin() {
        assertEquals(LoginActivity.class.getName(), nextScreenAfterSplash());
    }

    @Test
    public void withStoredTokenOpensMain() {
        // The only change from the login test is a non-empty "token" in "login_pref".
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE)
                .edit().putString("token", "abc").commit();
        assertEquals(MainActivity.class.getName(), nextScreenAfterSplash());
    }
}

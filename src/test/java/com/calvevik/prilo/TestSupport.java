package com.calvevik.prilo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.calvevik.prilo.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import prilo.standin.PriloStandInServer;

/**
 * Shared by the tests: the stand-in server on a free port with the app pointed at it, waiting
 * for the app's network answers, and logging in through LoginActivity.
 */
public final class TestSupport {
    public static final String MOBILE = "9876543210";
    public static final String PIN = "1234";

    private TestSupport() {
    }

    public static PriloStandInServer startServer() throws IOException {
        PriloStandInServer server = PriloStandInServer.start(0);
        String url = "http://127.0.0.1:" + server.getPort();
        System.setProperty("prilo.app.url", url);
        System.setProperty("prilo.places.url", url);
        return server;
    }

    /** Waits (10 s at most) for a network answer to reach the main looper, then runs it. */
    public static void awaitCallback() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        while (main.isIdle() && System.currentTimeMillis() < end)
            Thread.sleep(5);
        main.idle();
    }

    /** Runs the main looper until it has had nothing to do for 400 ms (10 s at most). */
    public static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 400 && System.currentTimeMillis() < end) {
            if (!main.isIdle()) {
                main.idle();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(5);
        }
    }

    /** Logs in through the login screen, which stores the token and the user's details. */
    public static void logIn(String mobile, String pin) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtMobileNumber)).setText(mobile);
        int[] boxes = {R.id.edtPin1, R.id.edtPin2, R.id.edtPin3, R.id.edtPin4};
        for (int i = 0; i < 4; i++)
            ((EditText) login.findViewById(boxes[i])).setText(pin.substring(i, i + 1));
        login.onClickLogin(null);
        // The first requests in a fresh sandbox can take longer than settle's quiet time: wait
        // for the details that a successful login stores.
        long end = System.currentTimeMillis() + 10_000;
        do
            settle();
        while (login.getSharedPreferences("user_pref", 0).getString("user_id", "").isEmpty() && System.currentTimeMillis() < end);
    }

    public static void logIn() throws InterruptedException {
        logIn(MOBILE, PIN);
    }
}

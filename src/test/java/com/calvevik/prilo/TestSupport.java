package com.calvevik.prilo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.calvevik.prilo.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.util.Arrays;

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
        settle();
        // On a busy machine the answers can come later than settle's quiet time: wait (10 s at
        // most) until the login screen closes, as it does once an active user's details are in.
        for (long end = System.currentTimeMillis() + 10_000; !login.isFinishing() && System.currentTimeMillis() < end; )
            settle();
    }

    public static void logIn() throws InterruptedException {
        logIn(MOBILE, PIN);
    }

    /**
     * Plays the Play Services app, which is absent under Robolectric: while installed is set,
     * the availability check answers SUCCESS, otherwise SERVICE_INVALID as it does without it.
     */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesApp {
        public static boolean installed;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return installed ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_INVALID;
        }
    }

    /** A 640x480 NV21 preview frame (the camera shadow's default) showing a QR code of the text. */
    public static byte[] qrFrame(String text) throws WriterException {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++) {
                boolean dark = x >= 120 && x < 520 && y >= 40 && y < 440 && code.get(x - 120, y - 40);
                frame[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        return frame;
    }
}

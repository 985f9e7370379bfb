package com.calvevik.prilo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.calvevik.prilo.ui.LoginActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    /**
     * Runs the main looper until it has had nothing to do, and no request has been on its way, for
     * 400 ms (10 s at most).
     */
    public static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 400 && System.currentTimeMillis() < end) {
            if (!main.isIdle() || requestInFlight()) {
                main.idle();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(5);
        }
    }

    /** Retrofit names its worker thread "Retrofit-<path>" while a request runs, else "Retrofit-Idle". */
    static boolean requestInFlight() {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("Retrofit-") && !t.getName().equals("Retrofit-Idle"))
                return true;
        return false;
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

    /** Grants what LoginActivity asks for on start, so that it starts no permission request. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Types the text into the boxes, one character a box; boxes past its end are left empty. */
    public static void fillBoxes(Activity activity, String text, int... boxes) {
        for (int i = 0; i < boxes.length; i++)
            ((EditText) activity.findViewById(boxes[i])).setText(i < text.length() ? text.substring(i, i + 1) : "");
    }

    /** The message of the alert shown last, or null when the dialog shown last is no alert. */
    public static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog instanceof AlertDialog && dialog.isShowing() ? (TextView) dialog.findViewById(android.R.id.message) : null;
        return message == null ? null : message.getText().toString();
    }

    /** Presses OK on the alert shown last. */
    public static void pressOk() throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Registers a user at the stand-in, not yet verified, and gives back the user id. */
    public static String registerUser(String mobile, String pin) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("prilo.app.url") + "/consumer/register").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(("{\"user_mobile\":\"" + mobile + "\",\"user_pin\":\"" + pin + "\",\"consumer_firstname\":\"Asha\"}").getBytes(StandardCharsets.UTF_8));
        try {
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("user_id");
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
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

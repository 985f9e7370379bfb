package com.calvevik.prilo.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.prilo.R;
import com.calvevik.prilo.TestSupport;
import com.calvevik.prilo.ui.ConfirmationActivity;
import com.calvevik.prilo.ui.DialogActivity;
import com.calvevik.prilo.ui.MyZoopCardActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import prilo.standin.PriloStandInServer;

/** My card, and scanning a bill (camera or typed code) through to the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class ScanBillTest {
    private PriloStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // stop(0) closes the listener without waiting, and stop() also accepts a server that was
        // already stopped.
        server.stop();
    }

    /**
     * Depth-first, pre-order search: the view itself if it is a Button, otherwise its children
     * from left to right, so the first Button in layout order wins. A view that is neither a
     * Button nor a ViewGroup yields null.
     */
    private static Button firstButton(View view) {
        if (view instanceof Button)
            return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = firstButton(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** Opens the screen of the type that the activity started last (skipping other starts). */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric queues each started intent, and each call here takes the oldest one left.
        // Intents for other screens that were started earlier are therefore consumed and dropped.
        // The matching intent then builds and fully sets up the target activity, so its extras,
        // such as qr_code, reach that activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName()))
            intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String dialogMessage() {
        // android.R.id.message is the message view of a framework-style AlertDialog; the cast
        // assumes that the latest dialog has one.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void cardShowsMyNumberAndScannedBillCreditsPoints() throws Exception {
        TestSupport.logIn();
        MyZoopCardActivity card = Robolectric.buildActivity(MyZoopCardActivity.class).setup().get();
        // The QR code on the card must decode to the logged-in user's mobile number,
        // TestSupport.MOBILE.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.imageViewQR)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The bitmap's ARGB pixels are reduced to luminance and binarised for ZXing's QR reader.
        // decode throws if no code is found, which fails the test.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(TestSupport.MOBILE, new QRCodeReader().decode(image).getText());

        // The scan button asks for the camera first; the user allows it.
        firstButton(card.findViewById(android.R.id.content)).performClick();
        // 81 is the request code of the card's camera-permission request, and the callback below
        // must be given the same code.
        assertEquals(81, shadowOf(card).getLastRequestedPermission().requestCode);
        // Robolectric shows no permission prompt, so the grant is made on the shadow application
        // and the result callback is called by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        card.onRequestPermissionsResult(81, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        CaptureActivity capture = next(card, CaptureActivity.class);

        // The device: the preview surface comes up, then the camera sees the bill's code.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        // 640*480*3/2 = 460800 bytes is one NV21 preview frame at 640x480, at 12 bits per pixel.
        // It holds no code, so the capture screen must stay open.
        shadowOf(capture.camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertTrue(!capture.isFinishing());
        // A frame that carries the code QX7P2MA must end the capture, and the capture screen then
        // starts the confirmation screen.
        shadowOf(capture.camera).invokePreviewCallback(TestSupport.qrFrame("QX7P2MA"));
        assertTrue(capture.isFinishing());

        ConfirmationActivity confirmation = next(capture, ConfirmationActivity.class);
        TestSupport.awaitCallback();
        assertEquals("Saffron Spice Kitchen", ((TextView) confirmation.findViewById(R.id.txt_business_name)).getText().toString());
        assertEquals("125", ((TextView) confirmation.findViewById(R.id.txt_trans_point)).getText().toString());
        assertEquals("62", confirmation.getSharedPreferences("user_pref", 0).getString("zoop_points", ""));
    }

    @Test
    public void typedCodeMustBeSevenLettersOrDigits() {
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class).setup().get();
        EditText code = (EditText) dialog.findViewById(R.id.edt_scan_code);
        String[] typed = {"", "AB-12CD", "ABC12"};
        int[] messages = {R.string.enter_scan_code, R.string.invalid_qr_code, R.string.invalid_qr_code};
        // Each bad entry must show its own message and start nothing. "" gets enter_scan_code,
        // while "AB-12CD" (a hyphen) and "ABC12" (five characters) get invalid_qr_code.
        for (int i = 0; i < typed.length; i++) {
            code.setText(typed[i]);
            dialog.findViewById(R.id.btn_submit_scan).performClick();
            assertEquals(dialog.getString(messages[i]), dialogMessage());
            assertNull(shadowOf(dialog).getNextStartedActivity());
        }
        // A valid code typed in lower case is sent upper-cased as the qr_code extra, and the
        // dialog then closes.
        code.setText("gt90b7k");
        dialog.findViewById(R.id.btn_submit_scan).performClick();
        assertEquals("GT90B7K", shadowOf(dialog).getNextStartedActivity().getStringExtra("qr_code"));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void usedCodeShowsServerMessageAndOkClosesScreen() throws Exception {
        TestSupport.logIn();
        // Two confirmation screens for the same bill HYD4521. The first scan is accepted; the
        // second gets the server's 409 refusal, whose message is shown in a dialog.
        for (int scan = 0; scan < 2; scan++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmationActivity.class).putExtra("qr_code", "HYD4521");
            ConfirmationActivity confirmation = Robolectric.buildActivity(ConfirmationActivity.class, intent).setup().get();
            TestSupport.awaitCallback();
            if (scan == 1) {
                assertEquals("This bill has already been scanned.", dialogMessage());
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Pressing OK on the refusal must finish the confirmation screen;
                // TestSupport.settle runs before the check.
                TestSupport.settle();
                assertTrue(confirmation.isFinishing());
            }
        }
    }
}

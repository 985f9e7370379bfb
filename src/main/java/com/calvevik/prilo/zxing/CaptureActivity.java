package com.calvevik.prilo.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.calvevik.prilo.R;
import com.calvevik.prilo.ui.ConfirmationActivity;
import com.calvevik.prilo.ui.DialogActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Scans a bill's QR code: the camera's preview frames are decoded with ZXing while the screen is
 * in front and the preview surface exists. A decoded code opens ConfirmationActivity with the
 * "qr_code" extra; the enter-manually button opens DialogActivity for typing the code instead.
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, View.OnClickListener {

    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceHolder surfaceHolder;
    Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
        findViewById(R.id.activity_scan_qr_code_btn_enter_manually).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (surfaceHolder != null)
            startCamera();
    }

    @Override
    protected void onPause() {
        stopCamera();
        super.onPause();
    }

    /**
     * Opens the back camera and shows its preview on the surface; every preview frame then comes
     * to onPreviewFrame.
     */
    private void startCamera() {
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e("CaptureActivity", "Camera not available", e);
            stopCamera();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera == null && !isFinishing())
            startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        stopCamera();
    }

    /**
     * Looks for a QR code in the frame's luminance (the Y plane of the camera's default NV21
     * format). A frame without one is dropped and the next is awaited.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            stopCamera();
            Intent intent = new Intent(CaptureActivity.this, ConfirmationActivity.class);
            intent.putExtra("qr_code", result.getText());
            startActivity(intent);
            finish();
        } catch (ReaderException e) {
            // No readable code in this frame
        } finally {
            reader.reset();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.activity_scan_qr_code_btn_enter_manually) {
            startActivity(new Intent(CaptureActivity.this, DialogActivity.class));
        }
    }
}

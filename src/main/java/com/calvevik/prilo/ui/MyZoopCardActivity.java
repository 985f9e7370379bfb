/*
 * Shows the user's stored mobile number as a QR code and, on request, opens a QR scanner once
 * camera permission is held. onCreate reads the number from user_pref, renders it through
 * encodeAsBitmap and sets up a toolbar with an up button. startQRCodeCaptureActivity and
 * onRequestPermissionsResult share request code 81, so the scanner opens either directly or after
 * the permission is granted.
 */
package com.calvevik.prilo.ui;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calvevik.prilo.R;
import com.calvevik.prilo.zxing.CaptureActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.WriterException;

/**
 * show UserCard and handles scanning of QR code.
 */
public class MyZoopCardActivity extends AppCompatActivity {

    /**
     * Opaque ARGB colours for the light and dark QR modules.
     */
    public static final int WHITE = 0xFFFFFFFF;
    public static final int BLACK = 0xFF000000;
    /**
     * Requested size of the QR image in pixels.
     */
    public static final int QR_WIDTH = 900;
    public static final int QR_HEIGHT = 900;

    private SharedPreferences preferences;

    /**
     * Returns null when the encoder rejects the input with IllegalArgumentException; a
     * WriterException propagates to onCreate, which catches it.
     */
    Bitmap encodeAsBitmap(String data) throws WriterException {
        Bitmap bitmap = null;
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        BitMatrix bitMatrix;
        try {
            bitMatrix = qrCodeWriter.encode(data, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, null);
        } catch (IllegalArgumentException iae) {
            return bitmap;
        }
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // Pixels are stored row by row: module (x=5, y=2) in a 900-wide matrix goes to index
        // 2*900+5 = 1805.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? BLACK : WHITE;
            }
        }
        // ARGB_8888 takes 4 bytes per pixel, about 3.2 MB at 900 by 900; setPixels uses width as
        // the stride to match the row layout above.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the card is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_my_zoop_card);

        ImageView imageViewQR = (ImageView) findViewById(R.id.imageViewQR);

        try {
            preferences = getSharedPreferences("user_pref", MODE_PRIVATE);
            String mobileNumber = preferences.getString("user_mobile_number", "");

            Bitmap bitmapZoopCard = encodeAsBitmap(mobileNumber);
            imageViewQR.setImageBitmap(bitmapZoopCard);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_zoop_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.drawable.ic_back_navigation);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home arrow behaves like the back button.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 81 is the camera request made by startQRCodeCaptureActivity.
            case 81:
                // Only proceed when at least one permission was asked and all were granted
                boolean permitted = false;
                for (int i = 0, length = permissions.length; i < length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permitted = false;
                        break;
                    }
                    permitted = true;
                }

                if(permitted){
                    startActivity(new Intent(MyZoopCardActivity.this, CaptureActivity.class));
                }

        }
    }

    public void startQRCodeCaptureActivity(View v) {
        // Opens the scanner directly when camera access is granted; otherwise the request with
        // code 81 continues in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(MyZoopCardActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(MyZoopCardActivity.this, CaptureActivity.class));
        } else {
            ActivityCompat.requestPermissions(MyZoopCardActivity.this, new String[]{Manifest.permission.CAMERA}, 81);
        }
    }

}

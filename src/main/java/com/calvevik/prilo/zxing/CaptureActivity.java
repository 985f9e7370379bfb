package com.calvevik.prilo.zxing;

import android.support.v7.app.AppCompatActivity;

public class CaptureActivity extends AppCompatActivity {
}

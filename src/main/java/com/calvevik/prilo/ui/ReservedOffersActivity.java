package com.calvevik.prilo.ui;

import android.support.v7.app.AppCompatActivity;

public class ReservedOffersActivity extends AppCompatActivity {
    public void removeReservedOffer(int position) {
    }
}

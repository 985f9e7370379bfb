/*
 * Mirrors redeem changes into the offers list: on notification it reads the row index stored in
 * the application's redeem observable, inverts that offer's redeem flag and redraws every row.
 */
package com.calvevik.prilo.adapter;

import java.util.Observable;
import java.util.Observer;

class OffersRedeemObserver implements Observer {
    final OffersRecylerAdapter adapter;

    OffersRedeemObserver(OffersRecylerAdapter offersRecylerAdapter) {
        this.adapter = offersRecylerAdapter;
    }

    @Override
    public void update(Observable observable, Object data) {
        adapter.visibleItems.get(adapter.priloApplication.getRedeemOfferObserver().getPosition()).redeem = !adapter.visibleItems.get(adapter.priloApplication.getRedeemOfferObserver().getPosition()).redeem;
        adapter.notifyDataSetChanged();
    }
}

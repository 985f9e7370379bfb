package com.calvevik.prilo.adapter;

import java.util.Observable;
import java.util.Observer;

/**
 * Responds to a redeem done on the details screen. It toggles the recorded offer and pushes the
 * observer's business points to the activity.
 */
class BusinessOffersRecylerAdapter$RedeemObserver implements Observer {
    final BusinessOffersRecylerAdapter adapter;

    BusinessOffersRecylerAdapter$RedeemObserver(BusinessOffersRecylerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Uses the position set in callOfferDetails, which must still index into offersModels.
        adapter.offersModels.get(adapter.priloApplication.getRedeemOfferObserver().getPosition()).redeem = !adapter.offersModels.get(adapter.priloApplication.getRedeemOfferObserver().getPosition()).redeem;
        adapter.notifyDataSetChanged();
        adapter.context.updateBusinessPoints(adapter.priloApplication.getRedeemOfferObserver().getBusinessPoints());
    }
}

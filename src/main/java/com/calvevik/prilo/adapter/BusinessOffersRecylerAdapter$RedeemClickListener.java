package com.calvevik.prilo.adapter;

import android.view.View;

import com.calvevik.prilo.webservice.RedeemOfferWebService;

/**
 * Starts a redeem request for the offer at the position bound when this listener was made.
 */
class BusinessOffersRecylerAdapter$RedeemClickListener implements View.OnClickListener, RedeemOfferWebService.RedeemListener {
    final BusinessOffersRecylerAdapter adapter;
    private int position;

    public BusinessOffersRecylerAdapter$RedeemClickListener(BusinessOffersRecylerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        new RedeemOfferWebService(adapter.context, adapter.offersModels.get(position).offerId, position, this);
    }

    @Override
    public void updateRedeem(int position, String point) {
        adapter.offersModels.get(position).redeem = !adapter.offersModels.get(position).redeem;
        adapter.updatePoints(point);
        adapter.notifyDataSetChanged();
        adapter.context.updateBusinessPoints(point);
    }

    @Override
    public void unableToRedeem() {

    }
}

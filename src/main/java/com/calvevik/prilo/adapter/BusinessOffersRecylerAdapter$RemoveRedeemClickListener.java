package com.calvevik.prilo.adapter;

import android.view.View;

import com.calvevik.prilo.webservice.RemoveRedeemOfferWebService;

/**
 * Starts a request to undo the redeem of the offer at the position bound when this listener was
 * made.
 */
class BusinessOffersRecylerAdapter$RemoveRedeemClickListener implements View.OnClickListener, RemoveRedeemOfferWebService.RemoveRedeemListener {
    final BusinessOffersRecylerAdapter adapter;
    private int position;

    public BusinessOffersRecylerAdapter$RemoveRedeemClickListener(BusinessOffersRecylerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        new RemoveRedeemOfferWebService(adapter.context, adapter.offersModels.get(position).offerId, position, this);
    }

    @Override
    public void removeRedeem(int position, String point) {
        adapter.offersModels.get(position).redeem = !adapter.offersModels.get(position).redeem;
        adapter.updatePoints(point);
        adapter.notifyDataSetChanged();
        adapter.context.updateBusinessPoints(point);
    }

    @Override
    public void unableToRemoveRedeem() {

    }
}

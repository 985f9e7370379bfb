/*
 * Relays the result of a remove request: on success the activity removes the reserved offer at the
 * given row; requestObject is ignored and a failure changes nothing.
 */
package com.calvevik.prilo.adapter;

import com.calvevik.prilo.webservice.RemoveRedeemOfferWebService;

class ReservedOffersRemoveListener implements RemoveRedeemOfferWebService.RemoveRedeemListener {
    final ReservedOffersRecyclerAdapter adapter;

    ReservedOffersRemoveListener(ReservedOffersRecyclerAdapter recyclerAdapter) {
        this.adapter = recyclerAdapter;
    }

    @Override
    public void removeRedeem(int position, String requestObject) {
        adapter.context.removeReservedOffer(position);
    }

    @Override
    public void unableToRemoveRedeem() {

    }
}

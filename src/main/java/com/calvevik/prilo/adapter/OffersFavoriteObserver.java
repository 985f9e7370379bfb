/*
 * Keeps an offer's favorite flag in step with changes made elsewhere: when the application's
 * favorite observable notifies, it flips the flag of the stored row and redraws the list.
 */
package com.calvevik.prilo.adapter;

import java.util.Observable;
import java.util.Observer;

class OffersFavoriteObserver implements Observer {
    final OffersRecylerAdapter adapter;

    OffersFavoriteObserver(OffersRecylerAdapter offersRecylerAdapter) {
        this.adapter = offersRecylerAdapter;
    }

    @Override
    public void update(Observable observable, Object data) {
        adapter.visibleItems.get(adapter.priloApplication.getFavoriteObserver().getPosition()).favoriteFlag = !adapter.visibleItems.get(adapter.priloApplication.getFavoriteObserver().getPosition()).favoriteFlag;
        adapter.notifyDataSetChanged();
    }
}

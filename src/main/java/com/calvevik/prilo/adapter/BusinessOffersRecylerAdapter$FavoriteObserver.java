package com.calvevik.prilo.adapter;

import java.util.Observable;
import java.util.Observer;

/**
 * Flips favoriteFlag on the offer at the position the shared observer last recorded, then redraws
 * every row.
 */
class BusinessOffersRecylerAdapter$FavoriteObserver implements Observer {
    final BusinessOffersRecylerAdapter adapter;

    BusinessOffersRecylerAdapter$FavoriteObserver(BusinessOffersRecylerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The recorded position must still index into offersModels.
        adapter.offersModels.get(adapter.priloApplication.getFavoriteObserver().getPosition()).favoriteFlag = !adapter.offersModels.get(adapter.priloApplication.getFavoriteObserver().getPosition()).favoriteFlag;
        adapter.notifyDataSetChanged();
    }
}

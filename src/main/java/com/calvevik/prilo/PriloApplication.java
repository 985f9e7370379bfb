/*
 * Creates the process-wide shared objects once in onCreate, before any activity runs. These are
 * three observers and a database helper that is opened straight away. Analytics is initialized
 * there too. Screens reach these objects through the getters. The favorite and redeem observers
 * can be swapped through setters, while the add-place observer and the helper stay as created.
 * onTerminate closes the database.
 */
package com.calvevik.prilo;

import android.app.Application;

import com.calvevik.prilo.db.DatabaseHelper;
import com.calvevik.prilo.util.AddPlaceObserver;
import com.calvevik.prilo.util.FavoriteObserver;
import com.calvevik.prilo.util.RedeemOfferObserver;

public class PriloApplication extends Application{

    private AddPlaceObserver addPlaceObserver;
    private RedeemOfferObserver redeemOfferObserver;
    private FavoriteObserver favoriteObserver;
    private DatabaseHelper databaseHelper;

    public AddPlaceObserver getAddPlaceObserver(){
        return addPlaceObserver;
    }

    public DatabaseHelper getDatabaseHelper(){
        return databaseHelper;
    }

    public FavoriteObserver getFavoriteObserver() {
        return favoriteObserver;
    }

    public RedeemOfferObserver getRedeemOfferObserver(){
        return redeemOfferObserver;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        addPlaceObserver = new AddPlaceObserver();
        redeemOfferObserver = new RedeemOfferObserver();
        favoriteObserver = new FavoriteObserver();
        databaseHelper = new DatabaseHelper(this);
        // Opened here so getDatabaseHelper always returns a helper whose database is already open.
        databaseHelper.openDatabase();
        AnalyticsTrackers.initialize(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        databaseHelper.close();
    }

    public void setFavoriteObserver(FavoriteObserver observer){
        this.favoriteObserver = observer;
    }

    public void setRedeemOfferObserver(RedeemOfferObserver observer){
        this.redeemOfferObserver = observer;
    }
}

package com.calvevik.prilo.util;

import java.util.Observable;

/**
 * Tells the open lists that an offer at a position was redeemed (true) or its redeem removed
 * (false), with the business points that remain.
 */
public class RedeemOfferObserver extends Observable {
    public boolean redeem = false;
    public int position = -1;
    public String businessPoints = "";

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getBusinessPoints() {
        return businessPoints;
    }

    public void setBusinessPoints(String businessPoints) {
        this.businessPoints = businessPoints;
    }

    public boolean getValue() {
        return redeem;
    }

    public void setValue(boolean redeem) {
        this.redeem = redeem;
        setChanged();
        notifyObservers();
    }
}

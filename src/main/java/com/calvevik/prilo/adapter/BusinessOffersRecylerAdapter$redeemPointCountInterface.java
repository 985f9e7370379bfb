package com.calvevik.prilo.adapter;

/**
 * Callback taking a resource id and a point count. The adapter stores it through
 * setPointCountInterface.
 */
public interface BusinessOffersRecylerAdapter$redeemPointCountInterface {
    void setPointListener(int resId, int removePoint);
}

/*
 * An immutable activity-history entry whose fields Gson fills from the JSON keys named in each
 * @SerializedName; every value, points and the date included, is kept as a String.
 */
package com.calvevik.prilo.model;

import com.google.gson.annotations.SerializedName;

public class ActivityHistoryModel {
    /**
     * Uses the same location_address2 key that LocationsModel maps to its locality field.
     */
    @SerializedName("location_address2")
    public final String locality;

    @SerializedName("location_city")
    public final String city;

    @SerializedName("transaction_type")
    public final String transactionType;

    @SerializedName("point")
    public final String points;

    @SerializedName("transactions_created_date")
    public final String createdDate;

    @SerializedName("offer_name")
    public final String offerName;

    public ActivityHistoryModel(String locality, String city,
                                String transactionType, String points,
                                String createdDate, String offerName) {
        this.locality = locality;
        this.city = city;
        this.transactionType = transactionType;
        this.points = points;
        this.createdDate = createdDate;
        this.offerName = offerName;
    }
}

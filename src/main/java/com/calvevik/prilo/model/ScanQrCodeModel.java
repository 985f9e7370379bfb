/*
 * Holds the result returned for one scanned bill: the business and its location, the bill's date,
 * number and amount, and the points earned on it alongside the running totals. Gson fills it from
 * JSON through the @SerializedName keys, or the constructor sets each field directly; every field
 * is final, so nothing changes afterwards.
 */
package com.calvevik.prilo.model;

import com.google.gson.annotations.SerializedName;

public class ScanQrCodeModel {
    @SerializedName("business_name")
    public final String businessName;
    @SerializedName("business_id")
    public final String businessId;
    @SerializedName("business_image")
    public final String businessImage;
    @SerializedName("location_city")
    public final String city;
    @SerializedName("state_name")
    public final String state;
    /**
     * Dates, amounts and point values all stay strings exactly as the JSON gives them, so callers
     * must parse them before doing arithmetic.
     */
    @SerializedName("bill_date")
    public final String billDate;
    @SerializedName("bill_number")
    public final String billNumber;
    @SerializedName("amount")
    public final String billAmount;
    @SerializedName("earned_business_points")
    public final String earnedBusinessPoints;
    /**
     * The prilo keys are bound to fields named with Zoop, so earned_prilo_points lands in
     * earnedZoopPoints and total_prilo_points in zoopPoints.
     */
    @SerializedName("earned_prilo_points")
    public final String earnedZoopPoints;
    @SerializedName("total_business_points")
    public final String businessPoints;
    @SerializedName("total_prilo_points")
    public final String zoopPoints;
    /**
     * location_address2 fills locality, while location_address1 fills address1.
     */
    @SerializedName("location_address2")
    public final String locality;
    @SerializedName("location_address1")
    public final String address1;

    public ScanQrCodeModel(String businessName, String businessId, String businessImage, String city, String state, String billDate, String billNumber, String billAmount, String earnedBusinessPoints, String earnedZoopPoints, String businessPoints, String zoopPoints, String locality, String address1) {
        this.businessName = businessName;
        this.businessId = businessId;
        this.businessImage = businessImage;
        this.city = city;
        this.state = state;
        this.billDate = billDate;
        this.billNumber = billNumber;
        this.billAmount = billAmount;
        this.earnedBusinessPoints = earnedBusinessPoints;
        this.earnedZoopPoints = earnedZoopPoints;
        this.businessPoints = businessPoints;
        this.zoopPoints = zoopPoints;
        this.locality = locality;
        this.address1 = address1;
    }
}

/*
 * Carries one user's profile as Gson reads it from JSON: name, title, organization, contact
 * details, city and state, ids, image, birthday, anniversary, point total, offer count and
 * notification setting. Every field is final and is set either by Gson through the @SerializedName
 * keys or by the constructor, which copies its arguments without checks.
 */
package com.calvevik.prilo.model;

import com.google.gson.annotations.SerializedName;

public class UserModel {
    @SerializedName("consumer_firstname")
    public final String firstName;
    @SerializedName("consumer_lastname")
    public final String lastName;
    @SerializedName("organization_name")
    public final String organization;
    @SerializedName("user_id")
    public final String userId;
    @SerializedName("user_email")
    public final String email;
    @SerializedName("user_mobile")
    public final String mobileNumber;
    @SerializedName("consumer_title")
    public final String title;
    @SerializedName("location_city")
    public final String city;
    @SerializedName("location_state")
    public final String state;
    @SerializedName("consumer_id")
    public final String consumerId;
    @SerializedName("location_id")
    public final String locationId;
    @SerializedName("organization_id")
    public final String organizationId;
    @SerializedName("consumer_image")
    public final String profileImage;
    @SerializedName("consumer_birthdate")
    public final String birthDay;
    @SerializedName("consumer_anniversary")
    public final String anniversary;
    /**
     * The only numeric field: zoop_points is parsed into a long, while counts such as total_offers
     * stay strings.
     */
    @SerializedName("zoop_points")
    public final long zoopPoints;
    @SerializedName("total_offers")
    public final String totalReservedOffers;
    @SerializedName("notify_flag")
    public final String notificationFlag;

    /**
     * Parameters come in a different order from the fields: profileImage sits before locationId
     * and organizationId. For example, the eleventh argument becomes profileImage even though the
     * eleventh declared field is locationId, so callers must follow the parameter list.
     */
    public UserModel(String firstName, String lastName, String organization, String userId, String email, String mobileNumber, String title, String city, String state, String consumerId, String profileImage, String locationId, String organizationId, String birthDay, String anniversary, long zoopPoints, String totalReservedOffers, String notificationFlag) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.organization = organization;
        this.userId = userId;
        this.email = email;
        this.mobileNumber = mobileNumber;
        this.title = title;
        this.city = city;
        this.state = state;
        this.consumerId = consumerId;
        this.locationId = locationId;
        this.organizationId = organizationId;
        this.profileImage = profileImage;
        this.birthDay = birthDay;
        this.anniversary = anniversary;
        this.zoopPoints = zoopPoints;
        this.totalReservedOffers = totalReservedOffers;
        this.notificationFlag = notificationFlag;
    }
}

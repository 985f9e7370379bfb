/*
 * Holds one offer record as it arrives in JSON, with its business, location, state, category and
 * member-type details, and lets it pass between Android components as a Parcelable. Gson fills the
 * fields by the keys in the @SerializedName annotations, the long constructor builds one by hand,
 * and the Parcel constructor rebuilds one from what writeToParcel wrote. writeToParcel and the
 * Parcel constructor must keep the same order field by field, because a Parcel carries values by
 * position rather than by name. CREATOR is how Android reaches that Parcel constructor.
 */
package com.calvevik.prilo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OffersModel implements Parcelable {
    /**
     * Most values, including dates, points and coordinates, are kept as the raw JSON strings; any
     * parsing into numbers or dates is left to whatever code reads them.
     */
    @SerializedName("offer_id")
    public final String offerId;
    @SerializedName("offer_name")
    public final String offerName;
    @SerializedName("offer_image")
    public final String offerImage;
    @SerializedName("offer_description")
    public final String offerDescription;
    @SerializedName("offer_terms")
    public final String offerTerms;
    @SerializedName("offer_publish_date")
    public final String offerPublishDate;
    @SerializedName("offer_start_date")
    public final String offerStartDate;
    @SerializedName("offer_end_date")
    public final String offerEndDate;
    @SerializedName("business_id")
    public final String businessId;
    @SerializedName("offer_featured")
    public final String offerFeatured;
    @SerializedName("offer_point")
    public final String offerPoint;
    @SerializedName("status")
    public final String status;
    @SerializedName("notification_day")
    public final String notificationDay;
    @SerializedName("created_at")
    public final String createdAt;
    @SerializedName("updated_at")
    public final String updatedAt;
    @SerializedName("soft_delete")
    public final String softDelete;

    /**
     * These flat location_* fields sit beside the location_data list below; both are filled
     * independently from the same JSON object, and nothing in this class keeps them in step.
     */
    @SerializedName("location_id")
    public final String locationId;
    @SerializedName("location_address1")
    public final String locationAddress1;
    @SerializedName("location_address2")
    public final String locationAddress2;
    @SerializedName("location_city")
    public final String locationCity;
    @SerializedName("location_state_id")
    public final String locationStateId;
    @SerializedName("location_pincode")
    public final String locationPinCode;
    @SerializedName("location_phone")
    public final String locationPhone;
    @SerializedName("location_code")
    public final String locationCode;
    @SerializedName("location_longitude")
    public final String locationLongitude;
    @SerializedName("location_latitude")
    public final String locationLatitude;
    @SerializedName("business_name")
    public final String businessName;
    @SerializedName("business_image")
    public final String businessImage;
    @SerializedName("business_logo")
    public final String businessLogo;
    @SerializedName("state_id")
    public final String stateId;

    @SerializedName("state_code")
    public final String stateCode;
    @SerializedName("state_name")
    public final String stateName;
    @SerializedName("country_code")
    public final String countryCode;
    /**
     * Parsed by Gson as a long; when Gson builds the object without running the constructor, a key
     * absent from the JSON leaves this at 0 and the boolean flags below at false.
     */
    @SerializedName("business_points")
    public final long businessPoints;
    /**
     * The JSON key user_flag is bound to redeem. redeem, favoriteFlag, myPlaceFlag, offerTypeName
     * and offerTypeCode are the only non-final fields, so they can be reassigned on an existing
     * instance; every other field is fixed once the object is built.
     */
    @SerializedName("user_flag")
    public boolean redeem;
    @SerializedName("favorite_flag")
    public boolean favoriteFlag;
    @SerializedName("myplace_flag")
    public boolean myPlaceFlag;
    @SerializedName("multi_location")
    public final boolean multiLocation;
    @SerializedName("offer_type_name")
    public String offerTypeName;
    @SerializedName("offer_type_code")
    public String offerTypeCode;
    @SerializedName("category_id")
    public final String categoryId;
    @SerializedName("category_name")
    public final String categoryName;
    /**
     * Each element is a LocationsModel, parcelled through LocationsModel.CREATOR; locationCount
     * comes separately from the JSON and is not derived from this list's size.
     */
    @SerializedName("location_data")
    public final ArrayList<LocationsModel> locationsModels;
    @SerializedName("location_count")
    public final long locationCount;
    @SerializedName("offer_member_type")
    public final ArrayList<String> offerMemberType;

    /**
     * Copies each argument straight into its field with no checks, so nulls and empty lists pass
     * through as given. Many parameters share the String type, so swapping two compiles silently;
     * follow the parameter list, which starts with multiLocation, rather than the field order.
     */
    public OffersModel(boolean multiLocation, String offerId, String offerName, String offerImage, String offerDescription, String offerTerms, String offerPublishDate, String offerStartDate, String offerEndDate, String businessId, String offerFeatured, String offerPoint, String status,
                       String notificationDay, String createdAt, String updatedAt, String softDelete, String locationId, String locationAddress1, String locationAddress2, String locationCity, String locationStateId,
                       String locationPinCode, String locationPhone, String locationCode, String locationLongitude, String locationLatitude, String businessName, String businessImage, String businessLogo,
                       String stateId, String stateCode, String stateName, String countryCode, long businessPoints, boolean redeem, boolean favoriteFlag, boolean myPlaceFlag, String offerTypeName,
                       String offerTypeCode, String categoryId, String categoryName, String categoryIcon, ArrayList<LocationsModel> locationsModels, long locationCount, ArrayList<String> offerMemberType) {
        this.multiLocation = multiLocation;
        this.offerId = offerId;
        this.offerName = offerName;
        this.offerImage = offerImage;
        this.offerDescription = offerDescription;
        this.offerTerms = offerTerms;
        this.offerPublishDate = offerPublishDate;
        this.offerStartDate = offerStartDate;
        this.offerEndDate = offerEndDate;
        this.businessId = businessId;
        this.offerFeatured = offerFeatured;
        this.offerPoint = offerPoint;
        this.status = status;
        this.notificationDay = notificationDay;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.softDelete = softDelete;
        this.locationId = locationId;
        this.locationAddress1 = locationAddress1;
        this.locationAddress2 = locationAddress2;
        this.locationCity = locationCity;
        this.locationStateId = locationStateId;
        this.locationPinCode = locationPinCode;
        this.locationPhone = locationPhone;
        this.locationCode = locationCode;
        this.locationLongitude = locationLongitude;
        this.locationLatitude = locationLatitude;
        this.businessName = businessName;
        this.businessImage = businessImage;
        this.businessLogo = businessLogo;
        this.stateId = stateId;
        this.stateCode = stateCode;
        this.stateName = stateName;
        this.countryCode = countryCode;
        this.businessPoints = businessPoints;
        this.redeem = redeem;
        this.favoriteFlag = favoriteFlag;
        this.myPlaceFlag = myPlaceFlag;
        this.offerTypeName = offerTypeName;
        this.offerTypeCode = offerTypeCode;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.locationsModels = locationsModels;
        this.locationCount = locationCount;
        this.offerMemberType = offerMemberType;
    }

    /**
     * Reads values in the exact order writeToParcel wrote them: 33 strings, the long
     * businessPoints, four flag bytes, five more strings, the location list, locationCount and the
     * member-type list. Adding or dropping one read shifts every later value into the wrong field.
     */
    protected OffersModel(Parcel in) {
        offerId = in.readString();
        offerName = in.readString();
        offerImage = in.readString();
        offerDescription = in.readString();
        offerTerms = in.readString();
        offerPublishDate = in.readString();
        offerStartDate = in.readString();
        offerEndDate = in.readString();
        businessId = in.readString();
        offerFeatured = in.readString();
        offerPoint = in.readString();
        status = in.readString();
        notificationDay = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        softDelete = in.readString();
        locationId = in.readString();
        locationAddress1 = in.readString();
        locationAddress2 = in.readString();
        locationCity = in.readString();
        locationStateId = in.readString();
        locationPinCode = in.readString();
        locationPhone = in.readString();
        locationCode = in.readString();
        locationLongitude = in.readString();
        locationLatitude = in.readString();
        businessName = in.readString();
        businessImage = in.readString();
        businessLogo = in.readString();
        stateId = in.readString();
        stateCode = in.readString();
        stateName = in.readString();
        countryCode = in.readString();
        businessPoints = in.readLong();
        // Any byte other than 0 counts as true, matching the 1 or 0 that writeToParcel stores.
        redeem = in.readByte() != 0;
        favoriteFlag = in.readByte() != 0;
        myPlaceFlag = in.readByte() != 0;
        multiLocation = in.readByte() != 0;
        offerTypeName = in.readString();
        offerTypeCode = in.readString();
        categoryId = in.readString();
        categoryName = in.readString();
        // offerTypeCode is read a second time because writeToParcel writes it again after
        // categoryName; this read takes that slot and overwrites the earlier value, which compiles
        // only because the field is not final.
        offerTypeCode = in.readString();
        // Returns null when a null list was written; otherwise builds each element with
        // LocationsModel.CREATOR.
        locationsModels = in.createTypedArrayList(LocationsModel.CREATOR);
        locationCount = in.readLong();
        offerMemberType = in.createStringArrayList();
    }

    /**
     * Android looks this static field up by name to rebuild OffersModel objects from a Parcel,
     * such as Intent extras or a saved Bundle; newArray returns an array of the given size with
     * every slot null.
     */
    public static final Creator<OffersModel> CREATOR = new Creator<OffersModel>() {
        @Override
        public OffersModel createFromParcel(Parcel in) {
            return new OffersModel(in);
        }

        @Override
        public OffersModel[] newArray(int size) {
            return new OffersModel[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract the Parcel constructor reads against, so any change
     * must be mirrored there. writeString accepts null, and the reader gets null back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(offerId);
        dest.writeString(offerName);
        dest.writeString(offerImage);
        dest.writeString(offerDescription);
        dest.writeString(offerTerms);
        dest.writeString(offerPublishDate);
        dest.writeString(offerStartDate);
        dest.writeString(offerEndDate);
        dest.writeString(businessId);
        dest.writeString(offerFeatured);
        dest.writeString(offerPoint);
        dest.writeString(status);
        dest.writeString(notificationDay);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeString(softDelete);
        dest.writeString(locationId);
        dest.writeString(locationAddress1);
        dest.writeString(locationAddress2);
        dest.writeString(locationCity);
        dest.writeString(locationStateId);
        dest.writeString(locationPinCode);
        dest.writeString(locationPhone);
        dest.writeString(locationCode);
        dest.writeString(locationLongitude);
        dest.writeString(locationLatitude);
        dest.writeString(businessName);
        dest.writeString(businessImage);
        dest.writeString(businessLogo);
        dest.writeString(stateId);
        dest.writeString(stateCode);
        dest.writeString(stateName);
        dest.writeString(countryCode);
        dest.writeLong(businessPoints);
        // Each boolean goes out as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (redeem ? 1 : 0));
        dest.writeByte((byte) (favoriteFlag ? 1 : 0));
        dest.writeByte((byte) (myPlaceFlag ? 1 : 0));
        dest.writeByte((byte) (multiLocation ? 1 : 0));
        dest.writeString(offerTypeName);
        dest.writeString(offerTypeCode);
        dest.writeString(categoryId);
        dest.writeString(categoryName);
        // Second copy of offerTypeCode, paired with the second read in the Parcel constructor;
        // removing only one side would make that read consume the start of the location list
        // instead.
        dest.writeString(offerTypeCode);
        // Stores the list size, or -1 for a null list, then each LocationsModel through its own
        // writeToParcel.
        dest.writeTypedList(locationsModels);
        dest.writeLong(locationCount);
        // A null list written here comes back as null from createStringArrayList.
        dest.writeStringList(offerMemberType);
    }
}

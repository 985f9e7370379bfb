/*
 * An immutable store location that Gson fills from JSON by the keys in @SerializedName. It also
 * implements Parcelable, so BusinessModel can nest a list of these in its own Parcel. All 18
 * fields are Strings, the coordinates included, and writeToParcel and the Parcel constructor
 * handle them in the same declaration order.
 */
package com.calvevik.prilo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LocationsModel implements Parcelable {
    @SerializedName("location_id")
    public final String locationId;

    @SerializedName("business_id")
    public final String businessId;

    /**
     * locality comes from location_address2 and address1 from location_address1, so the field
     * names do not follow the key numbering.
     */
    @SerializedName("location_address2")
    public final String locality;

    @SerializedName("location_address1")
    public final String address1;

    @SerializedName("location_city")
    public final String city;

    /**
     * state holds the state name from state_name, while stateId comes from the differently
     * prefixed location_state_id key.
     */
    @SerializedName("state_name")
    public final String state;

    @SerializedName("location_pincode")
    public final String pinCode;

    @SerializedName("location_phone")
    public final String phoneNumber;

    @SerializedName("location_state_id")
    public final String stateId;

    @SerializedName("location_code")
    public final String locationCode;

    /**
     * Both coordinates stay as text, so callers must parse them before doing any math; a missing
     * key leaves the field null.
     */
    @SerializedName("location_longitude")
    public final String longitude;

    @SerializedName("location_latitude")
    public final String latitude;

    @SerializedName("status")
    public final String status;

    @SerializedName("soft_delete")
    public final String softDelete;

    @SerializedName("created_at")
    public final String createdAt;

    @SerializedName("updated_at")
    public final String updatedAt;

    @SerializedName("state_code")
    public final String stateCode;

    @SerializedName("country_code")
    public final String countryCode;

    /**
     * Arguments are assigned in the same order as the fields are declared, so the Parcel order
     * below matches this signature.
     */
    public LocationsModel(String locationId, String businessId, String locality,
                          String address1, String city, String state, String pinCode,
                          String phoneNumber, String stateId, String locationCode,
                          String longitude, String latitude, String status, String softDelete,
                          String createdAt, String updatedAt, String stateCode, String countryCode) {
        this.locationId = locationId;
        this.businessId = businessId;
        this.locality = locality;
        this.address1 = address1;
        this.city = city;
        this.state = state;
        this.pinCode = pinCode;
        this.phoneNumber = phoneNumber;
        this.stateId = stateId;
        this.locationCode = locationCode;
        this.longitude = longitude;
        this.latitude = latitude;
        this.status = status;
        this.softDelete = softDelete;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.stateCode = stateCode;
        this.countryCode = countryCode;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 18 strings in declaration order; writeString accepts null, and readString gives
     * it back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.locationId);
        dest.writeString(this.businessId);
        dest.writeString(this.locality);
        dest.writeString(this.address1);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.pinCode);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.stateId);
        dest.writeString(this.locationCode);
        dest.writeString(this.longitude);
        dest.writeString(this.latitude);
        dest.writeString(this.status);
        dest.writeString(this.softDelete);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeString(this.stateCode);
        dest.writeString(this.countryCode);
    }

    /**
     * Reads the same 18 strings in the same order writeToParcel wrote them. A field added to only
     * one of the two methods shifts every value after it.
     */
    protected LocationsModel(Parcel in) {
        this.locationId = in.readString();
        this.businessId = in.readString();
        this.locality = in.readString();
        this.address1 = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.pinCode = in.readString();
        this.phoneNumber = in.readString();
        this.stateId = in.readString();
        this.locationCode = in.readString();
        this.longitude = in.readString();
        this.latitude = in.readString();
        this.status = in.readString();
        this.softDelete = in.readString();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.stateCode = in.readString();
        this.countryCode = in.readString();
    }

    /**
     * BusinessModel passes this CREATOR to createTypedArrayList when it rebuilds its location
     * list, and Android finds it by this exact public static name.
     */
    public static final Creator<LocationsModel> CREATOR = new Creator<LocationsModel>() {
        @Override
        public LocationsModel createFromParcel(Parcel source) {
            return new LocationsModel(source);
        }

        @Override
        public LocationsModel[] newArray(int size) {
            return new LocationsModel[size];
        }
    };
}

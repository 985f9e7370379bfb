/*
 * A business record that Gson fills from JSON by the keys in @SerializedName and that can also
 * travel through Android Parcels, with its locations nested as a list of LocationsModel.
 * writeToParcel and the Parcel constructor must read and write the same fields in the same order,
 * because a Parcel holds only values with no names. Most fields are final, but points, isFooter
 * and userFlag can be changed after the object is built.
 */
package com.calvevik.prilo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BusinessModel implements Parcelable {
    @SerializedName("device_id")
    public final String deviceId;

    @SerializedName("user_id")
    public final String userId;

    @SerializedName("business_id")
    public final String businessId;

    @SerializedName("location_id")
    public final String locationId;

    @SerializedName("created_at")
    public final String createdAt;

    @SerializedName("updated_at")
    public final String updatedAt;

    @SerializedName("status")
    public final String status;

    @SerializedName("soft_delete")
    public final String softDelete;

    @SerializedName("business_code")
    public final String businessCode;

    @SerializedName("business_name")
    public final String businessName;

    @SerializedName("business_image")
    public final String businessImage;

    @SerializedName("category_id")
    public final String categoryId;

    @SerializedName("category_name")
    public final String categoryName;

    @SerializedName("state_id")
    public final String stateId;

    @SerializedName("state_code")
    public final String stateCode;

    @SerializedName("state_name")
    public final String stateName;

    @SerializedName("country_code")
    public final String countryCode;

    @SerializedName("image_url")
    public final String imageUrl;

    /**
     * Kept as a long, so the JSON value must be a number, and it is sent through the Parcel with
     * writeLong.
     */
    @SerializedName("total_offer")
    public final long totalOffers;

    /**
     * Not final, unlike most fields, so code holding the object can replace the points text later.
     */
    @SerializedName("business_point")
    public String points;

    public boolean isFooter;

    @SerializedName("user_flag")
    public boolean userFlag;

    @SerializedName("type_code")
    public final String businessType;

    @SerializedName("last_earned_date")
    public final String lastEarnedDate;

    @SerializedName("business_logo")
    public final String businessLogo;

    /**
     * May be null if the JSON lacks the key; writeTypedList and createTypedArrayList carry a null
     * list through a Parcel and give null back.
     */
    @SerializedName("location_data")
    public final ArrayList<LocationsModel> locationsModels;

    @SerializedName("location_count")
    public final long locationCount;

    /**
     * The parameter order is not the Parcel order: here points is followed by businessType, and
     * isFooter and userFlag come last, while the Parcel puts the two flags right after points.
     */
    public BusinessModel(String deviceId, String userId, String businessId,
                         String locationId, String createdAt, String updatedAt,
                         String status, String softDelete, String businessCode,
                         String businessName, String businessImage, String categoryId, String categoryName,
                         String stateId, String stateCode, String stateName, String countryCode,
                         String imageUrl, long totalOffers, String points, String businessType, String lastEarnedDate,
                         String businessLogo, ArrayList<LocationsModel> locationsModels,
                         long locationCount, boolean isFooter, boolean userFlag) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.businessId = businessId;
        this.locationId = locationId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.status = status;
        this.softDelete = softDelete;
        this.businessCode = businessCode;
        this.businessName = businessName;
        this.businessImage = businessImage;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.stateId = stateId;
        this.stateCode = stateCode;
        this.stateName = stateName;
        this.countryCode = countryCode;
        this.imageUrl = imageUrl;
        this.totalOffers = totalOffers;
        this.points = points;
        this.businessType = businessType;
        this.lastEarnedDate = lastEarnedDate;
        this.businessLogo = businessLogo;
        this.locationsModels = locationsModels;
        this.locationCount = locationCount;
        this.isFooter = isFooter;
        this.userFlag = userFlag;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 18 strings from deviceId to imageUrl, then totalOffers, points, the two flags, three
     * more strings, the location list and locationCount; the Parcel constructor reads them back in
     * exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.userId);
        dest.writeString(this.businessId);
        dest.writeString(this.locationId);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeString(this.status);
        dest.writeString(this.softDelete);
        dest.writeString(this.businessCode);
        dest.writeString(this.businessName);
        dest.writeString(this.businessImage);
        dest.writeString(this.categoryId);
        dest.writeString(this.categoryName);
        dest.writeString(this.stateId);
        dest.writeString(this.stateCode);
        dest.writeString(this.stateName);
        dest.writeString(this.countryCode);
        dest.writeString(this.imageUrl);
        dest.writeLong(this.totalOffers);
        dest.writeString(this.points);
        // Each boolean is written as one byte, 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte(this.isFooter ? (byte) 1 : (byte) 0);
        dest.writeByte(this.userFlag ? (byte) 1 : (byte) 0);
        dest.writeString(this.businessType);
        dest.writeString(this.lastEarnedDate);
        dest.writeString(this.businessLogo);
        // Each LocationsModel writes itself through its own writeToParcel after a count of list
        // entries.
        dest.writeTypedList(this.locationsModels);
        dest.writeLong(this.locationCount);
    }

    /**
     * Must mirror writeToParcel step for step. If a field is added to only one of the two methods,
     * every value read after it is shifted.
     */
    protected BusinessModel(Parcel in) {
        this.deviceId = in.readString();
        this.userId = in.readString();
        this.businessId = in.readString();
        this.locationId = in.readString();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.status = in.readString();
        this.softDelete = in.readString();
        this.businessCode = in.readString();
        this.businessName = in.readString();
        this.businessImage = in.readString();
        this.categoryId = in.readString();
        this.categoryName = in.readString();
        this.stateId = in.readString();
        this.stateCode = in.readString();
        this.stateName = in.readString();
        this.countryCode = in.readString();
        this.imageUrl = in.readString();
        this.totalOffers = in.readLong();
        this.points = in.readString();
        this.isFooter = in.readByte() != 0;
        this.userFlag = in.readByte() != 0;
        this.businessType = in.readString();
        this.lastEarnedDate = in.readString();
        this.businessLogo = in.readString();
        // Uses LocationsModel.CREATOR to rebuild each entry of the nested list.
        this.locationsModels = in.createTypedArrayList(LocationsModel.CREATOR);
        this.locationCount = in.readLong();
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds a BusinessModel
     * from a Parcel, for example from an Intent extra; newArray only allocates an array of the
     * given size.
     */
    public static final Creator<BusinessModel> CREATOR = new Creator<BusinessModel>() {
        @Override
        public BusinessModel createFromParcel(Parcel source) {
            return new BusinessModel(source);
        }

        @Override
        public BusinessModel[] newArray(int size) {
            return new BusinessModel[size];
        }
    };
}

/*
 * Keeps a local SQLite copy of businesses, offers, featured offers, their locations, notifications
 * and reserved offers, and maps each row to and from the app's model objects. A caller first calls
 * openDatabase, which stores a writable handle in the one shared field that every read and write
 * method uses; closeDatabase closes it. Business and location writes look for an existing row by
 * its ids and then update or insert, while the offer, featured-offer, reserved-offer and
 * notification insert methods add a new row on every call. Reads run a query, walk the cursor into
 * a fresh list and, for each business or offer row, run a second query for locations with the same
 * business id. The clear methods empty whole tables and leave the schema in place.
 */
package com.calvevik.prilo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.calvevik.prilo.model.BusinessModel;
import com.calvevik.prilo.model.LocationsModel;
import com.calvevik.prilo.model.NotificationModel;
import com.calvevik.prilo.model.OffersModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class is used to create database and handle all the methods of local storage
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Name of the database file that SQLiteOpenHelper opens in the app's private database
     * directory; a different name would make the helper create and use a separate, empty file.
     */
    public static final String DATABASE_NAME = "zoop.db";
    /**
     * Passed to SQLiteOpenHelper, which runs onCreate when the file does not yet exist and
     * onUpgrade when the version stored in an existing file is lower than this value.
     */
    public static final int DATABASE_VERSION = 1;
    /**
     * Table names used both in the CREATE statements and in every query below, so each name must
     * stay identical in both places for reads and writes to reach the tables onCreate built.
     */
    public static final String TABLE_BUSINESS = "business";
    public static final String TABLE_BUSINESS_LOCATIONS = "business_locations";
    public static final String TABLE_OFFERS = "offers";
    /**
     * Featured offers live in their own table with the same columns as offers, and their locations
     * in a separate table, so featured and regular offers never mix in any query here.
     */
    public static final String TABLE_FEATURED_OFFERS = "featured_offers";
    public static final String TABLE_FEATURED_OFFERS_LOCATIONS = "featured_offers_locations";
    public static final String TABLE_OFFERS_LOCATIONS = "offers_locations";
    /**
     * The notifications table is the only one whose key column is _id rather than id, and the only
     * one with an INTEGER data column, read_status.
     */
    public static final String TABLE_NOTIFICATIONS = "notifications";
    public static final String TABLE_RESERVED_OFFERS = "reserved_offers";

    /**
     * Writable handle shared by every query, insert, update and delete below. It stays null until
     * openDatabase runs, so a data method called first throws a NullPointerException; methods with
     * a catch block swallow it and return false, an empty list, 0 or nothing, while the others let
     * it reach the caller.
     */
    private SQLiteDatabase sqLiteDatabase;

    /**
     * Only records the file name and version; SQLiteOpenHelper does not open or create the file
     * until a database is requested, which openDatabase does.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds all eight tables in one pass. Every data column is TEXT except read_status, and each
     * table has its own autoincrement key that the lookups use only as a row marker; matching is
     * done on text ids such as business_id, offer_id and location_id. The two offer location
     * tables name their business column business_id_fk, unlike business_locations, so each query
     * must use the column of its own table. IF NOT EXISTS makes a rerun over existing tables a
     * no-op.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating table for storing business
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BUSINESS + "" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, business_id TEXT, " +
                "user_flag TEXT, user_id TEXT, business_code TEXT, " +
                "business_name TEXT, business_image TEXT, business_logo TEXT, " +
                "image_url TEXT, created_at TEXT, updated_at TEXT," +
                "status TEXT, soft_delete TEXT, category_id TEXT, " +
                "category_name TEXT, total_offer TEXT, location_count TEXT, " +
                "type_lable TEXT, type_code TEXT, business_point TEXT, " +
                "last_earned_date TEXT )");

        // creating table for storing business locations
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BUSINESS_LOCATIONS + "" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, business_id TEXT, " +
                "location_id TEXT, location_address1 TEXT, location_address2 TEXT, " +
                "location_city TEXT, location_state_id TEXT, location_pincode TEXT, " +
                "location_phone TEXT, location_code TEXT, location_longitude TEXT," +
                "location_latitude TEXT, status TEXT, created_at TEXT, " +
                "updated_at TEXT, state_id TEXT, state_code TEXT, " +
                "state_name TEXT, country_code TEXT, soft_delete TEXT )");

        // creating table for storing offers
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_OFFERS + "" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, offer_id TEXT, " +
                "offer_name TEXT, offer_image TEXT, offer_description TEXT, " +
                "offer_terms TEXT, offer_publish_date TEXT, offer_start_date TEXT, " +
                "offer_end_date TEXT, business_id TEXT, offer_featured TEXT," +
                "offer_point TEXT, status TEXT, notification_day TEXT, " +
                "created_at TEXT, updated_at TEXT, soft_delete TEXT, " +
                "offer_expired TEXT, user_flag TEXT, favorite_flag TEXT, " +
                "myplace_flag TEXT, business_points TEXT, category_id TEXT, " +
                "category_name TEXT, user_id TEXT, business_code TEXT," +
                "business_name TEXT, business_image TEXT, business_logo TEXT, " +
                "location_count TEXT )");

        // creating table for storing offers locations
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_OFFERS_LOCATIONS + "" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, business_id_fk TEXT, " +
                "location_id TEXT, location_address1 TEXT, location_address2 TEXT, " +
                "location_city TEXT, location_state_id TEXT, location_pincode TEXT, " +
                "location_phone TEXT, location_code TEXT, location_longitude TEXT," +
                "location_latitude TEXT, status TEXT, created_at TEXT, " +
                "state_id TEXT, state_code TEXT, state_name TEXT, country_code TEXT )");

        // creating table for storing featured offers
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FEATURED_OFFERS + "" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, offer_id TEXT, " +
                "offer_name TEXT, offer_image TEXT, offer_description TEXT, " +
                "offer_terms TEXT, offer_publish_date TEXT, offer_start_date TEXT, " +
                "offer_end_date TEXT, business_id TEXT, offer_featured TEXT," +
                "offer_point TEXT, status TEXT, notification_day TEXT, " +
                "created_at TEXT, updated_at TEXT, soft_delete TEXT, " +
                "offer_expired TEXT, user_flag TEXT, favorite_flag TEXT, " +
                "myplace_flag TEXT, business_points TEXT, category_id TEXT, " +
                "category_name TEXT, user_id TEXT, business_code TEXT," +
                "business_name TEXT, business_image TEXT, business_logo TEXT, " +
                "location_count TEXT )");

        // creating table for storing featured offers locations
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FEATURED_OFFERS_LOCATIONS + "" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, business_id_fk TEXT, " +
                "location_id TEXT, location_address1 TEXT, location_address2 TEXT, " +
                "location_city TEXT, location_state_id TEXT, location_pincode TEXT, " +
                "location_phone TEXT, location_code TEXT, location_longitude TEXT," +
                "location_latitude TEXT, status TEXT, created_at TEXT, " +
                "state_id TEXT, state_code TEXT, state_name TEXT, country_code TEXT )");

        // creating table for storing notifications
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATIONS + "" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, " +
                "notification_id TEXT, business_name TEXT, type TEXT, " +
                "message TEXT, date TEXT, " +
                "read_status INTEGER)");

        // creating table for storing offers that are reserved by user
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RESERVED_OFFERS + "" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, offer_id TEXT, " +
                "offer_name TEXT, offer_image TEXT, offer_description TEXT, " +
                "offer_terms TEXT, offer_publish_date TEXT, offer_start_date TEXT, " +
                "offer_end_date TEXT, business_id TEXT, offer_featured TEXT," +
                "offer_point TEXT, status TEXT, notification_day TEXT, " +
                "created_at TEXT, updated_at TEXT, soft_delete TEXT, " +
                "offer_expired TEXT, user_flag TEXT, favorite_flag TEXT, " +
                "myplace_flag TEXT, business_points TEXT, category_id TEXT, " +
                "category_name TEXT, user_id TEXT, business_code TEXT," +
                "business_name TEXT, business_image TEXT, business_logo TEXT )");
    }

    /**
     * The body is empty, so a raised DATABASE_VERSION leads SQLiteOpenHelper to call this and
     * every existing table keeps its current columns; onCreate does not run again on an installed
     * copy.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Must run before any other data method because it fills the shared handle.
     * getWritableDatabase creates the file and runs onCreate on first use, and returns the already
     * open database on later calls while it stays open.
     */
    public void openDatabase() {
        sqLiteDatabase = getWritableDatabase();
    }

    /**
     * Closes the helper's database. The shared field still points at the closed handle afterwards,
     * so openDatabase has to be called again before further reads or writes.
     */
    public void closeDatabase() {
        close();
    }

    /**
     * Writes one business location keyed by the pair of business_id and location_id: when
     * isBusinessLocationAvailable finds a row with both values that row is overwritten, otherwise
     * a new one is added. It is only called from insertOrUpdateBusiness inside that method's try
     * block, so an exception here is caught there and stops the remaining locations of that
     * business.
     */
    private void insertOrUpdateBusinessLocation(LocationsModel locations){
        // inserting business location
        ContentValues locationValues = new ContentValues();
        locationValues.put("location_id", locations.locationId);
        locationValues.put("business_id", locations.businessId);
        locationValues.put("location_address1", locations.address1);
        locationValues.put("location_address2", locations.locality);
        locationValues.put("location_city", locations.city);
        locationValues.put("location_state_id", locations.stateId);
        locationValues.put("location_pincode", locations.pinCode);
        locationValues.put("location_phone", locations.phoneNumber);
        locationValues.put("location_code", locations.locationCode);
        locationValues.put("location_longitude", locations.longitude);
        locationValues.put("location_latitude", locations.latitude);
        locationValues.put("status",locations.status);
        locationValues.put("soft_delete",locations.softDelete);
        locationValues.put("created_at", locations.createdAt);
        locationValues.put("updated_at", locations.updatedAt);
        locationValues.put("state_code", locations.stateCode);
        locationValues.put("state_name", locations.state);
        locationValues.put("country_code", locations.countryCode);
        // This check takes the business id first, whereas the two offer location checks take the
        // location id first; swapping the arguments would look up the wrong pair and add a
        // duplicate row.
        if(isBusinessLocationAvailable(locations.businessId,locations.locationId)){
            // Updates every row matching both ids, so if several rows share the pair they all
            // receive the same values.
            sqLiteDatabase.update(TABLE_BUSINESS_LOCATIONS, locationValues, "location_id=? and business_id=?",new String[]{locations.locationId,locations.businessId});
        }else {
            // The row id returned by insert, which is -1 when SQLite rejects the row, is not used.
            sqLiteDatabase.insert(TABLE_BUSINESS_LOCATIONS, null, locationValues);
        }
    }

    /**
     * Same update-or-insert as for business locations, but against offers_locations, where the
     * business id is stored as business_id_fk and there is no soft_delete or updated_at column.
     * Called from insertOffers for each attached location; because the key is the business and
     * location pair, two offers of one business that list the same location share a single row.
     */
    private void insertOrUpdateOffersLocation(LocationsModel locations){
        // inserting offer location
        ContentValues locationValues = new ContentValues();
        locationValues.put("location_id", locations.locationId);
        locationValues.put("business_id_fk", locations.businessId);
        locationValues.put("location_address1", locations.address1);
        locationValues.put("location_address2", locations.locality);
        locationValues.put("location_city", locations.city);
        locationValues.put("location_state_id", locations.stateId);
        locationValues.put("location_pincode", locations.pinCode);
        locationValues.put("location_phone", locations.phoneNumber);
        locationValues.put("location_code", locations.locationCode);
        locationValues.put("location_longitude", locations.longitude);
        locationValues.put("location_latitude", locations.latitude);
        locationValues.put("status",locations.status);
        locationValues.put("created_at", locations.createdAt);
        locationValues.put("state_code", locations.stateCode);
        locationValues.put("state_name", locations.state);
        locationValues.put("country_code", locations.countryCode);
        // isOfferLocationAvailable expects the location id first and the business id second, the
        // same order used here.
        if(isOfferLocationAvailable(locations.locationId,locations.businessId)){
            sqLiteDatabase.update(TABLE_OFFERS_LOCATIONS, locationValues, "location_id=? and business_id_fk=?",new String[]{locations.locationId,locations.businessId});
        }else {
            sqLiteDatabase.insert(TABLE_OFFERS_LOCATIONS, null, locationValues);
        }
    }


    /**
     * Featured-offer counterpart of insertOrUpdateOffersLocation, writing the same sixteen columns
     * into featured_offers_locations under the same business and location key; only
     * insertFeaturedOffers calls it.
     */
    private void insertOrUpdateFeaturedOffersLocation(LocationsModel locations){
        // inserting featured offer location
        ContentValues locationValues = new ContentValues();
        locationValues.put("location_id", locations.locationId);
        locationValues.put("business_id_fk", locations.businessId);
        locationValues.put("location_address1", locations.address1);
        locationValues.put("location_address2", locations.locality);
        locationValues.put("location_city", locations.city);
        locationValues.put("location_state_id", locations.stateId);
        locationValues.put("location_pincode", locations.pinCode);
        locationValues.put("location_phone", locations.phoneNumber);
        locationValues.put("location_code", locations.locationCode);
        locationValues.put("location_longitude", locations.longitude);
        locationValues.put("location_latitude", locations.latitude);
        locationValues.put("status",locations.status);
        locationValues.put("created_at", locations.createdAt);
        locationValues.put("state_code", locations.stateCode);
        locationValues.put("state_name", locations.state);
        locationValues.put("country_code", locations.countryCode);
        // The check takes location then business, while its query binds business first; the values
        // still line up because its selection names the columns in that same
        // business-then-location order.
        if(isFeaturedOfferLocationAvailable(locations.locationId,locations.businessId)){
            sqLiteDatabase.update(TABLE_FEATURED_OFFERS_LOCATIONS, locationValues, "location_id=? and business_id_fk=?",new String[]{locations.locationId,locations.businessId});
        }else {
            sqLiteDatabase.insert(TABLE_FEATURED_OFFERS_LOCATIONS, null, locationValues);
        }
    }


    /**
     * Returns true when at least one business row carries this business_id. Any query failure is
     * printed and reported as false, which sends insertOrUpdateBusiness down the insert path.
     */
    private boolean isBusinessAvailable(String businessId){
        Cursor cursor=null;
        boolean available;
        try{
            // Only the id column is selected because the number of matching rows is all the caller
            // needs.
            cursor = sqLiteDatabase.query(TABLE_BUSINESS, new String[]{"id"}, "business_id=?",new String[]{businessId}, null, null, null);
            // More than zero rows means the business is already stored; one or several matches
            // give the same true result.
            available = cursor.getCount()>0?true:false;
        }catch (Exception e){
            e.printStackTrace();
            available = false;
        }finally {
            // The cursor is closed on every path; it stays null when query itself threw, hence the
            // null check.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return available;
    }

    /**
     * Same row-count test as isBusinessAvailable, matching business_locations on both the business
     * id and the location id; a match on only one of them does not count.
     */
    private boolean isBusinessLocationAvailable(String businessId, String locationId){
        Cursor cursor=null;
        boolean available;
        try{
            cursor = sqLiteDatabase.query(TABLE_BUSINESS_LOCATIONS, new String[]{"id"}, "business_id=? and location_id=?",new String[]{businessId,locationId}, null, null, null);
            // A null id in the bind array makes query throw an IllegalArgumentException, which the
            // catch turns into false.
            available = cursor.getCount()>0?true:false;
        }catch (Exception e){
            available = false;
            e.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return available;
    }

    /**
     * Looks up offers_locations by location_id and business_id_fk; the parameter order is location
     * first, unlike isBusinessLocationAvailable.
     */
    private boolean isOfferLocationAvailable(String locationId, String businessId){
        Cursor cursor=null;
        boolean available;
        try{
            cursor = sqLiteDatabase.query(TABLE_OFFERS_LOCATIONS, new String[]{"id"}, "location_id=? and business_id_fk=?",new String[]{locationId,businessId}, null, null, null);
            available = cursor.getCount()>0?true:false;
        }catch (Exception e){
            available = false;
            e.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return available;
    }

    /**
     * Featured-offer version of isOfferLocationAvailable with the same parameter order; false on
     * any error leads insertOrUpdateFeaturedOffersLocation to insert.
     */
    private boolean isFeaturedOfferLocationAvailable(String locationId, String businessId){
        Cursor cursor=null;
        boolean available;
        try{
            cursor = sqLiteDatabase.query(TABLE_FEATURED_OFFERS_LOCATIONS, new String[]{"id"}, "business_id_fk=? and location_id=?",new String[]{businessId,locationId}, null, null, null);
            available = cursor.getCount()>0?true:false;
        }catch (Exception e){
            available = false;
            e.printStackTrace();
        }finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return available;
    }

    /**
     * Saves one business and its locations. The business row is matched by business_id alone, so
     * two calls with the same id leave one row holding the second call's values. Any exception,
     * including the one from a null shared handle, is printed and the method returns normally; a
     * failure part way leaves the business row written and only the locations before the failing
     * one saved.
     */
    public void insertOrUpdateBusiness(BusinessModel businessModel) {
        try {
            // inserting business
            ContentValues businessValues = new ContentValues();
            businessValues.put("business_id", businessModel.businessId);
            businessValues.put("user_flag", businessModel.userFlag);
            businessValues.put("user_id", businessModel.userId);
            businessValues.put("business_code", businessModel.businessCode);
            businessValues.put("business_name", businessModel.businessName);
            businessValues.put("business_image", businessModel.businessImage);
            businessValues.put("business_logo", businessModel.businessLogo);
            businessValues.put("image_url", businessModel.imageUrl);
            businessValues.put("created_at", businessModel.createdAt);
            businessValues.put("updated_at", businessModel.updatedAt);
            businessValues.put("status",businessModel.status);
            businessValues.put("soft_delete",businessModel.softDelete);
            businessValues.put("category_id", businessModel.categoryId);
            businessValues.put("category_name", businessModel.categoryName);
            businessValues.put("total_offer", businessModel.totalOffers);
            businessValues.put("location_count", businessModel.locationCount);
            businessValues.put("business_point", businessModel.points);
            businessValues.put("type_code", businessModel.businessType);
            businessValues.put("last_earned_date", businessModel.lastEarnedDate);
            // Update when the id is already stored, insert otherwise; the update reuses the same
            // ContentValues, so business_id is rewritten with its own value.
            if(isBusinessAvailable(businessModel.businessId)){
                sqLiteDatabase.update(TABLE_BUSINESS, businessValues, "business_id=?",new String[]{businessModel.businessId});
            }else {
                sqLiteDatabase.insert(TABLE_BUSINESS, null, businessValues);
            }

            // A null locations list skips the loop and an empty one writes nothing. Locations
            // stored earlier for this business but missing from the new list stay in
            // business_locations.
            if(businessModel.locationsModels!=null)
                for (LocationsModel locations:businessModel.locationsModels) {
                    insertOrUpdateBusinessLocation(locations);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one row to featured_offers on every call with no existence check, so saving the same
     * offer twice gives two rows until clearFeaturedOffers empties the table. The model's redeem
     * value goes into user_flag, which getAllFeaturedOffers reads back as a boolean by comparing
     * its integer value with 1. There is no try block, so exceptions reach the caller.
     */
    public void insertFeaturedOffers(OffersModel offers) {
        // inserting featured offer
        ContentValues businessValues = new ContentValues();
        businessValues.put("offer_id", offers.offerId);
        businessValues.put("offer_name", offers.offerName);
        businessValues.put("offer_image", offers.offerImage);
        businessValues.put("offer_description", offers.offerDescription);
        businessValues.put("offer_terms", offers.offerTerms);
        businessValues.put("offer_publish_date", offers.offerPublishDate);
        businessValues.put("offer_start_date", offers.offerStartDate);
        businessValues.put("offer_end_date", offers.offerEndDate);
        businessValues.put("business_id", offers.businessId);
        businessValues.put("offer_featured", offers.offerFeatured);
        businessValues.put("offer_point", offers.offerPoint);
        businessValues.put("status", offers.status);
        businessValues.put("notification_day", offers.notificationDay);
        businessValues.put("created_at", offers.createdAt);
        businessValues.put("updated_at", offers.updatedAt);
        businessValues.put("soft_delete", offers.softDelete);
        businessValues.put("user_flag", offers.redeem);
        businessValues.put("favorite_flag", offers.favoriteFlag);
        businessValues.put("myplace_flag", offers.myPlaceFlag);
        businessValues.put("business_points", offers.businessPoints);
        businessValues.put("category_id", offers.categoryId);
        businessValues.put("category_name", offers.categoryName);
        businessValues.put("business_name", offers.businessName);
        businessValues.put("business_image", offers.businessImage);
        businessValues.put("business_logo", offers.businessLogo);
        businessValues.put("location_count", offers.locationCount);
        // The row id returned by insert, -1 when the row is rejected, is not used, and the
        // locations below are written either way.
        sqLiteDatabase.insert(TABLE_FEATURED_OFFERS, null, businessValues);

        // Each attached location is upserted into featured_offers_locations under its own business
        // id, which is the key getAllFeaturedOffers later uses to find it.
        if(offers.locationsModels!=null)
            for (LocationsModel locations:offers.locationsModels) {
                insertOrUpdateFeaturedOffersLocation(locations);
            }

    }

    /**
     * Stores one notification as unread. The date column holds only the day and month text of the
     * moment of the call, with no year or time, so getNotificationList orders by _id rather than
     * by this column.
     */
    public void insertNotifications(String title, String notificationId, String businessName, String type, String message) {
        // inserting notification
        ContentValues businessValues = new ContentValues();
        businessValues.put("title", title);
        businessValues.put("notification_id", notificationId);
        businessValues.put("business_name", businessName);
        businessValues.put("type", type);
        businessValues.put("message", message);
        // The pattern gives a two-digit day followed by the abbreviated month name in the device's
        // default locale; a day of 5 is written as 05.
        businessValues.put("date", new SimpleDateFormat("dd MMM").format(new Date()));
        // The string "0" goes into an INTEGER column, and SQLite's integer affinity stores it as
        // the number 0, which is what the read_status=0 filters in the unread list and count
        // match.
        businessValues.put("read_status", "0");
        sqLiteDatabase.insert(TABLE_NOTIFICATIONS, null, businessValues);

    }

    /**
     * Overwrites every offers row whose offer_id matches with the model's values; it never
     * inserts, so an offer not yet stored stays absent and the returned count of 0 is not checked.
     * Locations attached to the model are not written here, unlike insertOffers.
     */
    public void updateOffers(OffersModel offers) {
        // updating offer
        ContentValues businessValues = new ContentValues();
        businessValues.put("offer_id", offers.offerId);
        businessValues.put("offer_name", offers.offerName);
        businessValues.put("offer_image", offers.offerImage);
        businessValues.put("offer_description", offers.offerDescription);
        businessValues.put("offer_terms", offers.offerTerms);
        businessValues.put("offer_publish_date", offers.offerPublishDate);
        businessValues.put("offer_start_date", offers.offerStartDate);
        businessValues.put("offer_end_date", offers.offerEndDate);
        businessValues.put("business_id", offers.businessId);
        businessValues.put("offer_featured", offers.offerFeatured);
        businessValues.put("offer_point", offers.offerPoint);
        businessValues.put("status", offers.status);
        businessValues.put("notification_day", offers.notificationDay);
        businessValues.put("created_at", offers.createdAt);
        businessValues.put("updated_at", offers.updatedAt);
        businessValues.put("soft_delete", offers.softDelete);
        businessValues.put("user_flag", offers.redeem);
        businessValues.put("favorite_flag", offers.favoriteFlag);
        businessValues.put("myplace_flag", offers.myPlaceFlag);
        businessValues.put("business_points", offers.businessPoints);
        businessValues.put("category_id", offers.categoryId);
        businessValues.put("category_name", offers.categoryName);
        businessValues.put("business_name", offers.businessName);
        businessValues.put("business_image", offers.businessImage);
        businessValues.put("business_logo", offers.businessLogo);
        businessValues.put("location_count", offers.locationCount);
        // offer_id is also among the new values, so it is rewritten with the same id it was
        // matched on; a null offerId in the bind array makes update throw
        // IllegalArgumentException.
        sqLiteDatabase.update(TABLE_OFFERS, businessValues, "offer_id=?", new String[]{offers.offerId});

    }

    /**
     * Adds one row to offers per call, then upserts each attached location into offers_locations.
     * Repeated calls with one offer id leave several rows, all of which updateOffers changes
     * together and getAllOffers returns as separate models.
     */
    public void insertOffers(OffersModel offers) {
        // inserting offer
        ContentValues businessValues = new ContentValues();
        businessValues.put("offer_id", offers.offerId);
        businessValues.put("offer_name", offers.offerName);
        businessValues.put("offer_image", offers.offerImage);
        businessValues.put("offer_description", offers.offerDescription);
        businessValues.put("offer_terms",offers.offerTerms);
        businessValues.put("offer_publish_date", offers.offerPublishDate);
        businessValues.put("offer_start_date", offers.offerStartDate);
        businessValues.put("offer_end_date", offers.offerEndDate);
        businessValues.put("business_id", offers.businessId);
        businessValues.put("offer_featured", offers.offerFeatured);
        businessValues.put("offer_point", offers.offerPoint);
        businessValues.put("status",offers.status);
        businessValues.put("notification_day",offers.notificationDay);
        businessValues.put("created_at", offers.createdAt);
        businessValues.put("updated_at", offers.updatedAt);
        businessValues.put("soft_delete", offers.softDelete);
        businessValues.put("user_flag", offers.redeem);
        businessValues.put("favorite_flag", offers.favoriteFlag);
        businessValues.put("myplace_flag", offers.myPlaceFlag);
        businessValues.put("business_points", offers.businessPoints);
        businessValues.put("category_id", offers.categoryId);
        businessValues.put("category_name", offers.categoryName);
        businessValues.put("business_name", offers.businessName);
        businessValues.put("business_image", offers.businessImage);
        businessValues.put("business_logo", offers.businessLogo);
        businessValues.put("location_count", offers.locationCount);
        // The row id from insert is not used; a rejected row still lets the location loop below
        // run.
        sqLiteDatabase.insert(TABLE_OFFERS, null, businessValues);

        // Locations are keyed by business id, so getAllOffers attaches them to every offer of that
        // business, not only to the offer that brought them in.
        if(offers.locationsModels!=null)
            for (LocationsModel locations:offers.locationsModels) {
                insertOrUpdateOffersLocation(locations);
            }

    }

    /**
     * Copies an offer into reserved_offers with the same column mapping as insertOffers minus
     * location_count, a column that table lacks, and stores none of the offer's locations. Each
     * call adds a row; clearReservedOffers empties the table.
     */
    public void insertReservedOffers(OffersModel offers) {
        // inserting reserved offer
        ContentValues businessValues = new ContentValues();
        businessValues.put("offer_id", offers.offerId);
        businessValues.put("offer_name", offers.offerName);
        businessValues.put("offer_image", offers.offerImage);
        businessValues.put("offer_description", offers.offerDescription);
        businessValues.put("offer_terms",offers.offerTerms);
        businessValues.put("offer_publish_date", offers.offerPublishDate);
        businessValues.put("offer_start_date", offers.offerStartDate);
        businessValues.put("offer_end_date", offers.offerEndDate);
        businessValues.put("business_id", offers.businessId);
        businessValues.put("offer_featured", offers.offerFeatured);
        businessValues.put("offer_point", offers.offerPoint);
        businessValues.put("status",offers.status);
        businessValues.put("notification_day",offers.notificationDay);
        businessValues.put("created_at", offers.createdAt);
        businessValues.put("updated_at", offers.updatedAt);
        businessValues.put("soft_delete", offers.softDelete);
        businessValues.put("user_flag", offers.redeem);
        businessValues.put("favorite_flag", offers.favoriteFlag);
        businessValues.put("myplace_flag", offers.myPlaceFlag);
        businessValues.put("business_points", offers.businessPoints);
        businessValues.put("category_id", offers.categoryId);
        businessValues.put("category_name", offers.categoryName);
        businessValues.put("business_name", offers.businessName);
        businessValues.put("business_image", offers.businessImage);
        businessValues.put("business_logo", offers.businessLogo);
        // No existence check is made, so the same offer saved twice occupies two rows.
        sqLiteDatabase.insert(TABLE_RESERVED_OFFERS, null, businessValues);

    }

    /**
     * Returns every notification, newest first, as a new list. Ordering by the autoincrement _id
     * reverses insertion order because each insert gets a higher id. Errors are printed and
     * whatever was read before the failure is returned, so the list may be partial but is never
     * null.
     */
    public ArrayList<NotificationModel> getNotificationList(){
        ArrayList<NotificationModel> modelArrayList = new ArrayList<>();
        Cursor localCursor = null;
        try {
            // Selecting "*" brings all columns, so each value is looked up by name with
            // getColumnIndex rather than by position, and a column reorder in onCreate does not
            // affect the mapping.
            localCursor = sqLiteDatabase.query(TABLE_NOTIFICATIONS, new String[]{ "*" }, null, null, null, null, "_id DESC");
            // moveToNext returns false at once on an empty table, giving an empty list.
            while (localCursor.moveToNext()) {
                NotificationModel notificationModel = new NotificationModel(
                        localCursor.getInt(localCursor.getColumnIndex("_id")),
                        localCursor.getString(localCursor.getColumnIndex("title")),
                        localCursor.getString(localCursor.getColumnIndex("notification_id")),
                        localCursor.getString(localCursor.getColumnIndex("business_name")),
                        localCursor.getString(localCursor.getColumnIndex("type")),
                        localCursor.getString(localCursor.getColumnIndex("message")),
                        localCursor.getString(localCursor.getColumnIndex("date")),
                        localCursor.getInt(localCursor.getColumnIndex("read_status"))
                );
                modelArrayList.add(notificationModel);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (localCursor != null && !localCursor.isClosed()) {
                localCursor.close();
            }
        }

        return modelArrayList;


    }

    /**
     * Same mapping as getNotificationList, limited to rows whose read_status is still 0; every
     * model it returns therefore carries 0 as its last constructor argument.
     */
    public ArrayList<NotificationModel> getAllUnReadNotificationList(){
        ArrayList<NotificationModel> modelArrayList = new ArrayList<>();
        Cursor localCursor = null;
        try {
            // The filter is written directly into the selection because it has no variable part,
            // so no bind arguments are needed.
            localCursor = sqLiteDatabase.query(TABLE_NOTIFICATIONS, new String[]{ "*" }, "read_status=0", null, null, null, "_id DESC");
            while (localCursor.moveToNext()) {
                NotificationModel notificationModel = new NotificationModel(
                        localCursor.getInt(localCursor.getColumnIndex("_id")),
                        localCursor.getString(localCursor.getColumnIndex("title")),
                        localCursor.getString(localCursor.getColumnIndex("notification_id")),
                        localCursor.getString(localCursor.getColumnIndex("business_name")),
                        localCursor.getString(localCursor.getColumnIndex("type")),
                        localCursor.getString(localCursor.getColumnIndex("message")),
                        localCursor.getString(localCursor.getColumnIndex("date")),
                        localCursor.getInt(localCursor.getColumnIndex("read_status"))
                );
                modelArrayList.add(notificationModel);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (localCursor != null && !localCursor.isClosed()) {
                localCursor.close();
            }
        }

        return modelArrayList;


    }

    /**
     * Sets read_status to 1 on every notification in one statement, since a null where clause
     * matches all rows. Returns the number of rows matched, for example 3 when three notifications
     * exist, whether or not they were already read.
     */
    public int markAllNotificationStatusRead(){
        ContentValues businessValues = new ContentValues();
        businessValues.put("read_status", "1");
        // Like the insert, the string "1" is stored as the integer 1 by the column's affinity,
        // which takes these rows out of the read_status=0 queries.
        return sqLiteDatabase.update(TABLE_NOTIFICATIONS, businessValues, null, null);
    }

    /**
     * Marks a single notification read by its _id, the integer getNotificationList passes into
     * each NotificationModel. The return is 1 when that row exists and 0 when it does not.
     */
    public int updateNotificationStatus(int id){
        ContentValues businessValues = new ContentValues();
        businessValues.put("read_status", "1");
        // id+"" turns the int into the string form that bind arguments require; SQLite compares it
        // with the integer key by number.
        return sqLiteDatabase.update(TABLE_NOTIFICATIONS, businessValues, "_id=?", new String[]{id+""});
    }



    /**
     * Reads businesses into models, each carrying its stored locations from
     * getAllBusinessLocations. The where argument only chooses between two fixed queries: null or
     * empty returns every business, and any other text, whatever it contains, returns only rows
     * whose user_flag is 1. Errors are printed and the businesses read so far are returned.
     */
    public ArrayList<BusinessModel> getAllBusiness(String where) {
        ArrayList<BusinessModel> modelArrayList = new ArrayList<>();
        Cursor localCursor = null;
        try {
            // TextUtils.isEmpty treats both null and the zero-length string as empty, so either
            // one selects the unfiltered query.
            if(TextUtils.isEmpty(where))
                localCursor = sqLiteDatabase.query(TABLE_BUSINESS, new String[]{ "*" }, null, null, null, null, null);
            else
                localCursor = sqLiteDatabase.query(TABLE_BUSINESS, new String[]{ "*" }, "user_flag=1", null, null, null, null);

            while (localCursor.moveToNext()) {
                String businessId = localCursor.getString(localCursor.getColumnIndex("business_id"));
                // Several constructor slots receive empty strings or false instead of stored
                // values. total_offer and location_count are TEXT columns read with getInt, so
                // SQLite converts the text to a number: "12" becomes 12 and text with no leading
                // digits becomes 0. user_flag becomes true only when its integer value is 1. The
                // nested location query runs while this cursor is still open.
                BusinessModel businessModel = new BusinessModel("",
                        localCursor.getString(localCursor.getColumnIndex("user_id")),
                        businessId,"",
                        localCursor.getString(localCursor.getColumnIndex("created_at")),
                        localCursor.getString(localCursor.getColumnIndex("updated_at")),
                        localCursor.getString(localCursor.getColumnIndex("status")),
                        localCursor.getString(localCursor.getColumnIndex("soft_delete")),
                        localCursor.getString(localCursor.getColumnIndex("business_code")),
                        localCursor.getString(localCursor.getColumnIndex("business_name")),
                        localCursor.getString(localCursor.getColumnIndex("business_image")),

                        localCursor.getString(localCursor.getColumnIndex("category_id")),
                        localCursor.getString(localCursor.getColumnIndex("category_name")),
                        "","","","",
                        localCursor.getString(localCursor.getColumnIndex("image_url")),
                        localCursor.getInt(localCursor.getColumnIndex("total_offer")),
                        localCursor.getString(localCursor.getColumnIndex("business_point")),
                        localCursor.getString(localCursor.getColumnIndex("type_code")),
                        localCursor.getString(localCursor.getColumnIndex("last_earned_date")),
                        localCursor.getString(localCursor.getColumnIndex("business_logo")),
                        getAllBusinessLocations(businessId),
                        localCursor.getInt(localCursor.getColumnIndex("location_count")),false,
                        localCursor.getInt(localCursor.getColumnIndex("user_flag"))==1);
                modelArrayList.add(businessModel);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (localCursor != null && !localCursor.isClosed()) {
                localCursor.close();
            }
        }

        return modelArrayList;
    }

    /**
     * Builds featured offers from featured_offers, attaching locations looked up by each offer's
     * business id, so two offers from one business receive the same set of locations. Errors are
     * printed and the offers built so far are returned.
     */
    public ArrayList<OffersModel> getAllFeaturedOffers() {
        ArrayList<OffersModel> modelArrayList = new ArrayList<>();
        Cursor localCursor = null;
        try {
            // No selection or order is given, so every stored featured offer comes back in
            // whatever order SQLite returns the rows.
            localCursor = sqLiteDatabase.query(TABLE_FEATURED_OFFERS, new String[]{ "*" }, null, null, null, null, null);

            while (localCursor.moveToNext()) {
                // The business id is read before the constructor so it can drive the nested
                // location query as well as fill its own slot.
                String businessId = localCursor.getString(localCursor.getColumnIndex("business_id"));
                // Empty strings fill the constructor slots that have no column. business_points
                // and location_count are read as long from TEXT, so non-numeric text yields 0;
                // user_flag, favorite_flag and myplace_flag become true only when their integer
                // value is exactly 1, so a stored "true" or "2" reads as false.
                OffersModel offersModel = new OffersModel(true,
                        localCursor.getString(localCursor.getColumnIndex("offer_id")),
                        localCursor.getString(localCursor.getColumnIndex("offer_name")),
                        localCursor.getString(localCursor.getColumnIndex("offer_image")),
                        localCursor.getString(localCursor.getColumnIndex("offer_description")),
                        localCursor.getString(localCursor.getColumnIndex("offer_terms")),
                        localCursor.getString(localCursor.getColumnIndex("offer_publish_date")),
                        localCursor.getString(localCursor.getColumnIndex("offer_start_date")),
                        localCursor.getString(localCursor.getColumnIndex("offer_end_date")),
                        localCursor.getString(localCursor.getColumnIndex("business_id")),
                        localCursor.getString(localCursor.getColumnIndex("offer_featured")),
                        localCursor.getString(localCursor.getColumnIndex("offer_point")),
                        localCursor.getString(localCursor.getColumnIndex("status")),
                        localCursor.getString(localCursor.getColumnIndex("notification_day")),
                        localCursor.getString(localCursor.getColumnIndex("created_at")),
                        localCursor.getString(localCursor.getColumnIndex("updated_at")),
                        localCursor.getString(localCursor.getColumnIndex("soft_delete")),
                        "","","","","","","","","","",
                        localCursor.getString(localCursor.getColumnIndex("business_name")),
                        localCursor.getString(localCursor.getColumnIndex("business_image")),
                        localCursor.getString(localCursor.getColumnIndex("business_logo")),
                        "","","","",
                        localCursor.getLong(localCursor.getColumnIndex("business_points")),
                        localCursor.getInt(localCursor.getColumnIndex("user_flag"))==1,
                        localCursor.getInt(localCursor.getColumnIndex("favorite_flag"))==1,
                        localCursor.getInt(localCursor.getColumnIndex("myplace_flag"))==1,

                        "","",
                        localCursor.getString(localCursor.getColumnIndex("category_id")),
                        localCursor.getString(localCursor.getColumnIndex("category_name")),
                        "",

                        getAllFeaturedOffersLocations(businessId),
                        localCursor.getLong(localCursor.getColumnIndex("location_count")),
                        getOfferMemberType()
                );
                modelArrayList.add(offersModel);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (localCursor != null && !localCursor.isClosed()) {
                localCursor.close();
            }
        }

        return modelArrayList;
    }

    /**
     * Lists business_locations rows for one business id, with every column of that table mapped
     * back into the model. A null businessId in the bind array makes query throw
     * IllegalArgumentException, which is caught here and yields an empty list.
     */
    public ArrayList<LocationsModel> getAllBusinessLocations(String businessId) {
        ArrayList<LocationsModel> modelArrayList = new ArrayList<>();
        Cursor localCursor = null;
        try {
            // The business id is bound as an argument rather than joined into the selection text,
            // so quotes inside the id do not alter the query.
            localCursor = sqLiteDatabase.query(TABLE_BUSINESS_LOCATIONS, new String[]{ "*" }, "business_id=?", new String[]{businessId}, null, null, null);
            while (localCursor.moveToNext()) {
                // location_address2, which insertOrUpdateBusinessLocation fills from locality, is passed
                // before location_address1. Keep this order in step with the write mapping so the
                // values land back in the same model fields.
                LocationsModel locationsModel = new LocationsModel(
                        localCursor.getString(localCursor.getColumnIndex("location_id")),
                        localCursor.getString(localCursor.getColumnIndex("business_id")),
                        localCursor.getString(localCursor.getColumnIndex("location_address2")),
                        localCursor.getString(localCursor.getColumnIndex("location_address1")),
                        localCursor.getString(localCursor.getColumnIndex("location_city")),
                        localCursor.getString(localCursor.getColumnIndex("state_name")),
                        localCursor.getString(localCursor.getColumnIndex("location_pincode")),
                        localCursor.getString(localCursor.getColumnIndex("location_phone")),
                        localCursor.getString(localCursor.getColumnIndex("location_state_id")),
                        localCursor.getString(localCursor.getColumnIndex("location_code")),
                        localCursor.getString(localCursor.getColumnIndex("location_longitude")),
                        localCursor.getString(localCursor.getColumnIndex("location_latitude")),
                        localCursor.getString(localCursor.getColumnIndex("status")),
                        localCursor.getString(localCursor.getColumnIndex("soft_delete")),
                        localCursor.getString(localCursor.getColumnIndex("created_at")),
                        localCursor.getString(localCursor.getColumnIndex("updated_at")),
                        localCursor.getString(localCursor.getColumnIndex("state_code")),
                        localCursor.getString(localCursor.getColumnIndex("country_code")));
                modelArrayList.add(locationsModel);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (localCursor != null && !localCursor.isClosed()) {
                localCursor.close();
            }
        }

        return modelArrayList;
    }

    /**
     * Lists featured-offer locations by business_id_fk. That table has no soft_delete or
     * updated_at column, so those two constructor slots receive empty strings; the other columns
     * follow the same argument order as getAllBusinessLocations.
     */
    public ArrayList<LocationsModel> getAllFeaturedOffersLocations(String businessId) {
        ArrayList<LocationsModel> modelArrayList = new ArrayList<>();
        Cursor localCursor = null;
        try {
            // The filter column is business_id_fk, the name this table uses for the business id.
            localCursor = sqLiteDatabase.query(TABLE_FEATURED_OFFERS_LOCATIONS, new String[]{ "*" }, "business_id_fk=?", new String[]{businessId}, null, null, null);

            while (localCursor.moveToNext()) {
                LocationsModel locationsModel = new LocationsModel(
                        localCursor.getString(localCursor.getColumnIndex("location_id")),
                        localCursor.getString(localCursor.getColumnIndex("business_id_fk")),
                        localCursor.getString(localCursor.getColumnIndex("location_address2")),
                        localCursor.getString(localCursor.getColumnIndex("location_address1")),
                        localCursor.getString(localCursor.getColumnIndex("location_city")),
                        localCursor.getString(localCursor.getColumnIndex("state_name")),
                        localCursor.getString(localCursor.getColumnIndex("location_pincode")),
                        localCursor.getString(localCursor.getColumnIndex("location_phone")),
                        localCursor.getString(localCursor.getColumnIndex("location_state_id")),
                        localCursor.getString(localCursor.getColumnIndex("location_code")),
                        localCursor.getString(localCursor.getColumnIndex("location_longitude")),
                        localCursor.getString(localCursor.getColumnIndex("location_latitude")),
                        localCursor.getString(localCursor.getColumnIndex("status")),
                        "",
                        localCursor.getString(localCursor.getColumnIndex("created_at")),
                        "",
                        localCursor.getString(localCursor.getColumnIndex("state_code")),
                        localCursor.getString(localCursor.getColumnIndex("country_code")));
                modelArrayList.add(locationsModel);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (localCursor != null && !localCursor.isClosed()) {
                localCursor.close();
            }
        }

        return modelArrayList;
    }

    /**
     * Same mapping as getAllFeaturedOffersLocations but reading offers_locations; both
     * getAllOffers and getAllReservedOffers call it for each offer row.
     */
    public ArrayList<LocationsModel> getAllOffersLocations(String businessId) {
        ArrayList<LocationsModel> modelArrayList = new ArrayList<>();
        Cursor localCursor = null;
        try {
            // An unknown business id simply matches no rows and returns an empty list.
            localCursor = sqLiteDatabase.query(TABLE_OFFERS_LOCATIONS, new String[]{ "*" }, "business_id_fk=?", new String[]{businessId}, null, null, null);

            while (localCursor.moveToNext()) {
                LocationsModel locationsModel = new LocationsModel(
                        localCursor.getString(localCursor.getColumnIndex("location_id")),
                        localCursor.getString(localCursor.getColumnIndex("business_id_fk")),
                        localCursor.getString(localCursor.getColumnIndex("location_address2")),
                        localCursor.getString(localCursor.getColumnIndex("location_address1")),
                        localCursor.getString(localCursor.getColumnIndex("location_city")),
                        localCursor.getString(localCursor.getColumnIndex("state_name")),
                        localCursor.getString(localCursor.getColumnIndex("location_pincode")),
                        localCursor.getString(localCursor.getColumnIndex("location_phone")),
                        localCursor.getString(localCursor.getColumnIndex("location_state_id")),
                        localCursor.getString(localCursor.getColumnIndex("location_code")),
                        localCursor.getString(localCursor.getColumnIndex("location_longitude")),
                        localCursor.getString(localCursor.getColumnIndex("location_latitude")),
                        localCursor.getString(localCursor.getColumnIndex("status")),
                        "",
                        localCursor.getString(localCursor.getColumnIndex("created_at")),
                        "",
                        localCursor.getString(localCursor.getColumnIndex("state_code")),
                        localCursor.getString(localCursor.getColumnIndex("country_code")));
                modelArrayList.add(locationsModel);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (localCursor != null && !localCursor.isClosed()) {
                localCursor.close();
            }
        }

        return modelArrayList;
    }

    /**
     * Returns offers, optionally filtered. A null or empty where returns every row; otherwise the
     * string is passed unchanged as the SQL selection with no bind arguments, so it must be a
     * complete condition on the offers columns, such as favorite_flag=1. A condition SQLite cannot
     * parse makes query throw, which is caught and gives an empty list.
     */
    public ArrayList<OffersModel> getAllOffers(String where) {
        ArrayList<OffersModel> modelArrayList = new ArrayList<>();
        Cursor localCursor = null;
        try {
            if(TextUtils.isEmpty(where))
                localCursor = sqLiteDatabase.query(TABLE_OFFERS, new String[]{ "*" }, null, null, null, null, null);
            else
                localCursor = sqLiteDatabase.query(TABLE_OFFERS, new String[]{ "*" }, where, null, null, null, null);

            while (localCursor.moveToNext()) {
                // Each offer's locations come from offers_locations by this business id, so offers
                // of the same business share one location set.
                String businessId = localCursor.getString(localCursor.getColumnIndex("business_id"));
                OffersModel offersModel = new OffersModel(true,
                        localCursor.getString(localCursor.getColumnIndex("offer_id")),
                        localCursor.getString(localCursor.getColumnIndex("offer_name")),
                        localCursor.getString(localCursor.getColumnIndex("offer_image")),
                        localCursor.getString(localCursor.getColumnIndex("offer_description")),
                        localCursor.getString(localCursor.getColumnIndex("offer_terms")),
                        localCursor.getString(localCursor.getColumnIndex("offer_publish_date")),
                        localCursor.getString(localCursor.getColumnIndex("offer_start_date")),
                        localCursor.getString(localCursor.getColumnIndex("offer_end_date")),
                        localCursor.getString(localCursor.getColumnIndex("business_id")),
                        localCursor.getString(localCursor.getColumnIndex("offer_featured")),
                        localCursor.getString(localCursor.getColumnIndex("offer_point")),
                        localCursor.getString(localCursor.getColumnIndex("status")),
                        localCursor.getString(localCursor.getColumnIndex("notification_day")),
                        localCursor.getString(localCursor.getColumnIndex("created_at")),
                        localCursor.getString(localCursor.getColumnIndex("updated_at")),
                        localCursor.getString(localCursor.getColumnIndex("soft_delete")),
                        "","","","","","","","","","",
                        localCursor.getString(localCursor.getColumnIndex("business_name")),
                        localCursor.getString(localCursor.getColumnIndex("business_image")),
                        localCursor.getString(localCursor.getColumnIndex("business_logo")),
                        "","","","",
                        localCursor.getLong(localCursor.getColumnIndex("business_points")),
                        localCursor.getInt(localCursor.getColumnIndex("user_flag"))==1,
                        localCursor.getInt(localCursor.getColumnIndex("favorite_flag"))==1,
                        localCursor.getInt(localCursor.getColumnIndex("myplace_flag"))==1,

                        "","",
                        localCursor.getString(localCursor.getColumnIndex("category_id")),
                        localCursor.getString(localCursor.getColumnIndex("category_name")),
                        "",

                        getAllOffersLocations(businessId),
                        localCursor.getLong(localCursor.getColumnIndex("location_count")),
                        getOfferMemberType()
                );
                modelArrayList.add(offersModel);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (localCursor != null && !localCursor.isClosed()) {
                localCursor.close();
            }
        }

        return modelArrayList;
    }

    /**
     * Reads offers rows whose user_flag is 1, the column insertOffers and updateOffers fill from
     * the model's redeem value, using the same mapping and location lookup as getAllOffers. Errors
     * are printed and the offers built so far are returned.
     */
    public ArrayList<OffersModel> getAllReservedOffers() {
        ArrayList<OffersModel> modelArrayList = new ArrayList<>();
        Cursor localCursor = null;
        try {
            // The filter compares the TEXT column with the integer 1; SQLite's text affinity turns
            // the 1 into "1" before comparing, so only rows holding exactly that text match.
            localCursor = sqLiteDatabase.query(TABLE_OFFERS, new String[]{ "*" }, "user_flag=1", null, null, null, null);


            while (localCursor.moveToNext()) {
                String businessId = localCursor.getString(localCursor.getColumnIndex("business_id"));
                OffersModel offersModel = new OffersModel(true,
                        localCursor.getString(localCursor.getColumnIndex("offer_id")),
                        localCursor.getString(localCursor.getColumnIndex("offer_name")),
                        localCursor.getString(localCursor.getColumnIndex("offer_image")),
                        localCursor.getString(localCursor.getColumnIndex("offer_description")),
                        localCursor.getString(localCursor.getColumnIndex("offer_terms")),
                        localCursor.getString(localCursor.getColumnIndex("offer_publish_date")),
                        localCursor.getString(localCursor.getColumnIndex("offer_start_date")),
                        localCursor.getString(localCursor.getColumnIndex("offer_end_date")),
                        localCursor.getString(localCursor.getColumnIndex("business_id")),
                        localCursor.getString(localCursor.getColumnIndex("offer_featured")),
                        localCursor.getString(localCursor.getColumnIndex("offer_point")),
                        localCursor.getString(localCursor.getColumnIndex("status")),
                        localCursor.getString(localCursor.getColumnIndex("notification_day")),
                        localCursor.getString(localCursor.getColumnIndex("created_at")),
                        localCursor.getString(localCursor.getColumnIndex("updated_at")),
                        localCursor.getString(localCursor.getColumnIndex("soft_delete")),
                        "","","","","","","","","","",
                        localCursor.getString(localCursor.getColumnIndex("business_name")),
                        localCursor.getString(localCursor.getColumnIndex("business_image")),
                        localCursor.getString(localCursor.getColumnIndex("business_logo")),
                        "","","","",
                        localCursor.getLong(localCursor.getColumnIndex("business_points")),
                        localCursor.getInt(localCursor.getColumnIndex("user_flag"))==1,
                        localCursor.getInt(localCursor.getColumnIndex("favorite_flag"))==1,
                        localCursor.getInt(localCursor.getColumnIndex("myplace_flag"))==1,

                        "","",
                        localCursor.getString(localCursor.getColumnIndex("category_id")),
                        localCursor.getString(localCursor.getColumnIndex("category_name")),
                        "",

                        getAllOffersLocations(businessId),
                        localCursor.getLong(localCursor.getColumnIndex("location_count")),
                        getOfferMemberType()
                );
                modelArrayList.add(offersModel);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (localCursor != null && !localCursor.isClosed()) {
                localCursor.close();
            }
        }

        return modelArrayList;
    }

    /**
     * Returns a new empty list on each call, so every offer built by the readers gets its own list
     * object rather than one shared instance.
     */
    private ArrayList<String> getOfferMemberType() {
        ArrayList<String> memberTypeArrayList = new ArrayList<>();
        return memberTypeArrayList;
    }

    /**
     * Deletes all rows from the eight tables in sequence without a transaction; an exception stops
     * at the failing table, leaves later tables untouched and is only printed. Deleting rows does
     * not reset AUTOINCREMENT counters, so new rows continue from the previous highest id.
     */
    public void clearDatabase(){
        try {
            // A null where clause passed to delete removes every row of the table while keeping
            // the table itself.
            sqLiteDatabase.delete(TABLE_BUSINESS, null, null);
            sqLiteDatabase.delete(TABLE_BUSINESS_LOCATIONS, null, null);
            sqLiteDatabase.delete(TABLE_OFFERS, null, null);
            sqLiteDatabase.delete(TABLE_OFFERS_LOCATIONS, null, null);
            sqLiteDatabase.delete(TABLE_FEATURED_OFFERS, null, null);
            sqLiteDatabase.delete(TABLE_FEATURED_OFFERS_LOCATIONS, null, null);
            sqLiteDatabase.delete(TABLE_NOTIFICATIONS, null, null);
            sqLiteDatabase.delete(TABLE_RESERVED_OFFERS, null, null);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Empties reserved_offers only; no location table is tied to it.
     */
    public void clearReservedOffers(){
        try {
            sqLiteDatabase.delete(TABLE_RESERVED_OFFERS, null, null);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Empties featured offers together with their locations, so the next insertFeaturedOffers
     * calls start from two empty tables; an exception on the first delete skips the second.
     */
    public void clearFeaturedOffers(){
        try {
            sqLiteDatabase.delete(TABLE_FEATURED_OFFERS, null, null);
            sqLiteDatabase.delete(TABLE_FEATURED_OFFERS_LOCATIONS, null, null);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Empties offers and offers_locations. Because offer locations are keyed by business, this
     * also removes the locations that getAllReservedOffers would attach.
     */
    public void clearOffers(){
        try {
            sqLiteDatabase.delete(TABLE_OFFERS, null, null);
            sqLiteDatabase.delete(TABLE_OFFERS_LOCATIONS, null, null);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Counts unread notifications by fetching all matching rows and taking the cursor's row count.
     * The return inside try still runs the finally block, so the cursor is closed only after
     * getCount has produced the value.
     */
    public int getNotificationsCount() {
        Cursor localCursor = null;
        try {
            localCursor = sqLiteDatabase.query(TABLE_NOTIFICATIONS, new String[]{ "*" }, "read_status=0", null, null, null, null);


            return localCursor!=null?localCursor.getCount():0;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (localCursor != null && !localCursor.isClosed()) {
                localCursor.close();
            }
        }

        // Reached only when the query or the count threw; the error has been printed and 0 is
        // reported as the unread count.
        return 0;
    }
}

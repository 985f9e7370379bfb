/*
 * Holds string keys shared across the app. WS_APP_TYPE and WS_APP_TYPE_NAME give the "app_type"
 * field and its "consumer" value that go into web-service JSON bodies, as in the forgot-PIN
 * request. The remaining keys form two groups, one headed by PREF_USER for profile values and one
 * headed by PREF_LOGIN for token and login values. Each value is the literal key string stored or
 * sent, so changing one makes previously stored data under the old key unreachable.
 */
package com.calvevik.prilo.util;

public class Constants {

	public static final String GCM_DEVICE_ID = "gcm_device_id";

	public static final String WS_APP_TYPE = "app_type";
	public static final String WS_APP_TYPE_NAME = "consumer";
	
	public static final String PREF_USER = "user_pref";
    /**
     * Same string as PREF_LOGIN_USER_ID; if both are written to one store, the later write
     * overwrites the earlier one.
     */
    public static final String PREF_USER_ID = "user_id";
    public static final String PREF_USER_FIRST_NAME = "user_first_name";
    public static final String PREF_USER_LAST_NAME = "user_last_name";
    public static final String PREF_USER_MOBILE_NUMBER = "user_mobile_number";
    public static final String PREF_USER_EMAIL = "user_email";
    public static final String PREF_USER_LOCATION_ID = "user_location_id";
    public static final String PREF_USER_PROFILE_IMAGE = "user_profile_image";
    public static final String PREF_USER_BIRTH_DAY = "consumer_birthdate";
    public static final String PREF_USER_ANNIVERSARY = "consumer_anniversary";
    public static final String PREF_USER_TITLE = "user_title";
    public static final String PREF_USER_STATE = "user_state";
    public static final String PREF_USER_CITY = "user_city";
    public static final String PREF_USER_ZOOP_POINTS = "zoop_points";
    public static final String PREF_USER_ORGANIZATION_NAME = "user_organization";
    public static final String PREF_USER_ORGANIZATION_ID = "user_organization_id";
    public static final String PREF_USER_TOTAL_RESERVED_OFFERS = "total_offers";
    public static final String PREF_USER_TOTAL_NOTIFICATION = "notify_flag";

    public static final String PREF_LOGIN = "login_pref";
    public static final String PREF_LOGIN_TOKEN = "token";
    public static final String PREF_LOGIN_USER_ID = "user_id";
    public static final String PREF_LOGIN_MOBILE_NUMBER = "mobile_number";
    public static final String PREF_LOGIN_PASS_CODE = "pass_code";

    public static final int NOTIFICATION_LIST_CLICK = 2;


}

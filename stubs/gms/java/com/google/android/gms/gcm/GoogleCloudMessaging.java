/*
 * Stand-in for the GCM client (not served by any registry): only the scope name that
 * InstanceID.getToken takes.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}

/*
 * A plain mutable holder for one notification's values. It has no Gson annotations and no Parcel
 * support, so it is filled only through the constructor or by setting its public fields.
 */
package com.calvevik.prilo.model;

public class NotificationModel {
    /**
     * Two identifiers are kept: id is an int and notificationId a String, each set from its own
     * constructor argument.
     */
    public int id;
    public String title;
    public String notificationId;
    public String businessName;
    public String type;
    public String message;
    public String notificationDate;
    public int readStatus;

    public NotificationModel(int id, String title, String notificationId, String businessName,
                             String type, String message, String notificationDate, int readStatus) {
        this.id = id;
        this.title = title;
        this.notificationId = notificationId;
        this.businessName = businessName;
        this.type = type;
        this.message = message;
        this.notificationDate = notificationDate;
        this.readStatus = readStatus;
    }
}

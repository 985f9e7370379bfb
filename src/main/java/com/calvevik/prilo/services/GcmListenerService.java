/*
 * Turns each incoming GCM push into a stored record and a single grouped status-bar notification.
 * onMessageReceived takes the "message" payload, hands it to sendNotification, then sends the
 * local broadcast "action.notification.message" so any registered in-app receiver can refresh.
 * sendNotification parses the JSON and saves it through the application's database helper. Only
 * when notifications are enabled and a user is logged in does it pick the screen to open, list
 * every unread message in an inbox style, and post the notification under one fixed id.
 */
package com.calvevik.prilo.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.calvevik.prilo.PriloApplication;
import com.calvevik.prilo.R;
import com.calvevik.prilo.model.NotificationModel;
import com.calvevik.prilo.ui.NotificationsActivity;
import com.calvevik.prilo.ui.OfferDetailsActivity;
import com.calvevik.prilo.ui.PlaceActivity;
import com.calvevik.prilo.ui.SplashActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {
    private static final String TAG = "MyGcmListenerService";

    private static int count = 0;

    /**
     * Takes the builder because on Lollipop and later it also sets the white accent colour on it
     * as a side effect; older versions get the other icon and no colour.
     */
    private int getNotificationIcon(NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(getResources().getColor(R.color.white));
            return R.drawable.push_lolipop;
        } else {
            return R.drawable.push;
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) {

        PriloApplication mApplication = (PriloApplication) getApplication();

        String title = "";
        String businessId = "";
        String businessName = "";
        String type = "";
        String content = "";
        // Any parse or database failure is only logged. Fields read before the failure keep their
        // values and the rest stay empty, so an unparsable message still reaches the checks below
        // with type "" and falls to the default route.
        try {
            JSONObject jsonObj = new JSONObject(message);

            title = jsonObj.optString("title");
            // A missing or non-numeric "id" yields 0, so businessId becomes "0".
            businessId = jsonObj.optInt("id") + "";
            businessName = jsonObj.optString("business_name");
            type = jsonObj.optString("type");
            content = jsonObj.optString("message");

            // The record is stored before the preference check, so messages are kept even when
            // nothing will be shown.
            mApplication.getDatabaseHelper().insertNotifications(title, businessId, businessName, type, content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences userPref = getSharedPreferences("user_pref", MODE_PRIVATE);
        SharedPreferences loginPref = getSharedPreferences("login_pref", MODE_PRIVATE);

        String userId = loginPref.getString("user_id", "");

        // Posting stops here when "notify_flag" is anything other than "1" or when no user id is
        // stored. Case is ignored, and an unset flag counts as "1".
        if (!userPref.getString("notify_flag", "1").equalsIgnoreCase("1") || (TextUtils.isEmpty(loginPref.getString("user_id", "")))) {
            return;
        }

        Class notifyReceivingActivity = null;

        // Routes by type: "offer" opens OfferDetailsActivity, "business" opens PlaceActivity, and
        // anything else opens NotificationsActivity with businessId forced to "1".
        switch (type) {
            case "offer":
                notifyReceivingActivity = OfferDetailsActivity.class;
                break;
            case "business":
                notifyReceivingActivity = PlaceActivity.class;
                break;
            default:
                notifyReceivingActivity = NotificationsActivity.class;
                businessId = "1";
                break;
        }

        if (userId == null || userId.isEmpty() || userId.equals("")) {
            notifyReceivingActivity = SplashActivity.class;
        }

        Intent notifyWillBeReceivedIntent = null;


        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(
                        getApplicationContext());
        PendingIntent contentIntent = null;
        // Shown as the notification's number badge through setNumber below.
        int notificationsCount = mApplication.getDatabaseHelper().getNotificationsCount();


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        // Every unread record returned by the helper becomes one line of the expanded inbox view.
        ArrayList<NotificationModel> messageList = mApplication.getDatabaseHelper().getAllUnReadNotificationList();
        Iterator<NotificationModel> iter = messageList.iterator();
        while (iter.hasNext()) {

            NotificationModel model = iter.next();

            inboxStyle.addLine(model.message);
        }
        // With two or more unread messages, a tap opens the notifications list instead of the
        // per-type screen, whatever the type was.
        if (messageList.size() > 1) {

            notifyReceivingActivity = NotificationsActivity.class;
        }
        if (null != notifyReceivingActivity) {
            notifyWillBeReceivedIntent = new Intent(GcmListenerService.this,
                    notifyReceivingActivity);
            // The target screen receives the id in the "notification" extra. REORDER_TO_FRONT
            // brings an already running instance forward instead of starting another.
            notifyWillBeReceivedIntent.putExtra("notification", businessId);
            notifyWillBeReceivedIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notifyWillBeReceivedIntent, 0);
        }

        builder.setSmallIcon(getNotificationIcon(builder))
                .setContentTitle("Zoop")
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setNumber(notificationsCount)
                .setAutoCancel(true)
                .setTicker("Zoop")
                .setSound(defaultSoundUri)
                .setGroup("prilo_notifications")
                .setGroupSummary(true)
                .setSubText("Zoop")
                .setStyle(inboxStyle);


        // This Notification is built only to collect the default flags. The sound and vibration
        // bits are OR-ed in and copied back to the builder before the real build.
        Notification mNotification = builder.getNotification();
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        mNotification.defaults |= Notification.DEFAULT_VIBRATE;

        // Replaces the content intent set above with one from a TaskStackBuilder.
        // FLAG_UPDATE_CURRENT with request code 2 makes a reused PendingIntent carry the new
        // businessId extra.
        if (null != notifyReceivingActivity) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
            stackBuilder.addNextIntent(notifyWillBeReceivedIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(2, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
        }

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes every new push replace the previous notification rather than add
        // another.
        mNotificationManager.notify(1, builder.setDefaults(mNotification.defaults).build());
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");

        sendNotification(message);

        // The broadcast goes out after the notification work, even when sendNotification returned
        // early.
        Intent intent = new Intent("action.notification.message");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}

/*
 * Lists the notifications stored in the application's database, expands or collapses a message on
 * tap and marks it read. onCreate reads the launch's notification id into id, then
 * initializeComponents builds the toolbar and RecyclerView around one shared list that
 * getNotificationData refills in place. While the activity is resumed, a local broadcast receiver
 * reloads that list on each "action.notification.message" broadcast. A non-zero id makes back
 * navigation open MainActivity.
 */
package com.calvevik.prilo.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calvevik.prilo.AnalyticsTrackers;
import com.calvevik.prilo.MainActivity;
import com.calvevik.prilo.PriloApplication;
import com.calvevik.prilo.R;
import com.calvevik.prilo.adapter.NotificationsRecylerAdapter;
import com.calvevik.prilo.model.NotificationModel;
import com.calvevik.prilo.util.RecyclerItemClickListener;
import com.calvevik.prilo.util.SimpleDividerItemDecoration;

import java.util.ArrayList;

/**
 * show all notifications to user that are in the local database (DatabaseHelper).
 * The list is refreshed when a notification broadcast arrives.
 */
public class NotificationsActivity extends AppCompatActivity {

    /**
     * A single list instance is shared with the adapter; getNotificationData clears and refills it
     * rather than replacing it, so the adapter keeps seeing current rows.
     */
    ArrayList<NotificationModel> listNotifications;
    private RecyclerView recyclerViewNotifications;
    private Toolbar toolbar;
    PriloApplication priloApplication;
    NotificationsRecylerAdapter adapter;
    private NotificationReceiver notificationReceiver;
    /**
     * Taken from the "notification" extra or from saved state; 0 when none was supplied.
     */
    private int id = 0;

    /**
     * Needs toolbar and listNotifications to exist, so it is only called after
     * initializeComponents has created them. A count of 3 from getNotificationsCount gives the
     * title text followed by " (3)"; an empty list shows the plain title.
     */
    final void getNotificationData() {
        listNotifications.clear();
        listNotifications.addAll(priloApplication.getDatabaseHelper().getNotificationList());
        if(listNotifications.size() > 0) {
            int count = priloApplication.getDatabaseHelper().getNotificationsCount();
            toolbar.setTitle(getString(R.string.actionbar_title_notifications) + " ("+ count +")");
        } else {
            toolbar.setTitle(getString(R.string.actionbar_title_notifications));
        }

    }

    private void initializeComponents() {

        toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        // The title is set before setSupportActionBar; later changes go through toolbar.setTitle
        // in getNotificationData.
        toolbar.setTitle(getString(R.string.actionbar_title_notifications));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setIcon(R.drawable.ic_back_navigation);
        }

        listNotifications = new ArrayList<>();

        // Obtain the shared Tracker instance.
        Tracker tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        tracker.setScreenName("Consumer : Notifications");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        recyclerViewNotifications = (RecyclerView) findViewById(R.id.recyclerViewNotifications);

        // Loads the rows before the adapter is created, so the adapter starts with them.
        getNotificationData();

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerViewNotifications.setLayoutManager(manager);
        recyclerViewNotifications.addItemDecoration(new SimpleDividerItemDecoration(this));
        adapter = new NotificationsRecylerAdapter(this, listNotifications);
        recyclerViewNotifications.setAdapter(adapter);
        recyclerViewNotifications.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerViewNotifications,
                new RecyclerItemClickListener.OnItemClickListener() {
                    // getMaxLines needs API 16, Jelly Bean.
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onItemClick(View view, int position) {
                        TextView txt = (TextView) view.findViewById(R.id.txtMessage);
                        // Toggles between a 2-line preview and up to 15 lines; a view at 2 or
                        // fewer lines expands.
                        if (txt.getMaxLines() <= 2) {
                            txt.setMaxLines(15);
                        } else {
                            txt.setMaxLines(2);
                        }

                        // Mark the notification as read
                        if(listNotifications.get(position).readStatus == 0) {
                            // Any value other than -1 from updateNotificationStatus counts as
                            // success, and only then is the in-memory item flagged read and the
                            // list redrawn.
                            int rowsUpdated = priloApplication.getDatabaseHelper().updateNotificationStatus(listNotifications.get(position).id);
                            if(rowsUpdated != -1) {
                                listNotifications.get(position).readStatus = 1;
                                adapter.notifyDataSetChanged();
                            }
                        }

                        // Reloads the list and the title count from the database after each tap.
                        getNotificationData();

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A non-zero id opens MainActivity after the normal back handling and finishes this
        // screen.
        if (id != 0) {
            startActivity(new Intent(NotificationsActivity.this, MainActivity.class));
            finish();
        }
        overridePendingTransition(R.anim.activity_anim_slide_left_in, R.anim.activity_anim_slide_left_out);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving id lets a recreated activity keep the same back behaviour.
        outState.putInt("notification", id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        priloApplication = (PriloApplication)getApplication();

        // Extras are read only on a first launch. After a state restore, id comes from the saved
        // state.
        if (savedInstanceState != null) {
            // After recreation, id comes from saved state rather than from the intent.
            id = savedInstanceState.getInt("notification");
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                id = 0;
            } else {
                if (extras.getString("notification") != null) {
                    // The extra arrives as a string and is parsed to an int; without it id stays
                    // 0.
                    id = Integer.parseInt(extras
                            .getString("notification"));
                }
            }
        }

        initializeComponents();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, so it captures no activity implicitly; it holds the activity explicitly and is
     * registered only between onResume and onPause.
     */
    static class NotificationReceiver extends BroadcastReceiver {

        final NotificationsActivity activity;

        NotificationReceiver(NotificationsActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.getNotificationData();
            // The adapter is notified only when the reloaded list has items.
            if (!activity.listNotifications.isEmpty()) {
                activity.adapter.notifyDataSetChanged();
            }
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with onResume, so broadcasts are handled only while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                notificationReceiver);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created and registered on each resume.
        notificationReceiver = new NotificationReceiver(this);
        IntentFilter filter = new IntentFilter(
                "action.notification.message");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                notificationReceiver, filter);
    }
}

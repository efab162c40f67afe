/*
 * Schedules local notifications for a Unity app on Android, and removes or cancels them.
 * Scheduling builds a broadcast intent to NotificationPublisher with the notification details as
 * extras. It wraps that intent in a PendingIntent keyed by the notification id, sets an
 * elapsed-time alarm, and records the id in a private SharedPreferences file.
 * CancelAllNotifications reads those ids back to rebuild matching PendingIntents, cancels each
 * alarm, then clears the record. Init should run first, because the static packageName it stores
 * is copied into every scheduled intent.
 */
package com.lorravan.aimnotificationplugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import com.unity3d.player.UnityPlayer;

public class NotificationScheduler {

    /**
     * Ids at or below this value collapse to it, so all such calls share one alarm slot:
     * scheduling id -5 and then id 0 leaves only the second alarm.
     */
    private static final int DEFAULT_NOTIFICATION_ID = 0;

    private static final String CHANNEL_ID = "DEFAULT_CHANNEL";
    private static final String CHANNEL_NAME = "DEFAULT";
    /**
     * The preferences file whose keys are scheduled ids written as decimal strings; the stored
     * value is always true and only the keys are read.
     */
    private static final String SCHEDULED_IDS = "ScheduledNotificationIds";

    /**
     * Shared static state that stays null until Init runs, in which case intents carry a null
     * packageName extra.
     */
    public static String packageName;

    public static void Init(String packageNamePass)
    {
        packageName = packageNamePass;
    }

    public static void SetupNotification(int id, String title, String message, String smallIcon, String largeIcon, int delay)
    {
        SetupNotification(id, title, message, smallIcon, largeIcon, delay, false);
    }

    /**
     * Same as the plain overload except that it sets the expandable flag, which
     * NotificationPublisher reads from the extras.
     */
    public static void SetupExpandableNotification(int id, String title, String message, String smallIcon, String largeIcon, int delay)
    {
        SetupNotification(id, title, message, smallIcon, largeIcon, delay, true);
    }

    public static void SetupNotification(int id, String title, String message, String smallIcon, String largeIcon, int delay, boolean expandable)
    {
        // Runs on every schedule so the channel exists on API 26+ before any alarm can fire.
        CreateNotificationChannel();

        Activity unityActivity = UnityPlayer.currentActivity;
        Intent notificationPublishParameters = new Intent(unityActivity, NotificationPublisher.class);

        notificationPublishParameters.putExtra( "channelId", CHANNEL_ID );

        // use default id if none was passed in (or 0)
        if (id > DEFAULT_NOTIFICATION_ID) {
            notificationPublishParameters.putExtra("notificationId", id);
        } else {
            notificationPublishParameters.putExtra("notificationId", DEFAULT_NOTIFICATION_ID);
        }

        notificationPublishParameters.putExtra( "packageName", packageName );
        notificationPublishParameters.putExtra( "title", title );
        notificationPublishParameters.putExtra( "text", message );
        notificationPublishParameters.putExtra( "smallIcon", smallIcon );
        notificationPublishParameters.putExtra( "largeIcon", largeIcon );
        notificationPublishParameters.putExtra( "expandable", expandable );


        // One alarm per id, kept for CancelAllNotifications; the same id replaces its alarm.
        int requestCode = notificationPublishParameters.getIntExtra("notificationId", DEFAULT_NOTIFICATION_ID);
        // The id is recorded before the alarm is set; apply writes to disk asynchronously.
        unityActivity.getSharedPreferences(SCHEDULED_IDS, Context.MODE_PRIVATE).edit().putBoolean(String.valueOf(requestCode), true).apply();
        // With FLAG_UPDATE_CURRENT, an existing PendingIntent for this request code has its extras
        // replaced, so rescheduling an id also updates the title, text and icons.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(unityActivity, requestCode, notificationPublishParameters, PendingIntent.FLAG_UPDATE_CURRENT );

        AlarmManager alarmManager = (AlarmManager) unityActivity.getSystemService(Context.ALARM_SERVICE);
        // delay is in seconds: 60 gives 60000 ms after now. The elapsed-since-boot clock ignores
        // wall-clock changes and wakes the device.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay * 1000L, pendingIntent );
    }


    public static void HideAllNotifications()
    {
        Activity unityActivity = UnityPlayer.currentActivity;

        NotificationManager notificationManager = (NotificationManager) unityActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // This only removes notifications already posted; alarms still pending will post theirs
        // later.
        notificationManager.cancelAll();
    }

    public static void HideNotification(int id)
    {
        Activity unityActivity = UnityPlayer.currentActivity;

        NotificationManager notificationManager = (NotificationManager) unityActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id must be the one the intent carried, so a notification scheduled with a
        // non-positive id is removed with 0.
        notificationManager.cancel(id);
    }

    public static void CancelAllNotifications()
    {
        Activity unityActivity = UnityPlayer.currentActivity;

        // The bare intent has no extras, yet it still matches each stored request code.
        Intent notification = new Intent(unityActivity, NotificationPublisher.class);
        // Matches each scheduled alarm because extras are not compared.
        SharedPreferences scheduledIds = unityActivity.getSharedPreferences(SCHEDULED_IDS, Context.MODE_PRIVATE);
        AlarmManager alarmManager = (AlarmManager) unityActivity.getSystemService(Context.ALARM_SERVICE);
        for (String id : scheduledIds.getAll().keySet()) {
            // Keys are only ever written from String.valueOf of an int, so parsing restores the
            // original request code.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(unityActivity, Integer.parseInt(id), notification, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.cancel(pendingIntent);
        }
        // The record is cleared only after every recorded alarm has been cancelled.
        scheduledIds.edit().clear().apply();
    }

    private static void CreateNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);

            Activity unityActivity = UnityPlayer.currentActivity;

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) unityActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }
}

/*
 * Receives the broadcast an alarm delivers and posts one notification built only from that
 * intent's extras: title, text, icon names, channel id, an expandable flag and the id. Nothing is
 * kept between calls, so every intent must carry all of these itself.
 */
package com.lorravan.aimnotificationplugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;

public class NotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only the default package for the icon lookups; a fully qualified name such as
        // android:drawable/star_on resolves in the android package instead, which the scheduler
        // test checks as android.R.drawable.star_on.
        String packageName = intent.getStringExtra("packageName");
        String text = intent.getStringExtra("text");
        Resources resources = context.getResources();

        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(text)
                .setSmallIcon(resources.getIdentifier(intent.getStringExtra("smallIcon"), "drawable", packageName))
                .setLargeIcon(BitmapFactory.decodeResource(resources, resources.getIdentifier(intent.getStringExtra("largeIcon"), "drawable", packageName)));

        // Notification channels exist only from Android 8.0 on, so older builders get no channel
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(intent.getStringExtra("channelId"));
        }
        // A missing extra counts as false, which gives a plain one-line notification.
        if (intent.getBooleanExtra("expandable", false)) {
            builder.setStyle(new Notification.BigTextStyle().bigText(text));
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing id falls back to 0, and posting again under an id that is already shown
        // replaces that notification.
        notificationManager.notify(intent.getIntExtra("notificationId", 0), builder.build());
    }
}

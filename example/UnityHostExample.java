// Plays Unity's part under Robolectric: hands the plug-ins an activity and calls them as the game's C# does.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;

import com.dormerex.natper.NativePermissions;
import com.dormerex.rallyhum.BuildConfig;
import com.lorravan.aimnotificationplugin.NotificationScheduler;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Fully qualified as package:type/entry, so the icon lookup finds the platform star drawable
     * rather than searching the app's own package.
     */
    private static final String STAR = "android:drawable/star_on";

    private Activity activity;

    @Test
    public void run() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        // The plug-in calls below take no context, so this static field is how the host hands them
        // the activity; it is set before Init runs.
        UnityPlayer.currentActivity = activity;
        NotificationScheduler.Init(BuildConfig.APPLICATION_ID);

        NotificationScheduler.SetupNotification(1, "Fuel full", "Back to the track!", STAR, STAR, 60);
        NotificationScheduler.SetupExpandableNotification(2, "New rally", "Three stages, from today.", STAR, STAR, 3600);
        // Two alarms are pending and each fire() takes one and posts its notification, so after
        // both calls #1 and #2 are on show.
        fire();
        fire();
        // Removes only the posted #1; #2 stays, as the next listing prints.
        NotificationScheduler.HideNotification(1);
        show("After HideNotification(1)");
        NotificationScheduler.SetupNotification(3, "Prize", "Your prize waits.", STAR, STAR, 600);
        // #3 is cancelled before its alarm fires, so it never shows; NotificationSchedulerTest
        // expects the pending count printed below to be 0.
        NotificationScheduler.CancelAllNotifications();
        System.out.println("CancelAllNotifications: alarms pending " + shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().size());

        NativePermissions permissions = new NativePermissions(activity);
        System.out.println("IsPermissionGranted: " + permissions.IsPermissionGranted());
        permissions.RequestPermission();
        // The shadow records the request instead of showing a dialog; NativePermissionsTest
        // expects WRITE_EXTERNAL_STORAGE with request code 0.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("RequestPermission asked for " + request.requestedPermissions[0] + ", code " + request.requestCode);
    }

    private void fire() throws Exception {
        // getNextScheduledAlarm removes the alarm from the shadow's list, and send() delivers its
        // PendingIntent at once, whatever its due time.
        shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        // The broadcast is handled on the main looper, so idling it posts the notification before
        // show() reads the active list.
        ShadowLooper.idleMainLooper();
        show("Alarm fired");
    }

    private void show(String step) {
        // Lists every notification still posted, so each step prints the whole current set.
        for (StatusBarNotification shown : activity.getSystemService(NotificationManager.class).getActiveNotifications()) {
            System.out.println(step + ": shows #" + shown.getId() + " " + shown.getNotification().extras.getString(Notification.EXTRA_TITLE) + ": " + shown.getNotification().extras.getString(Notification.EXTRA_TEXT));
        }
    }
}

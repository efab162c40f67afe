/*
 * Drives NotificationScheduler's static calls as the game would and checks both halves of the
 * path: the alarm each call puts on the AlarmManager shadow, and the notification posted once that
 * alarm's broadcast is delivered. Every test starts from setUp, which puts a fresh activity in
 * UnityPlayer.currentActivity and calls Init before any scheduling. Alarms are fired by hand, so
 * their due times are checked but never waited for.
 */
package com.lorravan.aimnotificationplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.SystemClock;

import com.dormerex.rallyhum.BuildConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationSchedulerTest {

    private static final String STAR = "android:drawable/star_on";
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        NotificationScheduler.Init(BuildConfig.APPLICATION_ID);
    }

    /**
     * Takes the next alarm off the shadow, delivers its broadcast, runs the main looper so it is
     * handled, then returns whatever is posted under id, or null if nothing is.
     */
    private Notification fire(int id) throws Exception {
        alarms.getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        return notifications.getNotification(id);
    }

    @Test
    public void scheduledNotificationIsDueAfterDelayAndShowsOnFire() throws Exception {
        // Read before scheduling, so the expected trigger time is this value plus the delay in
        // milliseconds; a 60 s delay gives now + 60000.
        long now = SystemClock.elapsedRealtime();
        NotificationScheduler.SetupNotification(7, "Title", "Text", STAR, STAR, 60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(now + 60000, alarm.triggerAtTime);

        Notification notification = fire(7);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(android.R.drawable.star_on, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // The test requires the DEFAULT_CHANNEL channel itself to be registered as well, not only
        // named on the notification.
        assertEquals("DEFAULT_CHANNEL", notification.getChannelId());
        assertNotNull(UnityPlayer.currentActivity.getSystemService(NotificationManager.class).getNotificationChannel("DEFAULT_CHANNEL"));

        // Id 7 is scheduled again after fire() used up its first alarm; 30 days is 2,592,000,000
        // ms, above Integer.MAX_VALUE (2,147,483,647), so the expected value is built with 30L and
        // the scheduler has to compute it in long arithmetic to match.
        NotificationScheduler.SetupNotification(7, "Title", "Text", STAR, STAR, 30 * 24 * 3600);
        assertEquals(now + 30L * 24 * 3600 * 1000, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void onlyExpandablePostsBigTextAndLowIdsPostUnderZero() throws Exception {
        NotificationScheduler.SetupExpandableNotification(3, "Long", "Whole text", STAR, STAR, 1);
        // Only the expandable call adds a BigTextStyle, whose EXTRA_BIG_TEXT holds the full text.
        assertEquals("Whole text", fire(3).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        NotificationScheduler.SetupNotification(-5, "Short", "Text", STAR, STAR, 1);
        // The notification set up under -5 is looked up under 0, so the test expects a negative id
        // to be posted as 0, and without big text.
        assertNull(fire(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void eachIdKeepsItsAlarmAndCancelClearsAll() {
        NotificationScheduler.SetupNotification(1, "First", "Text", STAR, STAR, 60);
        NotificationScheduler.SetupNotification(2, "Second", "Text", STAR, STAR, 120);
        // Distinct ids keep separate pending alarms rather than replacing one another.
        assertEquals(2, alarms.getScheduledAlarms().size());

        NotificationScheduler.CancelAllNotifications();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void hideRemovesOneAndHideAllTheRest() throws Exception {
        NotificationScheduler.SetupNotification(1, "First", "Text", STAR, STAR, 1);
        // Each alarm is fired right after it is scheduled, so fire() always takes the one just
        // set.
        fire(1);
        NotificationScheduler.SetupNotification(2, "Second", "Text", STAR, STAR, 1);
        fire(2);

        NotificationScheduler.HideNotification(1);
        assertNull(notifications.getNotification(1));
        assertNotNull(notifications.getNotification(2));

        NotificationScheduler.HideAllNotifications();
        // size() counts posted notifications, so 0 means HideAllNotifications removed #2 as well.
        assertEquals(0, notifications.size());
    }
}

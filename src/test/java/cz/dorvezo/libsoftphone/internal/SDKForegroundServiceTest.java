/*
 * Tests SDKForegroundService's static notification store: which notifications updateNotification
 * rejects, how it adjusts their priority, and that posting happens only while a
 * ForegroundServiceInterface is registered. Each test that registers an empty implementation
 * unregisters it in finally, so the static registration does not leak into later tests.
 */
package cz.dorvezo.libsoftphone.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SDKForegroundServiceTest {
    private final ShadowNotificationManager mManager = Shadows.shadowOf(
            RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

    /**
     * An icon of 0 builds a notification without a small icon, which is one of the rejected cases.
     */
    private static Notification notification(String channel, int icon) {
        Notification.Builder builder = new Notification.Builder(RuntimeEnvironment.getApplication(), channel);
        if (icon != 0) {
            builder.setSmallIcon(icon);
        }
        return builder.build();
    }

    @Test
    public void rejectedNotificationsAreNeitherStoredNorPosted() {
        SDKForegroundService.ForegroundServiceInterface service = new SDKForegroundService.ForegroundServiceInterface() { };
        SDKForegroundService.registerForegroundRun(service);
        try {
            SDKForegroundService.updateNotification(null);
            // The rejected inputs are null, the right channel without a small icon, and a small
            // icon on another channel.
            SDKForegroundService.updateNotification(notification(SDKForegroundService.NOTIFICATION_CHANNEL_ID, 0));
            SDKForegroundService.updateNotification(notification("other", android.R.drawable.ic_dialog_info));
            // A service is registered, so any accepted notification would have been posted; a
            // count of 0 shows that all three were dropped.
            assertEquals(0, mManager.size());
        } finally {
            SDKForegroundService.unregisterForegroundRun(service);
        }
    }

    @Test
    public void lowPriorityIsRaisedAndOnlyStoredWhileNoServiceRuns() {
        Notification n = notification(SDKForegroundService.NOTIFICATION_CHANNEL_ID, android.R.drawable.ic_dialog_info);
        n.priority = Notification.PRIORITY_MIN;
        SDKForegroundService.updateNotification(n);
        // PRIORITY_MIN is raised to PRIORITY_LOW in place, on the object that was passed in.
        assertEquals(Notification.PRIORITY_LOW, n.priority);
        assertNull(mManager.getNotification(SDKForegroundService.NOTIFICATION_ID));

        SDKForegroundService.ForegroundServiceInterface service = new SDKForegroundService.ForegroundServiceInterface() { };
        SDKForegroundService.registerForegroundRun(service);
        try {
            SDKForegroundService.refreshNotification();
            // refresh posts the stored object itself under NOTIFICATION_ID once a service is
            // registered.
            assertSame(n, mManager.getNotification(SDKForegroundService.NOTIFICATION_ID));
        } finally {
            SDKForegroundService.unregisterForegroundRun(service);
        }
    }
}

/*
 * Checks that a notification handed to SDKForegroundService is posted only while a call keeps
 * CallForegroundService running, and that refreshNotification posts it again after it was
 * cancelled. The call comes from StandInRemote, and the service is built from the intent that call
 * started. Hanging up stops that service.
 */
package cz.dorvezo.libsoftphone.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.StandInRemote;
import cz.dorvezo.libsoftphone.event.CallEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ForegroundNotificationTest {
    @Test
    public void notificationIsPostedWhileACallIsUp() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = new Notification.Builder(app, SDKForegroundService.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        SDKForegroundService.updateNotification(notification);
        // No service is running yet, so the notification is stored but not posted.
        assertNull(shadowOf(manager).getNotification(SDKForegroundService.NOTIFICATION_ID));

        CallEvent call = StandInRemote.incomingCall("Alice", false);
        // getNextStartedService returns the intent the incoming call started; creating the service
        // from it posts the stored notification and its channel.
        ServiceController<CallForegroundService> service = Robolectric.buildService(CallForegroundService.class,
                shadowOf(app).getNextStartedService()).create();
        assertNotNull(manager.getNotificationChannel(SDKForegroundService.NOTIFICATION_CHANNEL_ID));
        assertSame(notification, shadowOf(manager).getNotification(SDKForegroundService.NOTIFICATION_ID));
        manager.cancel(SDKForegroundService.NOTIFICATION_ID);
        // After an outside cancel, refresh posts the same stored object again while the service is
        // still running.
        SDKForegroundService.refreshNotification();
        assertSame(notification, shadowOf(manager).getNotification(SDKForegroundService.NOTIFICATION_ID));

        Instance.Calls.hangup(call);
        // Hanging up must stop the call service; destroy then ends the controller's lifecycle.
        assertEquals(CallForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }
}

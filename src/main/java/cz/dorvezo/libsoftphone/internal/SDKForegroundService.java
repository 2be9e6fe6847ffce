package cz.dorvezo.libsoftphone.internal;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Build;

import androidx.annotation.Nullable;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * For internal use of the Softphone SDK only.
 *
 * Holds the notification shared by the SDK's foreground services.
 */
public final class SDKForegroundService {
    private static final Log LOG = new Log(SDKForegroundService.class);

    /**
     * Every foreground service shares this ID, so each update replaces the one visible
     * notification instead of adding a new one.
     */
    public static final int NOTIFICATION_ID = 404942406;
    /**
     * ID of the channel the foreground notification has to be posted to.
     */
    public static final String NOTIFICATION_CHANNEL_ID = LOG.tag;

    private static @Nullable Notification sNotification;
    /**
     * Registration and unregistration may come from different threads, so the list is
     * synchronized; callers of getActiveServices get this same live list.
     */
    private static volatile List<ForegroundServiceInterface> activeServices = Collections.synchronizedList(new ArrayList<>());

    /**
     * Fires the stored foreground notification again.
     * If there are no active foreground services currently, the notification is only stored.
     */
    public static void refreshNotification() {
        updateNotification(sNotification);
    }

    /**
     * Update the foreground notification of active services to the given one.
     *
     * Note: if called while no foreground services are running, only internally stores the notification
     * to be used next time it is updated.
     *
     * To fire the stored notification again one may use a simpler {@link #refreshNotification} method.
     *
     * @param notification notification to set as the foreground service notification
     */
    public static void updateNotification(@Nullable Notification notification) {
        if (notification == null) {
            LOG.error("Cannot fire null notification");
            return;
        }
        // From API 23 a notification with no small icon is rejected before it is stored, so the
        // previously stored notification stays in use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notification.getSmallIcon() == null) {
            LOG.fail("Cannot fire notification without a small icon");
            return;
        }
        // From API 26 only notifications on this SDK's channel are accepted; a notification on any
        // other channel is dropped without being stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !NOTIFICATION_CHANNEL_ID.equals(notification.getChannelId())) {
            LOG.fail("Notification channel ID (%s) incorrect", notification.getChannelId());
            return;
        }
        // Priorities below PRIORITY_LOW are raised in place, so the caller's Notification object
        // is changed too.
        if (notification.priority < Notification.PRIORITY_LOW) {
            LOG.warning("Notification priority %d too low, overriding to -1 (PRIORITY_LOW)", notification.priority);
            notification.priority = Notification.PRIORITY_LOW;
        }

        // Stored before the running check, so a later refreshNotification can post it once a
        // service registers.
        sNotification = notification;

        if (!isAnyForegroundServiceRunning()) {
            // No foreground service is running, the notification is only stored
            return;
        }
        NotificationManager manager = AndroidUtil.getSystemService(NotificationManager.class);
        // Posting under the shared ID updates the notification the running services are already
        // showing.
        manager.notify(NOTIFICATION_ID, sNotification);
    }


    public interface ForegroundServiceInterface {
    }

    /**
     * Duplicates are not filtered; registering twice needs two unregister calls before the count
     * drops to zero.
     */
    static void registerForegroundRun(ForegroundServiceInterface fsi) {
        activeServices.add(fsi);
    }

    static void unregisterForegroundRun(ForegroundServiceInterface fsi) {
        activeServices.remove(fsi);
    }

    public static List<ForegroundServiceInterface> getActiveServices() {
        return activeServices;
    }

    private static boolean isAnyForegroundServiceRunning() {
        return activeServices.size() > 0;
    }
}

/*
 * Stand-in for the softphone engine SDK (not served): its foreground service, run while a call is
 * up. It shows the app's notification set through SDKForegroundService, on the SDK's channel.
 */
package cz.dorvezo.libsoftphone.internal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class CallForegroundService extends Service implements SDKForegroundService.ForegroundServiceInterface {

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    SDKForegroundService.NOTIFICATION_CHANNEL_ID, "Calls", NotificationManager.IMPORTANCE_LOW));
        }
        // The SDK's own notification until the app's one (if set) replaces it.
        startForeground(SDKForegroundService.NOTIFICATION_ID,
                new NotificationCompat.Builder(this, SDKForegroundService.NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.sym_call_incoming).build());
        SDKForegroundService.registerForegroundRun(this);
        SDKForegroundService.refreshNotification();
    }

    @Override
    public void onDestroy() {
        SDKForegroundService.unregisterForegroundRun(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Creates the app's notification channel in the constructor, and show then posts notifications on
 * that channel. The given id is used both as the notification id and as the PendingIntent request
 * code. A later call with the same id therefore replaces the notification and its intent instead
 * of adding a second one.
 */
package helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dalrirex.minecrafthouses.R;

/**
 * Posts the app's push messages as system notifications on one channel; a tap opens the given intent.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "default";

    private final Context context;
    private final NotificationManager manager;

    public NotificationHelper(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O onward, so older versions skip this step
        // and post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void show(int id, String title, String message, String timeStamp, Intent intent, boolean autoCancel) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setSubText(timeStamp)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(autoCancel);
        manager.notify(id, builder.build());
    }
}

/*
 * Wraps a Context and the system NotificationManager fetched from it at construction, and keeps
 * both in public fields for callers.
 */
package app.tvguide;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {
    public final Context context;
    public NotificationManager notificationManager;

    public NotificationHelper(Context ctx) {
        context = ctx;

        // Get a reference to the notification manager
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

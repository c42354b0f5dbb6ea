// Stand-in for the three members of androidx.core's NotificationCompatJellybean that AlarmReceiver
// calls: androidx keeps that class package-private, so this small replacement does their work.
package androidx.core.app.legacy;

import android.app.Notification;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;

import java.util.List;

/**
 * Unlike androidx, which also stores each action's remote inputs in the extras it writes, this
 * stub drops them in both writeActionAndGetExtras and getBundleForAction.
 */
public final class NotificationCompatJellybean {
    private NotificationCompatJellybean() {
    }

    /** Keys each non-null action extras bundle by its action's index; null when there is none. */
    public static SparseArray<Bundle> buildActionExtrasMap(List<Bundle> actionExtrasList) {
        SparseArray<Bundle> actionExtrasMap = null;
        for (int i = 0; i < actionExtrasList.size(); i++) {
            Bundle actionExtras = actionExtrasList.get(i);
            if (actionExtras != null) {
                if (actionExtrasMap == null) {
                    actionExtrasMap = new SparseArray<>();
                }
                actionExtrasMap.put(i, actionExtras);
            }
        }
        return actionExtrasMap;
    }

    /** Adds the action to the builder and returns the extras the notification keeps for it. */
    public static Bundle writeActionAndGetExtras(Notification.Builder builder, NotificationCompat.Action action) {
        builder.addAction(action.getIcon(), action.getTitle(), action.getActionIntent());
        Bundle actionExtras = new Bundle(action.getExtras());
        actionExtras.putBoolean("android.support.allowGeneratedReplies", action.getAllowGeneratedReplies());
        return actionExtras;
    }

    /** Flattens the action into a bundle, as carried in the car extensions' invisible actions. */
    public static Bundle getBundleForAction(NotificationCompat.Action action) {
        Bundle bundle = new Bundle();
        bundle.putInt("icon", action.getIcon());
        bundle.putCharSequence("title", action.getTitle());
        bundle.putParcelable("actionIntent", action.getActionIntent());
        Bundle actionExtras = new Bundle(action.getExtras());
        actionExtras.putBoolean("android.support.allowGeneratedReplies", action.getAllowGeneratedReplies());
        bundle.putBundle("extras", actionExtras);
        bundle.putBoolean("showsUserInterface", action.getShowsUserInterface());
        bundle.putInt("semanticAction", action.getSemanticAction());
        return bundle;
    }
}

/*
 * Restores and fires TV show reminders. On a boot-completed broadcast it registers every alarm
 * stored in AlarmDatabase with AlarmManager again, each as a broadcast back to this receiver that
 * carries its request code as the alarmRequestCode extra. Any other broadcast is treated as a due
 * alarm: the request code is read from that extra, the matching alarms row is loaded and deleted,
 * the notification channel is created if needed, and a high-priority reminder notification is
 * built field by field with per-API-level branches and then posted. Because the row is deleted
 * when the alarm fires, each reminder is posted once and is not scheduled again after a later
 * reboot.
 */
package com.britetia.web;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;
import androidx.core.app.legacy.NotificationCompatJellybean;

import app.tvguide.Alarm;
import app.tvguide.AlarmDatabase;
import app.tvguide.NotificationHelper;

import com.britetia.tvromania.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The action is null-checked because the broadcasts scheduled at boot below carry no
        // action, only an extra.
        final String intentAction = intent.getAction();
        final AlarmDatabase db = new AlarmDatabase(context);

        // Alarms registered with AlarmManager do not survive a device restart, so after boot each
        // stored alarm is scheduled again from the database.
        if ((intentAction != null) && intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) { // Triggered after reboot.
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                for (Alarm alarm : db.getAlarms()) {
                    // The trigger time is the show start minus the lead time, both in epoch
                    // milliseconds; for example hour 7,200,000 and beforeStart 900,000 give
                    // 6,300,000. A time already in the past makes AlarmManager deliver the
                    // broadcast right away.
                    long alarmTriggerMillis = alarm.hour - alarm.beforeStart;
                    Intent intentReset = new Intent(context, AlarmReceiver.class);
                    // The request code travels as an extra so the fired broadcast can find its
                    // row; -1 is reserved below as the value for a missing extra.
                    intentReset.putExtra("alarmRequestCode", alarm.requestCode);
                    // Using the alarm's request code as the PendingIntent request code gives each
                    // alarm its own PendingIntent; FLAG_UPDATE_CURRENT reuses an existing matching
                    // one with the new extras, and set() then replaces any alarm already
                    // registered for it instead of adding a duplicate.
                    PendingIntent pendingIntentReset = PendingIntent
                            .getBroadcast(context, alarm.requestCode, intentReset, PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager
                            .set(AlarmManager.RTC_WAKEUP,
                                 alarmTriggerMillis, pendingIntentReset);
                }
            } else {
                Log.e(TAG, "onReceive: AlarmManager is null!");
            }
        } else { // Triggered after alarm time - alarm.beforeStart

            // A missing extra yields -1, which skips the lookup and goes to the error log at the
            // end.
            final int alarmRequestCode = intent.getIntExtra("alarmRequestCode", -1);
            if (alarmRequestCode != -1) {
                // Look up the alarm by its request code
                final SQLiteDatabase readableDatabase = db.getReadableDatabase();
                // The query takes the request code as a bound parameter, and only the first
                // matching row is read.
                final Cursor cursor = readableDatabase.rawQuery("SELECT * FROM alarms WHERE requestCode=?",
                        new String[]{String.valueOf(alarmRequestCode)});
                Alarm alarm = null;
                // A null or empty cursor leaves alarm null, which ends the method once the
                // database is closed.
                if (cursor == null) {
                    Log.e(AlarmDatabase.TAG, "getFavorites: cursor is null");
                } else if (!cursor.moveToFirst()) {
                    Log.e(AlarmDatabase.TAG, "getFavorites: cursor is empty");
                    cursor.close();
                } else {
                    // Columns are looked up by name, so the alarms table must have hour,
                    // beforeStart, station and show columns; the Alarm is rebuilt with the request
                    // code from the intent, not from the row.
                    long hour = cursor.getLong(cursor.getColumnIndex("hour"));
                    long beforeStart = cursor.getLong(cursor.getColumnIndex("beforeStart"));
                    String station = cursor.getString(cursor.getColumnIndex("station"));
                    String show = cursor.getString(cursor.getColumnIndex("show"));
                    alarm = new Alarm(alarmRequestCode, hour, beforeStart, station, show);
                    cursor.close();
                }
                // The readable handle is closed whether or not a row was found, before removeAlarm
                // runs.
                readableDatabase.close();
                // No row (already fired or removed): nothing to delete or remind of.
                if (alarm == null) {
                    return;
                }
                // Deleting the row before posting makes each alarm one-shot: a later reboot will
                // not schedule it again, and a second broadcast with the same code finds no row
                // and returns early.
                db.removeAlarm(alarm);

                final NotificationHelper notificationHelper = new NotificationHelper(context);
                // Channels exist only from API 26, and this check means the channel is created
                // only once; on those versions its high importance, lights, vibration and default
                // notification sound decide how the reminder alerts.
                if (Build.VERSION.SDK_INT >= 26
                        && notificationHelper.notificationManager
                                .getNotificationChannel("com.britetia.web.alarmnotification") == null) {
                    Uri channelSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationChannel channel = new NotificationChannel("com.britetia.web.alarmnotification",
                            "TV Show Alarm", NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription("Shows the user a notification before the show starts");
                    channel.enableLights(true);
                    channel.enableVibration(true);
                    channel.setSound(channelSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    notificationHelper.notificationManager.createNotificationChannel(channel);
                }

                // Build and post the show reminder notification
                final Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // The show start is formatted as 24-hour time in the device's default time zone,
                // for example 20:05, so the title reads station, dash, time and show name, such as
                // "Station - 20:05 Show".
                final String startTime = new SimpleDateFormat("HH:mm").format(new Date(alarm.hour));
                final Context helperContext = notificationHelper.context;
                final ArrayList<NotificationCompat.Action> actions = new ArrayList<>();
                final ArrayList<NotificationCompat.Action> invisibleActions = new ArrayList<>();
                // A plain Notification holds default field values that are copied into the builder
                // below; only a few of its fields are set here.
                final Notification notification = new Notification();
                notification.when = System.currentTimeMillis();
                notification.audioStreamType = Notification.STREAM_DEFAULT;
                final ArrayList<String> people = new ArrayList<>();
                notification.icon = R.drawable.ic_notification_tv;
                final int requestCode = alarm.requestCode;
                // Tapping opens MainActivity; SINGLE_TOP reuses the instance if it is already on
                // top, and FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same
                // request code so the new one replaces it.
                final Intent openIntent = new Intent(notificationHelper.context, MainActivity.class);
                openIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                final PendingIntent contentIntent = PendingIntent.getActivity(notificationHelper.context, requestCode,
                        openIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                CharSequence title = alarm.station + " - " + startTime + " " + alarm.show;
                // Titles longer than 5120 characters are cut to their first 5120; for example, a
                // 6000-character title keeps characters 0 to 5119.
                if (title != null && title.length() > 5120) {
                    title = title.subSequence(0, 5120);
                }
                // FLAG_AUTO_CANCEL is read back below as setAutoCancel, so tapping the notification
                // dismisses it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.sound = soundUri;
                notification.audioStreamType = Notification.STREAM_DEFAULT;
                // Audio attributes exist only from API 21; older versions get the sound through
                // the stream type, set just after the main builder chain.
                if (Build.VERSION.SDK_INT >= 21) {
                    notification.audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                }
                final ArrayList<Bundle> actionExtrasList = new ArrayList<>();
                final Bundle extras = new Bundle();
                final Notification.Builder builder;
                // From API 26 the builder has to be tied to the channel created above, or the
                // notification is not shown.
                if (Build.VERSION.SDK_INT >= 26) {
                    builder = new Notification.Builder(helperContext, "com.britetia.web.alarmnotification");
                } else {
                    builder = new Notification.Builder(helperContext);
                }
                // The holder's fields are copied into the builder, and each flag bit is tested on
                // its own, so with only FLAG_AUTO_CANCEL set, setAutoCancel gets true while
                // ongoing, alert-once and full-screen get false.
                builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel)
                        .setContent(notification.contentView).setTicker(notification.tickerText, null)
                        .setVibrate(notification.vibrate)
                        .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                        .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                        .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(notification.defaults)
                        .setContentTitle(title).setContentText(null).setContentInfo(null)
                        .setContentIntent(contentIntent)
                        .setDeleteIntent(notification.deleteIntent)
                        .setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setLargeIcon((Bitmap) null)
                        .setNumber(0).setProgress(0, 0, false);
                if (Build.VERSION.SDK_INT < 21) {
                    builder.setSound(notification.sound, notification.audioStreamType);
                }
                // High priority sets how prominently the reminder shows before API 26; from 26 the
                // channel importance decides instead.
                builder.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_HIGH);
                for (NotificationCompat.Action action : actions) {
                    if (Build.VERSION.SDK_INT >= 20) {
                        if (action == null) {
                            throw null;
                        }
                        Notification.Action.Builder actionBuilder = new Notification.Action.Builder(0, null, null);
                        Bundle actionExtras = new Bundle();
                        actionExtras.putBoolean("android.support.allowGeneratedReplies", false);
                        if (Build.VERSION.SDK_INT >= 24) {
                            actionBuilder.setAllowGeneratedReplies(false);
                        }
                        actionExtras.putInt("android.support.action.semanticAction", 0);
                        if (Build.VERSION.SDK_INT >= 28) {
                            actionBuilder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
                        }
                        actionExtras.putBoolean("android.support.action.showsUserInterface", false);
                        actionBuilder.addExtras(actionExtras);
                        builder.addAction(actionBuilder.build());
                        continue;
                    }
                    actionExtrasList.add(NotificationCompatJellybean.writeActionAndGetExtras(builder, action));
                }
                // setShowWhen exists from API 19 and makes the post time set above visible on the
                // notification.
                if (Build.VERSION.SDK_INT >= 19) {
                    builder.setShowWhen(true);
                    if (Build.VERSION.SDK_INT < 21 && !people.isEmpty()) {
                        extras.putStringArray("android.people", people.toArray(new String[people.size()]));
                    }
                }
                if (Build.VERSION.SDK_INT >= 20) {
                    builder.setLocalOnly(false).setGroup(null).setGroupSummary(false).setSortKey(null);
                }
                Bundle builderExtras;
                if (Build.VERSION.SDK_INT >= 21) {
                    // CATEGORY_ALARM marks the notification as an alarm for system ranking and
                    // do-not-disturb, and VISIBILITY_PUBLIC shows the full title on a secure lock
                    // screen.
                    builder.setCategory(Notification.CATEGORY_ALARM).setColor(Notification.COLOR_DEFAULT).setVisibility(Notification.VISIBILITY_PUBLIC).setPublicVersion(null)
                            .setSound(notification.sound, notification.audioAttributes);
                    for (String person : people) {
                        builder.addPerson(person);
                    }
                    if (invisibleActions.size() > 0) {
                        builderExtras = new Bundle();
                        Bundle carExtensions = builderExtras.getBundle("android.car.EXTENSIONS");
                        if (carExtensions == null) {
                            carExtensions = new Bundle();
                        }
                        Bundle invisibleActionBundles = new Bundle();
                        for (int i = 0; i < invisibleActions.size(); i++) {
                            invisibleActionBundles.putBundle(Integer.toString(i), NotificationCompatJellybean.getBundleForAction(invisibleActions.get(i)));
                        }
                        carExtensions.putBundle("invisible_actions", invisibleActionBundles);
                        builderExtras.putBundle("android.car.EXTENSIONS", carExtensions);
                        extras.putBundle("android.car.EXTENSIONS", carExtensions);
                    } else {
                        builderExtras = null;
                    }
                } else {
                    builderExtras = null;
                }
                if (Build.VERSION.SDK_INT >= 24) {
                    builder.setExtras(builderExtras).setRemoteInputHistory((CharSequence[]) null);
                }
                if (Build.VERSION.SDK_INT >= 26) {
                    builder.setBadgeIconType(Notification.BADGE_ICON_NONE).setShortcutId(null).setTimeoutAfter(0L).setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
                    // On API 26 and later the channel controls sound, lights and vibration, so the
                    // per-notification values set above are cleared here.
                    builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
                }
                // Extras are attached according to the version: below 19 they are merged into the
                // built notification; from 19 to 23 they are set on the builder before build; from
                // 24 only the extras given to the builder in the previous step apply.
                final int sdkVersion = Build.VERSION.SDK_INT;
                final Notification builtNotification;
                if (sdkVersion < 24) {
                    if (sdkVersion < 20) {
                        if (sdkVersion < 19) {
                            builtNotification = builder.build();
                            // The extras are copied into the built notification's own bundle only
                            // for keys it does not already hold, so values the platform set take
                            // precedence.
                            Bundle notificationExtras = NotificationCompat.getExtras(builtNotification);
                            Bundle missingExtras = new Bundle(extras);
                            for (String key : extras.keySet()) {
                                if (notificationExtras.containsKey(key)) {
                                    missingExtras.remove(key);
                                }
                            }
                            notificationExtras.putAll(missingExtras);
                            SparseArray<Bundle> actionExtrasArray = NotificationCompatJellybean.buildActionExtrasMap(actionExtrasList);
                            if (actionExtrasArray != null) {
                                NotificationCompat.getExtras(builtNotification)
                                        .putSparseParcelableArray("android.support.actionExtras", actionExtrasArray);
                            }
                        } else {
                            SparseArray<Bundle> actionExtrasArray = NotificationCompatJellybean.buildActionExtrasMap(actionExtrasList);
                            if (actionExtrasArray != null) {
                                extras.putSparseParcelableArray("android.support.actionExtras", actionExtrasArray);
                            }
                            builder.setExtras(extras);
                            builtNotification = builder.build();
                        }
                    } else {
                        builder.setExtras(extras);
                        builtNotification = builder.build();
                    }
                } else {
                    builtNotification = builder.build();
                }
                // The id comes from the alarm's hashCode; a later notify with an equal id replaces
                // this notification instead of adding a second one.
                notificationHelper.notificationManager.notify(alarm.hashCode(), builtNotification);
            } else {
                Log.e(TAG, "onReceive: Could not get alarmId!");
            }
        }
    }
}

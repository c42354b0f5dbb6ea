/*
 * Stores Alarm records in one SQLite table through SQLiteOpenHelper. The table is created on first
 * open and, on any version change, dropped and recreated, so stored rows do not survive an
 * upgrade. getAlarms reads every row back into Alarm objects, and removeAlarm deletes the rows
 * whose five stored fields all equal an Alarm's. Each method opens and closes its own database
 * handle.
 */
package app.tvguide;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class AlarmDatabase extends SQLiteOpenHelper {

    public static final String TAG = AlarmDatabase.class.getSimpleName();

    public AlarmDatabase(Context context) {
        // Database file alarms at version 1; raising that number triggers onUpgrade on the next
        // open.
        super(context, "alarms", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement id is never read back, so Alarm carries only the other five columns.
        String queryCreateTable = "CREATE TABLE alarms ( id INTEGER PRIMARY KEY AUTOINCREMENT, requestCode INTEGER, hour INTEGER, " +
                "beforeStart INTEGER, station TEXT, show TEXT)";
        db.execSQL(queryCreateTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String queryDropTable = "DROP TABLE IF EXISTS alarms";
        db.execSQL(queryDropTable);
        onCreate(db);
    }

    public ArrayList<Alarm> getAlarms() {
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT * FROM alarms";
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<Alarm> alarms = new ArrayList<>();

        if (cursor == null) {
            Log.e(TAG, "getFavorites: cursor is null");

        } else {
            // moveToFirst is false for an empty table, and the method then returns an empty list
            // rather than null.
            if (!cursor.moveToFirst()) {
                Log.e(TAG, "getFavorites: cursor is empty");

            } else {
                do {
                    // Columns are looked up by name on each row, so their order in the table does
                    // not matter.
                    int requestCode = cursor.getInt(cursor.getColumnIndex("requestCode"));
                    long hour = cursor.getLong(cursor.getColumnIndex("hour"));
                    long beforeStart = cursor.getLong(cursor.getColumnIndex("beforeStart"));
                    String station = cursor.getString(cursor.getColumnIndex("station"));
                    String show = cursor.getString(cursor.getColumnIndex("show"));

                    alarms.add(new Alarm(requestCode, hour, beforeStart, station, show));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        db.close();
        return alarms;
    }

    public void removeAlarm(Alarm alarm) {
        SQLiteDatabase db = getWritableDatabase();
        // All five values are bound as strings, and SQLite converts them to numbers when it
        // compares them with the INTEGER columns. Every row that matches on all five fields is
        // deleted, so duplicate alarms go together.
        int deleteCount = db.delete(
                "alarms",
                "requestCode=? and hour=? and beforeStart=? and station=? and show=?",
                new String[]{String.valueOf(alarm.requestCode), String.valueOf(alarm.hour),
                        String.valueOf(alarm.beforeStart), alarm.station, alarm.show }
        );

        // A zero count means no row matched, and that is only logged.
        if (deleteCount == 0)
            Log.e(TAG, "removeAlarm: Failed to remove for " + alarm.toString());
        db.close();
    }
}

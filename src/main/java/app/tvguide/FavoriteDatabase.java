package app.tvguide;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper for the "favorites" database. Each row stores a channel's title, source and image
 * URL.
 */
public class FavoriteDatabase extends SQLiteOpenHelper {
    public static final String TAG = FavoriteDatabase.class.getSimpleName();

    public FavoriteDatabase(Context context) {
        super(context, "favorites", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String queryCreateTable = "CREATE TABLE favorites ( id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, source TEXT, image TEXT )";
        db.execSQL(queryCreateTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version bump drops the table, losing all saved favorites.
        String queryDropTable = "DROP TABLE IF EXISTS favorites";
        db.execSQL(queryDropTable);
        onCreate(db);
    }
}

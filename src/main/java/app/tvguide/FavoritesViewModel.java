/*
 * Shared state for the channel and movie screens. The constructor builds a Sheets client, loads
 * saved favorite channels from SQLite, and starts empty lists for sheet channels, movies and live
 * shows. SheetFetchTask and MovieFetchTask read the client, the error flags and these lists from
 * here, and the list adapter checks favorites through Channel.equals. FetchCallback and
 * MovieListCallback carry task results back to their callers. removeFavorite updates both the
 * in-memory list and the table.
 */
package app.tvguide;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;

import com.britetia.tvromania.R;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.sheets.v4.Sheets;
import com.google.common.io.BaseEncoding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class FavoritesViewModel extends AndroidViewModel
{
    public static String getLogTag() { return FavoritesViewModel.class.getSimpleName(); }
    public Context appContext;

    //Google Sheet
    public boolean tvError;
    public boolean movieError;
    public Sheets sheetsClient;
    /**
     * SheetFetchTask.onPostExecute appends fetched channels here. Nothing in the shown code clears
     * the list.
     */
    public ArrayList<Channel> sheetItems;

    //SQL database
    public FavoriteDatabase dbHelper;
    public ArrayList<Channel> favorites;

    //Movies
    public ArrayList<Movie> movies;

    //Schedules
    public ArrayList<Movie> liveShows;

    /**
     * onLoaded runs after the data has been stored. onEmpty runs when a fetch produced nothing or
     * failed.
     */
    public interface FetchCallback
    {
        void onLoaded();
        void onEmpty();
    }

    public interface MovieListCallback
    {
        void onMoviesLoaded(ArrayList<Movie> list);
        void onEmpty();
    }

    public FavoritesViewModel(Application application)
    {
        super(application);
        appContext = application;

        /* Initialize the Sheets API that will download TV & Movie lists */
        HttpTransport transport =
                new NetHttpTransport();
        final GsonFactory jsonFactory =
                GsonFactory.getDefaultInstance();
        Sheets.Builder builder =
                new Sheets.Builder(transport, jsonFactory,
                        new HttpRequestInitializer()
                        {
                            @Override
                            public void initialize(HttpRequest httpRequest)
                            {
                                // Runs for every request the client builds and tags it with the
                                // package name and a certificate hash. The SHA-1 digest of the
                                // first signing certificate is sent as uppercase hex. If the
                                // package or algorithm lookup fails, sig stays null.
                                String packageName = appContext.getPackageName();
                                httpRequest.getHeaders().set("X-Android-Package", packageName);
                                PackageManager packageManager = appContext.getPackageManager();
                                String sig = null;
                                try
                                {
                                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                                    if (packageInfo != null && packageInfo.signatures != null
                                            && packageInfo.signatures.length > 0 && packageInfo.signatures[0] != null)
                                    {
                                        byte[] sigBytes = packageInfo.signatures[0].toByteArray();
                                        try
                                        {
                                            MessageDigest md = MessageDigest.getInstance("SHA1");
                                            byte[] digest = md.digest(sigBytes);
                                            sig = BaseEncoding.base16().encode(digest);
                                        }
                                        catch (NoSuchAlgorithmException ignore) {}
                                    }
                                } catch (PackageManager.NameNotFoundException ignore) {}
                                httpRequest.getHeaders().set("X-Android-Cert", sig);
                            }
                        });
        builder.setApplicationName(appContext.getString(R.string.app_name));
        // The root URL comes from resources, so every request built by this client goes to that
        // host.
        builder.setRootUrl(appContext.getString(R.string.sheets_root_url));
        sheetsClient = builder.build();

        sheetItems = new ArrayList<>();

        /* Favorite channel list */
        dbHelper = new FavoriteDatabase(appContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Each row becomes a new Channel with progress -1 and no live data.
        Cursor cursor = db.rawQuery("SELECT * FROM favorites", null);
        ArrayList<Channel> favorites = new ArrayList<>();
        if (cursor == null)
        {
            Log.e(FavoriteDatabase.TAG, "getFavorites: cursor is null");
        }
        else
        {
            // moveToFirst returns false for an empty table. That case only logs, so favorites
            // stays empty.
            if (!cursor.moveToFirst())
            {
                Log.e(FavoriteDatabase.TAG, "getFavorites: cursor is empty");
            }
            else
            do
            {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String source = cursor.getString(cursor.getColumnIndex("source"));
                String image = cursor.getString(cursor.getColumnIndex("image"));
                Channel item = new Channel(title, source, image);
                favorites.add(item);
            }
            while (cursor.moveToNext());
            cursor.close();
        }
        db.close();
        this.favorites = favorites;

        movies = new ArrayList<>();
        liveShows = new ArrayList<>();

    }

    public void removeFavorite(Channel item)
    {
        // List removal uses Channel.equals and drops only the first equal entry. The SQL delete
        // matches the same three columns and drops every matching row.
        favorites.remove(item);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = "favorites";
        String whereClause = "title=? and source=? and image=?";
        String[] whereArgs = {item.title, item.source, item.imageUrl};
        // delete returns the number of rows removed, so 0 means no stored row matched.
        if (db.delete(table, whereClause, whereArgs) == 0)
        {
            Log.e(FavoriteDatabase.TAG, "removeItemFavorite: Failed to remove for " + item.title);
        }
        db.close();
    }
}

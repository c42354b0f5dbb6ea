/*
 * Robolectric tests for the bottom navigation tabs of MainActivity. Before each test, data files
 * are written into a temporary folder and served, and the assertions expect every {base} in those
 * files to come back as BASE. start seeds the favorites table and builds the activity, open clicks
 * a navigation item and waits for the matching fragment, and live waits until both rows show their
 * on-air show. Progress is checked against bounds computed from clock readings taken before and
 * after loading, because the time moves while the data loads.
 */
package com.britetia.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tvguide.Channel;
import app.tvguide.FavoriteDatabase;

import com.britetia.tvromania.R;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * Value the assertions expect in place of each {base} token in the served files;
     * TvShowsActivityTest uses the same host and port.
     */
    static final String BASE = "http://127.0.0.1:18080";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Served as the data folder. A test may call write again before start to replace the status
     * file or add movie and series files.
     */
    File root;
    MainActivity activity;

    @Before
    public void data() throws Exception {
        root = tmp.getRoot();
        // Both services are marked ok; flaggedServicesShowTheError rewrites this file to error.
        write("sheets/tvguide/status.tsv", "tv\tok\nmovie\tok\n");
        // Each channel row gives name, logo URL and schedule URL in that order, while the Channel
        // constructor in the assertions takes name, schedule and logo.
        write("sheets/tvguide/channels.tsv", "Alpha\t{base}/logo/a.png\t{base}/program/alpha\nBeta\t{base}/logo/b.png\t{base}/program/beta\n");
        // Each schedule holds a single show at 00:00, so that show is on air all day and its
        // progress equals the share of the day already passed.
        write("schedules/alpha.tsv", "00:00\tShow A\tx\n");
        write("schedules/beta.tsv", "00:00\tShow B\tx\n");
        // Served only after the files exist, because start() builds the activity that fetches
        // them.
        TestSupport.serve(root.getPath());
        // ViewModelProviders' factory is a static holding the first test's Application: drop it.
        java.lang.reflect.Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    void write(String path, String text) throws Exception {
        File f = new File(root, path);
        // Creates missing folders such as sheets/tvguide; writeString replaces any file already
        // there.
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    Fragment tab() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * The remote tab is the one shown at start, so tab() returns it without navigating. The helper
     * then waits for both live rows.
     */
    RemoteFragment channels() {
        start();
        RemoteFragment f = (RemoteFragment) tab();
        live(f.recyclerView);
        return f;
    }

    static void live(RecyclerView list) {
        // Rows can be bound before each channel's schedule fetch ends, so both rows must exist and
        // carry non-empty live show text.
        TestSupport.waitFor(() -> list.getChildCount() == 2 && !text(list.getChildAt(0), R.id.tv_item_live_show_text).isEmpty()
                && !text(list.getChildAt(1), R.id.tv_item_live_show_text).isEmpty());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int dayProgress(long t) {
        ZoneId z = ZoneId.systemDefault();
        long mid = LocalDate.now().atStartOfDay(z).toInstant().toEpochMilli();
        // Percent of the local day passed at time t, truncated. For example, 06:00 on a 24-hour
        // day gives 21600000 * 100 / 86400000 = 25. Measuring up to the real next midnight keeps
        // the day length right on days with a clock shift.
        return (int) ((t - mid) * 100 / (LocalDate.now().plusDays(1).atStartOfDay(z).toInstant().toEpochMilli() - mid));
    }

    @Test
    public void channelsShowTheirShowOnAir() {
        // t0 and t1 bracket the load, so each bar's progress must lie between the day progress at
        // those two times.
        long t0 = System.currentTimeMillis();
        RemoteFragment f = channels();
        long t1 = System.currentTimeMillis();
        // The sheet lists the logo before the schedule URL, so this equality shows the columns are
        // mapped to the right Channel fields.
        assertEquals(new Channel("Alpha", BASE + "/program/alpha", BASE + "/logo/a.png"), f.tvItems.get(0));
        assertEquals(View.GONE, f.noContentText.getVisibility());
        for (int i = 0; i < 2; i++) {
            View row = f.recyclerView.getChildAt(i);
            assertEquals(i == 0 ? "Alpha" : "Beta", text(row, R.id.tv_item_title_text));
            assertEquals(i == 0 ? "Show A" : "Show B", text(row, R.id.tv_item_live_show_text));
            assertEquals("00:00", text(row, R.id.tv_item_live_hour_text));
            ProgressBar bar = row.findViewById(R.id.tv_item_live_progress);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertTrue(bar.getProgress() >= dayProgress(t0) && bar.getProgress() <= dayProgress(t1));
        }
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN with meta state 0 is all these tests send to the star; no ACTION_UP
        // follows.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static long rows(FavoriteDatabase helper) {
        // Counts the favorites table rows directly, to show that each toggle reached the database.
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "favorites");
    }

    static int icon(View row) {
        // Reads the resource the star drawable was created from: the filled gray star for a
        // favourite, the border star otherwise.
        return shadowOf(((ImageView) row.findViewById(R.id.tv_item_favorite_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void starTogglesAFavourite() {
        RemoteFragment f = channels();
        View row = f.recyclerView.getChildAt(1);
        touch(row.findViewById(R.id.tv_item_favorite_image), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(R.drawable.ic_tv_item_favorite_gray_48dp, icon(row));
        // Toast text is the channel title followed directly by the resource string, with nothing
        // between them.
        assertEquals("Beta" + activity.getString(R.string.toast_added_to_favorites), ShadowToast.getTextOfLatestToast());
        // The favourites list must hold a Channel equal to the one in the channel list.
        assertEquals(java.util.List.of(f.tvItems.get(1)), f.viewModel.favorites);
        assertEquals(1, rows(f.viewModel.dbHelper));
        touch(row.findViewById(R.id.tv_item_favorite_image), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(R.drawable.ic_tv_item_favorite_border_gray_48dp, icon(row));
        assertEquals("Beta" + activity.getString(R.string.toast_removed_from_favorites), ShadowToast.getTextOfLatestToast());
        assertTrue(f.viewModel.favorites.isEmpty());
        assertEquals(0, rows(f.viewModel.dbHelper));
    }

    @Test
    public void tapOnAChannelOpensItsSchedule() {
        RemoteFragment f = channels();
        View row = f.recyclerView.getChildAt(1);
        // Centre of the second row in list coordinates; getTop is added because the events go to
        // the list, not the row.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // DOWN then UP at the same point forms a tap on that row.
        touch(f.recyclerView, MotionEvent.ACTION_DOWN, x, y);
        touch(f.recyclerView, MotionEvent.ACTION_UP, x, y);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TvShowsActivity.class.getName(), intent.getComponent().getClassName());
        // These are the same extras that TvShowsActivityTest sets when it starts the activity
        // directly.
        assertEquals(BASE + "/program/beta", intent.getStringExtra("tv_source"));
        assertEquals("Beta", intent.getStringExtra("tv_item_name"));
    }

    void start(String... favourites) {
        // Rows are inserted before the activity exists, so the app finds them on its first load.
        // This helper is closed before the app opens the database.
        SQLiteDatabase db = new FavoriteDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String t : favourites) {
            ContentValues v = new ContentValues();
            v.put("title", t);
            // source uses the lower-cased title so it points at a served schedule, while image
            // keeps the title's case. For example, Alpha gives /program/alpha and /logo/Alpha.png.
            v.put("source", BASE + "/program/" + t.toLowerCase());
            v.put("image", BASE + "/logo/" + t + ".png");
            db.insert("favorites", null, v);
        }
        db.close();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    <T extends Fragment> T open(int id, Class<T> type) {
        activity.findViewById(id).performClick();
        // Fragment replacement runs on the main looper, so waitFor idles it until the primary
        // fragment has the wanted class.
        TestSupport.waitFor(() -> type.isInstance(tab()));
        return type.cast(tab());
    }

    FavoriteFragment favourites(String... titles) {
        start(titles);
        return open(R.id.navigation_favorite, FavoriteFragment.class);
    }

    @Test
    public void favouritesShowTheirShowOnAir() {
        long t0 = System.currentTimeMillis();
        // Favourites are inserted Beta then Alpha, and the rows are expected in that insertion
        // order.
        FavoriteFragment f = favourites("Beta", "Alpha");
        live(f.recyclerView);
        long t1 = System.currentTimeMillis();
        // The image is the seeded /logo/Alpha.png, not the sheet's /logo/a.png, so the favourite
        // is built from the database row.
        assertEquals(new Channel("Alpha", BASE + "/program/alpha", BASE + "/logo/Alpha.png"), f.shows.get(1));
        for (int i = 0; i < 2; i++) {
            View row = f.recyclerView.getChildAt(i);
            assertEquals(i == 0 ? "Beta" : "Alpha", text(row, R.id.tv_item_title_text));
            assertEquals(i == 0 ? "Show B" : "Show A", text(row, R.id.tv_item_live_show_text));
            assertEquals("00:00", text(row, R.id.tv_item_live_hour_text));
            int p = ((ProgressBar) row.findViewById(R.id.tv_item_live_progress)).getProgress();
            assertTrue(p >= dayProgress(t0) && p <= dayProgress(t1));
            assertEquals(R.drawable.ic_tv_item_favorite_gray_48dp, icon(row));
        }
        assertEquals(View.GONE, f.emptyTextView.getVisibility());
    }

    @Test
    public void removingFavouritesLeavesTheEmptyText() {
        FavoriteFragment f = favourites("Beta", "Alpha");
        live(f.recyclerView);
        // Removes Beta, the first row. The database count drops at once, but the row leaves the
        // list only after later main-looper work, hence the wait below.
        touch(f.recyclerView.getChildAt(0).findViewById(R.id.tv_item_favorite_image), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals("Beta" + activity.getString(R.string.toast_removed_from_favorites), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(f.viewModel.dbHelper));
        TestSupport.waitFor(() -> f.recyclerView.getChildCount() == 1);
        assertEquals("Alpha", text(f.recyclerView.getChildAt(0), R.id.tv_item_title_text));
        assertEquals("Alpha", f.viewModel.favorites.get(0).title);
        assertEquals(View.VISIBLE, f.recyclerView.getVisibility());
        touch(f.recyclerView.getChildAt(0).findViewById(R.id.tv_item_favorite_image), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals("Alpha" + activity.getString(R.string.toast_removed_from_favorites), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(f.viewModel.dbHelper));
        assertTrue(f.viewModel.favorites.isEmpty());
        // After the last removal the list is hidden and the empty text is shown.
        assertEquals(View.GONE, f.recyclerView.getVisibility());
        assertEquals(View.VISIBLE, f.emptyTextView.getVisibility());
        assertEquals(activity.getString(R.string.favorite_fragment_empty_text), f.emptyTextView.getText().toString());
        // Leaving and returning creates a new FavoriteFragment, which must also show the empty
        // state, now read from the empty table.
        open(R.id.navigation_remote, RemoteFragment.class);
        FavoriteFragment again = open(R.id.navigation_favorite, FavoriteFragment.class);
        assertEquals(View.VISIBLE, again.emptyTextView.getVisibility());
        assertEquals(activity.getString(R.string.favorite_fragment_empty_text), again.emptyTextView.getText().toString());
    }

    /**
     * Expected first visible movie position: the first whole hour of today at or after now, capped
     * at last, the highest index that can be first once the list is scrolled to its end. For
     * example, at 14:20 it gives 15, and with 8 visible rows last is 16, so the result is 15.
     * After 23:00 no hour matches and 0 is returned.
     */
    static int coming(long now, int last) {
        for (int h = 0; h < 24; h++) {
            if (LocalDate.now().atTime(h, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() >= now) {
                return Math.min(h, last);
            }
        }
        return 0;
    }

    @Test
    public void moviesScrollToTheFirstComingCardFetchedOnce() throws Exception {
        StringBuilder cards = new StringBuilder();
        for (int h = 0; h < 24; h++) {
            // One card per hour from 00:00 to 23:00. The hour number inside each field lets the
            // checks tie a row back to its position.
            cards.append(String.format("%02d:00\tSt %d\tFilm %d\tGen\tA|B\t{base}/poster/%d.png%n", h, h, h, h));
        }
        write("movies.tsv", cards.toString());
        long t0 = System.currentTimeMillis();
        start();
        List<Runnable> queued = new ArrayList<>();
        // Background AsyncTasks are collected instead of run, so the movie fetch is held while the
        // tab is left and reopened.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        open(R.id.navigation_movies, MovieFragment.class);
        open(R.id.navigation_series, SeriesFragment.class);
        MovieFragment f = open(R.id.navigation_movies, MovieFragment.class); // back before the first fetch ends
        // Held tasks run only now. The later check for exactly 24 movies shows that the reopening
        // did not add the cards a second time.
        queued.forEach(Runnable::run);
        TestSupport.waitFor(() -> f.recyclerView.getVisibility() == View.VISIBLE && f.recyclerView.getChildCount() > 0);
        long t1 = System.currentTimeMillis();
        assertEquals(View.GONE, f.noContentText.getVisibility());
        LinearLayoutManager lm = (LinearLayoutManager) f.recyclerView.getLayoutManager();
        // last is the card count minus the visible count, the largest position that can be first,
        // so a scroll target may be clamped to it.
        int first = lm.findFirstVisibleItemPosition(), last = 24 - (lm.findLastVisibleItemPosition() - first + 1);
        // Either clock reading may be the right one, since the hour can turn during the load.
        assertTrue(first == coming(t0, last) || first == coming(t1, last));
        View row = lm.findViewByPosition(first);
        assertEquals("St " + first, text(row, R.id.movie_item_stations_text));
        assertEquals(String.format("%02d:00", first), text(row, R.id.movie_item_hour_text));
        assertEquals("Film " + first, text(row, R.id.movie_item_title_text));
        // The genre and each pipe-separated part of the next field become separate description
        // lines.
        assertEquals("Gen\nA\nB", text(row, R.id.movie_item_description_text));
        assertEquals(BASE + "/poster/" + first + ".png", f.movies.get(first).imageUrl);
        assertEquals(24, f.movies.size());
    }

    @Test
    public void seriesComeFromTheirOwnPage() throws Exception {
        // Only a series file is written, so the movies list must stay empty while the single
        // series row shows.
        write("series.tsv", "00:00\tSt\tSerial\tGen\tE1\t{base}/poster/s.png\n");
        start();
        SeriesFragment f = open(R.id.navigation_series, SeriesFragment.class);
        TestSupport.waitFor(() -> f.recyclerView.getVisibility() == View.VISIBLE && f.recyclerView.getChildCount() == 1);
        assertEquals("Serial", text(f.recyclerView.getChildAt(0), R.id.movie_item_title_text));
        assertEquals("Gen\nE1", text(f.recyclerView.getChildAt(0), R.id.movie_item_description_text));
        // The series entry is held in liveShows while movies stays empty.
        assertEquals(1, f.viewModel.liveShows.size());
        assertTrue(f.viewModel.movies.isEmpty());
    }

    @Test
    public void flaggedServicesShowTheError() throws Exception {
        // Both services are flagged as error, while channels, movies, series and an Alpha
        // favourite all exist and must stay hidden.
        write("sheets/tvguide/status.tsv", "tv\terror\nmovie\terror\n");
        write("movies.tsv", "10:00\tSt\tFilm\tGen\tA\t{base}/p.png\n");
        write("series.tsv", "10:00\tSt\tSerial\tGen\tA\t{base}/p.png\n");
        start("Alpha");
        String error = activity.getString(R.string.error_service_temporarily_unavailable);
        // Remote is the start tab, so it is read without navigating.
        RemoteFragment r = (RemoteFragment) tab();
        TestSupport.waitFor(() -> r.noContentText.getText().toString().equals(error));
        assertEquals(View.GONE, r.recyclerView.getVisibility());
        assertTrue(r.tvItems.isEmpty());
        FavoriteFragment f = open(R.id.navigation_favorite, FavoriteFragment.class);
        // Read without waiting, because the error text is expected to be set by the time open
        // returns.
        assertEquals(error, f.emptyTextView.getText().toString());
        assertEquals(View.GONE, f.recyclerView.getVisibility());
        MovieFragment m = open(R.id.navigation_movies, MovieFragment.class);
        TestSupport.waitFor(() -> m.noContentText.getText().toString().equals(error));
        SeriesFragment s = open(R.id.navigation_series, SeriesFragment.class);
        TestSupport.waitFor(() -> s.noContentText.getText().toString().equals(error));
        assertTrue(m.movies.isEmpty() && s.series.isEmpty());
    }
}

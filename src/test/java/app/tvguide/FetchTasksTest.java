/*
 * Runs the sheet, live-status and movie fetchers against files written to the temporary folder
 * that TestSupport.serve is given, so each test controls exactly what the tasks read. sheet and
 * movies start an async task, record which callback fired into results and wait for the first
 * entry. The live-status updater is run directly on the test thread.
 */
package app.tvguide;

import static org.junit.Assert.*;

import com.britetia.web.TestSupport;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FetchTasksTest {
    static final String BASE = "http://127.0.0.1:18080";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    FavoritesViewModel vm;
    /**
     * Cleared before each task, so index 0 is always the answer of the task just started.
     */
    final List<Object> results = new ArrayList<>();

    @Before
    public void serve() {
        TestSupport.serve(tmp.getRoot().getPath());
        vm = new FavoritesViewModel(RuntimeEnvironment.getApplication());
    }

    void write(String path, String text) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
    }

    String sheet(String status) throws Exception {
        write("sheets/tvguide/status.tsv", status);
        results.clear();
        new SheetFetchTask(vm, new FavoritesViewModel.FetchCallback() {
            public void onLoaded() { results.add("loaded"); }
            public void onEmpty() { results.add("empty"); }
        }).execute();
        TestSupport.waitFor(() -> !results.isEmpty());
        return (String) results.get(0);
    }

    @Test
    public void statusFlagsAndChannelColumnsWithEmptyCells() throws Exception {
        // Three rows, one with an empty third cell; the checks below expect two items with Beta
        // second.
        write("sheets/tvguide/channels.tsv", "Alpha\timg-a\tsrc-a\nGamma\timg-g\t\nBeta\timg-b\tsrc-b\n");
        // Set first, so the next load shows that the status sheet resets movieError to false.
        vm.movieError = true;
        // A tv error gives empty and no items, even though the channel sheet has rows.
        assertEquals("empty", sheet("tv\terror\nmovie\tok\n"));
        assertTrue(vm.tvError);
        assertFalse(vm.movieError);
        assertTrue(vm.sheetItems.isEmpty());
        // A blank tv status counts as no error, so the channels load.
        assertEquals("loaded", sheet("tv\t\nmovie\terror\n"));
        assertFalse(vm.tvError);
        assertTrue(vm.movieError);
        assertEquals(2, vm.sheetItems.size());
        Channel beta = vm.sheetItems.get(1);
        assertEquals("Beta", beta.title);
        assertEquals("img-b", beta.imageUrl);
        assertEquals("src-b", beta.source);
        // With an empty channel sheet, a clean status still ends in empty.
        write("sheets/tvguide/channels.tsv", "");
        assertEquals("empty", sheet("tv\tok\n"));
    }

    /**
     * Epoch milliseconds of a local time in the default zone, the zone the code formats hours in.
     */
    static long at(LocalDate day, int h, int m) {
        return day.atTime(h, m).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void liveStatusTakesTheFirstBlockOnAir() throws Exception {
        write("schedules/pick.tsv", "23:59\tFuture\n23:59\tGap\n00:00\tOver\n00:00\tOnAir\n23:59\tGap\n00:00\tLate\n");
        Channel c = new Channel("Pick", BASE + "/program/pick", "img");
        long t0 = System.currentTimeMillis();
        new LiveStatusUpdater(vm, c, null).run();
        long t1 = System.currentTimeMillis();
        LocalDate today = LocalDate.now();
        // The on-air block runs from 00:00 today to 23:59, today if the test starts before then
        // and tomorrow otherwise; that choice also picks the expected title.
        long start = at(today, 0, 0), end = t0 < at(today, 23, 59) ? at(today, 23, 59) : at(today.plusDays(1), 23, 59);
        assertEquals(end == at(today, 23, 59) ? "OnAir" : "Late", c.currentShow);
        assertEquals("00:00", c.startTime);
        assertTrue(c.live);
        // Progress is read between t0 and t1, so it must lie between the percentages for those two
        // instants.
        assertTrue(c.progress >= (t0 - start) * 100 / (end - start) && c.progress <= (t1 - start) * 100 / (end - start));

        // This path yields no live show: no callback fires, and the channel keeps null texts,
        // progress -1 and live false.
        Channel later = new Channel("Pick", BASE + "/program/pick/maine", "img");
        new LiveStatusUpdater(vm, later, new FavoritesViewModel.FetchCallback() {
            public void onLoaded() { results.add("loaded"); }
            public void onEmpty() { results.add("empty"); }
        }).run();
        assertTrue(results.isEmpty());
        assertNull(later.currentShow);
        assertNull(later.startTime);
        assertEquals(-1, later.progress);
        assertFalse(later.live);
    }

    Object movies(String url) {
        results.clear();
        new MovieFetchTask(vm, url, new FavoritesViewModel.MovieListCallback() {
            public void onMoviesLoaded(ArrayList<Movie> list) { results.add(list); }
            public void onEmpty() { results.add("empty"); }
        }).execute();
        TestSupport.waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void movieCardsKeepWhatTheyHave() throws Exception {
        // The cards' markup is served raw inside a sheet's JSON answer, which the scraper reads as HTML.
        write("sheets/tvguide/cards.tsv", "<div class=movie></div>\n"
                + "<div class=movie><div class=image><a><img></a><div class=movie-release-info><span class=r1></span></div></div>"
                + "<div class=info><h2></h2><ul><li class=first></li></ul></div></div>\n"
                + "<div class=movie><div class=info><h2>Title</h2></div></div>\n"
                + "<div class=movie><div class=image><div class=movie-release-info><span class=r2>10:00</span></div></div>"
                + "<div class=info><ul><li class=small>a</li><li class=first>G</li><li class=small>b</li></ul></div></div>\n"
                + "<div class=movie><div class=info><ul><li class=small>x</li></ul></div></div>\n");
        // The first two cards have no text at all and give no Movie, while each card with any text
        // is kept, with empty strings for what it lacks.
        List<Movie> list = (List<Movie>) movies(BASE + "/v4/spreadsheets/tvguide/values:batchGet?key=k&ranges=cards");
        assertEquals(3, list.size());
        assertEquals("Title", list.get(0).title);
        assertEquals("", list.get(0).description);
        assertEquals("10:00", list.get(1).hour);
        assertEquals("", list.get(1).stations);
        // The description joins li.first and then each li.small with newlines; with no li.first it
        // begins with an empty line, so the last card's is a newline followed by x.
        assertEquals("G\na\nb", list.get(1).description);
        assertEquals("\nx", list.get(2).description);
        // Without movies.tsv the list page gives empty; after a row is written, movieError alone
        // still makes it empty.
        assertEquals("empty", movies(BASE + "/filme"));
        write("movies.tsv", "10:00\tSt\tFilm\tGen\tA\timg\n");
        vm.movieError = true;
        assertEquals("empty", movies(BASE + "/filme"));
    }
}

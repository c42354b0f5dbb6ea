/*
 * Scrapes a movie listing page off the main thread and hands the result to a MovieListCallback.
 * doInBackground skips the network when the sheet flagged movies as an error. Otherwise it
 * downloads the page with Jsoup and turns each div.movie block into a Movie, using an empty string
 * for any missing part. onPostExecute runs on the main thread and sends both null and an empty
 * list to onEmpty. Null covers a skipped run, an I/O failure and a null document, so callers
 * cannot tell these cases apart.
 */
package app.tvguide;

import android.os.AsyncTask;
import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;

public class MovieFetchTask extends AsyncTask<Void, Void, ArrayList<Movie>>
{
    public final FavoritesViewModel.MovieListCallback callback;
    public final FavoritesViewModel viewModel;
    public final String url;

    public MovieFetchTask(FavoritesViewModel model, String websiteUrl, FavoritesViewModel.MovieListCallback taskCallback)
    {
        viewModel = model;
        url = websiteUrl;
        callback = taskCallback;
    }

    @Override
    protected ArrayList<Movie> doInBackground(Void... voids)
    {
        // SheetFetchTask sets movieError. If that task has not yet read the status rows, the flag
        // still holds its default false and scraping proceeds.
        if (!viewModel.movieError)
        {
            //Scrape web page only if the remote sheet did not flag movies as an error
            ArrayList<Movie> movies = new ArrayList<>();
            try
            {
                // With ignoreHttpErrors, an error page is parsed instead of throwing. A server
                // error then usually gives zero div.movie blocks and an empty list rather than
                // null. The 60 second timeout applies to this one request.
                Document doc = Jsoup.connect(url)
                        .ignoreContentType(true)
                        .ignoreHttpErrors(true)
                        .followRedirects(true)
                        .userAgent("Mozilla/5.0 (Android 4.4; Tablet; rv:41.0) Gecko/41.0 Firefox/41.0")
                        .timeout(60 * 1000)
                        .get();
                if (doc == null)
                {
                    Log.e(FavoritesViewModel.getLogTag(), "FetchNowRunnable: document is null for " + url);
                    return null;
                }
                for (Element p : doc.select("div.movie"))
                {
                    //Retrieve each side of the movie
                    //IMAGE
                    Element imageEl = p.selectFirst("div.image");
                    // Each field starts as an empty string, so a missing element never puts null
                    // into the Movie.
                    String imageUrl = "";
                    String stations = "";
                    String hour = "";
                    // The image URL, station names and hour all come from inside div.image. The
                    // URL is the img under its link, and stations and hour are spans r1 and r2 of
                    // div.movie-release-info.
                    if (imageEl != null)
                    {
                        Element ai = imageEl.selectFirst("a");
                        if (ai != null)
                        {
                            Element img = ai.selectFirst("img");
                            if (img != null)
                            {
                                imageUrl = img.attr("src");
                            }
                        }
                        Element infoEl = imageEl.selectFirst("div.movie-release-info");
                        if (infoEl != null)
                        {
                            Element stationsSpan = infoEl.selectFirst("span.r1");
                            if (stationsSpan != null)
                            {
                                stations = stationsSpan.text();
                            }
                            Element hourSpan = infoEl.selectFirst("span.r2");
                            if (hourSpan != null)
                            {
                                hour = hourSpan.text();
                            }
                        }
                    }
                    //DETAILS
                    Element detailsEl = p.selectFirst("div.info");
                    String title = "";
                    String details = "";
                    if (detailsEl != null)
                    {
                        Element h2 = detailsEl.selectFirst("h2");
                        if (h2 != null)
                        {
                            title = h2.text();
                        }
                        Element detailsLi = detailsEl.selectFirst("ul");
                        if (detailsLi != null)
                        {
                            // The li.first text comes first, then each li.small on its own line.
                            // For example, genre Drama with small items 2h and USA gives Drama, 2h
                            // and USA on three lines. Without li.first, the text starts with a
                            // line break.
                            StringBuilder detailsBuilder = new StringBuilder();
                            Element genre = detailsLi.selectFirst("li.first");
                            if (genre != null)
                            {
                                detailsBuilder.append(genre.text());
                            }
                            for (Element smallLi : detailsLi.select("li.small"))
                            {
                                detailsBuilder.append("\n");
                                detailsBuilder.append(smallLi.text());
                            }
                            details = detailsBuilder.toString();
                        }
                    }
                    // A block with no field at all is logged and dropped. A block with any one
                    // field, even just a title, is kept.
                    if (imageUrl.isEmpty() && stations.isEmpty() && hour.isEmpty() && title.isEmpty() && details.isEmpty())
                    {
                        Log.e(FavoritesViewModel.getLogTag(), "fetchMovieList: could not get movie !");
                    }
                    else
                    {
                        //Create and save movie
                        Movie thisMovie = new Movie(imageUrl, stations, hour, title, details);
                        movies.add(thisMovie);
                    }
                }
                // This list is empty when the page holds no div.movie blocks.
                return movies;
            }
            catch (IOException e)
            {
                // A network or parse failure falls through to the final return null.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Movie> movies)
    {
        if (movies == null || movies.isEmpty())
        {
            callback.onEmpty();
        }
        else
        {
            callback.onMoviesLoaded(movies);
        }
    }
}

/*
 * Loads the remote status flags and the channel list from a Google Sheet off the main thread.
 * doInBackground first reads the status range and stores tvError and movieError on the view model.
 * Only when tvError is false does it read the channel range into Channel objects. onPostExecute
 * appends a non-empty result to viewModel.sheetItems before calling onLoaded. Null (TV flagged or
 * an I/O failure) or an empty list calls onEmpty instead.
 */
package app.tvguide;

import android.os.AsyncTask;

import com.britetia.tvromania.R;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.services.sheets.v4.Sheets;
import com.google.api.services.sheets.v4.model.ValueRange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SheetFetchTask extends AsyncTask<Void, Void, ArrayList<Channel>>
{
    public final FavoritesViewModel.FetchCallback callback;
    public final FavoritesViewModel viewModel;

    public SheetFetchTask(FavoritesViewModel model, FavoritesViewModel.FetchCallback taskCallback)
    {
        viewModel = model;
        callback = taskCallback;
    }

    @Override
    protected ArrayList<Channel> doInBackground(Void... voids)
    {
        //Download the TV & movie status flags via the Google Sheet API
        String statusRange = viewModel.appContext.getString(R.string.sheet_notif_default) + viewModel.appContext.getString(R.string.sheet_max_range);
        String channelRange = viewModel.appContext.getString(R.string.sheet_default) + viewModel.appContext.getString(R.string.sheet_max_range);
        try
        {
            Sheets.Spreadsheets.Values statusValues = viewModel.sheetsClient.spreadsheets().values();
            Sheets.Spreadsheets.Values.BatchGet statusRequest = statusValues.batchGet(viewModel.appContext.getString(R.string.sheet));
            // Any client-level request initializer is applied by hand before the key and ranges
            // are set, so it cannot overwrite them.
            GoogleClientRequestInitializer statusInitializer = viewModel.sheetsClient.getGoogleClientRequestInitializer();
            if (statusInitializer != null)
            {
                statusInitializer.initialize(statusRequest);
            }
            statusRequest.setKey(viewModel.appContext.getString(R.string.api_key));
            statusRequest.setRanges(Collections.singletonList(statusRange));

            // Status rows hold the key in cell 0 and the value in cell 1. Only "tv" and "movie"
            // are read, and any value other than "error" clears the flag. The API leaves out an
            // empty value cell, which reads as "".
            for (ValueRange range : statusRequest.execute().getValueRanges())
            for (List<Object> row : range.getValues())
            {
                //Read each key-value row
                String key = row.get(0).toString();
                String value = row.size() > 1 ? row.get(1).toString() : "";

                //Get TV & movie errors
                if (key.equals("tv"))
                {
                    viewModel.tvError = value.equals("error");
                }
                else if (key.equals("movie"))
                {
                    viewModel.movieError = value.equals("error");
                }
            }

            // When the status sheet flags TV, this block is skipped and the method returns null,
            // so the caller gets onEmpty.
            if (!viewModel.tvError)
            {
                //Download the TV channel list
                Sheets.Spreadsheets.Values channelValues = viewModel.sheetsClient.spreadsheets().values();
                Sheets.Spreadsheets.Values.BatchGet channelRequest = channelValues.batchGet(viewModel.appContext.getString(R.string.sheet));
                GoogleClientRequestInitializer channelInitializer = viewModel.sheetsClient.getGoogleClientRequestInitializer();
                if (channelInitializer != null)
                {
                    channelInitializer.initialize(channelRequest);
                }
                channelRequest.setKey(viewModel.appContext.getString(R.string.api_key));
                channelRequest.setRanges(Collections.singletonList(channelRange));

                ArrayList<Channel> fetchedItems = new ArrayList<>();
                for (ValueRange range : channelRequest.execute().getValueRanges())
                for (List<Object> row : range.getValues())
                {
                    //Read each channel row, skipping one that lacks a cell (the API leaves out empty trailing cells)
                    if (row.size() < 3)
                    {
                        continue;
                    }
                    // The sheet's column order is title, image, source, while Channel takes title,
                    // source, image, hence the swapped indices. For example, row [News, a.png,
                    // b.html] gives title News, imageUrl a.png and source b.html.
                    String title = row.get(0).toString();
                    String source = row.get(2).toString();
                    String image = row.get(1).toString();

                    //Save item
                    Channel item = new Channel(title, source, image);
                    fetchedItems.add(item);
                }
                return fetchedItems;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Channel> sheetItems)
    {
        if (sheetItems == null || sheetItems.isEmpty())
        {
            callback.onEmpty();
        }
        else
        {
            // The result is appended to the shared list and not replaced, so each successful run
            // adds its rows.
            viewModel.sheetItems.addAll(sheetItems);
            callback.onLoaded();
        }
    }
}

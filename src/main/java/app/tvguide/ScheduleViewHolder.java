/*
 * Holds the views of one schedule row, looked up by id once when the holder is created. Binding
 * code can then set the hour, title, description, live progress and alarm icon without searching
 * the layout again.
 */
package app.tvguide;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britetia.tvromania.R;

public class ScheduleViewHolder extends RecyclerView.ViewHolder
{
    public TextView hourText;
    public TextView titleText;
    public TextView descText;
    public ProgressBar progressBar;
    public ImageView alarmImage;

    public ScheduleViewHolder(View view)
    {
        super(view);
        //Where the major item elements are located inside this view
        hourText = view.findViewById(R.id.tv_show_hour_text);
        titleText = view.findViewById(R.id.tv_show_title_text);
        descText = view.findViewById(R.id.tv_show_desc_text);
        progressBar = view.findViewById(R.id.tv_show_live_progress);
        alarmImage = view.findViewById(R.id.tv_show_alarm_image);
    }
}

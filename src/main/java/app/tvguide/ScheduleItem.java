package app.tvguide;

/**
 * One schedule entry. startTime is epoch milliseconds and becomes the alarm's base time in
 * AlarmItemClickListener. flagged and position are not set by the constructor.
 */
public class ScheduleItem
{
    public boolean flagged;
    public int position;
    public long startTime;
    public String station;
    public String showTitle;
    public String description;
    public boolean live;

    public ScheduleItem(long milliseconds, String station, String show, String description, boolean live)
    {
        this.startTime = milliseconds;
        this.station = station;
        this.showTitle = show;
        this.description = description;
        this.live = live;
    }
}

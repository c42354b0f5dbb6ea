package app.tvguide;

/**
 * One schedule entry. startTime is epoch milliseconds and becomes the alarm's base time in
 * AlarmItemClickListener. onAir and progress are not set by the constructor.
 */
public class ScheduleItem
{
    public boolean onAir;
    public int progress;
    public long startTime;
    public String hour;
    public String showTitle;
    public String description;
    public boolean upcoming;

    public ScheduleItem(long milliseconds, String hour, String show, String description, boolean upcoming)
    {
        this.startTime = milliseconds;
        this.hour = hour;
        this.showTitle = show;
        this.description = description;
        this.upcoming = upcoming;
    }
}

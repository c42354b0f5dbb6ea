/*
 * Holds one TV channel's identity (title, source page, logo URL) plus live fields that scraping
 * fills in later. Equality compares only the three identity strings, and list lookups and removals
 * rely on that.
 */
package app.tvguide;

public class Channel
{
    public int progress;
    public String imageUrl;
    public String source;
    public String title;
    public String currentShow;
    public String startTime;
    public boolean live;

    public Channel(String title, String source, String imageUrl)
    {
        this.title = title;
        this.source = source;
        this.imageUrl = imageUrl;
        // The value -1 means no progress is known, and the adapter hides the progress bar for it.
        this.progress = -1;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof Channel))  return false;

        final Channel other = (Channel) obj;
        return (other.title.equals(this.title) && other.source.equals(this.source) && other.imageUrl.equals(this.imageUrl));
    }
}

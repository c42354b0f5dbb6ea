/*
 * Holds one scheduled reminder as a plain record: a request code, an hour and a lead time before
 * the start, plus the station and show text. Equality compares all five fields, the same five that
 * AlarmDatabase.removeAlarm matches when it deletes rows.
 */
package app.tvguide;

public class Alarm {
    public int requestCode;
    public long hour, beforeStart;
    public String station, show;

    public Alarm(int requestCode, long hour, long beforeStart, String station, String show) {
        this.requestCode = requestCode;
        this.hour = hour;
        this.beforeStart = beforeStart;
        this.station = station;
        this.show = show;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;

        if (!(obj instanceof Alarm))
            return false;

        Alarm other = (Alarm) obj;

        return other.requestCode == requestCode && other.hour == hour && other.beforeStart == beforeStart  &&
                other.station.equals(station) && other.show.equals(show);
    }

    @Override
    public String toString() {
        // AlarmDatabase.removeAlarm logs this text when a delete matches nothing; the labels
        // stations and tvShow print the station and show fields.
        return Alarm.class.getSimpleName() +
                "[requestCode=" + requestCode +
                ", hour=" + hour +
                ", beforeStart=" + beforeStart +
                ", stations=" + station +
                ", tvShow=" + show +
                "]";
    }
}

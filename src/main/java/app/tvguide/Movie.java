/*
 * Plain record of one listed movie: image URL, station text, hour, title and description, all
 * strings that MovieAdapter shows as given.
 */
package app.tvguide;

public class Movie {
    public String imageUrl, stations, hour, title, description;

    public Movie(String imageUrl, String stations, String hour, String title, String description) {
        this.imageUrl = imageUrl;
        this.stations = stations;
        this.hour = hour;
        this.title = title;
        this.description = description;
    }
}

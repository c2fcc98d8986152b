/*
 * Holds the process-wide video list in one static field, where null means nothing is loaded or the
 * list was cleared.
 */
package widgets.youtube;

import java.io.Serializable;
import java.util.List;

public class Library implements Serializable {

    private static List<Video> videos;

    public static List<Video> getVideos() {
        return videos;
    }

    public static void clearVideos() {
        videos = null;
    }

    public static void setVideos(List<Video> videos) {
        Library.videos = videos;
    }
}

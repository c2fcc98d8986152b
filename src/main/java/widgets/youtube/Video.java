package widgets.youtube;

import java.io.Serializable;

/**
 * One video of the feed: where it plays and its picture.
 */
public class Video implements Serializable {

    private final String url;
    private final String thumbnailUrl;

    public Video(String url, String thumbnailUrl) {
        this.url = url;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}

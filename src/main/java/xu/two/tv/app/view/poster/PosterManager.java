/*
 * Makes a new poster on each call, using the activity as its context and the given inflater.
 */
package xu.two.tv.app.view.poster;

import android.app.Activity;
import android.view.LayoutInflater;

/**
 * Makes the posters that the tiles show.
 */
public class PosterManager {
    private final Activity activity;
    private final LayoutInflater inflater;

    public PosterManager(Activity activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
    }

    public AppsitemPoster getAppsitemPoster() {
        return new AppsitemPoster(activity, inflater);
    }
}

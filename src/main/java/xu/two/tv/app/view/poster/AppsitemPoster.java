package xu.two.tv.app.view.poster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import xu.two.tv.app.R;

/**
 * The poster of an app tile: its icon, its foreground (the edge mark at the top end) and the
 * light of a focused tile.
 */
public class AppsitemPoster extends FrameLayout {
    private final ImageView iconView;
    private final View foregroundView;
    private final View lightView;

    public AppsitemPoster(Context context, LayoutInflater inflater) {
        super(context);
        inflater.inflate(R.layout.view_appsitem_poster, this, true);
        iconView = findViewById(R.id.poster_icon);
        foregroundView = findViewById(R.id.poster_foreground);
        lightView = findViewById(R.id.poster_light);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public void setForegroundVisiblity(boolean visible) {
        foregroundView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showLight(boolean show) {
        lightView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}

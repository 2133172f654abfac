/*
 * An app tile inflated from view_block. It has a slot for one poster, a progress bar and a title.
 * setPoster must be called before getPoster or setForegroundResourceId, which reach into the
 * poster. onFucusChange marks the title as selected and switches its colour between the focused
 * and unfocused resource.
 */
package xu.two.tv.app.view.blockview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import xu.two.tv.app.R;
import xu.two.tv.app.constants.Constants;
import xu.two.tv.app.view.poster.AppsitemPoster;

/**
 * An app tile: the poster, a download progress bar and the title.
 */
public class BlockViewImpl extends FrameLayout {
    private final FrameLayout posterContainer;
    private final ProgressBar progressBar;
    private final TextView titleView;
    private AppsitemPoster poster;

    public BlockViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_block, this, true);
        posterContainer = findViewById(R.id.block_poster);
        progressBar = findViewById(R.id.block_progress);
        titleView = findViewById(R.id.block_title);
    }

    public void setPoster(AppsitemPoster poster) {
        this.poster = poster;
        // Emptying the slot first leaves exactly one poster in it when a tile is given a new one.
        posterContainer.removeAllViews();
        posterContainer.addView(poster);
    }

    public AppsitemPoster getPoster() {
        return poster;
    }

    /**
     * Throws NullPointerException if no poster has been set yet.
     */
    public void setForegroundResourceId(int resId) {
        ((ImageView) poster.findViewById(R.id.poster_foreground)).setImageResource(resId);
        poster.setForegroundVisiblity(true);
    }

    public void setProgress(int progress) {
        // A value above Constants.MAX_PROGRESS_NUMBER hides the bar. The limit itself still shows
        // it, filled.
        progressBar.setVisibility(progress > Constants.MAX_PROGRESS_NUMBER ? View.GONE : View.VISIBLE);
        progressBar.setProgress(progress);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void onFucusChange(boolean hasFocus) {
        titleView.setSelected(hasFocus);
        titleView.setTextColor(getResources().getColor(hasFocus
                ? R.color.textview_color_selected : R.color.textview_color_unselected));
    }
}

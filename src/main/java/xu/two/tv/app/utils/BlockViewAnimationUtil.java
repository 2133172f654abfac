/*
 * Builds a tile's scale animations from one shared instance: growing to 1.1 times its size, and
 * going back to normal size. Both go through scale, which runs X and Y together for 200 ms. It
 * starts the set only when start is true, so a caller can also keep the unstarted Animator and
 * start it later.
 */
package xu.two.tv.app.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Scales a focused tile up and back down.
 */
public class BlockViewAnimationUtil {
    private static final float SCALE_UP = 1.1f;
    private static final long DURATION = 200;

    private static class BlockViewAnimationUtilHolder {
        private static final BlockViewAnimationUtil INSTANCE = new BlockViewAnimationUtil();
    }

    public static BlockViewAnimationUtil getInstance() {
        return BlockViewAnimationUtilHolder.INSTANCE;
    }

    private BlockViewAnimationUtil() {
    }

    public Animator getScaleUpBlockViewAnimator(boolean start, View view, AnimatorListenerAdapter listener) {
        return scale(start, view, SCALE_UP, listener);
    }

    public Animator getShrinkBlockViewAnimator(boolean start, View view) {
        return scale(start, view, 1f, null);
    }

    /**
     * ofFloat with a single value animates from the view's current scale, so a shrink that starts
     * at 1.1 returns to 1, and a grow that is half done turns back from where it stands.
     */
    private Animator scale(boolean start, View view, float scale, AnimatorListenerAdapter listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, scale),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, scale));
        set.setDuration(DURATION);
        if (listener != null) {
            set.addListener(listener);
        }
        if (start) {
            set.start();
        }
        return set;
    }
}

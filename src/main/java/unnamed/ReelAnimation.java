package unnamed;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * The frame animation of a winning cell. The end listener runs once, after the last frame's time.
 */
public class ReelAnimation extends AnimationDrawable {
    private Runnable endListener;

    public void setEndListener(Runnable listener) {
        endListener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (endListener != null) {
            int duration = 0;
            for (int i = 0; i < getNumberOfFrames(); ++i) {
                // The frames are summed: three frames of 100 ms post the listener at 300 ms.
                duration += getDuration(i);
            }
            new Handler(Looper.getMainLooper()).postDelayed(endListener, duration);
            // Cleared so a later start posts nothing. The post still runs if the animation is
            // stopped early.
            endListener = null;
        }
    }
}

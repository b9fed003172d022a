package unnamed;

import com.ralnevex.casinoslotclassic2015.game.FlatGameActivity;
import com.ralnevex.casinoslotclassic2015.wheel.WheelView;

/**
 * When the third reel stops, the spin is over and its result is evaluated.
 */
public class ReelScrollListener implements WheelScrollListener {
    private final FlatGameActivity activity;

    public ReelScrollListener(FlatGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // Only the third reel's stop ends the spin. The other reels' stops are ignored here.
        if (wheel == FlatGameActivity.getReel3(activity)) {
            // Listeners hear the end before evaluateSpin shows any result.
            activity.onSpinFinished();
            FlatGameActivity.evaluateSpin(activity);
        }
    }
}

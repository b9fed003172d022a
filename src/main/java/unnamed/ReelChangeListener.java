package unnamed;

import com.ralnevex.casinoslotclassic2015.game.FlatGameActivity;
import com.ralnevex.casinoslotclassic2015.wheel.WheelView;

/**
 * Hands each new current item of a reel to the activity's stop target.
 */
public class ReelChangeListener implements WheelChangeListener {
    private final FlatGameActivity activity;

    public ReelChangeListener(FlatGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Also called for each item passed in a scroll, so the last call holds the reel's current
        // item.
        FlatGameActivity.setStopTarget(activity, newValue);
    }
}

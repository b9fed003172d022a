/*
 * When run, starts the second reel, slot_2, spinning with a time of 3000 through the activity's
 * spinReel.
 */
package unnamed;

import com.ralnevex.casinoslotclassic2015.R;
import com.ralnevex.casinoslotclassic2015.game.FlatGameActivity;

/**
 * Starts the second reel of a spin.
 */
public class SpinDelayOneRunnable implements Runnable {
    private final FlatGameActivity activity;

    public SpinDelayOneRunnable(FlatGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FlatGameActivity.spinReel(activity, R.id.slot_2, 3000);
    }
}

/*
 * When run, starts the third reel, slot_3, spinning with a time of 3000; that reel's finished
 * scroll is the one ReelScrollListener treats as the end of the spin.
 */
package unnamed;

import com.ralnevex.casinoslotclassic2015.R;
import com.ralnevex.casinoslotclassic2015.game.FlatGameActivity;

/**
 * Starts the third reel of a spin.
 */
public class SpinDelayTwoRunnable implements Runnable {
    private final FlatGameActivity activity;

    public SpinDelayTwoRunnable(FlatGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FlatGameActivity.spinReel(activity, R.id.slot_3, 3000);
    }
}

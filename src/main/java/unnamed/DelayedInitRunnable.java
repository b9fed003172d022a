/*
 * When run, it asks the activity to check for its launch interstitial, using the activity it was
 * given at construction, and does nothing else.
 */
package unnamed;

import com.ralnevex.casinoslotclassic2015.game.FlatGameActivity;

/**
 * Runs shortly after launch: the launch interstitial.
 */
public class DelayedInitRunnable implements Runnable {
    private final FlatGameActivity activity;

    public DelayedInitRunnable(FlatGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FlatGameActivity.checkInterstitial(activity);
    }
}

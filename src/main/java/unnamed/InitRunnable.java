package unnamed;

import com.ralnevex.casinoslotclassic2015.R;
import com.ralnevex.casinoslotclassic2015.game.FlatGameActivity;

/**
 * Loads the spin sound at start, so that the first spin can play it.
 */
public class InitRunnable implements Runnable {
    private final FlatGameActivity activity;

    public InitRunnable(FlatGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // SoundPool loads in the background, and a play before loading ends is silent. Loading
        // here keeps the first spin from being silent.
        SoundManager.load(activity, R.raw.spinsound);
    }
}

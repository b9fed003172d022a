package unnamed;

import android.view.View;

import com.ralnevex.casinoslotclassic2015.R;
import com.ralnevex.casinoslotclassic2015.game.FlatGameActivity;

/**
 * Shows the free coins button again, wobbling, once an hour has passed since the last claim,
 * then checks again a minute later.
 */
public class BonusCheckRunnable implements Runnable {
    private static final long BONUS_INTERVAL_MS = 60 * 60 * 1000L;
    private final FlatGameActivity activity;

    public BonusCheckRunnable(FlatGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With no claim saved, the default 0 puts the last claim long past, so the button shows.
        long lastBonusTime = Prefs.getLong(activity.getString(R.string.dailyBonus), 0L);
        // The gap must be strictly more than an hour, so at exactly 60 minutes the button stays
        // hidden.
        if (System.currentTimeMillis() - lastBonusTime > BONUS_INTERVAL_MS) {
            FlatGameActivity.getFreeCoinsButton(activity).setVisibility(View.VISIBLE);
            FlatGameActivity.startFreeCoinsWobble(activity);
        }
        // Rescheduled on every run, shown or not, so the check never stops.
        FlatGameActivity.scheduleBonusCheck(activity);
    }
}

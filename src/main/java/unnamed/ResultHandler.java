package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralnevex.casinoslotclassic2015.game.FlatGameActivity;

import java.util.ArrayList;

/**
 * Shows a spin's result line by line. what 0 is the three-of-a-kind stage and what 1 the
 * two-of-a-kind stage; arg1 is the index of the line to show in that stage's list.
 */
public class ResultHandler extends Handler {
    private final FlatGameActivity activity;

    public ResultHandler(FlatGameActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        int stage = message.what;
        int index = message.arg1;
        ArrayList threeIconLines = FlatGameActivity.getThreeIconLines(activity);
        ArrayList twoIconLines = FlatGameActivity.getTwoIconLines(activity);
        // The win is paid once, when the result starts.
        if (stage == 0 && index == 0) {
            FlatGameActivity.updateWinnings(activity);
            // Any winning line of either kind resets the count of spins since the last win.
            if (threeIconLines.size() > 0 || twoIconLines.size() > 0) {
                FlatGameActivity.setSpinsSinceLastWin(activity, 0);
            }
        }
        ArrayList lines = stage == 0 ? threeIconLines : twoIconLines;
        // Two three-of-a-kind lines run as (0,0), (0,1) and (0,2). The last closes stage 0 and
        // sends (1,0). With no lines, stage 0 closes at once.
        if (index < lines.size()) {
            int line = ((Integer) lines.get(index)).intValue();
            if (stage == 0) {
                FlatGameActivity.animateWinningReels(activity, line, index);
            } else {
                FlatGameActivity.showTwoIconWin(activity, line, index);
            }
        } else {
            FlatGameActivity.finishWinStage(activity, stage);
            // Only stage 0 chains on. The end of stage 1 ends the result.
            if (stage == 0) {
                sendMessage(obtainMessage(1, 0, 0));
            }
        }
    }
}

/*
 * Ends the display of one two-of-a-kind line: it clears the win highlights, then posts stage 1
 * with the next index to ResultHandler. ResultHandler shows that line, or finishes the stage once
 * the index passes the end of the list.
 */
package unnamed;

import android.os.Handler;

import com.ralnevex.casinoslotclassic2015.game.FlatGameActivity;

/**
 * Ends the display of one two-of-a-kind line and asks for the next.
 */
public class WinLineRunnable implements Runnable {
    private final FlatGameActivity activity;
    private final int index;

    public WinLineRunnable(FlatGameActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        FlatGameActivity.hideWinHighlights(activity);
        Handler handler = FlatGameActivity.getResultHandler(activity);
        handler.sendMessage(handler.obtainMessage(1, index + 1, 0));
    }
}

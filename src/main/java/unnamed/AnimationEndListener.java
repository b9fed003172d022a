/*
 * Runs when the cell animations of one three-of-a-kind line end, and undoes what showing that line
 * set up. It puts the saved bitmaps back into the three cells and clears the hidden item on all
 * three reels, so each reel draws its full strip again. It then removes the three animation
 * overlays from the activity's parent layout and hides the win highlights. Last, it posts the next
 * line of the stage to ResultHandler.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralnevex.casinoslotclassic2015.game.FlatGameActivity;
import com.ralnevex.casinoslotclassic2015.wheel.WheelView;

/**
 * Ends the display of one three-of-a-kind line: the cells get their symbols back, the overlays
 * go, and the next line is asked for.
 */
public class AnimationEndListener implements Runnable {
    private final FlatGameActivity activity;
    private final SymbolView image1;
    private final Bitmap bitmap1;
    private final SymbolView image2;
    private final Bitmap bitmap2;
    private final SymbolView image3;
    private final Bitmap bitmap3;
    private final int index;
    private final ImageView overlay1;
    private final ImageView overlay2;
    private final ImageView overlay3;

    public AnimationEndListener(FlatGameActivity activity, SymbolView image1, Bitmap bitmap1, SymbolView image2, Bitmap bitmap2,
                                SymbolView image3, Bitmap bitmap3, int index, ImageView overlay1, ImageView overlay2, ImageView overlay3) {
        this.activity = activity;
        this.image1 = image1;
        this.bitmap1 = bitmap1;
        this.image2 = image2;
        this.bitmap2 = bitmap2;
        this.image3 = image3;
        this.bitmap3 = bitmap3;
        this.index = index;
        this.overlay1 = overlay1;
        this.overlay2 = overlay2;
        this.overlay3 = overlay3;
    }

    @Override
    public void run() {
        image1.setImageBitmap(bitmap1);
        image2.setImageBitmap(bitmap2);
        image3.setImageBitmap(bitmap3);
        WheelView[] reels = {FlatGameActivity.getReel1(activity), FlatGameActivity.getReel2(activity), FlatGameActivity.getReel3(activity)};
        for (WheelView reel : reels) {
            // -1 hides no item, so the blanked cell gets its symbol again; postInvalidate has each
            // reel redraw with that change.
            reel.getViewAdapter().setHiddenItem(-1);
            reel.postInvalidate();
        }
        FrameLayout parentLayout = FlatGameActivity.getParentLayout(activity);
        parentLayout.removeView(overlay1);
        parentLayout.removeView(overlay2);
        parentLayout.removeView(overlay3);
        FlatGameActivity.hideWinHighlights(activity);
        Handler handler = FlatGameActivity.getResultHandler(activity);
        // what 0 keeps the three-of-a-kind stage and arg1 moves to the next line; with two lines
        // listed, index 1 sends 2, which ends that stage and starts stage 1.
        handler.sendMessage(handler.obtainMessage(0, index + 1, 0));
    }
}

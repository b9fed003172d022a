/*
 * Checks that a first launch, started through Start.launch as the other tests start it, opens on
 * the starting screen. It expects 1500 credits, no win, one chip on one line and level 1, with the
 * free-coins and sound-on buttons shown and sound-off gone, and each of the three reels centred on
 * one of the game's symbols.
 */
package com.ralnevex.casinoslotclassic2015;

import static com.ralnevex.casinoslotclassic2015.Start.label;
import static com.ralnevex.casinoslotclassic2015.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralnevex.casinoslotclassic2015.game.FlatGameActivity;
import com.ralnevex.casinoslotclassic2015.wheel.WheelView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    @Test
    public void firstLaunchShowsTheStartingScreen() {
        FlatGameActivity activity = Start.launch().get();

        assertEquals("1500", text(activity, R.id.creditsBox));
        assertEquals("0", text(activity, R.id.coinBox));
        assertEquals("1", text(activity, R.id.betAmount));
        assertEquals("1", text(activity, R.id.payLines));
        assertEquals("1 Chip", label(activity, R.id.select_bet));
        assertEquals("1 Line", label(activity, R.id.spin_line_button));
        assertEquals("1", label(activity, R.id.levelStar));
        assertTrue(activity.findViewById(R.id.freeCoinsButton).isShown());
        assertTrue(activity.findViewById(R.id.soundOnButton).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.soundOffButton).getVisibility());
        // The reels are checked left to right. The centre symbol has to be one of the ids that
        // FlatGameActivity reports as its symbols, so a reel can't start on an unknown drawable.
        for (WheelView reel : new WheelView[]{FlatGameActivity.getReel1(activity), FlatGameActivity.getReel2(activity), FlatGameActivity.getReel3(activity)}) {
            int centre = activity.getCurrentSymbol(reel);
            assertTrue(Arrays.stream(FlatGameActivity.getSymbolResIds(activity)).anyMatch(symbol -> symbol == centre));
            // A positive height shows the reel was measured and laid out by the frame that launch
            // lets pass.
            assertTrue(reel.getHeight() > 0);
        }
    }
}

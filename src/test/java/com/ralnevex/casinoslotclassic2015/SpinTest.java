/*
 * Plays spins and direct evaluations on a newly launched game, then checks credits, the win box,
 * the locked controls, paid lines, reel scroll events and the level-up. The @Before method gives
 * each test its own activity and its reels. Frames are paused by Start.launch, so nothing moves
 * until Start.passTime lets time go by, and each assertion after a spin first waits long enough
 * for the reels to stop. winOn sets the reels itself and calls evaluateSpin, so it measures only
 * the pay and skips the bet and the spin.
 */
package com.ralnevex.casinoslotclassic2015;

import static com.ralnevex.casinoslotclassic2015.Start.label;
import static com.ralnevex.casinoslotclassic2015.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.ralnevex.casinoslotclassic2015.game.FlatGameActivity;
import com.ralnevex.casinoslotclassic2015.wheel.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.SymbolView;
import unnamed.WheelScrollListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpinTest {
    // Strip positions of the symbols: ho_1, hd_a1, ho_b1, ho_i1, ho_d1, ho_e1, ho_f1, ho_g1, ho_h1.
    private static final int HO_B1 = 2, HO_I1 = 3, HO_D1 = 4, HO_1 = 0, HD_A1 = 1;
    private FlatGameActivity activity;
    /**
     * Index 0 to 2 is the reel column from left to right, the same order in which the paylines
     * name their rows.
     */
    private WheelView[] reels;

    @Before
    public void launch() {
        activity = Start.launch().get();
        reels = new WheelView[]{FlatGameActivity.getReel1(activity), FlatGameActivity.getReel2(activity), FlatGameActivity.getReel3(activity)};
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private int credits() {
        return Integer.parseInt(text(activity, R.id.creditsBox));
    }

    private int win() {
        return Integer.parseInt(text(activity, R.id.coinBox));
    }

    /**
     * This is true only while all four buttons are enabled, which is false for the whole time the
     * reels turn.
     */
    private boolean controlsEnabled() {
        return activity.findViewById(R.id.spin_button).isEnabled() && activity.findViewById(R.id.bet_max).isEnabled()
                && activity.findViewById(R.id.select_bet).isEnabled() && activity.findViewById(R.id.spin_line_button).isEnabled();
    }

    @Test
    public void aSpinTakesTheBetRunsTheReelsAndPaysItsWin() {
        // A first spin on one chip and one line takes 1 credit at once, so 1500 falls to 1499
        // before any reel stops.
        tap(R.id.spin_button);
        assertEquals(1499, credits());
        assertFalse(controlsEnabled());
        assertTrue(FlatGameActivity.getSpinSoundId(activity) > 0);

        // Eight seconds is long enough for every reel to stop and the win to be paid, which
        // unlocks the controls again.
        Start.passTime(8000);
        assertTrue(controlsEnabled());
        // The win box holds only this spin's pay, and it is 0 on a loss, so the credits are the
        // stake-reduced 1499 plus that pay.
        assertEquals(1499 + win(), credits());
        for (WheelView reel : reels) {
            // Item view 1 is the reel's middle cell. assertSame checks that it draws the very
            // bitmap object cached for the current symbol, not merely an equal one.
            Object shown = ((BitmapDrawable) ((SymbolView) reel.getItemView(1)).getDrawable()).getBitmap();
            assertSame(activity.getCachedBitmap(activity.getCurrentSymbol(reel)), shown);
        }
    }

    @Test
    public void aLongLosingStreakIsSteeredOntoAPayingLine() {
        // One bet tap and four line taps give five lines. The stake taken is 10 credits, as the
        // last check asserts.
        tap(R.id.select_bet);
        for (int i = 0; i < 4; ++i) {
            tap(R.id.spin_line_button);
        }
        // Twenty spins without a win mark a losing streak, which this test expects the spin to end
        // on a paying line.
        FlatGameActivity.setSpinsSinceLastWin(activity, 20);
        tap(R.id.spin_button);
        Start.passTime(4000);

        // grid[i] holds reel i's top, centre and bottom symbol, so grid[i][row] is the cell at
        // column i on that row.
        int[][] grid = new int[3][];
        for (int i = 0; i < 3; ++i) {
            grid[i] = new int[]{activity.getPreviousSymbol(reels[i]), activity.getCurrentSymbol(reels[i]), activity.getNextSymbol(reels[i])};
        }
        // Each line gives one row index per reel: the top, centre and bottom rows, then the
        // diagonal from top left down and the diagonal from bottom left up.
        int[][] lines = {{0, 0, 0}, {1, 1, 1}, {2, 2, 2}, {0, 1, 2}, {2, 1, 0}};
        assertTrue(Arrays.stream(lines).anyMatch(rows -> grid[0][rows[0]] == grid[1][rows[1]] && grid[1][rows[1]] == grid[2][rows[2]]));
        assertTrue(win() > 0);
        // The win must be even, which fits pay counted on a two-chip stake.
        assertEquals(0, win() % 2);
        assertEquals(1500 - 10 + win(), credits());
    }

    /**
     * Sets the reels on the given strip positions, evaluates them and returns the credits won.
     */
    private int winOn(int item1, int item2, int item3) {
        // The reels go straight to the positions given, without any scroll animation.
        reels[0].setCurrentItem(item1);
        reels[1].setCurrentItem(item2);
        reels[2].setCurrentItem(item3);
        int before = credits();
        // evaluateSpin pays the win without taking a stake, so the difference in credits is the
        // win alone. One frame lets the credits box show it.
        FlatGameActivity.evaluateSpin(activity);
        Start.passTime(Start.FRAME_MS);
        return credits() - before;
    }

    @Test
    public void evaluationPaysTheActiveLinesOnly() {
        // One line plays the centre row alone: ho_d1 30, not the rows of ho_i1 above and ho_e1 below.
        assertEquals(30, winOn(HO_D1, HO_D1, HO_D1));
        Start.passTime(6000);
        // A ho_i1 pair pays 8 and its two cells are outlined.
        assertEquals(8, winOn(HO_I1, HO_I1, HO_1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.winRectView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.winRectView2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.winRectView3).getVisibility());
        Start.passTime(6000);
        // Three ho_i1 pay once, as a triple.
        assertEquals(15, winOn(HO_I1, HO_I1, HO_I1));
        Start.passTime(6000);

        // Three lines add the top and bottom rows. At 4, 4, 4 the top row is three ho_i1, paying
        // 15, and the bottom row is three ho_e1, paying 20. With the centre's 30 that makes 65.
        tap(R.id.spin_line_button);
        tap(R.id.spin_line_button);
        assertEquals(30 + 15 + 20, winOn(HO_D1, HO_D1, HO_D1));
        Start.passTime(8000);
        // ho_b1 from top left to bottom right is line 4: it pays from four lines on.
        assertEquals(0, winOn(HO_I1, HO_B1, HD_A1));
        Start.passTime(6000);
        tap(R.id.spin_line_button);
        assertEquals(500, winOn(HO_I1, HO_B1, HD_A1));
    }

    @Test
    public void aScrollEndsOnStartPlusItemsAndIsHeard() {
        // The strip has nine items, so positions wrap modulo 9.
        WheelView reel = reels[0];
        List<String> heard = new ArrayList<>();
        reel.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                heard.add("started");
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                heard.add("finished on " + wheel.getCurrentItem());
            }
        });
        reel.addChangingListener((wheel, oldValue, newValue) -> heard.add("changed to " + newValue));
        reel.setCurrentItem(4);
        // Clearing drops the events that setCurrentItem raised, so only the scrolls below are
        // recorded.
        heard.clear();

        // From item 4, 13 items forward reach 17. That wraps to 17 - 9 = 8, which is the item the
        // last events name.
        reel.scroll(13, 1000);
        Start.passTime(1200);
        assertEquals("started", heard.get(0));
        assertEquals(Arrays.asList("changed to 8", "finished on 8"), heard.subList(heard.size() - 2, heard.size()));

        heard.clear();
        // From 8, 950 items back reach -942, and -942 + 105 * 9 = 3. The scroll lasts 3000 ms, so
        // after 1500 ms it has not finished, and after 3200 ms it has.
        reel.scroll(-950, 3000);
        Start.passTime(1500);
        assertFalse(heard.contains("finished on 3"));
        Start.passTime(1700);
        assertEquals(Arrays.asList("changed to 3", "finished on 3"), heard.subList(heard.size() - 2, heard.size()));
    }

    @Test
    public void theEighthSpinAtLevelOneRaisesTheLevel() {
        // Each spin gets six seconds to stop and be paid before the level is read again. The label
        // stays 1 through the first seven spins.
        for (int spin = 1; spin <= 8; ++spin) {
            assertEquals("1", label(activity, R.id.levelStar));
            tap(R.id.spin_button);
            Start.passTime(6000);
        }
        assertEquals("2", label(activity, R.id.levelStar));
        // The level-up opens a dialog that is still showing after the eighth spin.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // At level 2, two bet taps from one chip reach three.
        tap(R.id.select_bet);
        tap(R.id.select_bet);
        assertEquals("3 Chips", label(activity, R.id.select_bet));
    }
}

/*
 * Drives the game activity under Robolectric with native graphics, tapping its controls and
 * checking the labels, texts, stored preferences and dialogs that result. Each test gets a fresh
 * activity from Start.launch. Some tests pause, stop, restart or destroy the controller to check
 * what the game keeps. Others advance the main looper to reach timed events such as the hourly
 * bonus.
 */
package com.ralnevex.casinoslotclassic2015;

import static com.ralnevex.casinoslotclassic2015.Start.label;
import static com.ralnevex.casinoslotclassic2015.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnevex.casinoslotclassic2015.game.FlatGameActivity;

import java.time.Duration;
import java.time.Instant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Prefs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {
    private ActivityController<FlatGameActivity> controller;
    private FlatGameActivity activity;

    /**
     * Runs before each test, so no test sees another's activity; the controller is kept for the
     * tests that drive the lifecycle.
     */
    @Before
    public void launch() {
        controller = Start.launch();
        activity = controller.get();
    }

    /**
     * performClick runs the listener at once; passing one frame afterwards lets work posted by the
     * click run before the asserts.
     */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        Start.passTime(Start.FRAME_MS);
    }

    private int credits() {
        return Integer.parseInt(text(activity, R.id.creditsBox));
    }

    private String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * At level 1 the chips go from 1 to 2 and then wrap back to 1. Each tap is saved under
     * selectedBetAmount and shown both on the button and in the bet box.
     */
    @Test
    public void chipsGoUpToLevelPlusOneThenBackToOne() {
        tap(R.id.select_bet);
        assertEquals("2 Chips", label(activity, R.id.select_bet));
        assertEquals("2", text(activity, R.id.betAmount));
        assertEquals(2, Prefs.getInt("selectedBetAmount", 0));
        tap(R.id.select_bet);
        assertEquals("1 Chip", label(activity, R.id.select_bet));
        assertEquals("1", text(activity, R.id.betAmount));
        assertEquals(1, Prefs.getInt("selectedBetAmount", 0));
    }

    @Test
    public void linesGoOneToFiveThenBackToOneAndAreDrawn() {
        // From the starting one line and one chip, four taps step through 2 to 5 lines, and the
        // bet equals the line count.
        for (int lines = 2; lines <= 5; ++lines) {
            tap(R.id.spin_line_button);
            assertEquals(lines + " Lines", label(activity, R.id.spin_line_button));
            assertEquals(lines + "", text(activity, R.id.betAmount));
            assertEquals(lines + "", text(activity, R.id.payLines));
        }
        int[] lineViews = {R.id.winlineView1, R.id.winlineView2, R.id.winlineView3, R.id.winlineView4, R.id.winlineView5};
        // With five lines every pay line view is shown except winlineView2; with one line only
        // winlineView2 is shown.
        int[] drawnWithFive = {View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE};
        for (int i = 0; i < 5; ++i) {
            assertEquals(drawnWithFive[i], activity.findViewById(lineViews[i]).getVisibility());
        }
        tap(R.id.spin_line_button);
        assertEquals("1 Line", label(activity, R.id.spin_line_button));
        assertEquals("1", text(activity, R.id.payLines));
        assertEquals(1, Prefs.getInt("payLine", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.winlineView2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.winlineView1).getVisibility());
    }

    /**
     * Bet max picks the level's highest chips, 2, on all 5 lines, so the bet is 2 × 5 = 10. It
     * also spins at once: credits drop from 1500 to 1490 and the spin button is disabled straight
     * after.
     */
    @Test
    public void betMaxSpinsTheHighestChipsOnFiveLines() {
        tap(R.id.bet_max);
        assertEquals("2 Chips", label(activity, R.id.select_bet));
        assertEquals("5 Lines", label(activity, R.id.spin_line_button));
        assertEquals("10", text(activity, R.id.betAmount));
        assertEquals(1490, credits());
        assertFalse(activity.findViewById(R.id.spin_button).isEnabled());
    }

    @Test
    public void payTableAndLevelDialogsOpenAndClose() {
        tap(R.id.payTableInfoButton);
        Dialog payTable = ShadowDialog.getLatestDialog();
        assertTrue(payTable.isShowing());
        payTable.findViewById(R.id.popupButtonClose).performClick();
        assertFalse(payTable.isShowing());

        tap(R.id.levelInfo);
        Dialog levelInfo = ShadowDialog.getLatestDialog();
        assertTrue(levelInfo.isShowing());
        // At level 1 the dialog reports a maximum bet of 2, a maximum bet of 3 at the next level,
        // and 13 XP still to earn.
        assertEquals("Current Level: 1", dialogText(levelInfo, R.id.levelInfo));
        assertEquals("Maximum Bet: 2", dialogText(levelInfo, R.id.maxBetInfo));
        assertEquals("Next Level Maximum Bet: 3", dialogText(levelInfo, R.id.nextLevelMaxBetInfo));
        assertEquals("XP to next Level: 13", dialogText(levelInfo, R.id.xpToNextLevel));
        levelInfo.findViewById(R.id.popupButtonClose).performClick();
        assertFalse(levelInfo.isShowing());
    }

    @Test
    public void aSpinThatWouldLeaveNoCreditGivesTheHouses500() {
        // The credits are stored as 1 while the activity is stopped, so the restart reads them
        // back.
        controller.pause().stop();
        Prefs.putInt(activity.getString(R.string.totalcredits), 1);
        controller.restart().resume();
        assertEquals(1, credits());

        // A spin at 1 credit opens the bankrupt dialog and raises credits to 500. Unlike the bet
        // max spin, it leaves the spin button enabled.
        tap(R.id.spin_button);
        Dialog bankrupt = ShadowDialog.getLatestDialog();
        assertTrue(bankrupt.isShowing());
        assertEquals(500, credits());
        assertTrue(activity.findViewById(R.id.spin_button).isEnabled());
        bankrupt.findViewById(R.id.popupButtonClose).performClick();
        assertFalse(bankrupt.isShowing());
    }

    @Test
    public void theHourlyBonusPaysThenComesBackAnHourLater() {
        // Claiming the free coins adds 500 to the starting 1500 and hides the button. It also
        // stores the claim time under the dailyBonus key, within a minute of now.
        View freeCoins = activity.findViewById(R.id.freeCoinsButton);
        tap(R.id.freeCoinsButton);
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertTrue(bonus.isShowing());
        assertEquals(2000, credits());
        assertEquals(View.GONE, freeCoins.getVisibility());
        long claimed = Prefs.getLong(activity.getString(R.string.dailyBonus), 0L);
        assertTrue(Math.abs(Instant.now().toEpochMilli() - claimed) < 60000L);
        bonus.findViewById(R.id.popupButtonClose).performClick();

        // No frame has to be drawn meanwhile, so the hour may pass in two steps.
        freeCoins.clearAnimation();
        // After 59 minutes the hour has not passed, so the button stays gone. Two more minutes
        // pass the hour, and the next repeating check shows the button again with its wobble
        // animation set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        assertEquals(View.GONE, freeCoins.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(View.VISIBLE, freeCoins.getVisibility());
        assertNotNull(freeCoins.getAnimation());
    }

    @Test
    public void soundOffIsSavedAndSilencesTheSpin() {
        String soundKey = activity.getString(R.string.sound_prefs);
        // Turning sound off stores 0 under the sound_prefs key, and turning it back on stores 1.
        tap(R.id.soundOnButton);
        assertTrue(activity.findViewById(R.id.soundOffButton).isShown());
        assertFalse(activity.findViewById(R.id.soundOnButton).isShown());
        assertEquals(0, Prefs.getInt(soundKey, -1));
        tap(R.id.spin_button);
        // With sound off, the spin sound id is 0, which is what SoundManager.play returns while
        // sound is disabled.
        assertEquals(0, FlatGameActivity.getSpinSoundId(activity));
        Start.passTime(8000);

        tap(R.id.soundOffButton);
        assertTrue(activity.findViewById(R.id.soundOnButton).isShown());
        assertEquals(1, Prefs.getInt(soundKey, -1));
        tap(R.id.spin_button);
        // With sound on, SoundPool hands back a positive stream id.
        assertTrue(FlatGameActivity.getSpinSoundId(activity) > 0);
    }

    @Test
    public void theLeaderboardAsksToSignInThenOpens() {
        ShadowActivity shadowActivity = shadowOf(activity);
        // The first tap only signs in and starts no activity; the second starts the leaderboard
        // for a result with request code 1337 and the leaderboard id as an extra.
        tap(R.id.leaderboardButton);
        assertTrue(activity.isSignedIn());
        assertNull(shadowActivity.getNextStartedActivityForResult());

        tap(R.id.leaderboardButton);
        ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
        assertEquals(1337, started.requestCode);
        assertEquals(activity.getString(R.string.leaderboard_id), started.intent.getStringExtra("leaderboardId"));
    }

    @Test
    public void theGameIsKeptWhenThePlayerLeavesAndComesBack() {
        // Sets 2 chips and 2 lines, which makes a bet of 4, turns sound off and spins twice. The
        // credits must then survive a stop and restart. After destroy, a fresh launch must restore
        // the credits, the bet, the lines, the sound state, level 1 and a progress of 2.
        tap(R.id.select_bet);
        tap(R.id.spin_line_button);
        tap(R.id.soundOnButton);
        for (int spin = 0; spin < 2; ++spin) {
            tap(R.id.spin_button);
            Start.passTime(8000);
        }
        int credits = credits();

        controller.pause().stop().restart().resume();
        assertEquals(credits, credits());

        controller.pause().stop().destroy();
        activity = Start.launch().get();
        assertEquals(credits, credits());
        assertEquals("2 Chips", label(activity, R.id.select_bet));
        assertEquals("2 Lines", label(activity, R.id.spin_line_button));
        assertEquals("4", text(activity, R.id.betAmount));
        assertTrue(activity.findViewById(R.id.soundOffButton).isShown());
        assertEquals("1", label(activity, R.id.levelStar));
        assertEquals(2, ((ProgressBar) activity.findViewById(R.id.userLevelProgressBar)).getProgress());
    }
}

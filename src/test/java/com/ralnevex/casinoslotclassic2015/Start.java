/*
 * Hosts the game under Robolectric, both for the tests and as a console program that a person or
 * script drives line by line. main runs the play test through JUnitCore and turns its result into
 * the exit code. launch freezes the frame clock, so the game moves only when passTime feeds it
 * time in 16 ms frames. LaunchTest and SpinTest use launch, passTime, text and label too. In play,
 * each step read from input is carried out, given one frame to draw, and then show prints the
 * credits, labels, shown buttons, the three symbol rows, any screen the game opened and any
 * dialog's texts.
 */
package com.ralnevex.casinoslotclassic2015;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevex.casinoslotclassic2015.game.FlatGameActivity;
import com.ralnevex.casinoslotclassic2015.wheel.WheelView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric hosts the game on a 1080x1920 phone. Each line read from standard input
 * is one step of a player: "tap NAME" clicks the view with that id (in the shown dialog, else in
 * the game), "wait S" lets S seconds pass, "shot FILE" writes the screen as PNG, and "restart"
 * leaves the game and comes back. After each line it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * This is the length of one frame, about 60 frames a second. passTime advances the looper in
     * steps of this size.
     */
    static final long FRAME_MS = 16;
    /**
     * The controller is kept so that restart can drive the same activity through its lifecycle.
     */
    private ActivityController<FlatGameActivity> controller;
    private FlatGameActivity activity;

    /**
     * Failures are printed with their traces. The exit status is 0 only if play ran through, and a
     * bad step ends the run with 1.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Launches the game as a phone does; the tests start it the same way.
     */
    static ActivityController<FlatGameActivity> launch() {
        // The device's wall clock reads today's date, as a phone's does.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // Frames come only as time passes, as on a phone.
        ShadowChoreographer.setPaused(true);
        // setup creates, starts, resumes and shows the activity. The single frame after it lets
        // the paused choreographer draw the first screen.
        ActivityController<FlatGameActivity> controller = Robolectric.buildActivity(FlatGameActivity.class).setup();
        passTime(FRAME_MS);
        return controller;
    }

    /**
     * Time passes a frame at a time, so that animations and layout run through every frame.
     */
    static void passTime(long millis) {
        // 8000 ms runs as 500 frames of 16 ms. 20 ms runs as one frame of 16 and a last step of 4,
        // so the total is exact and never overshoots.
        for (long left = millis; left > 0; left -= FRAME_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, FRAME_MS)));
        }
    }

    @Test
    public void play() throws IOException {
        controller = launch();
        activity = controller.get();
        show("launch");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            // The line splits into at most two words: "tap spin_button" gives the command and the
            // view name. A blank line gives one empty word and falls to the usage message.
            String[] words = line.trim().split("\\s+", 2);
            String argument = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "tap":
                    tap(argument);
                    break;
                case "wait":
                    // Seconds may be fractional: "wait 1.5" passes 1500 ms. A non-numeric argument
                    // throws NumberFormatException and ends play.
                    passTime((long) (Double.parseDouble(argument) * 1000));
                    break;
                case "shot":
                    shot(argument);
                    break;
                case "restart":
                    // The game goes through pause, stop, restart and resume, as when a player
                    // leaves and returns. It is the same activity instance, so the activity field
                    // stays valid.
                    controller.pause().stop().restart().resume();
                    break;
                default:
                    System.out.println("? " + line + " (tap NAME, wait S, shot FILE, restart)");
                    // An unknown command neither passes time nor prints the screen.
                    continue;
            }
            // The screen shows a step in the next frame.
            passTime(FRAME_MS);
            show(line);
        }
    }

    private Dialog shownDialog() {
        // Only the latest dialog counts, and one that has been dismissed is treated as none.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void tap(String name) {
        // A name with no such id gives 0. No view has that id, so the tap is refused.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        Dialog dialog = shownDialog();
        // The shown dialog is searched first, so a button there wins over a game view with the
        // same id.
        View view = dialog == null ? null : dialog.findViewById(id);
        if (view == null) {
            view = activity.findViewById(id);
        }
        // A view that is hidden or disabled is refused, just as a player could not tap it.
        if (view == null || !view.isShown() || !view.isEnabled()) {
            System.out.println(name + " can't be tapped now");
        } else {
            view.performClick();
        }
    }

    private void shot(String file) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The decor view holds only the game's window. A dialog has a window of its own, so it is
        // drawn over it afterwards.
        screen.draw(canvas);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // The dialog is centred on the screen. A dialog 900 px wide on the 1080 px screen
            // starts 90 px in.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2.0F, (screen.getHeight() - window.getHeight()) / 2.0F);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }

    private void show(String step) {
        System.out.println("== " + step);
        System.out.println("credits " + text(activity, R.id.creditsBox) + " | win " + text(activity, R.id.coinBox)
                + " | bet " + text(activity, R.id.betAmount) + " | lines " + text(activity, R.id.payLines)
                + " | " + label(activity, R.id.select_bet) + " | " + label(activity, R.id.spin_line_button)
                + " | level " + label(activity, R.id.levelStar));
        StringBuilder buttons = new StringBuilder("shown:");
        // Only these three buttons are reported, by their resource names.
        for (int id : new int[]{R.id.freeCoinsButton, R.id.soundOnButton, R.id.soundOffButton}) {
            if (activity.findViewById(id).isShown()) {
                buttons.append(' ').append(activity.getResources().getResourceEntryName(id));
            }
        }
        System.out.println(buttons);
        WheelView[] reels = {FlatGameActivity.getReel1(activity), FlatGameActivity.getReel2(activity), FlatGameActivity.getReel3(activity)};
        String[] rows = {"top   ", "centre", "bottom"};
        for (int row = 0; row < 3; ++row) {
            StringBuilder symbols = new StringBuilder(rows[row]);
            for (WheelView reel : reels) {
                // Row 0 is the symbol above the centre and row 2 the one below, matching the rows
                // the paylines use.
                int symbol = row == 0 ? activity.getPreviousSymbol(reel) : row == 1 ? activity.getCurrentSymbol(reel) : activity.getNextSymbol(reel);
                // Names are padded to six characters so that the three reels line up in columns.
                symbols.append(' ').append(String.format("%-6s", activity.getResources().getResourceEntryName(symbol)));
            }
            System.out.println(symbols);
        }
        // A screen that the game opens over itself, such as the leaderboard.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        if (opened != null) {
            System.out.println("opened: " + opened.intent.getAction() + " " + opened.intent.getExtras() + " for request " + opened.requestCode);
        }
        Dialog dialog = shownDialog();
        if (dialog != null) {
            List<String> texts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), texts);
            System.out.println("dialog: " + (texts.isEmpty() ? "(no text)" : String.join(" | ", texts)));
        }
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The text on a button or on the level star.
     */
    static String label(Activity activity, int id) {
        // Buttons and the level star hold their text in a child view with id customBetAmountText,
        // which is looked up inside the view with the given id.
        return ((TextView) activity.findViewById(id).findViewById(R.id.customBetAmountText)).getText().toString();
    }

    /**
     * The walk is depth-first in child order and keeps only visible, non-empty texts, so the
     * dialog's texts print in layout order.
     */
    private void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

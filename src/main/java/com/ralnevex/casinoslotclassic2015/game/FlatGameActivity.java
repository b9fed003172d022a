/*
 * Runs a three-reel, three-row slot machine screen. onCreate derives one scale factor from a
 * 640×960 design, caches scaled symbol bitmaps, builds the reels and places every control from
 * that scale. A spin click checks the balance and deducts lineCount × betChips, spins reel 1 and
 * posts two delayed runnables; after a run of spins it steers all three reels onto one chosen
 * symbol and line through state shared across the three spinReel calls. evaluateSpin reads the
 * stopped reels into reelGrid, records full matches and ho_i1 pairs on the active lines with their
 * base payouts, and posts a message to resultHandler. The public static wrappers then let other
 * classes credit winnings, animate and outline winning lines and end the result display, while
 * balance, level, XP, bet and line count are kept in Prefs.
 */
package com.ralnevex.casinoslotclassic2015.game;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralnevex.casinoslotclassic2015.R;
import com.ralnevex.casinoslotclassic2015.views.DrawView;
import com.ralnevex.casinoslotclassic2015.views.StyledTextView;
import com.ralnevex.casinoslotclassic2015.views.WinLineImageView;
import com.ralnevex.casinoslotclassic2015.views.WitchAnimationView;
import com.ralnevex.casinoslotclassic2015.wheel.WheelView;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import unnamed.ResultHandler;
import unnamed.SoundManager;
import unnamed.RandomUtil;
import unnamed.Prefs;
import unnamed.ReelAnimation;
import unnamed.SymbolView;
import unnamed.WheelChangeListener;
import unnamed.WheelScrollListener;
import unnamed.SessionTracker;
import unnamed.WinLineRunnable;
import unnamed.AdRequest;
import unnamed.AdRequestBuilder;
import unnamed.AnimationEndListener;
import unnamed.BonusDialogListener;
import unnamed.PayTableDialogListener;
import unnamed.SpinDelayOneRunnable;
import unnamed.SpinDelayTwoRunnable;
import unnamed.LevelInfoDialogListener;
import unnamed.BankruptDialogListener;
import unnamed.DialogCloseListener;
import unnamed.ReelScrollListener;
import unnamed.ReelChangeListener;
import unnamed.DelayedInitRunnable;
import unnamed.SymbolBitmapCache;
import unnamed.GameServices;
import unnamed.BonusCheckRunnable;
import unnamed.SymbolAdapter;
import unnamed.InitRunnable;
import unnamed.BaseGameActivity;
import unnamed.GameCallback;
import unnamed.GameListener;

public class FlatGameActivity extends BaseGameActivity implements View.OnClickListener, GameCallback, GameListener {
    /**
     * Log tag for the Log.w calls in this class; other classes read it through getTag.
     */
    private String tag = "slot";
    private StyledTextView coinBox, creditsBox, betAmountBox;
    private StyledTextView payLinesBox;
    private StyledTextView payLineLabel;
    private StyledTextView betLabel;
    private FrameLayout betButton;
    /**
     * Number of spins between interstitial checks: checkInterstitial fires when spinCount is a
     * multiple of this, so at 10, 20, 30 and so on.
     */
    private int spinInterval = 10;
    /**
     * Default balance only; onStart replaces it with the value saved under totalcredits (1500 if
     * none), and onStop writes it back.
     */
    private int credits = 1500;
    /**
     * Kept equal to betChips × lineCount by every handler that changes either one; the spin
     * handler deducts it once per spin. For example, 3 chips on 5 lines gives 15.
     */
    private int totalBet = 1;
    private ImageView freeCoinsButton;
    /**
     * Running sum of the base payouts in winAmounts for the current spin; evaluateSpin zeroes it
     * and updateWinnings adds to it before multiplying by betChips.
     */
    private int pendingWin = 0;
    private int screenWidth, screenHeight;
    /**
     * A quarter of the screen width, set in computeLayoutMetrics; the pay line, bet max and spin
     * buttons sit one, two and three of these steps from the left edge.
     */
    private int reelSpacing;
    private FrameLayout payLineButton;
    private int lineCount = 1;
    // Ad Stuff
    private AdView adView;
    private final int reelRows = 5;
    private final int reelColumns = 5;
    /**
     * Symbol size in pixels on the 640×960 design; loadSymbolBitmaps multiplies it by scale, and
     * symbolHeight also sets reelHeight.
     */
    private int symbolWidth = 150;
    private int symbolHeight = 130;
    /**
     * Base frame of each of the nine symbols; these resource ids are the values that the reel
     * adapters, reelGrid and getSymbolPayout compare.
     */
    private final int[] symbolResIds = new int[]{R.drawable.ho_1, R.drawable.hd_a1, R.drawable.ho_b1, R.drawable.ho_i1, R.drawable.ho_d1, R.drawable.ho_e1, R.drawable.ho_f1, R.drawable.ho_g1, R.drawable.ho_h1};
    /**
     * Each row holds a symbol's base frame first and its second frame after it; buildReelAnimation
     * finds a symbol by the first entry and alternates through the row, and loadSymbolBitmaps
     * caches every entry.
     */
    private final int[][] symbolSets = new int[][]{
            {R.drawable.ho_1, R.drawable.ho_2},
            {R.drawable.hd_a1, R.drawable.hd_a2},
            {R.drawable.ho_b1, R.drawable.ho_b2},
            {R.drawable.ho_i1, R.drawable.ho_i2},
            {R.drawable.ho_d1, R.drawable.ho_d2},
            {R.drawable.ho_e1, R.drawable.ho_e2},
            {R.drawable.ho_f1, R.drawable.ho_f2},
            {R.drawable.ho_g1, R.drawable.ho_g2},
            {R.drawable.ho_h1, R.drawable.ho_h2},
    };
    /**
     * Stream id returned by SoundManager.play when a spin starts, kept so finishWinStage can stop
     * that sound; -1 until the first spin.
     */
    private int spinSoundId = -1;
    /**
     * Read from Prefs in setupProgressBar; a level-up resets the saved value to 1.
     */
    private int minBet = 1;
    /**
     * Highest chips per line the bet button allows, set to level + 1 by setupProgressBar and on
     * each level-up; level 3 allows 1 to 4 chips.
     */
    private int maxBet = 5;
    private ProgressBar levelProgressBar;
    private StyledTextView levelText;
    /**
     * Chips per line, cycled from 1 to maxBet and saved under "selectedBetAmount"; it is also the
     * multiplier applied to winnings.
     */
    private int betChips = 1;
    private int level = 1;
    /**
     * Spins made by this activity instance, not persisted; the spin handler unlocks achievements
     * at exactly 20, 50 and 100, and checkInterstitial uses it too. The lifetime count is kept
     * separately in Prefs under nbOfSpins.
     */
    private int spinCount = 0;
    /**
     * Spins since the reels were last steered; spinReel steers once this exceeds spinThreshold and
     * sets it back to 0 after reel 3.
     */
    private int spinsSinceLastWin = 0;
    /**
     * One hour in milliseconds; the free coins button shows when more time than this has passed
     * since the saved dailyBonus timestamp.
     */
    private final long bonusIntervalMs = 1000 * 60 * 60L;
    private final int bonusChips = 500;
    /**
     * These five fields use -1 for "not set". On a steered spin, winningLine and winningSymbol are
     * chosen during reel 1 and reused for reels 2 and 3, and spinReel puts them back to -1 after
     * reel 3.
     */
    int presetSymbolA;
    int presetIndexA;
    int winningLine;
    int winningSymbol;
    int spinThreshold;
    private boolean spinFinished;
    /**
     * Height of the three visible rows after scaling; every row top and line position derives from
     * it. With scale 1.5 it is 130 × 1.5 × 3 = 585.
     */
    private float reelHeight;
    /**
     * Uniform factor fitting the 640×960 design to the screen, the smaller of the two axis ratios.
     * A 1080×1920 screen gives 1.6875 and 2.0, so scale is 1.6875.
     */
    private float scale;
    private WheelView reel1;
    private WheelView reel2;
    private WheelView reel3;
    /**
     * Holds -1 until setStopTarget changes it.
     */
    private int stopTarget = -1;
    /**
     * Visible symbols as [reel][row], with row 0 top, 1 middle and 2 bottom; evaluateSpin rebuilds
     * it after the reels stop, and highlightWinLine reads it to find the paying cells.
     */
    int[][] reelGrid;
    /**
     * Handler Of The Game
     */
    private Handler resultHandler = new ResultHandler(this);
    /**
     * Line numbers, 1 to 5, holding three equal symbols in the last evaluated spin.
     */
    private ArrayList threeIconLines;
    /**
     * Line numbers holding a ho_i1 pair without a full match.
     */
    private ArrayList twoIconLines;
    /**
     * Base payouts for the lines in both lists above: full matches first, then pairs, each group
     * in line order 2, 1, 3, 4, 5.
     */
    private ArrayList winAmounts;
    private boolean autoPlay = false;
    /**
     * Loaded on first use by startFreeCoinsWobble and reused afterwards.
     */
    private Animation wobbleAnimation;
    private FrameLayout parentLayout;
    /**
     * Scaled symbol bitmaps keyed by drawable resource id; createBitmapCache builds it before
     * loadSymbolBitmaps fills it.
     */
    private LruCache<Integer, Bitmap> bitmapCache;
    /**
     * One listener instance shared by every reel that createReel sets up; wheelChangeListener is
     * shared the same way.
     */
    WheelScrollListener scrollListener = new ReelScrollListener(this);
    /**
     * Points at this activity once startDelayedInit has run; finishWinStage calls
     * onSpinResultShown through it, so that call depends on onCreate having finished.
     */
    private GameCallback callback;
    private boolean soundEnabled;
    private WheelChangeListener wheelChangeListener = new ReelChangeListener(this);
    private static final DecelerateInterpolator interpolator = new DecelerateInterpolator();

    /**
     * Fields get -1 sentinels, empty result lists and a 3×3 grid here, before onCreate; anything
     * that needs views waits for onCreate.
     */
    public FlatGameActivity() {
        spinSoundId = -1;
        presetSymbolA = -1;
        presetIndexA = -1;
        winningLine = -1;
        winningSymbol = -1;
        spinThreshold = -1;
        threeIconLines = new ArrayList();
        twoIconLines = new ArrayList();
        winAmounts = new ArrayList();
        reelGrid = new int[3][3];
    }

    /**
     * Static accessors and wrappers like this one give other classes access to the private state
     * and methods of a given instance; they perform no checks of their own.
     */
    public static String getTag(FlatGameActivity activity) {
        return activity.tag;
    }

    public static float getScale(FlatGameActivity activity) {
        return activity.scale;
    }

    public static WheelView getReel1(FlatGameActivity activity) {
        return activity.reel1;
    }

    public static WheelView getReel2(FlatGameActivity activity) {
        return activity.reel2;
    }

    public static WheelView getReel3(FlatGameActivity activity) {
        return activity.reel3;
    }

    public static int getSymbolWidth(FlatGameActivity activity) {
        return activity.symbolWidth;
    }

    public static int getSymbolHeight(FlatGameActivity activity) {
        return activity.symbolHeight;
    }

    public static int[] getSymbolResIds(FlatGameActivity activity) {
        return activity.symbolResIds;
    }

    public static FrameLayout getParentLayout(FlatGameActivity activity) {
        return activity.parentLayout;
    }

    public static int getSpinSoundId(FlatGameActivity activity) {
        return activity.spinSoundId;
    }

    /**
     * Lets another class restart the count toward the next steered spin.
     */
    public static void setSpinsSinceLastWin(FlatGameActivity activity, int value) {
        activity.spinsSinceLastWin = value;
    }

    public static ImageView getFreeCoinsButton(FlatGameActivity activity) {
        return activity.freeCoinsButton;
    }

    /**
     * The balance is reloaded each time the activity becomes visible, so the value saved by onStop
     * is the one shown; creditsBox already exists because onCreate runs first.
     */
    public void onStart() {
        super.onStart();
        SessionTracker.getInstance(this).activityStart(this);
        credits = Prefs.getInt(getString(R.string.totalcredits), 1500);
        creditsBox.setText(credits + "");
    }

    @Override
    public void onStop() {
        super.onStop();
        SessionTracker.getInstance(this).activityStop(this);
        Prefs.putInt(getString(R.string.totalcredits), credits);
    }

    @Override
    protected void onPause() {
        // adView is only assigned in loadAds, so the null checks in these lifecycle methods guard
        // the banner calls.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void initEmpty() {
    }

    /**
     * The setup order matters. Prefs.init comes before any Prefs read, setupSlotFrame computes
     * scale before the reels, bitmaps and buttons are sized, createBitmapCache precedes
     * loadSymbolBitmaps, setupReels creates reel1 before setupCreditDisplays queries it, and
     * setupBetButton and setupPayLineButton create the labels that setupProgressBar writes to.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_flat);
        initEmpty();
        // InitRunnable is run directly on this thread, not posted.
        new InitRunnable(this).run();
        parentLayout = (FrameLayout) findViewById(R.id.parentLayout);
        Prefs.init(this);
        readScreenMetrics();
        createBitmapCache();
        setupSlotFrame();
        setupReels();
        loadSymbolBitmaps();
        computeLayoutMetrics();
        setupCreditDisplays();
        setupBetButton();
        addSpinButton();
        setupPayLineButton();
        addBetMaxButton();
        setupPayTableButton();
        setupLeaderboardButton();
        setupSoundButtons();
        setupProgressBar();
        loadAds();
        setupWitchAnimation();
        startDelayedInit();
    }

    /**
     * The Handler is built on the main thread, so DelayedInitRunnable runs there about two seconds
     * after onCreate.
     */
    private void startDelayedInit() {
        callback = this;
        new Handler().postDelayed(new DelayedInitRunnable(this), 2000L);
    }

    /**
     * With symbolHeight 130 and scale 1.5, reelHeight is 585; on a 1080-pixel-wide screen
     * reelSpacing is 270.
     */
    private void computeLayoutMetrics() {
        reelHeight = (float) symbolHeight * scale * 3.0F;
        reelSpacing = screenWidth / 4;
    }

    /**
     * The witch view receives scale cut to an int, so 1.6875 becomes 1; it starts hidden.
     */
    private void setupWitchAnimation() {
        WitchAnimationView witchView = (WitchAnimationView) findViewById(R.id.witchAnimation);
        witchView.setScale((int) scale);
        witchView.setVisibility(View.GONE);
    }

    /**
     * Raw pixel size of the default display, the input to scale and to every margin below.
     */
    private void readScreenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * The background bitmap is scaled by the same factor on both axes, so its aspect ratio is
     * kept; a 640×960 image at scale 1.6875 becomes 1080×1620.
     */
    private void setupSlotFrame() {
        ImageView slotFrameView = (ImageView) findViewById(R.id.slot_frame);
        Drawable backgroundDrawable = getResources().getDrawable(R.drawable.bg);
        Bitmap originalBitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        float widthScale = (float) screenWidth / 640.0F;
        float heightScale = (float) screenHeight / 960.0F;
        scale = widthScale <= heightScale ? widthScale : heightScale;
        Log.w(tag, "width:" + screenWidth + ":height:" + screenHeight + ":scale:" + scale + ":density:" + getResources().getDisplayMetrics().density);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, scaledWidth((float) originalWidth), scaledHeight((float) originalHeight), true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), scaledBitmap);
        slotFrameView.setImageDrawable(bitmapDrawable);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) slotFrameView.getLayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
        slotFrameView.setLayoutParams(layoutParams);
    }

    /**
     * maxMemory is in bytes, so dividing by 1024 gives kilobytes, and an eighth of that is the
     * cache budget; 256 MB of heap gives 32768.
     */
    private void createBitmapCache() {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);
        int cacheSize = maxMemory / 8;
        bitmapCache = new SymbolBitmapCache(this, cacheSize);
    }

    /**
     * Reel frames start 390 design pixels above the screen centre and 300 design pixels left of
     * it, 200 apart. For 1080×1920 at scale 1.6875: top 960 - 658 = 301, and left margins of 33,
     * 370 and 708.
     */
    private void setupReels() {
        LinearLayout reel1Frame = (LinearLayout) findViewById(R.id.reel1);
        LinearLayout reel2Frame = (LinearLayout) findViewById(R.id.reel2);
        LinearLayout reel3Frame = (LinearLayout) findViewById(R.id.reel3);
        int reelTopMargin = (int) ((float) (screenHeight / 2) - 390.0F * scale);
        int reelLeftMargin = (int) ((float) (screenWidth / 2) - 300.0F * scale);
        reel1Frame.setBackgroundDrawable(getResources().getDrawable(R.drawable.reel_bg));
        reel2Frame.setBackgroundDrawable(getResources().getDrawable(R.drawable.reel_bg));
        reel3Frame.setBackgroundDrawable(getResources().getDrawable(R.drawable.reel_bg));
        FrameLayout.LayoutParams reel1Params = (FrameLayout.LayoutParams) reel1Frame.getLayoutParams();
        reel1Params.leftMargin = reelLeftMargin;
        reel1Params.topMargin = reelTopMargin;
        reel1Frame.setLayoutParams(reel1Params);
        FrameLayout.LayoutParams reel2Params = (FrameLayout.LayoutParams) reel2Frame.getLayoutParams();
        reel2Params.leftMargin = (int) ((float) reelLeftMargin + 200.0F * scale);
        reel2Params.topMargin = reelTopMargin;
        reel2Frame.setLayoutParams(reel2Params);
        FrameLayout.LayoutParams reel3Params = (FrameLayout.LayoutParams) reel3Frame.getLayoutParams();
        reel3Params.leftMargin = (int) ((float) reelLeftMargin + 400.0F * scale);
        reel3Params.topMargin = reelTopMargin;
        reel3Frame.setLayoutParams(reel3Params);
        // The hidden slot_temp wheel goes through the same setup as the three playing reels.
        WheelView reel1Temp = createReel(R.id.slot_temp);
        reel1Temp.setVisibleItems(3);
        reel1Temp.setVisibility(View.GONE);
        reel1 = createReel(R.id.slot_1);
        reel1.setVisibleItems(3);
        reel2 = createReel(R.id.slot_2);
        reel2.setVisibleItems(3);
        reel3 = createReel(R.id.slot_3);
        reel3.setVisibleItems(3);
    }

    /**
     * Builds an ad request that marks the listed test devices and loads it into the banner.
     */
    private void loadAds() {
        adView = (AdView) findViewById(R.id.admobView);
        AdRequest adRequest = new AdRequestBuilder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("33AF3210C158B6DCD18A28651022E163")
                .addTestDevice("D6265F5D74BA82980D694A8A79446C8E").build();
        adView.loadAd(adRequest);
    }

    /**
     * Sits on the row just below the reels, at reel top + reelHeight + 20 scaled. The left margin
     * mixes an unscaled 60 with a scaled 284: on a 1080-wide screen at 1.6875 it is 540 - 240 +
     * 479 = 779.
     */
    private void setupPayTableButton() {
        ImageView payTableButton = (ImageView) findViewById(R.id.payTableInfoButton);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) payTableButton.getLayoutParams();
        int buttonTopMargin = (int) ((float) (screenHeight / 2) - 390.0F * scale + reelHeight + 20.0F * scale);
        int buttonLeftMargin = screenWidth / 2 - (screenWidth / 2 - 60) / 2 + (int) (284.0F * scale);
        int buttonWidth = (int) (60.0F * scale);
        int buttonHeight = (int) (60.0F * scale);
        params.topMargin = buttonTopMargin;
        params.leftMargin = buttonLeftMargin;
        params.width = buttonWidth;
        params.height = buttonHeight;
        payTableButton.setLayoutParams(params);
        payTableButton.setOnClickListener(this);
    }

    /**
     * Uses the same row and formula as the pay table button with 350 instead of 284, giving 540 -
     * 240 + 590 = 890 for that screen.
     */
    private void setupLeaderboardButton() {
        ImageView leaderboardButton = (ImageView) findViewById(R.id.leaderboardButton);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) leaderboardButton.getLayoutParams();
        int buttonTopMargin = (int) ((float) (screenHeight / 2) - 390.0F * scale + reelHeight + 20.0F * scale);
        int buttonLeftMargin = screenWidth / 2 - (screenWidth / 2 - 60) / 2 + (int) (350.0F * scale);
        int buttonWidth = (int) (60.0F * scale);
        int buttonHeight = (int) (60.0F * scale);
        params.topMargin = buttonTopMargin;
        params.leftMargin = buttonLeftMargin;
        params.width = buttonWidth;
        params.height = buttonHeight;
        leaderboardButton.setLayoutParams(params);
        leaderboardButton.setOnClickListener(this);
    }

    /**
     * Both sound buttons occupy the same square, and only one stays visible, chosen from
     * sound_prefs (1 means on, the default); onClick swaps them.
     */
    private void setupSoundButtons() {
        ImageView soundOnButton = (ImageView) findViewById(R.id.soundOnButton);
        FrameLayout.LayoutParams onParams = (FrameLayout.LayoutParams) soundOnButton.getLayoutParams();
        int onTop = (int) ((float) (screenHeight / 2) - 390.0F * scale + reelHeight + 20.0F * scale);
        int onLeft = (int) ((float) (screenWidth / 2) - 210.0F * scale);
        int onWidth = (int) (60.0F * scale);
        int onHeight = (int) (60.0F * scale);
        onParams.topMargin = onTop;
        onParams.leftMargin = onLeft;
        onParams.width = onWidth;
        onParams.height = onHeight;
        soundOnButton.setLayoutParams(onParams);
        soundOnButton.setOnClickListener(this);
        ImageView soundOffButton = (ImageView) findViewById(R.id.soundOffButton);
        FrameLayout.LayoutParams offParams = (FrameLayout.LayoutParams) soundOffButton.getLayoutParams();
        int offTop = (int) ((float) (screenHeight / 2) - 390.0F * scale + reelHeight + 20.0F * scale);
        int offLeft = (int) ((float) (screenWidth / 2) - 210.0F * scale);
        int offWidth = (int) (60.0F * scale);
        int offHeight = (int) (60.0F * scale);
        offParams.topMargin = offTop;
        offParams.leftMargin = offLeft;
        offParams.width = offWidth;
        offParams.height = offHeight;
        soundOffButton.setLayoutParams(offParams);
        soundOffButton.setOnClickListener(this);
        int soundPref = Prefs.getInt(getString(R.string.sound_prefs), 1);
        soundEnabled = soundPref == 1;
        if (soundEnabled) {
            soundOffButton.setVisibility(View.GONE);
        } else {
            soundOnButton.setVisibility(View.GONE);
        }
        // SoundManager receives the saved choice here, so the sound state matches the visible
        // button from the start.
        SoundManager.setEnabled(soundEnabled);
    }

    /**
     * Lays out the win, balance, bet and line boxes in rows below the reels and decides whether
     * the hourly bonus is available. coinBoxHeight, 50 design pixels scaled, also serves as a
     * width offset and as the bonus button size.
     */
    private void setupCreditDisplays() {
        coinBox = (StyledTextView) findViewById(R.id.coinBox);
        creditsBox = (StyledTextView) findViewById(R.id.creditsBox);
        betAmountBox = (StyledTextView) findViewById(R.id.betAmount);
        payLinesBox = (StyledTextView) findViewById(R.id.payLines);
        freeCoinsButton = (ImageView) findViewById(R.id.freeCoinsButton);
        coinBox.setText("0");
        int[] reel1Location = new int[]{1, 2};
        reel1.getLocationOnScreen(reel1Location);
        int coinBoxHeight = (int) (50.0F * scale);
        int coinBoxWidth = screenWidth / 2 - coinBoxHeight;
        int coinBoxTopMargin = (int) (390.0F * scale);
        FrameLayout.LayoutParams coinParams = (FrameLayout.LayoutParams) coinBox.getLayoutParams();
        // coinBox sits 20 scaled below the reels and is centred horizontally: its left margin is
        // half the screen minus half its width of screenWidth / 2 - coinBoxHeight.
        coinParams.topMargin = (int) ((float) (screenHeight / 2) - (float) coinBoxTopMargin + reelHeight + 20.0F * scale);
        coinParams.leftMargin = screenWidth / 2 - (screenWidth / 2 - coinBoxHeight) / 2;
        coinParams.width = coinBoxWidth;
        coinParams.height = coinBoxHeight;
        coinBox.setLayoutParams(coinParams);
        FrameLayout.LayoutParams creditsParams = (FrameLayout.LayoutParams) creditsBox.getLayoutParams();
        // The balance, bet and line boxes share one row 90 scaled below the reels, starting near
        // the left edge, just right of centre and three quarters across.
        creditsParams.topMargin = (int) ((float) (screenHeight / 2) - (float) coinBoxTopMargin + reelHeight + 90.0F * scale);
        creditsParams.leftMargin = (int) (15.0F * scale);
        creditsParams.width = screenWidth / 2 - coinBoxHeight;
        creditsBox.setLayoutParams(creditsParams);
        FrameLayout.LayoutParams betParams = (FrameLayout.LayoutParams) betAmountBox.getLayoutParams();
        betParams.topMargin = (int) ((float) (screenHeight / 2) - (float) coinBoxTopMargin + reelHeight + 90.0F * scale);
        betParams.leftMargin = (int) ((float) (screenWidth / 2) + 10.0F * scale);
        betParams.width = screenWidth / 4 - coinBoxHeight / 2;
        betAmountBox.setLayoutParams(betParams);
        betAmountBox.setText(totalBet + "");
        FrameLayout.LayoutParams payLinesParams = (FrameLayout.LayoutParams) payLinesBox.getLayoutParams();
        payLinesParams.topMargin = (int) ((float) (screenHeight / 2) - (float) coinBoxTopMargin + reelHeight + 90.0F * scale);
        payLinesParams.leftMargin = (int) ((float) (screenWidth * 3 / 4) + 5.0F * scale);
        payLinesParams.width = screenWidth / 4 - coinBoxHeight / 2;
        payLinesBox.setLayoutParams(payLinesParams);
        payLinesBox.setText(lineCount + "");
        FrameLayout.LayoutParams freeCoinsParams = (FrameLayout.LayoutParams) freeCoinsButton.getLayoutParams();
        freeCoinsParams.topMargin = (int) ((float) (screenHeight / 2) - (float) coinBoxTopMargin + reelHeight + 30.0F * scale);
        freeCoinsParams.leftMargin = (int) ((float) (screenWidth / 2) - 280.0F * scale);
        freeCoinsParams.width = coinBoxHeight;
        freeCoinsParams.height = coinBoxHeight;
        freeCoinsButton.setLayoutParams(freeCoinsParams);
        freeCoinsButton.setOnClickListener(this);
        // A missing timestamp reads as 0, so a first run shows the bonus button at once; after
        // that it appears only once more than bonusIntervalMs has passed.
        long lastBonusTime = Prefs.getLong(getString(R.string.dailyBonus), 0L);
        long timeSinceLast = System.currentTimeMillis() - lastBonusTime;
        if (timeSinceLast > bonusIntervalMs) {
            freeCoinsButton.setVisibility(View.VISIBLE);
            startFreeCoinsWobble();
        } else {
            freeCoinsButton.setVisibility(View.GONE);
        }
        // Runs on every onCreate, whichever branch above was taken.
        scheduleBonusCheck();
    }

    public static void scheduleBonusCheck(FlatGameActivity activity) {
        activity.scheduleBonusCheck();
    }

    private void scheduleBonusCheck() {
        // Posts one BonusCheckRunnable a minute from now; the static wrapper above lets other
        // classes schedule another.
        new Handler().postDelayed(new BonusCheckRunnable(this), 60000L);
    }

    public static void startFreeCoinsWobble(FlatGameActivity activity) {
        activity.startFreeCoinsWobble();
    }

    /**
     * The animation is loaded once and replayed on later calls.
     */
    private void startFreeCoinsWobble() {
        if (wobbleAnimation == null) {
            wobbleAnimation = AnimationUtils.loadAnimation(this, R.anim.wobble_animation);
        }
        if (wobbleAnimation != null) {
            freeCoinsButton.startAnimation(wobbleAnimation);
        }
    }

    /**
     * Restores level, XP, bet and line choice, so it must run after setupBetButton and
     * setupPayLineButton have created betLabel and payLineLabel.
     */
    private void setupProgressBar() {
        LinearLayout progressFrame = (LinearLayout) findViewById(R.id.progressFrame);
        FrameLayout levelStar = (FrameLayout) findViewById(R.id.levelStar);
        ImageView infoButton = (ImageView) findViewById(R.id.levelInfo);
        levelStar.setBackgroundDrawable(getResources().getDrawable(R.drawable.star));
        infoButton.setOnClickListener(this);
        levelText = (StyledTextView) levelStar.findViewById(R.id.customBetAmountText);
        levelProgressBar = (ProgressBar) findViewById(R.id.userLevelProgressBar);
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) progressFrame.getLayoutParams();
        frameParams.leftMargin = (int) (5.0F * scale);
        frameParams.topMargin = (int) (20.0F * scale);
        progressFrame.setLayoutParams(frameParams);
        level = Prefs.getInt(getString(R.string.progressLevel), 1);
        levelText.setText(level + "");
        // Level 1 gives maxBet 2 and a progress maximum of fibonacci(6) = 8; level 2 gives 3 and
        // 13.
        maxBet = level + 1;
        int levelXP = fibonacci(level + 5);
        levelProgressBar.setMax(levelXP);
        betChips = Prefs.getInt("selectedBetAmount", 1);
        lineCount = Prefs.getInt("payLine", 1);
        // totalBet is recomputed from the restored values so that the bet box matches them.
        totalBet = betChips * lineCount;
        betAmountBox.setText(totalBet + "");
        if (betChips == 1) {
            betLabel.setText(betChips + " Chip");
        } else {
            betLabel.setText(betChips + " Chips");
        }
        if (lineCount == 1) {
            payLineLabel.setText(lineCount + " Line");
        } else {
            payLineLabel.setText(lineCount + " Lines");
        }
        payLinesBox.setText(lineCount + "");
        int levelXPSaved = Prefs.getInt(getString(R.string.currentLevelValue), 1);
        minBet = Prefs.getInt(getString(R.string.minimumBet), 1);
        // Saved XP is shown directly on the bar, whose maximum was set just above.
        levelProgressBar.setProgress(levelXPSaved);
    }


    /**
     * In mode 1 only cells holding ho_i1, the pair that pays, are outlined on the given line. Any
     * other mode outlines all three cells.
     */
    private void highlightWinLine(int winRow, int mode) {
        WinLineImageView rect1 = (WinLineImageView) findViewById(R.id.winRectView);
        WinLineImageView rect2 = (WinLineImageView) findViewById(R.id.winRectView2);
        WinLineImageView rect3 = (WinLineImageView) findViewById(R.id.winRectView3);
        if (mode == 1) {
            switch (winRow) {
                case 1:
                    if (reelGrid[0][0] == R.drawable.ho_i1) rect1.setVisibility(View.VISIBLE);
                    if (reelGrid[1][0] == R.drawable.ho_i1) rect2.setVisibility(View.VISIBLE);
                    if (reelGrid[2][0] == R.drawable.ho_i1) rect3.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    if (reelGrid[0][1] == R.drawable.ho_i1) rect1.setVisibility(View.VISIBLE);
                    if (reelGrid[1][1] == R.drawable.ho_i1) rect2.setVisibility(View.VISIBLE);
                    if (reelGrid[2][1] == R.drawable.ho_i1) rect3.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    if (reelGrid[0][2] == R.drawable.ho_i1) rect1.setVisibility(View.VISIBLE);
                    if (reelGrid[1][2] == R.drawable.ho_i1) rect2.setVisibility(View.VISIBLE);
                    if (reelGrid[2][2] == R.drawable.ho_i1) rect3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    if (reelGrid[0][0] == R.drawable.ho_i1) rect1.setVisibility(View.VISIBLE);
                    if (reelGrid[1][1] == R.drawable.ho_i1) rect2.setVisibility(View.VISIBLE);
                    if (reelGrid[2][2] == R.drawable.ho_i1) rect3.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    if (reelGrid[0][2] == R.drawable.ho_i1) rect1.setVisibility(View.VISIBLE);
                    if (reelGrid[1][1] == R.drawable.ho_i1) rect2.setVisibility(View.VISIBLE);
                    if (reelGrid[2][0] == R.drawable.ho_i1) rect3.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            // Full matches outline every cell on the line.
            rect1.setVisibility(View.VISIBLE);
            rect2.setVisibility(View.VISIBLE);
            rect3.setVisibility(View.VISIBLE);
        }
        // All three rectangles are positioned in either mode, including hidden ones; each
        // getLocationOnScreen call refills the array, and only its x value is used.
        int[] position = new int[]{1, 2};
        reel1.getLocationOnScreen(position);
        int reelTop = (int) ((float) (screenHeight / 2) - 390.0F * scale);
        // Each rectangle's top follows its reel's row on the line: row 0 at reelTop - 3, row 1 at
        // reelTop + (reelHeight - 10) / 3, and row 2 at twice that offset. With reelTop 301 and
        // reelHeight 585 these are 298, 492 and 684.
        int rectMargin = winRow == 2 ? (int) ((float) reelTop + (reelHeight - 10.0F) / 3.0F) : (winRow == 3 || winRow == 5 ? (int) ((float) reelTop + (reelHeight - 10.0F) * 2.0F / 3.0F) : reelTop - 3);
        rect1.setWinRect(position[0], rectMargin, reel1.getWidth(), reel1.getHeight() / 3);
        rectMargin = winRow != 2 && winRow != 4 && winRow != 5 ? (winRow == 3 ? (int) ((float) reelTop + (reelHeight - 10.0F) * 2.0F / 3.0F) : reelTop - 3) : (int) ((float) reelTop + (reelHeight - 10.0F) / 3.0F);
        reel2.getLocationOnScreen(position);
        rect2.setWinRect(position[0], rectMargin, reel2.getWidth(), reel2.getHeight() / 3);
        rectMargin = winRow == 2 ? (int) ((float) reelTop + (reelHeight - 10.0F) / 3.0F) : (winRow == 3 || winRow == 4 ? (int) ((float) reelTop + (reelHeight - 10.0F) * 2.0F / 3.0F) : reelTop - 3);
        reel3.getLocationOnScreen(position);
        rect3.setWinRect(position[0], rectMargin, reel3.getWidth(), reel3.getHeight() / 3);
        Log.w(tag, position[0] + ":" + rectMargin + ":" + position[0] + reel3.getWidth() + ":" + position[1] + reel3.getHeight() / 3);
    }


    /**
     * The width and height assigned below replace the constructor's sizes, so the button is 130
     * design pixels square, placed two reelSpacing steps from the left plus 20 scaled.
     */
    private void addBetMaxButton() {
        ImageView betMaxButton = new ImageView(this);
        betMaxButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bet_max_selector));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(110 * (int) scale, (int) (110.0F * scale));
        params.leftMargin = (int) ((float) (reelSpacing * 2) + 20.0F * scale);
        params.topMargin = (int) ((float) (screenHeight / 2) - 390.0F * scale + reelHeight + 200.0F * scale);
        params.width = (int) (130.0F * scale);
        params.height = (int) (130.0F * scale);
        betMaxButton.setLayoutParams(params);
        // Added at run time and given the bet_max id, which onClick and setControlsEnabled look
        // up.
        parentLayout.addView(betMaxButton);
        betMaxButton.setId(R.id.bet_max);
        betMaxButton.setOnClickListener(this);
    }

    /**
     * The pay line button comes from the layout but gets new layout params, one reelSpacing step
     * plus 20 scaled from the left; its label reads "1 Line" until setupProgressBar restores the
     * saved count.
     */
    private void setupPayLineButton() {
        payLineButton = (FrameLayout) findViewById(R.id.customPayLineButton);
        payLineLabel = (StyledTextView) payLineButton.findViewById(R.id.customBetAmountText);
        payLineLabel.setText("1 Line");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(110 * (int) scale, (int) (110.0F * scale));
        params.leftMargin = (int) ((float) reelSpacing + 20.0F * scale);
        params.topMargin = (int) ((float) (screenHeight / 2) - 390.0F * scale + reelHeight + 200.0F * scale);
        params.width = (int) (130.0F * scale);
        params.height = (int) (130.0F * scale);
        payLineButton.setLayoutParams(params);
        // onClick switches on this assigned id.
        payLineButton.setId(R.id.spin_line_button);
        payLineButton.setOnClickListener(this);
    }

    /**
     * The spin button is larger, at 150 design pixels, and 10 design pixels higher than the other
     * buttons in its row; it sits three reelSpacing steps from the left.
     */
    private void addSpinButton() {
        ImageView spinButton = new ImageView(this);
        spinButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.spin_button));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(110 * (int) scale, (int) (110.0F * scale));
        params.leftMargin = (int) ((float) (reelSpacing * 3) + 5.0F * scale);
        params.topMargin = (int) ((float) (screenHeight / 2) - 390.0F * scale + reelHeight + 190.0F * scale);
        params.width = (int) (150.0F * scale);
        params.height = (int) (150.0F * scale);
        spinButton.setLayoutParams(params);
        parentLayout.addView(spinButton);
        spinButton.setId(R.id.spin_button);
        spinButton.setOnClickListener(this);
    }

    /**
     * Same size and row as the other controls, at the left edge; setupProgressBar replaces "1
     * Chip" with the saved amount.
     */
    private void setupBetButton() {
        betButton = (FrameLayout) findViewById(R.id.customBetAmountButton);
        betLabel = (StyledTextView) betButton.findViewById(R.id.customBetAmountText);
        betLabel.setText("1 Chip");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(110 * (int) scale, (int) (200.0F * scale));
        params.leftMargin = (int) (20.0F * scale);
        params.topMargin = (int) ((float) (screenHeight / 2) - 390.0F * scale + reelHeight + 200.0F * scale);
        params.width = (int) (130.0F * scale);
        params.height = (int) (130.0F * scale);
        betButton.setLayoutParams(params);
        betButton.setId(R.id.select_bet);
        betButton.setOnClickListener(this);
    }

    /**
     * Called with false when a spin starts and with true from finishWinStage; bet max and spin are
     * looked up by id, so addBetMaxButton and addSpinButton must already have run.
     */
    private void setControlsEnabled(boolean enabled) {
        payLineButton.setEnabled(enabled);
        betButton.setEnabled(enabled);
        findViewById(R.id.bet_max).setEnabled(enabled);
        findViewById(R.id.spin_button).setEnabled(enabled);
    }

    /**
     * Each reel gets its own SymbolAdapter, a random start item from 0 to 9, the shared listeners
     * and cyclic scrolling; it is disabled, and its movement comes from scroll calls in this
     * class.
     */
    private WheelView createReel(int wheelId) {
        WheelView wheelView = findReel(wheelId);
        wheelView.setViewAdapter(new SymbolAdapter(this, this));
        int currentItem = (int) (Math.random() * 10.0D);
        wheelView.setCurrentItem(currentItem);
        wheelView.addChangingListener(wheelChangeListener);
        wheelView.addScrollingListener(scrollListener);
        wheelView.setCyclic(true);
        wheelView.setEnabled(false);
        return wheelView;
    }

    /**
     * Only the first bitmap stored for a key is kept; a second call with the same key leaves the
     * cache unchanged.
     */
    public void cacheBitmap(Integer key, Bitmap bitmap) {
        if (getCachedBitmap(key) == null) {
            bitmapCache.put(key, bitmap);
        }
    }

    public Bitmap getCachedBitmap(Integer key) {
        return bitmapCache.get(key);
    }

    /**
     * Decodes each frame of every symbol set, plus the transparent tile, at full size and scales
     * it to symbolWidth × scale by symbolHeight × scale, 225 × 195 at scale 1.5; scale must
     * already be set.
     */
    public void loadSymbolBitmaps() {
        for (int[] symbolSet : symbolSets) {
            for (int symbolId : symbolSet) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), symbolId), scaledWidth((float) symbolWidth), scaledHeight((float) symbolHeight), true);
                cacheBitmap(symbolId, scaledBitmap);
            }
        }

        Bitmap transparentBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.flat_transparent), scaledWidth((float) symbolWidth), scaledHeight((float) symbolHeight), true);
        cacheBitmap(R.drawable.flat_transparent, transparentBitmap);
    }

    /**
     * rowIndex 0, 1 and 2 pick the top, middle and bottom visible symbol of the reel.
     */
    private ReelAnimation buildReelAnimation(WheelView wheelView, int rowIndex) {
        ReelAnimation reelAnimation = new ReelAnimation();
        int startSymbol;
        if (rowIndex == 0) {
            startSymbol = getPreviousSymbol(wheelView);
        } else if (rowIndex == 2) {
            startSymbol = getNextSymbol(wheelView);
        } else {
            startSymbol = getCurrentSymbol(wheelView);
        }

        // The symbol must be the first entry of some row in symbolSets; otherwise symbolSetIndex
        // keeps the resource id, and the array access below throws ArrayIndexOutOfBoundsException.
        int symbolSetIndex = startSymbol;
        for (int i = 0; i < symbolSets.length; ++i) {
            if (startSymbol == symbolSets[i][0]) {
                symbolSetIndex = i;
                break;
            }
        }

        int[] symbolSet = symbolSets[symbolSetIndex];
        // With two frames per set this builds six frames, a b a b a b, at 300 ms each, 1.8 s in
        // total.
        int repeatCount = symbolSet.length * 3;
        int frameCount = 0;

        for (int current = 0; current < repeatCount; ++current) {
            if (frameCount == symbolSet.length) {
                frameCount = 0;
            }
            reelAnimation.addFrame(new BitmapDrawable(getResources(), getCachedBitmap(symbolSets[symbolSetIndex][frameCount])), 300);
            ++frameCount;
        }

        // A single-frame set gets 3 frames from the loop above plus three here, so it also runs
        // six frames.
        if (symbolSet.length == 1) {
            for (int i = 0; i < 3; ++i) {
                reelAnimation.addFrame(new BitmapDrawable(getResources(), getCachedBitmap(symbolSets[symbolSetIndex][0])), 300);
            }
        }

        return reelAnimation;
    }

    public static void setStopTarget(FlatGameActivity activity, int value) {
        activity.stopTarget = value;
    }

    public static Handler getResultHandler(FlatGameActivity activity) {
        return activity.resultHandler;
    }

    public static void updateWinnings(FlatGameActivity activity) {
        activity.updateWinnings();
    }

    /**
     * Adds each base payout to pendingWin, then credits pendingWin × betChips and shows that
     * amount in coinBox. For a middle-line ho_g1 match (200) plus a pair (8) at 3 chips, the spin
     * pays 208 × 3 = 624. The line count does not multiply the win.
     */
    private void updateWinnings() {
        // With no wins nothing changes, and coinBox keeps its last text. Only evaluateSpin zeroes
        // pendingWin, so this should run once per evaluated spin; a second call adds the same
        // amounts again.
        if (winAmounts.size() > 0) {
            Iterator iterator = winAmounts.iterator();
            while (iterator.hasNext()) {
                pendingWin = ((Integer) iterator.next()).intValue() + pendingWin;
            }
            int wonAmount = pendingWin * betChips;
            credits += wonAmount;
            coinBox.setText(wonAmount + "");
            creditsBox.setText(credits + "");
            Log.w("hal-slot", "updating total amount won:" + credits);
            // When signed in, the score submitted to the leaderboard is the whole balance, not the
            // win.
            if (isSignedIn()) {
                GameServices.leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_id), credits);
            }
        }
    }

    public static void finishWinStage(FlatGameActivity activity, int stage) {
        activity.finishWinStage(stage);
    }

    /**
     * Stage 0 clears only the full-match list. Any other stage ends the result display: it clears
     * the rest, re-enables the controls and reports through callback, which runs the interstitial
     * check. Both paths stop the spin sound.
     */
    private void finishWinStage(int stage) {
        if (stage == 0) {
            threeIconLines.clear();
        } else {
            winAmounts.clear();
            twoIconLines.clear();
            setControlsEnabled(true);
            callback.onSpinResultShown();
        }
        SoundManager.stop(spinSoundId);
    }

    public static void checkInterstitial(FlatGameActivity activity) {
        activity.checkInterstitial();
    }

    /**
     * spinCount is 0 before any spin, and 0 % 10 is also 0.
     */
    private void checkInterstitial() {
        if (spinCount % spinInterval == 0) {
            showInterstitial();
        }
    }

    public static void showTwoIconWin(FlatGameActivity activity, int winRow, int index) {
        activity.showTwoIconWin(winRow, index);
    }

    /**
     * Only the ho_i1 cells of the pair are outlined; WinLineRunnable follows half a second later
     * with the same index.
     */
    private void showTwoIconWin(int winRow, int index) {
        Log.w(tag, "won 2 icons:" + winRow);
        highlightWinLine(winRow, 1);
        new Handler().postDelayed(new WinLineRunnable(this, index), 500L);
    }

    public static void animateWinningReels(FlatGameActivity activity, int winRow, int index) {
        activity.animateWinningReels(winRow, index);
    }

    /**
     * Replaces the three winning cells with transparent tiles and plays each symbol's frame
     * animation in an overlay on top. The original bitmaps are read before the swap because the
     * end listener needs them to restore the cells.
     */
    private void animateWinningReels(final int winRow, final int index) {
        SymbolView image1 = getReel1Image(winRow);
        SymbolView image2 = getReel2Image(winRow);
        SymbolView image3 = getReel3Image(winRow);

        highlightWinLine(winRow, 0);
        int[] reelPosition = new int[]{1, 2};
        reel1.getLocationOnScreen(reelPosition);
        Bitmap originalBitmap1 = ((BitmapDrawable) image1.getDrawable()).getBitmap();
        Bitmap originalBitmap2 = ((BitmapDrawable) image2.getDrawable()).getBitmap();
        Bitmap originalBitmap3 = ((BitmapDrawable) image3.getDrawable()).getBitmap();

        // The reels are redrawn with the transparent tile, and the adapters are told which item is
        // hidden, so only the overlays show the symbols while they animate.
        Bitmap transparent = getCachedBitmap(R.drawable.flat_transparent);
        image1.setImageBitmap(transparent);
        image2.setImageBitmap(transparent);
        image3.setImageBitmap(transparent);
        reel1.postInvalidate();
        reel2.postInvalidate();
        reel3.postInvalidate();

        reel1.getViewAdapter().setHiddenItem(getReel1Index(winRow));
        reel2.getViewAdapter().setHiddenItem(getReel2Index(winRow));
        reel3.getViewAdapter().setHiddenItem(getReel3Index(winRow));

        // reelPosition holds reel 1's location here; it is refilled for reels 2 and 3 before their
        // overlays are created.
        ImageView overlay1 = createWinOverlay(reelPosition, winRow, getReel1Row(winRow), reel1);
        ReelAnimation animation1 = buildReelAnimation(reel1, getReel1Row(winRow));
        animation1.setOneShot(true);
        overlay1.setBackgroundDrawable(animation1);
        animation1.start();

        reel2.getLocationOnScreen(reelPosition);
        ImageView overlay2 = createWinOverlay(reelPosition, winRow, getReel2Row(winRow), reel2);
        ReelAnimation animation2 = buildReelAnimation(reel2, getReel2Row(winRow));
        animation2.setOneShot(true);
        overlay2.setBackgroundDrawable(animation2);
        animation2.start();

        reel3.getLocationOnScreen(reelPosition);
        ImageView overlay3 = createWinOverlay(reelPosition, winRow, getReel3Row(winRow), reel3);
        ReelAnimation animation3 = buildReelAnimation(reel3, getReel3Row(winRow));
        animation3.setOneShot(true);
        overlay3.setBackgroundDrawable(animation3);
        // Only the third animation gets the end listener, which receives the original bitmaps and
        // all three overlays; the three animations have the same frame count and timing when the
        // sets have the same length.
        animation3.setEndListener(new AnimationEndListener(this, image1,
                originalBitmap1,
                image2,
                originalBitmap2,
                image3, originalBitmap3, index, overlay1, overlay2, overlay3));
        animation3.start();
    }


    private void drawWinLine(int lineType) {
        int[] reelPos1 = new int[]{1, 2};
        int[] reelPos3 = new int[]{1, 2};
        reel1.getLocationOnScreen(reelPos1);
        reel3.getLocationOnScreen(reelPos3);
        int baseTop = (int) ((float) (screenHeight / 2) - 390.0F * scale);
        DrawView drawView;
        int startX;
        int startY;
        int endX;
        int endY;
        switch (lineType) {
            case 1:
                drawView = (DrawView) findViewById(R.id.winlineView1);
                drawView.setVisibility(View.VISIBLE);
                startX = reelPos1[0];
                startY = (int) ((float) (baseTop - 3) + reelHeight / 6.0F);
                // The line ends at reel 3's left edge plus reel 1's width.
                endX = reelPos3[0] + reel1.getWidth();
                endY = startY;
                drawView.setLine(startX, startY, endX, endY, lineType);
                break;
            case 2:
                drawView = (DrawView) findViewById(R.id.winlineView2);
                drawView.setVisibility(View.VISIBLE);
                startX = reelPos1[0];
                startY = (int) ((float) baseTop + (reelHeight - 10.0F) / 3.0F + reelHeight / 6.0F);
                endX = reelPos3[0] + reel1.getWidth();
                endY = startY;
                drawView.setLine(startX, startY, endX, endY, lineType);
                break;
            case 3:
                drawView = (DrawView) findViewById(R.id.winlineView3);
                drawView.setVisibility(View.VISIBLE);
                startX = reelPos1[0];
                startY = (int) ((float) baseTop + (reelHeight - 10.0F) * 2.0F / 3.0F + reelHeight / 6.0F);
                endX = reelPos3[0] + reel1.getWidth();
                endY = startY;
                drawView.setLine(startX, startY, endX, endY, lineType);
                break;
            case 4:
                drawView = (DrawView) findViewById(R.id.winlineView4);
                drawView.setVisibility(View.VISIBLE);
                startX = reelPos1[0];
                startY = (int) ((float) baseTop + reelHeight / 6.0F - 20.0F * scale);
                endX = reelPos3[0] + reel1.getWidth();
                endY = (int) ((float) baseTop + reelHeight * 2.0F / 3.0F + reelHeight / 6.0F + 20.0F * scale);
                drawView.setLine(startX, startY, endX, endY, lineType);
                break;
            case 5:
                drawView = (DrawView) findViewById(R.id.winlineView5);
                drawView.setVisibility(View.VISIBLE);
                startX = reelPos1[0];
                startY = (int) ((float) baseTop + reelHeight * 2.0F / 3.0F + reelHeight / 6.0F + 20.0F * scale);
                endX = reelPos3[0] + reel1.getWidth();
                endY = (int) ((float) baseTop + reelHeight / 6.0F - 20.0F * scale);
                drawView.setLine(startX, startY, endX, endY, lineType);
        }
    }

    /**
     * The overlay's left edge is the reel's screen x plus 10 unscaled pixels, and its top uses the
     * same row tops as highlightWinLine; any rowIndex other than 1 or 2 lands on row 0.
     */
    private ImageView createWinOverlay(int[] reelPosition, int winType, int rowIndex, WheelView wheelView) {
        ImageView overlay = new ImageView(this);
        int baseTop = (int) ((float) (screenHeight / 2) - 390.0F * scale);
        FrameLayout parentFrame = (FrameLayout) findViewById(R.id.parentLayout);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = reelPosition[0] + 10;
        if (rowIndex == 1) {
            params.topMargin = (int) ((float) baseTop + (reelHeight - 10.0F) / 3.0F);
        } else if (rowIndex == 2) {
            params.topMargin = (int) ((float) baseTop + (reelHeight - 10.0F) * 2.0F / 3.0F);
        } else {
            params.topMargin = baseTop - 3;
        }
        overlay.setLayoutParams(params);
        parentFrame.addView(overlay);
        return overlay;
    }

    private int getReel1Index(int winType) {
        int position;
        switch (winType) {
            case 1:
                position = findPrevIndex(reel1);
                break;
            case 2:
                position = reel1.getCurrentItem();
                break;
            case 3:
                position = findNextIndex(reel1);
                break;
            case 4:
                position = findPrevIndex(reel1);
                break;
            default:
                position = findNextIndex(reel1);
                break;
        }
        return position;
    }

    /**
     * Returns the first adapter index holding the symbol above the current one, or 0 if none
     * matches; with repeated symbols this is the first occurrence, not necessarily the visible
     * cell.
     */
    private int findPrevIndex(WheelView wheelView) {
        ArrayList<Integer> list = wheelView.getViewAdapter().getSymbols();
        int previousSymbol = getPreviousSymbol(wheelView);
        for (int i = 0; i < list.size(); ++i) {
            if (previousSymbol == list.get(i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Mirrors findPrevIndex for the symbol below the current one.
     */
    private int findNextIndex(WheelView wheelView) {
        ArrayList<Integer> list = wheelView.getViewAdapter().getSymbols();
        int nextSymbol = getNextSymbol(wheelView);
        for (int i = 0; i < list.size(); ++i) {
            if (nextSymbol == list.get(i)) {
                return i;
            }
        }
        return 0;
    }

    private int getReel2Index(int winRow) {
        int index;
        switch (winRow) {
            case 1:
                index = findPrevIndex(reel2);
                break;
            case 2:
                index = reel2.getCurrentItem();
                break;
            case 3:
                index = findNextIndex(reel2);
                break;
            case 4:
                index = reel2.getCurrentItem();
                break;
            default:
                index = reel2.getCurrentItem();
                break;
        }
        return index;
    }

    private int getReel3Index(int winType) {
        int index;
        switch (winType) {
            case 1:
                index = findPrevIndex(reel3);
                break;
            case 2:
                index = reel3.getCurrentItem();
                break;
            case 3:
                index = findNextIndex(reel3);
                break;
            case 5:
                index = findPrevIndex(reel3);
                break;
            default:
                index = findNextIndex(reel3);
                break;
        }
        return index;
    }

    /**
     * Item views 0, 1 and 2 serve as the top, middle and bottom rows, in the same line mapping as
     * getReel1Index.
     */
    private SymbolView getReel1Image(int winRow) {
        SymbolView image;
        switch (winRow) {
            case 1:
                image = (SymbolView) reel1.getItemView(0);
                break;
            case 2:
                image = (SymbolView) reel1.getItemView(1);
                break;
            case 3:
                image = (SymbolView) reel1.getItemView(2);
                break;
            case 4:
                image = (SymbolView) reel1.getItemView(0);
                break;
            default:
                image = (SymbolView) reel1.getItemView(2);
                break;
        }
        return image;
    }

    private SymbolView getReel2Image(int winType) {
        SymbolView image;
        switch (winType) {
            case 1:
                image = (SymbolView) reel2.getItemView(0);
                break;
            case 2:
                image = (SymbolView) reel2.getItemView(1);
                break;
            case 3:
                image = (SymbolView) reel2.getItemView(2);
                break;
            case 4:
                image = (SymbolView) reel2.getItemView(1);
                break;
            default:
                image = (SymbolView) reel2.getItemView(1);
                break;
        }
        return image;
    }

    private SymbolView getReel3Image(int winType) {
        SymbolView image;
        switch (winType) {
            case 1:
                image = (SymbolView) reel3.getItemView(0);
                break;
            case 2:
                image = (SymbolView) reel3.getItemView(1);
                break;
            case 3:
                image = (SymbolView) reel3.getItemView(2);
                break;
            case 4:
                image = (SymbolView) reel3.getItemView(2);
                break;
            default:
                image = (SymbolView) reel3.getItemView(0);
                break;
        }
        return image;
    }

    private int getReel1Row(int winType) {
        int row = 0;
        switch (winType) {
            case 1:
            case 4:
                break;
            case 2:
                row = 1;
                break;
            case 3:
                row = 2;
                break;
            default:
                row = 2;
                break;
        }
        return row;
    }

    private int getReel2Row(int line) {
        int row = 0;
        switch (line) {
            case 1:
                row = 0;
                break;
            default:
                row = 1;
                break;
            case 3:
                row = 2;
        }
        return row;
    }

    private int getReel3Row(int line) {
        int row = 0;
        switch (line) {
            case 2:
                row = 1;
                break;
            case 3:
                row = 2;
                break;
            case 4:
                row = 2;
                break;
            case 5:
                row = 0;
        }
        return row;
    }

    /**
     * True when at least two of the three cells are ho_i1 but the three are not all equal; three
     * ho_i1 are paid by the full-match check instead. ho_i1, ho_g1, ho_i1 gives true.
     */
    private boolean hasSymbolPair(int symbol1, int symbol2, int symbol3) {
        boolean allSame = symbol1 == symbol2 && symbol2 == symbol3;
        if (allSame) {
            return false;
        } else {
            return symbol1 == R.drawable.ho_i1 && symbol2 == R.drawable.ho_i1 || symbol1 == R.drawable.ho_i1 && symbol3 == R.drawable.ho_i1 || symbol2 == R.drawable.ho_i1 && symbol3 == R.drawable.ho_i1;
        }
    }

    /**
     * Compares resource ids, so a symbol's second-frame id would not match its base id.
     */
    private boolean allSymbolsMatch(int symbol1, int symbol2, int symbol3) {
        return isSameSymbol(symbol2, symbol1) && isSameSymbol(symbol3, symbol1);
    }

    public static void setAutoPlay(FlatGameActivity activity, boolean value) {
        activity.autoPlay = value;
    }

    private boolean isSameSymbol(int expected, int actual) {
        return expected == actual;
    }

    private WheelView findReel(int wheelId) {
        return (WheelView) findViewById(wheelId);
    }

    public static int scaledWidth(FlatGameActivity activity, float size) {
        return activity.scaledWidth(size);
    }

    /**
     * The product is truncated: 150 × 1.6875 = 253.125 becomes 253.
     */
    private int scaledWidth(float size) {
        return (int) (scale * size);
    }

    public static int scaledHeight(FlatGameActivity activity, float size) {
        return activity.scaledHeight(size);
    }

    private int scaledHeight(float size) {
        return (int) (scale * size);
    }

    /**
     * Dispatches on view id; several of these ids are assigned in code, so the setup methods that
     * assign them must have run.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.freeCoinsButton:
                // The bonus is granted when the dialog opens, not when it closes: the timestamp is
                // saved, 500 chips are added and the button hides. This branch does not check
                // elapsed time itself; the button is only visible when the bonus is due.
                final Dialog bonusDialog = new Dialog(this);
                bonusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                bonusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                bonusDialog.setContentView(R.layout.paytable_popup);
                RelativeLayout bonusLayout = (RelativeLayout) bonusDialog.findViewById(R.id.popupFrame);
                bonusLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.empty_bg));
                Button bonusCloseButton = (Button) bonusDialog.findViewById(R.id.popupButtonClose);
                bonusCloseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.close_button));
                StyledTextView bonusText = new StyledTextView(this);
                bonusText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chips), null, null, null);
                bonusText.setCompoundDrawablePadding(5);
                bonusText.setTextSize(20.0F);
                bonusText.setTextColor(getResources().getColor(R.color.white));
                bonusText.setText("You received : 500 hourly bonus chips. ");
                RelativeLayout.LayoutParams bonusTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                bonusTextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                bonusText.setLayoutParams(bonusTextParams);
                bonusLayout.addView(bonusText);
                bonusCloseButton.setOnClickListener(new BonusDialogListener(this, bonusDialog));
                bonusDialog.show();
                // The window size is set after show, in raw pixels.
                bonusDialog.getWindow().setLayout(480, 480);
                Prefs.putLong(getString(R.string.dailyBonus), System.currentTimeMillis());
                credits += bonusChips;
                creditsBox.setText(credits + "");
                freeCoinsButton.setVisibility(View.GONE);
                break;
            // The two sound branches swap the buttons, save 0 or 1 under sound_prefs and apply the
            // choice to SoundManager.
            case R.id.soundOnButton:
                view.setVisibility(View.GONE);
                findViewById(R.id.soundOffButton).setVisibility(View.VISIBLE);
                Prefs.putInt(getString(R.string.sound_prefs), 0);
                soundEnabled = false;
                SoundManager.setEnabled(soundEnabled);
                break;
            case R.id.soundOffButton:
                view.setVisibility(View.GONE);
                findViewById(R.id.soundOnButton).setVisibility(View.VISIBLE);
                Prefs.putInt(getString(R.string.sound_prefs), 1);
                soundEnabled = true;
                SoundManager.setEnabled(soundEnabled);
                break;
            case R.id.leaderboardButton:
                if (isSignedIn()) {
                    // 1337 is the request code; without sign-in, the click starts sign-in instead.
                    startActivityForResult(GameServices.leaderboards.getLeaderboardIntent(getApiClient(), getResources().getString(R.string.leaderboard_id)), 1337);
                } else {
                    beginUserInitiatedSignIn();
                }
                break;
            case R.id.payTableInfoButton:
                Dialog payTableDialog = new Dialog(this);
                payTableDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                payTableDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                payTableDialog.setContentView(R.layout.paytable_popup);
                Button payTableCloseButton = (Button) payTableDialog.findViewById(R.id.popupButtonClose);
                payTableCloseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.close_button));
                ImageView payTableBackground = (ImageView) payTableDialog.findViewById(R.id.popupBg);
                payTableBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.pay_table));
                payTableCloseButton.setOnClickListener(new PayTableDialogListener(this, payTableDialog));
                payTableDialog.show();
                break;
            case R.id.spin_line_button:
                // Clears every drawn line first, then cycles the count 1, 2, 3, 4, 5, 1 and
                // redraws.
                findViewById(R.id.winlineView1).setVisibility(View.GONE);
                findViewById(R.id.winlineView2).setVisibility(View.GONE);
                findViewById(R.id.winlineView3).setVisibility(View.GONE);
                findViewById(R.id.winlineView4).setVisibility(View.GONE);
                findViewById(R.id.winlineView5).setVisibility(View.GONE);
                lineCount++;
                if (lineCount > 5) {
                    lineCount = 1;
                }
                Prefs.putInt("payLine", lineCount);
                totalBet = lineCount * betChips;
                betAmountBox.setText(totalBet + "");
                payLinesBox.setText(lineCount + "");
                if (lineCount == 1) {
                    payLineLabel.setText(lineCount + " Line");
                } else {
                    payLineLabel.setText(lineCount + " Lines");
                }
                if (lineCount == 1) {
                    drawWinLine(2);
                } else {
                    for (int i = 1; i <= lineCount; ++i) {
                        if (i != 2) {
                            drawWinLine(i);
                        }
                    }
                }
                break;
            case R.id.select_bet:
                // Cycles from 1 up to maxBet and back to 1; at level 2 (maxBet 3) the sequence is
                // 1, 2, 3, 1.
                ++betChips;
                hideWinHighlights();
                if (betChips > maxBet) {
                    betChips = 1;
                }
                Prefs.putInt("selectedBetAmount", betChips);
                totalBet = lineCount * betChips;
                betAmountBox.setText(totalBet + "");
                if (betChips == 1) {
                    betLabel.setText(betChips + " Chip");
                } else {
                    betLabel.setText(betChips + " Chips");
                }
                break;
            case R.id.bet_max:
                // Sets the highest bet on all five lines and then spins through performClick, so
                // the spin branch's balance check and all its effects apply; only the line count
                // is saved here.
                betChips = maxBet;
                lineCount = 5;
                Prefs.putInt("payLine", lineCount);
                payLinesBox.setText(lineCount + "");
                payLineLabel.setText(lineCount + " Lines");
                totalBet = lineCount * betChips;
                betAmountBox.setText(totalBet + "");
                if (betChips == 1) {
                    betLabel.setText(betChips + " Chip");
                } else {
                    betLabel.setText(betChips + " Chips");
                }
                findViewById(R.id.spin_button).performClick();
                break;
            case R.id.spin_button:
                // A spin needs more credits than the bet: with totalBet 15, a balance of 16 spins
                // and leaves 1, while a balance of 15 opens the bankrupt popup instead.
                if (credits < 1 || credits - totalBet < 1) {
                    showBankruptPopup();
                    return;
                }
                ++spinCount;
                ++spinsSinceLastWin;
                // Achievements fire only when this instance's count reaches exactly 20, 50 or 100
                // while signed in.
                if (isSignedIn()) {
                    switch (spinCount) {
                        case 20:
                            GameServices.achievements.increment(getApiClient(), getString(R.string.event_20_spin), 1);
                            break;
                        case 50:
                            GameServices.achievements.increment(getApiClient(), getString(R.string.event_50_spin), 1);
                            break;
                        case 100:
                            GameServices.achievements.increment(getApiClient(), getString(R.string.event_100_spin), 1);
                    }
                }
                spinSoundId = SoundManager.play(this, R.raw.spinsound, -1);
                // Controls stay disabled until finishWinStage re-enables them, and the bet leaves
                // the balance before any reel moves.
                setControlsEnabled(false);
                credits -= totalBet;
                creditsBox.setText(credits + "");
                // Reel 1 starts now with a 3 s spin, and two runnables are posted for 300 and 600
                // ms later. Reel 1 has to go first because spinReel chooses the steered target on
                // it.
                spinReel(R.id.slot_1, 3000);
                new Handler().postDelayed(new SpinDelayOneRunnable(this), 300L);
                new Handler().postDelayed(new SpinDelayTwoRunnable(this), 600L);
                int spinCountTracker = Prefs.getInt(getString(R.string.nbOfSpins), 0);
                Prefs.putInt(getString(R.string.nbOfSpins), spinCountTracker + 1);
                // Each spin earns one XP.
                advanceLevel();
                break;
            case R.id.levelInfo:
                // The level dialog shows the current level, the current and next maximum bet, and
                // the XP still needed, computed as fibonacci(level + 6) minus the saved XP.
                final Dialog levelDialog = new Dialog(this);
                levelDialog.setContentView(R.layout.paytable_popup);
                levelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                RelativeLayout levelLayout = (RelativeLayout) levelDialog.findViewById(R.id.popupFrame);
                Button levelCloseButton = (Button) levelDialog.findViewById(R.id.popupButtonClose);
                levelCloseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.close_button));
                levelLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.empty_bg));
                StyledTextView levelLabel = new StyledTextView(this);
                levelLabel.setText("Current Level: " + level);
                levelLabel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.info_on), null, null, null);
                levelLabel.setCompoundDrawablePadding(5);
                levelLabel.setTextSize(18.0F);
                levelLabel.setTextColor(getResources().getColor(R.color.white));
                RelativeLayout.LayoutParams levelLabelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                levelLabelParams.topMargin = 100;
                levelLabel.setId(R.id.levelInfo);
                levelLabelParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                levelLabel.setLayoutParams(levelLabelParams);
                levelLayout.addView(levelLabel);
                LinearLayout levelInfoColumn = new LinearLayout(this);
                RelativeLayout.LayoutParams columnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                columnParams.topMargin = 50;
                columnParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                levelInfoColumn.setLayoutParams(columnParams);
                levelInfoColumn.setOrientation(LinearLayout.VERTICAL);
                levelLayout.addView(levelInfoColumn);
                StyledTextView maxBetLabel = new StyledTextView(this);
                maxBetLabel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chips), null, null, null);
                maxBetLabel.setCompoundDrawablePadding(5);
                maxBetLabel.setTextSize(18.0F);
                maxBetLabel.setTextColor(getResources().getColor(R.color.white));
                maxBetLabel.setText("Maximum Bet: " + maxBet);
                LinearLayout.LayoutParams firstInfoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                firstInfoParams.topMargin = 50;
                firstInfoParams.gravity = Gravity.CENTER_HORIZONTAL;
                maxBetLabel.setId(R.id.maxBetInfo);
                maxBetLabel.setLayoutParams(firstInfoParams);
                levelInfoColumn.addView(maxBetLabel);
                int nextLevelXP = fibonacci(level + 5 + 1);
                StyledTextView nextMaxBetLabel = new StyledTextView(this);
                nextMaxBetLabel.setTextSize(18.0F);
                nextMaxBetLabel.setTextColor(getResources().getColor(R.color.white));
                nextMaxBetLabel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chips), null, null, null);
                nextMaxBetLabel.setCompoundDrawablePadding(5);
                nextMaxBetLabel.setText("Next Level Maximum Bet: " + (maxBet + 1));
                LinearLayout.LayoutParams nextBetParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                nextBetParams.topMargin = 50;
                nextBetParams.gravity = Gravity.CENTER_HORIZONTAL;
                nextMaxBetLabel.setId(R.id.nextLevelMaxBetInfo);
                nextMaxBetLabel.setLayoutParams(nextBetParams);
                levelInfoColumn.addView(nextMaxBetLabel);
                StyledTextView xpToNextLabel = new StyledTextView(this);
                xpToNextLabel.setTextSize(18.0F);
                xpToNextLabel.setTextColor(getResources().getColor(R.color.white));
                xpToNextLabel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chips), null, null, null);
                xpToNextLabel.setCompoundDrawablePadding(5);
                xpToNextLabel.setText("XP to next Level: " + (nextLevelXP - Prefs.getInt(getString(R.string.currentLevelValue), 0)));
                LinearLayout.LayoutParams xpInfoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                xpInfoParams.topMargin = 50;
                xpInfoParams.gravity = Gravity.CENTER_HORIZONTAL;
                xpToNextLabel.setId(R.id.xpToNextLevel);
                xpToNextLabel.setLayoutParams(xpInfoParams);
                levelInfoColumn.addView(xpToNextLabel);
                levelCloseButton.setOnClickListener(new LevelInfoDialogListener(this, levelDialog));
                levelDialog.show();
                break;
        }
    }

    /**
     * Sets the balance to 500 rather than adding to it, clears the win box and shows the popup;
     * onStop saves this balance like any other.
     */
    private void showBankruptPopup() {
        Dialog bankruptDialog = new Dialog(this);
        bankruptDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bankruptDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bankruptDialog.setContentView(R.layout.paytable_popup);
        RelativeLayout bankruptLayout = (RelativeLayout) bankruptDialog.findViewById(R.id.popupFrame);
        bankruptLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.levelup));
        Button closeButton = (Button) bankruptDialog.findViewById(R.id.popupButtonClose);
        closeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.close_button));
        closeButton.setOnClickListener(this);
        StyledTextView bankruptMessage = new StyledTextView(this);
        bankruptMessage.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.chips), null, null, null);
        bankruptMessage.setCompoundDrawablePadding(5);
        bankruptMessage.setTextSize(20.0F);
        bankruptMessage.setTextColor(getResources().getColor(R.color.white));
        bankruptMessage.setText("You are bankrupted! You receive 500 chips from the house to play.");
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        messageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        bankruptMessage.setLayoutParams(messageParams);
        bankruptLayout.addView(bankruptMessage);
        credits = 500;
        coinBox.setText("0");
        creditsBox.setText(credits + "");
        // A view keeps one click listener, so this replaces the activity listener set above.
        closeButton.setOnClickListener(new BankruptDialogListener(this, bankruptDialog));
        bankruptDialog.show();
        bankruptDialog.getWindow().setLayout(600, 600);
    }


    /**
     * advanceLevel shows this on level-up; as in the bankrupt popup, the second setOnClickListener
     * replaces the first.
     */
    public void showLevelUpDialog() {
        Dialog levelUpDialog = new Dialog(this);
        levelUpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        levelUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        levelUpDialog.setContentView(R.layout.paytable_popup);
        RelativeLayout levelUpLayout = (RelativeLayout) levelUpDialog.findViewById(R.id.popupFrame);
        levelUpLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.levelup));
        Button closeButton = (Button) levelUpDialog.findViewById(R.id.popupButtonClose);
        closeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.close_button));
        closeButton.setOnClickListener(this);
        closeButton.setOnClickListener(new DialogCloseListener(this, levelUpDialog));
        levelUpDialog.show();
        levelUpDialog.getWindow().setLayout(480, 480);
    }

    /**
     * fibonacci(1) and fibonacci(2) are 1; callers pass level + 5 or more, so fibonacci(6) = 8,
     * fibonacci(7) = 13 and fibonacci(8) = 21. Inputs below 1 never reach a base case, and each
     * call recomputes both branches, so the work grows quickly with x.
     */
    public static int fibonacci(int x) {
        return x == 1 || x == 2 ? 1 : fibonacci(x - 1) + fibonacci(x - 2);
    }

    /**
     * Reads level and XP from Prefs rather than from the fields, adds one XP and levels up once XP
     * reaches fibonacci(level + 5). Starting at level 1, the eighth spin makes XP 8, which raises
     * level to 2, maxBet to 3 and the bar's maximum to 13, and resets saved XP to 0.
     */
    private void advanceLevel() {
        level = Prefs.getInt(getString(R.string.progressLevel), 1);
        levelText.setText(level + "");
        int levelXP = fibonacci(level + 5);
        levelProgressBar.setMax(levelXP);
        int currentXP = Prefs.getInt(getString(R.string.currentLevelValue), 0);
        ++currentXP;
        Prefs.putInt(getString(R.string.currentLevelValue), currentXP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(levelProgressBar, "progress", currentXP + 1);
            progressAnimator.setDuration(1500L);
            progressAnimator.setInterpolator(new DecelerateInterpolator());
        }
        levelProgressBar.setProgress(currentXP);
        if (currentXP >= levelXP) {
            ++level;
            levelText.setText(level + "");
            maxBet = level + 1;
            // The level-up values are written through one editor and committed together.
            SharedPreferences.Editor prefsEditor = Prefs.getPreferences().edit();
            prefsEditor.putInt(getString(R.string.currentLevelValue), 0);
            prefsEditor.putInt(getString(R.string.minimumBet), 1);
            prefsEditor.putInt(getString(R.string.maximumBet), maxBet);
            prefsEditor.putInt(getString(R.string.progressLevel), level).commit();
            levelProgressBar.setMax(fibonacci(level + 5));
            // After a level-up the bar shows 1 while saved XP is 0.
            levelProgressBar.setProgress(1);
            showLevelUpDialog();
        }
    }

    public static void hideWinHighlights(FlatGameActivity activity) {
        activity.hideWinHighlights();
    }

    /**
     * Hides all three cell outlines and all five drawn lines; the bet button calls it before
     * changing the bet.
     */
    private void hideWinHighlights() {
        WinLineImageView rect1 = (WinLineImageView) findViewById(R.id.winRectView);
        WinLineImageView rect2 = (WinLineImageView) findViewById(R.id.winRectView2);
        WinLineImageView rect3 = (WinLineImageView) findViewById(R.id.winRectView3);
        rect1.setVisibility(View.GONE);
        rect2.setVisibility(View.GONE);
        rect3.setVisibility(View.GONE);
        findViewById(R.id.winlineView1).setVisibility(View.GONE);
        findViewById(R.id.winlineView2).setVisibility(View.GONE);
        findViewById(R.id.winlineView3).setVisibility(View.GONE);
        findViewById(R.id.winlineView4).setVisibility(View.GONE);
        findViewById(R.id.winlineView5).setVisibility(View.GONE);
    }

    public static void spinReel(FlatGameActivity activity, int wheelId, int durationMs) {
        activity.spinReel(wheelId, durationMs);
    }

    // After enough losing spins the reels are steered onto a randomly picked winning symbol.
    private void spinReel(int wheelId, int durationMs) {
        // Steering state lives in fields shared across the three calls of one spin: reel 1 draws a
        // new threshold and, when steering, the line and symbol, and reel 3 clears them. Reels
        // must therefore be spun in the order 1, 2, 3.
        final WheelView wheelView = findReel(wheelId);
        if (wheelId == R.id.slot_1) {
            spinThreshold = RandomUtil.randomInt(4, 8);
        }
        // With spinsSinceLastWin at 7 and a threshold of 5 the spin is steered; with a threshold
        // of 8 it is not.
        if (spinsSinceLastWin > spinThreshold) {
            if (wheelId == R.id.slot_1) {
                // winningLine becomes the mode passed to stopReelOnSymbol, which picks the line
                // (rows 1 to 3 or a diagonal). It is set once, on reel 1, so all three reels aim
                // at the same line.
                presetIndexA = RandomUtil.randomInt(3, 4);
                winningLine = RandomUtil.randomInt(1, 5);
            }

            if (wheelId == R.id.slot_1) {
                // A value from 0 to 999 picks the symbol by band: 0 to 220 ho_h1, then bands of
                // about 110 each for ho_g1, ho_f1, ho_e1, ho_i1 and ho_d1, 771 to 890 ho_1, 891 to
                // 960 hd_a1, and 961 to 999 ho_b1. A value of 500, for example, gives ho_e1.
                winningSymbol = (int) (Math.random() * 1000.0D);
                if (winningSymbol <= 100) {
                    winningSymbol = R.drawable.ho_h1;
                } else if (100 < winningSymbol && 220 >= winningSymbol) {
                    winningSymbol = R.drawable.ho_h1;
                } else if (220 < winningSymbol && 330 >= winningSymbol) {
                    winningSymbol = R.drawable.ho_g1;
                } else if (330 < winningSymbol && 440 >= winningSymbol) {
                    winningSymbol = R.drawable.ho_f1;
                } else if (440 < winningSymbol && 550 >= winningSymbol) {
                    winningSymbol = R.drawable.ho_e1;
                } else if (550 < winningSymbol && 660 >= winningSymbol) {
                    winningSymbol = R.drawable.ho_i1;
                } else if (660 < winningSymbol && 770 >= winningSymbol) {
                    winningSymbol = R.drawable.ho_d1;
                } else if (770 < winningSymbol && 890 >= winningSymbol) {
                    winningSymbol = R.drawable.ho_1;
                } else if (890 < winningSymbol && 960 >= winningSymbol) {
                    winningSymbol = R.drawable.hd_a1;
                } else if (960 < winningSymbol) {
                    winningSymbol = R.drawable.ho_b1;
                }
                Log.w("hal-slot", " winning icon: " + winningSymbol);
            }
            stopReelOnSymbol(wheelId, durationMs, winningSymbol, winningLine);
            // The reset happens only after reel 3's target has been set, so all three reels aim at
            // the same symbol and line; spinsSinceLastWin then counts from zero again.
            if (wheelId == R.id.slot_3) {
                spinsSinceLastWin = 0;
                presetIndexA = -1;
                winningLine = -1;
                winningSymbol = -1;
                spinThreshold = -1;
            }
        } else {
            spinReelRandom(wheelView, durationMs);
        }
    }

    /**
     * The distance is a random value from -950 to -901, for example -935 for a random draw of 0.3;
     * every unsteered reel takes this path.
     */
    private void spinReelRandom(WheelView wheelView, int durationMs) {
        int distance = (int) (Math.random() * 50.0D) - 950;
        wheelView.scroll(distance, durationMs);
    }

    /**
     * Scrolls the reel once for each adapter index holding winningSymbol; if no index holds it,
     * the reel does not move.
     */
    private void stopReelOnSymbol(int wheelId, int durationMs, int winningSymbol, int mode) {
        WheelView wheelView = findReel(wheelId);
        int currentIndex = wheelView.getCurrentItem();
        SymbolAdapter symbolAdapter = wheelView.getViewAdapter();
        int rowOffset = 0;

        for (int i = 0; i < symbolAdapter.getItemsCount(); ++i) {
            if (winningSymbol == symbolAdapter.getSymbols().get(i)) {
                int distance = (int) (Math.random() * 50.0D) - 950;
                // Integer division truncates toward zero, so the random part becomes a multiple of
                // 9: -935 / 9 = -103, giving -927.
                distance = distance / 9 * 9;
                switch (mode) {
                    case 1:
                        rowOffset = 10 - currentIndex + i;
                        break;
                    case 2:
                        rowOffset = 9 - currentIndex + i;
                        break;
                    case 3:
                        rowOffset = 8 - currentIndex + i;
                        break;
                    case 4:
                        if (wheelId == R.id.slot_1) {
                            rowOffset = 10 - currentIndex + i;
                        } else if (wheelId == R.id.slot_2) {
                            rowOffset = 9 - currentIndex + i;
                        } else if (wheelId == R.id.slot_3) {
                            rowOffset = 8 - currentIndex + i;
                        }
                        break;
                    case 5:
                        if (wheelId == R.id.slot_1) {
                            rowOffset = 8 - currentIndex + i;
                        } else if (wheelId == R.id.slot_2) {
                            rowOffset = 9 - currentIndex + i;
                        } else if (wheelId == R.id.slot_3) {
                            rowOffset = 10 - currentIndex + i;
                        }
                }
                // The offset works out the distance from the current item to slot i. For example,
                // with currentIndex 4, i 7 and mode 2, rowOffset is 9 - 4 + 7 = 12.
                distance += rowOffset;
                wheelView.scroll(distance, durationMs);
            }
        }
    }

    public static ArrayList getThreeIconLines(FlatGameActivity activity) {
        return activity.threeIconLines;
    }

    public static ArrayList getTwoIconLines(FlatGameActivity activity) {
        return activity.twoIconLines;
    }

    public static void evaluateSpin(FlatGameActivity activity) {
        activity.evaluateSpin();
    }

    /**
     * Every result list and pendingWin start empty, so results never carry over from an earlier
     * spin.
     */
    private void evaluateSpin() {
        threeIconLines.clear();
        twoIconLines.clear();
        winAmounts.clear();
        pendingWin = 0;
        // Per reel, row 0 is the symbol before the current item, row 1 the current item and row 2
        // the one after.
        reelGrid[0][0] = getPreviousSymbol(reel1);
        reelGrid[0][1] = getCurrentSymbol(reel1);
        reelGrid[0][2] = getNextSymbol(reel1);
        reelGrid[1][0] = getPreviousSymbol(reel2);
        reelGrid[1][1] = getCurrentSymbol(reel2);
        reelGrid[1][2] = getNextSymbol(reel2);
        reelGrid[2][0] = getPreviousSymbol(reel3);
        reelGrid[2][1] = getCurrentSymbol(reel3);
        reelGrid[2][2] = getNextSymbol(reel3);
        Log.w(tag, Arrays.toString(reelGrid[0]));
        Log.w(tag, Arrays.toString(reelGrid[1]));
        Log.w(tag, Arrays.toString(reelGrid[2]));
        // Full matches are checked first: the middle line always, the others only within
        // lineCount. A full match adds the first cell's payout and its line number.
        if (allSymbolsMatch(reelGrid[0][1], reelGrid[1][1], reelGrid[2][1])) {
            winAmounts.add(getSymbolPayout(reelGrid[0][1]));
            threeIconLines.add(Integer.valueOf(2));
        }

        if (allSymbolsMatch(reelGrid[0][0], reelGrid[1][0], reelGrid[2][0]) && lineCount > 1) {
            winAmounts.add(getSymbolPayout(reelGrid[0][0]));
            threeIconLines.add(Integer.valueOf(1));
        }

        if (allSymbolsMatch(reelGrid[0][2], reelGrid[1][2], reelGrid[2][2]) && lineCount > 2) {
            winAmounts.add(getSymbolPayout(reelGrid[0][2]));
            threeIconLines.add(Integer.valueOf(3));
        }

        if (allSymbolsMatch(reelGrid[0][0], reelGrid[1][1], reelGrid[2][2]) && lineCount > 3) {
            winAmounts.add(getSymbolPayout(reelGrid[0][0]));
            threeIconLines.add(Integer.valueOf(4));
        }

        if (allSymbolsMatch(reelGrid[0][2], reelGrid[1][1], reelGrid[2][0]) && lineCount > 4) {
            winAmounts.add(getSymbolPayout(reelGrid[0][2]));
            threeIconLines.add(Integer.valueOf(5));
        }

        // Pair checks follow in the same line order, each adding 8. With lineCount 3, a middle row
        // of three ho_g1 and a top row of ho_i1, ho_d1, ho_i1 give winAmounts [200, 8],
        // threeIconLines [2] and twoIconLines [1].
        if (hasSymbolPair(reelGrid[0][1], reelGrid[1][1], reelGrid[2][1])) {
            winAmounts.add(getPairPayout());
            twoIconLines.add(Integer.valueOf(2));
        }

        if (hasSymbolPair(reelGrid[0][0], reelGrid[1][0], reelGrid[2][0]) && lineCount > 1) {
            winAmounts.add(getPairPayout());
            twoIconLines.add(Integer.valueOf(1));
        }

        if (hasSymbolPair(reelGrid[0][2], reelGrid[1][2], reelGrid[2][2]) && lineCount > 2) {
            winAmounts.add(getPairPayout());
            twoIconLines.add(Integer.valueOf(3));
        }

        if (hasSymbolPair(reelGrid[0][0], reelGrid[1][1], reelGrid[2][2]) && lineCount > 3) {
            winAmounts.add(getPairPayout());
            twoIconLines.add(Integer.valueOf(4));
        }

        if (hasSymbolPair(reelGrid[0][2], reelGrid[1][1], reelGrid[2][0]) && lineCount > 4) {
            winAmounts.add(getPairPayout());
            twoIconLines.add(Integer.valueOf(5));
        }

        // The message carries what 0 and arg1 0 to resultHandler, which takes over the result from
        // here; nothing is credited in this method.
        Message winMessage = new Message();
        winMessage.what = 0;
        winMessage.arg1 = 0;
        if (threeIconLines.size() > 0) {
            Log.w(tag, "winning:" + Arrays.asList(threeIconLines));
        }

        Log.w(tag, "winning 2 icons?:" + Arrays.asList(twoIconLines));
        Log.w(tag, "winning 1 icon?:" + Arrays.asList(winAmounts));
        resultHandler.sendMessage(winMessage);
    }

    /**
     * Reads the adapter's symbol at the wheel's current item.
     */
    public int getCurrentSymbol(WheelView wheelView) {
        ArrayList<Integer> symbols = wheelView.getViewAdapter().getSymbols();
        int index = wheelView.getCurrentItem();
        return symbols.get(index);
    }

    /**
     * Finds the first index holding the current symbol's value, not currentIndex itself, and
     * returns the entry before it, wrapping from index 0 to the last entry: in [a, b, c] with
     * current a it returns c. The current symbol always occurs in the list, so the default of 0 is
     * never returned.
     */
    public int getPreviousSymbol(WheelView wheelView) {
        int prevSymbol = 0;
        int currentIndex = wheelView.getCurrentItem();
        ArrayList<Integer> symbols = wheelView.getViewAdapter().getSymbols();
        int currentSymbol = symbols.get(currentIndex);

        for (int i = 0; i < symbols.size(); ++i) {
            if (currentSymbol == symbols.get(i)) {
                prevSymbol = i == 0 ? symbols.get(symbols.size() - 1) : symbols.get(i - 1);
                break;
            }
        }

        return prevSymbol;
    }

    /**
     * Mirror image of getPreviousSymbol: returns the entry after the first occurrence, wrapping
     * from the last entry to the first, so in [a, b, c] with current c it returns a.
     */
    public int getNextSymbol(WheelView wheelView) {
        int nextSymbol = 0;
        int currentIndex = wheelView.getCurrentItem();
        ArrayList<Integer> symbols = wheelView.getViewAdapter().getSymbols();
        int currentSymbol = symbols.get(currentIndex);

        for (int i = 0; i < symbols.size(); ++i) {
            if (currentSymbol == symbols.get(i)) {
                nextSymbol = i == symbols.size() - 1 ? symbols.get(0) : symbols.get(i + 1);
                break;
            }
        }

        return nextSymbol;
    }

    /**
     * Base payout for a ho_i1 pair line, multiplied by betChips in updateWinnings.
     */
    private int getPairPayout() {
        return 8;
    }

    /**
     * Base payout of a full line by base frame id, from 1000 for hd_a1 down to 15 for ho_i1; any
     * other id, second-frame ids included, pays 0.
     */
    private int getSymbolPayout(int symbol) {
        return symbol == R.drawable.ho_1
                ? 300 : (symbol == R.drawable.hd_a1
                ? 1000 : (symbol == R.drawable.ho_b1
                ? 500 : (symbol == R.drawable.ho_d1
                ? 30 : (symbol == R.drawable.ho_i1
                ? 15 : (symbol == R.drawable.ho_e1
                ? 20 : (symbol == R.drawable.ho_f1
                ? 50 : (symbol == R.drawable.ho_g1
                ? 200 : (symbol == R.drawable.ho_h1
                ? 100 : 0))))))));
    }

    /**
     * Records that a spin ended by setting spinFinished.
     */
    @Override
    public void onSpinFinished() {
        spinFinished = true;
    }

    /**
     * Reached through callback from finishWinStage once a result has been shown.
     */
    @Override
    public void onSpinResultShown() {
        checkInterstitial();
    }
}

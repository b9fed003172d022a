package unnamed;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays the game's sounds through one SoundPool. While sound is off, nothing plays.
 */
public class SoundManager {
    private static SoundPool soundPool;
    private static final SparseIntArray soundIds = new SparseIntArray();
    private static boolean enabled = true;

    /**
     * Loads a sound ahead of its first play, once per resource.
     */
    public static void load(Context context, int resId) {
        if (soundPool == null) {
            // At most four sounds play at once. A further play stops one of lower priority.
            soundPool = new SoundPool.Builder().setMaxStreams(4).build();
        }
        if (soundIds.indexOfKey(resId) < 0) {
            soundIds.put(resId, soundPool.load(context, resId, 1));
        }
    }

    /**
     * Returns the stream id, or 0 when nothing plays. A loop of -1 repeats until stopped.
     */
    public static int play(Context context, int resId, int loop) {
        if (!enabled) {
            return 0;
        }
        // A sound first loaded here may be silent on this play, because its load is not done yet.
        load(context, resId);
        // SoundPool also returns 0 when the play fails.
        return soundPool.play(soundIds.get(resId), 1.0F, 1.0F, 1, loop, 1.0F);
    }

    public static void stop(int streamId) {
        if (soundPool != null) {
            soundPool.stop(streamId);
        }
    }

    public static void setEnabled(boolean on) {
        enabled = on;
        if (!on && soundPool != null) {
            // Pauses every active stream, looping ones included.
            soundPool.autoPause();
        }
    }
}

package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.ralnevex.casinoslotclassic2015.game.FlatGameActivity;

/**
 * The scaled symbol bitmaps by resource id, sized in kilobytes.
 */
public class SymbolBitmapCache extends LruCache<Integer, Bitmap> {
    public SymbolBitmapCache(FlatGameActivity activity, int sizeKb) {
        super(sizeKb);
    }

    @Override
    protected int sizeOf(Integer key, Bitmap bitmap) {
        // Counted in whole kilobytes, rounded down: a 200 by 200 ARGB_8888 bitmap is 160000 bytes,
        // so it counts 156.
        return bitmap.getByteCount() / 1024;
    }
}

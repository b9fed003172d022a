package unnamed;

import com.ralnevex.casinoslotclassic2015.wheel.WheelView;

/**
 * Hears each change of a reel's current item.
 */
public interface WheelChangeListener {
    /**
     * Called only when the rounded item changes, including items passed in a scroll.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

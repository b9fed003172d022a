package unnamed;

import com.ralnevex.casinoslotclassic2015.wheel.WheelView;

/**
 * Hears a reel start and finish a scroll.
 */
public interface WheelScrollListener {
    /**
     * Heard before the first frame of the scroll.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Heard after the strip has been set to its final wrapped item.
     */
    void onScrollingFinished(WheelView wheel);
}

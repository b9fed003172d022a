package unnamed;

/**
 * Told when the last reel of a spin has stopped.
 */
public interface GameListener {
    /**
     * ReelScrollListener calls this before evaluateSpin, so no result has been shown yet.
     */
    void onSpinFinished();
}

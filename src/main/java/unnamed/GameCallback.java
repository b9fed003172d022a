package unnamed;

/**
 * Told once the result of a spin has been shown to the player.
 */
public interface GameCallback {
    void onSpinResultShown();
}

package unnamed;

public class RandomUtil {
    /**
     * A random whole number from min to max, both ends included.
     */
    public static int randomInt(int min, int max) {
        // Math.random stays below 1, so max is reached but never passed: randomInt(1, 6) gives 1
        // to 6.
        return min + (int) (Math.random() * (max - min + 1));
    }
}

// Stand-in for the ads library's ad request, which can't be had here.
package unnamed;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";
}

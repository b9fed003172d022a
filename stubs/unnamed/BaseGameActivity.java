// Stand-in for the game-services base activity, whose sign-in and interstitial ads can't be had
// here. The player signs in at once when asked; an interstitial is only counted, never shown.
package unnamed;

import android.app.Activity;
import android.util.Log;

public class BaseGameActivity extends Activity {
    private final Object apiClient = new Object();
    private boolean signedIn;
    private int interstitialsAsked;

    public boolean isSignedIn() {
        return signedIn;
    }

    public Object getApiClient() {
        return apiClient;
    }

    public void beginUserInitiatedSignIn() {
        signedIn = true;
    }

    public void showInterstitial() {
        ++interstitialsAsked;
        Log.i("ads", "interstitial asked for, " + interstitialsAsked + " so far");
    }
}

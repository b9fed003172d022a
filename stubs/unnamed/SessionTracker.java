// Stand-in for the analytics library's session tracker, which can't be had here. It sends
// nothing.
package unnamed;

import android.app.Activity;
import android.content.Context;

public class SessionTracker {
    private static final SessionTracker instance = new SessionTracker();

    public static SessionTracker getInstance(Context context) {
        return instance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}

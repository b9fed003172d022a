// Stand-in for the analytics library's session tracker, which can't be had here. It counts the
// activities started and not yet stopped, and sends nothing.
package unnamed;

import android.app.Activity;
import android.content.Context;

public class SessionTracker {
    private static SessionTracker instance;
    private int startedActivities;

    public static SessionTracker getInstance(Context context) {
        if (instance == null) {
            instance = new SessionTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        ++startedActivities;
    }

    public void activityStop(Activity activity) {
        --startedActivities;
    }
}

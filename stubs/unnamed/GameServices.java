// Stand-in for the game-services client's leaderboards and achievements, which can't be had
// here. It keeps the best score of each leaderboard in memory and answers from that; an
// achievement step goes nowhere.
package unnamed;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class GameServices {
    public static final Leaderboards leaderboards = new Leaderboards();
    public static final Achievements achievements = new Achievements();

    public static class Leaderboards {
        private final Map<String, Long> bestScores = new HashMap<>();

        public void submitScore(Object apiClient, String leaderboardId, long score) {
            bestScores.merge(leaderboardId, score, Math::max);
        }

        /**
         * The leaderboard screen, with the best score submitted to it.
         */
        public Intent getLeaderboardIntent(Object apiClient, String leaderboardId) {
            return new Intent("unnamed.SHOW_LEADERBOARD")
                    .putExtra("leaderboardId", leaderboardId)
                    .putExtra("bestScore", bestScores.getOrDefault(leaderboardId, 0L));
        }
    }

    public static class Achievements {
        public void increment(Object apiClient, String achievementId, int count) {
        }
    }
}

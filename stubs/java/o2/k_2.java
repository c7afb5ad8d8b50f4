// Stand-in for the Play Games client, under the names GOGC calls. The leaderboards client; it keeps the player's best score on each board.
package o2;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class k_2 {

    public static final String ACTION_SHOW_LEADERBOARD = "o2.SHOW_LEADERBOARD";
    public static final String EXTRA_BOARD = "board";
    public static final String EXTRA_BEST_SCORE = "best_score";

    private static final Map<String, Long> sBestScores = new HashMap<>();

    /** Posts a score; the board keeps the best. */
    public void a(String board, long score) {
        sBestScores.merge(board, score, Math::max);
    }

    /** The board's screen, showing the player's best score if there is one. */
    public Task<Intent> b(String board) {
        Intent intent = new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_BOARD, board);
        if (sBestScores.containsKey(board)) {
            intent.putExtra(EXTRA_BEST_SCORE, sBestScores.get(board).longValue());
        }
        return Tasks.forResult(intent);
    }
}

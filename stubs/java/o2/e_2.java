// Stand-in for the Play Games client, under the names GOGC calls. The achievements client.
package o2;

import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import p2.a_2;

public class e_2 {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "o2.SHOW_ACHIEVEMENTS";

    private static final int STEPS_TO_UNLOCK = 100;

    private static final Map<String, a_2> sAchievements = new LinkedHashMap<>();

    /** Adds steps; an achievement seen first is created hidden, and 100 steps unlock it. */
    public void d(String id, int numSteps) {
        a_2 achievement = achievement(id);
        int steps = Math.min(STEPS_TO_UNLOCK, achievement.o0() + numSteps);
        int state = steps >= STEPS_TO_UNLOCK ? a_2.STATE_UNLOCKED : achievement.y0();
        sAchievements.put(id, new a_2(id, steps, state));
    }

    /** Reveals a hidden achievement. */
    public void c(String id) {
        a_2 achievement = achievement(id);
        if (achievement.y0() == a_2.STATE_HIDDEN) {
            sAchievements.put(id, new a_2(id, achievement.o0(), a_2.STATE_REVEALED));
        }
    }

    /** The achievements screen. */
    public Task<Intent> b() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    /** Every achievement. */
    public Task<b_2<p2.b_2>> a(boolean forceReload) {
        return Tasks.forResult(new b_2<>(new p2.b_2(new ArrayList<>(sAchievements.values()))));
    }

    private static a_2 achievement(String id) {
        a_2 achievement = sAchievements.get(id);
        return achievement != null ? achievement : new a_2(id, 0, a_2.STATE_HIDDEN);
    }
}

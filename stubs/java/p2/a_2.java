// Stand-in for the Play Games client, under the names GOGC calls. An achievement.
package p2;

public class a_2 {

    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String id;
    private final int steps;
    private final int state;

    public a_2(String id, int steps, int state) {
        this.id = id;
        this.steps = steps;
        this.state = state;
    }

    /** The id. */
    public String i0() {
        return id;
    }

    /** The steps taken. */
    public int o0() {
        return steps;
    }

    /** The state: 0 unlocked, 1 revealed, 2 hidden. */
    public int y0() {
        return state;
    }
}

// Stand-in for the Play Games client, under the names GOGC calls. A buffer of achievements.
package p2;

import java.util.List;

public class b_2 {

    private final List<a_2> achievements;

    public b_2(List<a_2> achievements) {
        this.achievements = achievements;
    }

    public int getCount() {
        return achievements.size();
    }

    public a_2 get(int i) {
        return achievements.get(i);
    }

    /** Releases the buffer. */
    public void i() {
        achievements.clear();
    }
}

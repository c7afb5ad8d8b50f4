// Stand-in for the Play Games client, under the names GOGC calls. The sign-in client; the player always accepts.
package o2;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class i_2 {

    /* whether the player signed in during this process */
    private static boolean sSignedIn = false;

    /** Whether the player is signed in. */
    public Task<c_2> a() {
        return Tasks.forResult(new c_2(sSignedIn));
    }

    /** Signs the player in. */
    public Task<c_2> b() {
        sSignedIn = true;
        return Tasks.forResult(new c_2(true));
    }
}

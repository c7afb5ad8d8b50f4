// Stand-in for the Play Games client, under the names GOGC calls. Hands out the clients, once n_2.a has initialised.
package o2;

import android.app.Activity;

public class m_2 {

    /** The achievements client. */
    public static e_2 a(Activity activity) {
        initialised();
        return new e_2();
    }

    /** The sign-in client. */
    public static i_2 b(Activity activity) {
        initialised();
        return new i_2();
    }

    /** The leaderboards client. */
    public static k_2 c(Activity activity) {
        initialised();
        return new k_2();
    }

    private static void initialised() {
        if (!n_2.sInitialised) {
            throw new IllegalStateException("not initialised");
        }
    }
}

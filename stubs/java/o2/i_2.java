// Stand-in for the Play Games client, under the names GOGC calls. The sign-in client; the player always accepts.
package o2;

import l3.h_2;

public class i_2 {

    /* whether the player signed in during this process */
    private static boolean sSignedIn = false;

    /** Whether the player is signed in. */
    public h_2<c_2> a() {
        return new h_2<>(new c_2(sSignedIn));
    }

    /** Signs the player in. */
    public h_2<c_2> b() {
        sSignedIn = true;
        return new h_2<>(new c_2(true));
    }
}

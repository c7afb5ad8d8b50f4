// Stand-in for the Play Games client, under the names GOGC calls. Initialises the client.
package o2;

import android.app.Application;

public class n_2 {

    static boolean sInitialised = false;

    public static void a(Application application) {
        sInitialised = true;
    }
}

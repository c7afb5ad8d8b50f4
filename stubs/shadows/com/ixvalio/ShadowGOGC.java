// Stand-in for the game's native half of GOGC: each native callback logs one line with its
// arguments under the tag "native". Applied through robolectric.properties.
package com.ixvalio;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GOGC.class)
public class ShadowGOGC {

    @Implementation
    protected static void achievementLoaded(String idRef, int steps, int state) {
        Log.d(ShadowGOBilling.TAG, "achievementLoaded " + idRef + " " + steps + " " + state);
    }

    @Implementation
    protected static void signedIn() {
        Log.d(ShadowGOBilling.TAG, "signedIn");
    }
}

// Stand-in for the Chartboost ads SDK: the static calls GOActivity makes, each logged under the
// tag "Chartboost". No ad is ever on screen, so a back press is never consumed.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {

    private static final String TAG = "Chartboost";

    public static void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    /** True when an ad on screen took the press; none ever is. */
    public static boolean onBackPressed() {
        Log.d(TAG, "onBackPressed");
        return false;
    }
}

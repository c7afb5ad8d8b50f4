/*
 * Looks up the activity the manifest's launcher intent names and wraps it in a Robolectric
 * controller that has not yet run any lifecycle step. asSubclass throws ClassCastException if that
 * class does not extend Main.
 */
package com.ixvalio.bubblebust2;

import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Builds the activity that the manifest's launcher intent names, as Android starts the game.
 */
public class Launcher {

    public static ActivityController<? extends Main> controller() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Main> launched = Class.forName(intent.getComponent().getClassName()).asSubclass(Main.class);
        return Robolectric.buildActivity(launched, intent);
    }
}

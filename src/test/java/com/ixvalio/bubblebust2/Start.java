package com.ixvalio.bubblebust2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (see README.md): Main launched from the manifest's launcher intent, taken through
 * resume, pause, stop and a back press, with its log lines printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<? extends Main> controller = Launcher.controller();
        controller.create().start().resume();
        controller.pause().stop();
        controller.get().onBackPressed();
        System.out.println("Main finished by the back press: " + controller.get().isFinishing());
        controller.destroy();
    }
}

/*
 * Robolectric tests of Main, launched from the manifest. They check four things: lifecycle events
 * reach the "Chartboost" log tag first and then each registered listener; a listener registered
 * twice hears each event once; an unregistered listener hears nothing more; a back press finishes
 * the activity. One more test checks that an activity result reaches only the handler registered
 * for its request code. Recorder logs each event under the "listener" tag, and heard() merges
 * those lines with the Chartboost ones in the order they were logged.
 */
package com.ixvalio.bubblebust2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixvalio.GOActivity;
import com.ixvalio.GOActivityListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Logs each event it hears under the tag "listener", after its name. */
    static class Recorder implements GOActivityListener {

        /**
         * Prefixes each line, so the lines of several recorders can be told apart in one log.
         */
        private final String name;

        Recorder(String name) {
            this.name = name;
        }

        private void heard(String event) {
            Log.d("listener", name + " " + event);
        }

        public void onCreate() { heard("onCreate"); }
        public void onStart() { heard("onStart"); }
        public void onResume() { heard("onResume"); }
        public void onPause() { heard("onPause"); }
        public void onStop() { heard("onStop"); }
        public void onDestroy() { heard("onDestroy"); }
        public void onBackPressed() { heard("onBackPressed"); }
    }

    /** What Chartboost and the listeners heard, in order; then forgets it. */
    private static List<String> heard() {
        List<String> heard = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("Chartboost") || item.tag.equals("listener")) {
                // The prefix keeps Chartboost lines distinct from listener lines in the merged
                // list.
                heard.add(item.tag.equals("Chartboost") ? "Chartboost " + item.msg : item.msg);
            }
        }
        // Clears every tag, so each call returns only what was logged since the previous call.
        ShadowLog.clear();
        return heard;
    }

    @Test
    public void launcherIntentStartsMainAndListenersHearTheStart() throws Exception {
        ActivityController<? extends Main> controller = Launcher.controller();
        assertEquals(Main.class, controller.get().getClass());
        // Registered before setup, so this listener hears onCreate.
        controller.get().RegisterListener(new Recorder("a"));

        controller.setup();

        // setup leaves GOActivity.singleton pointing at this activity.
        assertSame(controller.get(), GOActivity.singleton);
        // No Chartboost line precedes onCreate, while start and resume reach Chartboost before the
        // listener.
        assertEquals(List.of("a onCreate", "Chartboost onStart", "a onStart", "Chartboost onResume", "a onResume"), heard());
    }

    @Test
    public void lifecycleReachesChartboostThenEachListenerOnceInOrder() throws Exception {
        ActivityController<? extends Main> controller = Launcher.controller().setup();
        Recorder a = new Recorder("a");
        Recorder b = new Recorder("b");
        controller.get().RegisterListener(a);
        controller.get().RegisterListener(b);
        // The duplicate registration of a is ignored: the lists below hold one line per event for
        // a.
        controller.get().RegisterListener(a);
        // Drops what registration logged, so only lifecycle lines are compared.
        heard();

        controller.pause().stop();
        assertEquals(List.of("Chartboost onPause", "a onPause", "b onPause", "Chartboost onStop", "a onStop", "b onStop"), heard());

        controller.get().UnregisterListener(b);
        controller.destroy();
        // b, unregistered, no longer hears onDestroy; a still does.
        assertEquals(List.of("Chartboost onDestroy", "a onDestroy"), heard());
    }

    @Test
    public void backPressGoesToChartboostThenFinishesAndTellsListeners() throws Exception {
        ActivityController<? extends Main> controller = Launcher.controller().setup();
        controller.get().RegisterListener(new Recorder("a"));
        heard();

        controller.get().onBackPressed();

        assertTrue(controller.get().isFinishing());
        assertEquals(List.of("Chartboost onBackPressed", "a onBackPressed"), heard());
    }

    @Test
    public void activityResultReachesOnlyTheHandlerOfItsRequestCode() throws Exception {
        Main main = Launcher.controller().setup().get();
        List<String> results = new ArrayList<>();
        // The handler covers request code 1 only.
        main.registerGOActivity(1, (requestCode, resultCode, data) -> results.add(requestCode + " " + resultCode));
        Intent first = new Intent("first");
        Intent second = new Intent("second");

        main.startActivityForResult(first, 1);
        main.startActivityForResult(second, 2);
        shadowOf(main).receiveResult(second, Activity.RESULT_OK, null);
        // Code 2 reaches no handler, even though it arrives first; only the result for code 1 is
        // recorded.
        shadowOf(main).receiveResult(first, Activity.RESULT_OK, null);
        assertEquals(List.of("1 " + Activity.RESULT_OK), results);

        main.unregisterGOActivity(1);
        main.startActivityForResult(first, 1);
        shadowOf(main).receiveResult(first, Activity.RESULT_CANCELED, null);
        // After unregistering, the result for code 1 goes nowhere, so the count stays at 1.
        assertEquals(1, results.size());
    }
}

/*
 * Robolectric tests of GOGC. Each test clears the statics of GOGC and four classes under o2, then
 * launches Main. GOGC's work finishes only when the test idles the main looper. The tests check
 * the "signedIn" and "achievementLoaded" lines logged under "native", and the screens started on
 * Main. Calls made before sign-in must do nothing. Sign-in is reported once, and init reports it
 * only for a player who is already signed in.
 */
package com.ixvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixvalio.bubblebust2.Main;
import com.ixvalio.bubblebust2.Launcher;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GOGCTest {

    private Main main;

    @Before
    public void newProcess() throws Exception {
        // Clears all these statics so that a sign-in from an earlier test does not carry over.
        Statics.reset(GOGC.class, o2.n_2.class, o2.i_2.class, o2.e_2.class, o2.k_2.class);
        main = Launcher.controller().setup().get();
        ShadowLog.clear();
    }

    /** Runs what the Play Games client's tasks posted to the main thread. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signIn() {
        GOGC.init();
        idle();
        GOGC.signIn();
        idle();
        // Discards the "signedIn" line, so a test reads only the lines its own calls produce.
        GOBillingTest.logs("native");
    }

    @Test
    public void initReportsOnlyAPlayerAlreadySignedIn() throws Exception {
        GOGC.init();
        idle();
        assertFalse(GOGC.isSignedIn());
        assertEquals(List.of(), GOBillingTest.logs("native"));

        GOGC.signIn();
        idle();
        // Resets only GOGC. The sign-in survives outside it, so the next init finds the player
        // signed in and reports it.
        Statics.reset(GOGC.class);
        GOGC.init();
        idle();

        assertTrue(GOGC.isSignedIn());
        // One line comes from signIn and the other from the init after the reset.
        assertEquals(List.of("signedIn", "signedIn"), GOBillingTest.logs("native"));
    }

    @Test
    public void signInReachesTheGameOnceAndCallsBeforeItDoNothing() {
        GOGC.init();
        idle();
        GOGC.incrementAchievement("a", 50);
        GOGC.completeAchievement("a");
        GOGC.revealAchievement("a");
        GOGC.submitScore("board", 10);
        GOGC.loadAchievements();
        GOGC.showAchievements();
        GOGC.showLeaderboard("board");
        idle();
        // No screen was started: every call made before sign-in was ignored.
        assertNull(shadowOf(main).getNextStartedActivity());

        GOGC.signIn();
        GOGC.signIn();
        idle();

        assertTrue(GOGC.isSignedIn());
        // The second signIn adds no second report.
        assertEquals(List.of("signedIn"), GOBillingTest.logs("native"));
        GOGC.loadAchievements();
        GOGC.showLeaderboard("board");
        idle();
        // With no achievement changed, loading reports nothing.
        assertEquals(List.of(), GOBillingTest.logs("native"));
        // No score was submitted, so the leaderboard intent carries no best score.
        assertFalse(shadowOf(main).getNextStartedActivity().hasExtra(o2.k_2.EXTRA_BEST_SCORE));
    }

    @Test
    public void achievementsChangeAsCalledAndLoadReportsThem() {
        signIn();

        GOGC.incrementAchievement("a", 30);
        GOGC.incrementAchievement("a", 20);
        GOGC.incrementAchievement("b", 10);
        GOGC.revealAchievement("b");
        GOGC.completeAchievement("c");
        GOGC.loadAchievements();
        idle();

        // Traced: a's increments add up, 30 + 20 = 50. c, completed without increments, shows 100.
        // The third field is 2, 1 and 0 for incremented, revealed and completed.
        assertEquals(List.of("achievementLoaded a 50 2", "achievementLoaded b 10 1", "achievementLoaded c 100 0"),
                GOBillingTest.logs("native"));
    }

    @Test
    public void screensStartForTheirResults() {
        signIn();

        GOGC.showAchievements();
        idle();
        ShadowActivity.IntentForResult achievements = shadowOf(main).getNextStartedActivityForResult();
        GOGC.submitScore("board", 50);
        GOGC.submitScore("board", 20);
        GOGC.showLeaderboard("board");
        idle();
        ShadowActivity.IntentForResult leaderboard = shadowOf(main).getNextStartedActivityForResult();

        assertEquals(9002, achievements.requestCode);
        assertEquals(o2.e_2.ACTION_SHOW_ACHIEVEMENTS, achievements.intent.getAction());
        assertEquals(9003, leaderboard.requestCode);
        assertEquals("board", leaderboard.intent.getStringExtra(o2.k_2.EXTRA_BOARD));
        // The best score is the higher of the two submitted, 50, not the later one, 20.
        assertEquals(50, leaderboard.intent.getLongExtra(o2.k_2.EXTRA_BEST_SCORE, 0));
    }
}

package com.ixvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
        Statics.reset(GOGC.class, o2.n_2.class, o2.i_2.class, o2.e_2.class, o2.k_2.class);
        main = Launcher.controller().setup().get();
        ShadowLog.clear();
    }

    private void signIn() {
        GOGC.init();
        GOGC.signIn();
        GOBillingTest.logs("native");
    }

    @Test
    public void initReportsOnlyAPlayerAlreadySignedIn() throws Exception {
        GOGC.init();
        assertFalse(GOGC.isSignedIn());
        assertEquals(List.of(), GOBillingTest.logs("native"));

        GOGC.signIn();
        Statics.reset(GOGC.class);
        GOGC.init();

        assertTrue(GOGC.isSignedIn());
        assertEquals(List.of("signedIn", "signedIn"), GOBillingTest.logs("native"));
    }

    @Test
    public void signInReachesTheGameOnceAndCallsBeforeItDoNothing() {
        GOGC.init();
        GOGC.incrementAchievement("a", 50);
        GOGC.completeAchievement("a");
        GOGC.revealAchievement("a");
        GOGC.submitScore("board", 10);
        GOGC.loadAchievements();
        GOGC.showAchievements();
        GOGC.showLeaderboard("board");
        assertNull(shadowOf(main).getNextStartedActivity());

        GOGC.signIn();
        GOGC.signIn();

        assertTrue(GOGC.isSignedIn());
        assertEquals(List.of("signedIn"), GOBillingTest.logs("native"));
        GOGC.loadAchievements();
        assertEquals(List.of(), GOBillingTest.logs("native"));
        GOGC.showLeaderboard("board");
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

        assertEquals(List.of("achievementLoaded a 50 2", "achievementLoaded b 10 1", "achievementLoaded c 100 0"),
                GOBillingTest.logs("native"));
    }

    @Test
    public void screensStartForTheirResults() {
        signIn();

        GOGC.showAchievements();
        ShadowActivity.IntentForResult achievements = shadowOf(main).getNextStartedActivityForResult();
        GOGC.submitScore("board", 50);
        GOGC.submitScore("board", 20);
        GOGC.showLeaderboard("board");
        ShadowActivity.IntentForResult leaderboard = shadowOf(main).getNextStartedActivityForResult();

        assertEquals(9002, achievements.requestCode);
        assertEquals(o2.e_2.ACTION_SHOW_ACHIEVEMENTS, achievements.intent.getAction());
        assertEquals(9003, leaderboard.requestCode);
        assertEquals("board", leaderboard.intent.getStringExtra(o2.k_2.EXTRA_BOARD));
        assertEquals(50, leaderboard.intent.getLongExtra(o2.k_2.EXTRA_BEST_SCORE, 0));
    }
}

/*
 * Tracks one sign-in state for native code and gates the other calls on it. init starts a sign-in
 * attempt, signIn starts another only when none is running or done, and a successful result in
 * either one calls the native signedIn. The remaining methods return silently when not signed in.
 * Otherwise they pass their arguments to m_2 calls, hand each loaded achievement's values to
 * native achievementLoaded, or start a returned intent for a result with its request code.
 */
package com.ixvalio;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import o2.i_2;
import o2.m_2;
import o2.n_2;


@SuppressWarnings("unused")
public class GOGC {
    
    private static final String TAG = "GOGC";
    
    /**
     * Request codes used with startActivityForResult, so results from the two screens can be told
     * apart.
     */
    private static final int RC_ACHIEVEMENT_UI = 9002;
    private static final int RC_LEADERBOARD_UI = 9003;
    
    /**
     * Both flags are written only inside the completion listeners and in the methods that start an
     * attempt; sIsSigningIn is true while an attempt is outstanding.
     */
    private static i_2 sGamesSignInClient;
    private static boolean sIsSigningIn = false;
    private static boolean sIsSignedIn = false;
    
    /**
     * Uses the same m_2 call as incrementAchievement, with a fixed count of 100.
     */
    static void completeAchievement(String achievementId) {
        
        if (!sIsSignedIn) {
            return;
        }
        
        Log.d(TAG, "completeAchievement " + achievementId);
        
        m_2.a(GOActivity.singleton).d(achievementId, 100);
    }
    
    static void incrementAchievement(String achievementId, int numSteps) {
        
        if (!sIsSignedIn) {
            return;
        }
        
        Log.d(TAG, "incrementAchievement " + achievementId);
        
        m_2.a(GOActivity.singleton).d(achievementId, numSteps);
    }
    
    /**
     * Unlike signIn it checks no flags, so each call replaces sGamesSignInClient and starts a new
     * attempt.
     */
    static void init() {
        
        Log.d(TAG, "init");
    
        Activity activity = GOActivity.singleton;
    
        n_2.a (activity.getApplication());

        sGamesSignInClient = m_2.b(GOActivity.singleton);
        sIsSigningIn = true;
    
        sGamesSignInClient.a().addOnCompleteListener(task -> {

            // A failed task short-circuits before getResult, which would throw on an unsuccessful
            // task; sign-in counts only if the result's a() is true.
            sIsSignedIn = task.isSuccessful() && task.getResult().a();

            sIsSigningIn = false;
            Log.d(TAG, "completeListener ... sIsSignedIn = " + sIsSignedIn);

            if (sIsSignedIn) {
                signedIn();
            }
        });
    }
    
    static boolean isSignedIn() {
        return sIsSignedIn;
    }
    
    static void loadAchievements() {
        
        if (!sIsSignedIn) {
            return;
        }
        
        Log.d(TAG, "loadAchievements");

        Task<o2.b_2<p2.b_2>> taskAchievements =
                m_2.a(GOActivity.singleton).a(false);
        
        taskAchievements.addOnSuccessListener(new OnSuccessListener<o2.b_2<p2.b_2>>() {
            
            @Override
            public void onSuccess(o2.b_2<p2.b_2> rawAchievements) {
                
                p2.b_2 achievementBuffer = rawAchievements.a();
                
                // A null buffer skips the callbacks. Otherwise each entry's i0, o0 and y0 values
                // go to achievementLoaded as idRef, steps and state, in buffer order, and i() is
                // called once after the loop.
                if (achievementBuffer != null) {
                    
                    for (int i = 0; i < achievementBuffer.getCount(); i++) {

                        p2.a_2 achievement = achievementBuffer.get(i);
                        
                        Log.d(TAG, "ach " + achievement.i0()
                                + " steps " + achievement.o0()
                                + " state " + achievement.y0());
                        
                        achievementLoaded(achievement.i0(), achievement.o0(), achievement.y0());
                    }
                    
                    achievementBuffer.i();
                }
            }
        });
    }
    
    static void revealAchievement(String achievementId) {
        
        if (!sIsSignedIn) {
            return;
        }
        
        Log.d(TAG, "revealAchievement " + achievementId);
        
        m_2.a(GOActivity.singleton).c(achievementId);
    }
    
    static void showAchievements() {
        
        if (!sIsSignedIn) {
            return;
        }
        
        Log.d(TAG, "showAchievements");
        
        Task<Intent> result = m_2.a(GOActivity.singleton).b();
        
        result.addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                GOActivity.singleton.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
            }
        });
    }

    static void showLeaderboard(String leaderboardId) {

        if (!sIsSignedIn) {
            return;
        }

        Log.d(TAG, "showLeaderboard");

        Task<Intent> result = m_2.c(GOActivity.singleton).b(leaderboardId);

        result.addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                GOActivity.singleton.startActivityForResult(intent, RC_LEADERBOARD_UI);
            }
        });
    }
    
    /**
     * Returns early while signed in or while an attempt is running, so repeated calls start at
     * most one attempt. It relies on init having set sGamesSignInClient.
     */
    static void signIn() {
        
        Log.d(TAG, "signIn");
        
        if (sIsSignedIn || sIsSigningIn) {
            return;
        }
        
        sIsSigningIn = true;
        
        sGamesSignInClient.b().addOnCompleteListener(task -> {

            sIsSignedIn = task.isSuccessful() && task.getResult().a();

            sIsSigningIn = false;
            Log.d(TAG, "completeListener2 ... sIsSignedIn = " + sIsSignedIn);

            if (sIsSignedIn) {
                signedIn();
            }
        });
    }
    
    static void submitScore(String leaderboardId, int score) {
        
        if (!sIsSignedIn) {
            return;
        }
        
        Log.d(TAG, "submitScore " + score);
        
        m_2.c(GOActivity.singleton).a(leaderboardId, score);
    }
    
    /* native */
    
    public static native void achievementLoaded(String idRef, int steps, int state);
    /**
     * Called from either completion listener whenever an attempt ends signed in.
     */
    public static native void signedIn();
}

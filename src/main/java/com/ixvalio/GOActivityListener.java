package com.ixvalio;

/**
 * Receives GOActivity's lifecycle events; the game's extensions hand listeners in through
 * GOActivity.RegisterListener.
 */
public interface GOActivityListener {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();
}

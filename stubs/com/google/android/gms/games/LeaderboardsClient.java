/*
 * Stand-in for Play Games Services v2 (a sign-in service, not rebuilt here): only the members this
 * project calls. Sign-in succeeds when asked; submitted scores are kept per leaderboard.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The leaderboard screens are intents of the games app; SCORES keeps the last score submitted
 * to each leaderboard.
 */
public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    public static final Map<String, Long> SCORES = new ConcurrentHashMap<>();

    public Task<Intent> getAllLeaderboardsIntent() {
        return new Task<>(new Intent(ACTION_SHOW_LEADERBOARDS));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return new Task<>(new Intent(ACTION_SHOW_LEADERBOARDS)
                .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    public void submitScore(String leaderboardId, long score) {
        SCORES.put(leaderboardId, score);
    }
}

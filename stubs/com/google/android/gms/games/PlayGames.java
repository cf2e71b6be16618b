/*
 * Stand-in for Play Games Services v2 (a sign-in service, not rebuilt here): only the members this
 * project calls. Sign-in succeeds when asked; submitted scores are kept per leaderboard.
 */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }
}

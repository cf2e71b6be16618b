/*
 * Stand-in for Play Games Services v2 (a sign-in service, not rebuilt here): only the members this
 * project calls. Sign-in succeeds when asked; submitted scores are kept per leaderboard.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    public Task<AuthenticationResult> signIn() {
        return new Task<>(new AuthenticationResult(true));
    }
}

/*
 * Stand-in for Play Games Services v2 (a sign-in service, not rebuilt here): only the members this
 * project calls. Sign-in succeeds when asked; submitted scores are kept per leaderboard.
 */
package com.google.android.gms.games;

public class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}

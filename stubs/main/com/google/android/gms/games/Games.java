package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Stand-in for Google Play Games services' entry points, not served by any registry here.
 */
public final class Games {
    public static final Api API = new Api();
    public static final Leaderboards Leaderboards = new Leaderboards();
}

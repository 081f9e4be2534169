package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' API token (Games.API), not served by any registry here.
 */
public final class Api {
}

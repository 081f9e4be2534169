/*
 * Builds one GoogleApiClient in setup and drives its connection from the Activity's lifecycle and
 * from the player's sign-in request, reporting each outcome to one listener. setup must run before
 * onStart, onStop or beginUserInitiatedSignIn, since those call the client without a null check. A
 * failed connection is kept in mConnectionResult, so a later player-started sign-in can launch its
 * resolution straight away. That resolution screen returns through onActivityResult under
 * RC_RESOLVE, which reconnects on RESULT_OK and gives up on anything else. mSignInError is set
 * only by giveUp, and a new player sign-in or a successful connection clears it.
 */
package com.elberen.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Play Games sign-in for the game's Activity: automatic sign-in when the Activity starts, sign-in
 * that the player asks for (with the resolution Google Play offers), and sign-out when it stops.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /**
     * Bit flag for clientsToUse; setup tests only this bit, so other bits add no API to the
     * client.
     */
    public static final int CLIENT_GAMES = 1;
    // request code of the sign-in resolution screen
    static final int RC_RESOLVE = 9001;
    static final String TAG = "GameHelper";

    /**
     * Replaced on every onStart, so the resolution screen and the failure dialog use the latest
     * Activity.
     */
    Activity mActivity;
    int mRequestedClients;
    boolean mDebugLog = false;
    GameHelperListener mListener = null;
    GoogleApiClient mGoogleApiClient = null;

    // the player asked to sign in, so a failure with a resolution is shown to them
    boolean mUserInitiatedSignIn = false;
    /**
     * The last failure. It stays until onConnected clears it, so beginUserInitiatedSignIn can
     * reuse it and showFailureDialog can read its code.
     */
    ConnectionResult mConnectionResult = null;
    boolean mSignInError = false;

    public GameHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
        mRequestedClients = clientsToUse;
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    void debugLog(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);
        // For example, clientsToUse 3 gives 3 & 1 = 1, which adds Games.API; 2 gives 0, which
        // builds a client with no API.
        if ((mRequestedClients & CLIENT_GAMES) != 0) {
            builder.addApi(Games.API);
        }
        mGoogleApiClient = builder.build();
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public boolean isSignedIn() {
        // Answers false before setup instead of throwing.
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public boolean isConnecting() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnecting();
    }

    public boolean hasSignInError() {
        return mSignInError;
    }

    /**
     * Automatic sign-in.
     */
    public void onStart(Activity activity) {
        mActivity = activity;
        debugLog("onStart: connecting");
        mGoogleApiClient.connect();
    }

    public void onStop() {
        debugLog("onStop: disconnecting");
        mGoogleApiClient.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        mUserInitiatedSignIn = true;
        mSignInError = false;
        // A stored failure with a resolution is shown at once. Otherwise connect runs, and a
        // failure that has a resolution then reaches onConnectionFailed with mUserInitiatedSignIn
        // set, which starts that resolution.
        if (mConnectionResult != null && mConnectionResult.hasResolution()) {
            resolveConnectionResult();
        } else {
            mGoogleApiClient.connect();
        }
    }

    void resolveConnectionResult() {
        try {
            debugLog("Starting the sign-in resolution");
            mConnectionResult.startResolutionForResult(mActivity, RC_RESOLVE);
        } catch (IntentSender.SendIntentException e) {
            // If the resolution intent can't be sent, the code connects again, so any new failure
            // comes back through onConnectionFailed.
            mGoogleApiClient.connect();
        }
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Results for other request codes belong to other parts of the Activity and are left
        // alone.
        if (requestCode != RC_RESOLVE) return;
        if (responseCode == Activity.RESULT_OK) {
            mGoogleApiClient.connect();
        } else {
            giveUp();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        debugLog("Signed in");
        // Cleared so that a later failure during automatic sign-in stays quiet again.
        mUserInitiatedSignIn = false;
        mConnectionResult = null;
        mSignInError = false;
        mListener.onSignInSucceeded();
    }

    /**
     * A failure that only needs the player's consent stays quiet during automatic sign-in; once
     * the player asked, its resolution is started. Any other failure is a sign-in error.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debugLog("Connection failed, error " + result.getErrorCode());
        mConnectionResult = result;
        // A failure with no resolution is an error even during automatic sign-in; only failures
        // that have a resolution can stay quiet.
        if (!result.hasResolution()) {
            giveUp();
        } else if (mUserInitiatedSignIn) {
            resolveConnectionResult();
        } else {
            mListener.onSignInFailed();
        }
    }

    void giveUp() {
        mSignInError = true;
        mUserInitiatedSignIn = false;
        mListener.onSignInFailed();
    }

    public void showFailureDialog() {
        // Shows 0 when no failure is stored, for example after onConnected has cleared it.
        int error = mConnectionResult == null ? 0 : mConnectionResult.getErrorCode();
        new AlertDialog.Builder(mActivity)
                .setMessage("Play Games sign-in failed (error " + error + ").")
                .setNeutralButton(android.R.string.ok, null)
                .create().show();
    }
}

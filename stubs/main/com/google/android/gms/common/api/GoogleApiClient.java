package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' API client (Play Games sign-in), a host that is not rebuilt
 * here: connect signs the player in when the main looper runs; it never fails by itself.
 */
public class GoogleApiClient {
    static final String TAG = "PlayGames";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    final ConnectionCallbacks mCallbacks;
    boolean mConnecting = false;
    boolean mConnected = false;

    GoogleApiClient(ConnectionCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void connect() {
        if (mConnecting || mConnected) return;
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!mConnecting) return;
                mConnecting = false;
                mConnected = true;
                Log.i(TAG, "player signed in");
                mCallbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        if (mConnected) Log.i(TAG, "player signed out");
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public static class Builder {
        ConnectionCallbacks mCallbacks;

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        // This stand-in never fails to connect, so it calls no failure listener.
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mCallbacks);
        }
    }
}

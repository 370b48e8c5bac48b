package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google's app-indexing API (a Google service, not served here): it reports nothing
 * to Google, refuses a client that is not connected, and logs which view starts or ends.
 */
public final class AppIndexApi {
    static final String TAG = "AppIndex";

    public void start(GoogleApiClient client, Action action) {
        report(client, "start", action);
    }

    public void end(GoogleApiClient client, Action action) {
        report(client, "end", action);
    }

    private static void report(GoogleApiClient client, String what, Action action) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        Log.i(TAG, what + " " + action);
    }
}

/*
 * Stand-in for Firebase Performance's FirebasePerfOkHttpClient (com.google.firebase.perf.network), which no
 * registry serves (firebase-perf is not on Maven Central): runs the call as OkHttp does, without the timing
 * trace.
 */
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public final class FirebasePerfOkHttpClient {

    private FirebasePerfOkHttpClient() {
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}

/* Stand-in for Google Play services' Fitness entry point (not served): the History API handle
 * that the project's fit classes add to their GoogleApiClient, and the in-process HistoryApi. */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public class Fitness {

    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");

    public static final HistoryApi HistoryApi = new HistoryApi();

    private Fitness() {
    }
}

/* Stand-in for Google Play services' Api (not served): names one API that a GoogleApiClient is built with. */
package com.google.android.gms.common.api;

/**
 * One Play services API (Wearable.API, the Fitness APIs). A client built with it answers
 * {@link GoogleApiClient#hasApi(Api)}.
 */
public class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}

/* Stand-in for Google Play services' Result (not served): what a PendingResult answers. */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}

// Stand-in for Google Play services' Result (Play services cannot run here): the outcome of an API call.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}

/*
 * Exposes the current timeout and retry count; retry(error) may throw VolleyError rather than
 * return.
 */
package com.raltelin.park.volley;

import com.android.volley.VolleyError;

public interface RetryPolicy {

    int getCurrentTimeout();

    int getCurrentRetryCount();

    void retry(VolleyError error) throws VolleyError;
}

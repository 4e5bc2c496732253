/*
 * Supplies an auth token, possibly failing with AuthFailureError, and invalidates a given token.
 */
package com.raltelin.park.volley.toolbox;

import com.android.volley.AuthFailureError;

public interface Authenticator {

    String getAuthToken() throws AuthFailureError;

    void invalidateAuthToken(String authToken);
}

package com.raltelin.park.volley;

/**
 * Runs a request and returns its raw response directly, or throws VolleyError.
 */
public interface Network {

    NetworkResponse performRequest(Request<?> request) throws VolleyError;

}

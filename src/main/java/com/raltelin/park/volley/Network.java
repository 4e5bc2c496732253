/*
 * Runs a Volley request and yields its NetworkResponse, reporting any failure by throwing a
 * VolleyError.
 */
package com.raltelin.park.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

public interface Network {

    NetworkResponse performRequest(Request<?> request) throws VolleyError;

}

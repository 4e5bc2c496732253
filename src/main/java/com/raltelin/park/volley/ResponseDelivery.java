/*
 * Hands a parsed Response or a VolleyError back for a given request; one postResponse overload
 * also takes a Runnable alongside the response.
 */
package com.raltelin.park.volley;

import com.android.volley.Request;
import com.android.volley.VolleyError;

public interface ResponseDelivery {


    void postResponse(Request<?> request, Response<?> response);


    void postResponse(Request<?> request, Response<?> response, Runnable runnable);


    void postError(Request<?> request, VolleyError error);
}

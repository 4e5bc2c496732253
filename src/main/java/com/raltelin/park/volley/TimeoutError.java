/*
 * An empty VolleyError subtype, told apart from other errors only by its class when caught.
 */
package com.raltelin.park.volley;

import com.android.volley.VolleyError;

public class TimeoutError extends VolleyError {}

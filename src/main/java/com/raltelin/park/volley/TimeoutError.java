package com.raltelin.park.volley;

/**
 * Adds no state; callers tell timeouts apart only by type.
 */
public class TimeoutError extends VolleyError {}

package com.raltelin.park.volley;

import com.android.volley.VolleyError;

/**
 * Holds either a parsed result with cache metadata or an error, never both.
 */
public class Response<T> {

    public interface Listener<T> {

        void onResponse(T response);
    }

    public interface ErrorListener {

        void onErrorResponse(VolleyError error);
    }

    /**
     * These factories are the only way to build a Response, because both constructors are private.
     */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(error);
    }

    /** Returns whether this response is considered successful. */
    public boolean isSuccess() {
        // Only the error decides success, so a successful response may still carry a null result.
        return this.error == null;
    }

    /** Parsed response, or null in the case of error. */
    public final T result;

    /** Cache metadata for this response, or null in the case of error. */
    public final Cache.Entry cacheEntry;

    /** Detailed error information, or null on success. */
    public final VolleyError error;

    /** True if this response was a soft-expired one and a second one MAY be coming. */
    public boolean intermediate = false;

    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}

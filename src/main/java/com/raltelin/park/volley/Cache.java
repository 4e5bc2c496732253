package com.raltelin.park.volley;

import java.util.Collections;
import java.util.Map;

/**
 * String-keyed store of cached response entries.
 */
public interface Cache {

    Entry get(String key);

    void put(String key, Entry entry);

    void initialize();

    void invalidate(String key, boolean fullExpire);

    void remove(String key);

    void clear();

    public static class Entry {
        /** The data returned from cache. */
        public byte[] data;

        /** ETag for cache coherence. */
        public String etag;

        /** Date of this response as reported by the server. */
        public long serverDate;

        /** TTL for this record. */
        public long ttl;

        /** Soft TTL for this record. */
        public long softTtl;

        /** Response headers as received from server; must be non-null. */
        public Map<String, String> responseHeaders = Collections.emptyMap();

        /** True if the entry is expired. */
        public boolean isExpired() {
            // Compared with wall-clock time, so ttl is an absolute epoch time in milliseconds, not
            // a duration.
            return this.ttl < System.currentTimeMillis();
        }

        /** True if a refresh is needed from the original data source. */
        public boolean refreshNeeded() {
            // This can be true while isExpired() is still false, when softTtl is earlier than ttl.
            return this.softTtl < System.currentTimeMillis();
        }
    }

}

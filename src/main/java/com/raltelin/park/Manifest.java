/*
 * Holds one permission name string as a constant that code can refer to.
 */
package com.raltelin.park;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.raltelin.park.permission.JPUSH_MESSAGE";
    }
}

/*
 * Permission name string for the push library's message broadcasts.
 */
package com.obvemex.monitor;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.obvemex.monitor.permission.JPUSH_MESSAGE";
    }
}

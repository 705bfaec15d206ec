/*
 * Holds the C2D_MESSAGE permission name as a constant in the nested class permission.
 */
package com.app.realtimetracker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.app.rtt.gcm.permission.C2D_MESSAGE";
    }
}

/*
 * Exposes the package's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.weldenex.alnenix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.weldenex.alnenix.permission.C2D_MESSAGE";
    }
}

/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package com.velnoren.futurepark;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.velnoren.futurepark.permission.C2D_MESSAGE";
    }
}

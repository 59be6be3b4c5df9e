/*
 * Holds the package's custom permission name as a string constant.
 */
package com.miraria.globalhr;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.miraria.hanbirohrm.permission.C2D_MESSAGE";
    }
}

/*
 * Holds the custom permission name string as a compile-time constant.
 */
package com.fenvozo.tablet;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.fenvozo.permission.MAPS_RECEIVE";
    }
}

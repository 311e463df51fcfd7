/*
 * Holds permission name strings as constants in a nested permission class for lookup by code.
 */
package com.zaldanex;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE="com.zaldanex.permission.JPUSH_MESSAGE";
    }
}

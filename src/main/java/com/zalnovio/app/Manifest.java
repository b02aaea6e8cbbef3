/*
 * Exposes three custom permission names as string constants in the nested permission class,
 * covering cloud messaging, maps and ADM messages, so other code can refer to them by name.
 */
package com.zalnovio.app;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalnovio.app_882953fad6be44209821362d1ea4785b.app.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.zalnovio.app_882953fad6be44209821362d1ea4785b.app.permission.MAPS_RECEIVE";
        public static final String RECEIVE_ADM_MESSAGE = "com.zalnovio.app_882953fad6be44209821362d1ea4785b.app.permission.RECEIVE_ADM_MESSAGE";
    }
}

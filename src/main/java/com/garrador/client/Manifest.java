/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.garrador.client;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.garrador.client.permission.JPUSH_MESSAGE";
    }
}

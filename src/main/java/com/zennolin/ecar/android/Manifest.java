/*
 * Declares the app's custom message permission name as a string constant.
 */
package com.zennolin.ecar.android;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zennolin.ecar.android.permission.JPUSH_MESSAGE";
    }
}

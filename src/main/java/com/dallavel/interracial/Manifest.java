/*
 * Declares the app's custom permission name for JPush messages as a string constant.
 */
package com.dallavel.interracial;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dallavel.interracial.permission.JPUSH_MESSAGE";
    }
}

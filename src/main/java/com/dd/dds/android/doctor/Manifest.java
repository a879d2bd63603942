/*
 * Holds the app's custom permission name as a string constant.
 */
package com.dd.dds.android.doctor;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.dd.dds.android.doctor.permission.JPUSH_MESSAGE";
    }
}

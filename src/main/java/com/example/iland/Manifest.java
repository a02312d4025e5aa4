/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.example.iland;

public final class Manifest {
    public static final class permission {
        public static final String iland="getui.permission.GetuiService.com.example.iland";
    }
}

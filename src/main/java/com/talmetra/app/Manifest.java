/*
 * Holds the Getui push service permission name for this app's package as a constant.
 */
package com.talmetra.app;

public final class Manifest {

    public static final class permission {
        public static final String app = "getui.permission.GetuiService.com.talmetra.app";
    }
}

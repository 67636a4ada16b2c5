/*
 * Holds two custom permission name strings, each built from the app package plus a permission
 * suffix.
 */
package com.dravevo.enterplorer;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dravevo.enterplorer.yili.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.dravevo.enterplorer.yili.permission.MIPUSH_RECEIVE";
    }

}

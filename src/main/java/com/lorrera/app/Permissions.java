package com.lorrera.app;

/**
 * This class includes all the string permissions defined by our application.
 */
public final class Permissions {

    /**
    * Constants wrapper class for all the permissions names used by our application.
    */
    public static final class PermissionNames {

        /**
         * Full permission names under this application's package prefix. Anything comparing
         * against them needs the exact text.
         */
        public static final String C2D_MESSAGE_PERMISSION = "com.lorrera.app.permission.C2D_MESSAGE";
        public static final String UA_DATA_PERMISSION = "com.lorrera.app.permission.UA_DATA";
        public static final String RECEIVE_ADM_MESSAGE_PERMISSION = "com.lorrera.app.permission.RECEIVE_ADM_MESSAGE";
    }
}

/*
 * Holds the permission names the app declares or uses as string constants, so code can refer to
 * them by field.
 */
package com.valvaren.leader.qking;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
        /**
         * qking 的自定义权限
         */
        public static final String qking = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.valvaren.leader.qking";
        /**
         * JPush service
         */
        public static final String JPUSH_MESSAGE = "com.valvaren.leader.qking.permission.JPUSH_MESSAGE";
    }
}

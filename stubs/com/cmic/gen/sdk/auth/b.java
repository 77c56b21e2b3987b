/*
 * Stand-in for the CM carrier sign-in SDK: com.cmic.gen.sdk.auth.b, its log switch
 * (setDebugMode), which the project calls by this name.
 */
package com.cmic.gen.sdk.auth;

public class b {
    static volatile boolean debug;

    public static void setDebugMode(boolean enabled) {
        debug = enabled;
    }
}

/*
 * Stand-in for the CM carrier sign-in SDK: com.cmic.gen.sdk.u0, whose a(Context) the project calls
 * by reflection (CmAuthImpl) to read the masked number of the last pre-login.
 */
package com.cmic.gen.sdk;

import android.content.Context;

/**
 * Holds the masked number of the last successful getPhoneInfo until delScrip.
 */
public class u0 {
    private static volatile String securityPhone;

    public static String a(Context context) {
        return securityPhone;
    }

    public static void a(String phone) {
        securityPhone = phone;
    }
}

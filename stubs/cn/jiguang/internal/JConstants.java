/*
 * Stand-in for the maker's platform library: cn.jiguang.internal.JConstants, the version of the
 * platform core the SDK runs on.
 */
package cn.jiguang.internal;

/**
 * Version of this stand-in core. 332 is the first version that answers event 99 (package info),
 * which AndroidUtils.getPackageInfo uses from that version on.
 */
public class JConstants {
    public static final String SDK_VERSION = "3.3.2";
    public static final int SDK_VERSION_INT = 332;
}

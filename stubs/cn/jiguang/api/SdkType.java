/*
 * Stand-in for the maker's platform library: cn.jiguang.api.SdkType, the names under which an SDK
 * talks to the platform core.
 */
package cn.jiguang.api;

public enum SdkType {
    JVERIFICATION
}

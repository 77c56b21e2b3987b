/*
 * Callback receiving the new orientation value from OrientationCallbacks when it changes.
 */
package cn.jiguang.verifysdk.operator;

public interface OrientationListener {
    void onOrientationChanged(int newOrientation);
}

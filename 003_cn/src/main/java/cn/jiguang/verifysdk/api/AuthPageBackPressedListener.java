package cn.jiguang.verifysdk.api;

/**
 * Called when the user presses back on the auth page.
 */
public interface AuthPageBackPressedListener {
    void onBackPressed();
}

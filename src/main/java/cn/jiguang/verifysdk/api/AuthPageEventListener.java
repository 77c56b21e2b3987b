package cn.jiguang.verifysdk.api;

/**
 * Events of the auth page (opened, closed, clause tapped, box ticked or unticked, login tapped).
 */
public abstract class AuthPageEventListener {
    public abstract void onEvent(int code, String msg);
}

package cn.jiguang.verifysdk.api;

/**
 * Handed to the host's listeners; login() continues the action the page held back.
 */
public interface JVerifyLoginBtClickCallback {
    void login();
}

/*
 * Stand-in for the CU carrier sign-in SDK: com.unicom.online.account.shield.ResultListener, which
 * receives UniAccountHelper's answers as JSON text.
 */
package com.unicom.online.account.shield;

public interface ResultListener {
    void onResult(String result);
}

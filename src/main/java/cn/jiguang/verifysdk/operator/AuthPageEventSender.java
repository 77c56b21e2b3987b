package cn.jiguang.verifysdk.operator;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.util.Logger;

public class AuthPageEventSender {

    /**
     * Both fields are read and written only inside methods synchronized on the class.
     */
    private static AuthPageEventListener eventListener;
    private static boolean pageStarted;

    /**
     * With no listener the event is dropped after a warning.
     */
    public static synchronized void sendPageEvent(int code, String msg) {
        if (eventListener != null) {
            eventListener.onEvent(code, msg);
        } else {
            Logger.warn("AuthPageEventSender", "[sendPageEvent] event discard when listener is null. code = " + code);
        }
    }

    public synchronized static void setEventListener(AuthPageEventListener eventListener) {
        AuthPageEventSender.eventListener = eventListener;
    }

    public static synchronized void markPageStarted() {
        pageStarted = true;
    }

    public synchronized static void clearEventListener(boolean pageClosed) {
        // Clears the listener while the page is not marked started. Once it is marked, only a call
        // passing true clears it. The mark is never reset here.
        if (pageStarted && pageClosed || !pageStarted) {
            AuthPageEventSender.eventListener = null;
        }
    }

}

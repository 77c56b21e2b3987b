package cn.jiguang.verifysdk.listener;

import org.json.JSONObject;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.SmsListener;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.callback.base.ResultCallback;

public class ListenerWrapper<T> {


    public enum Type {
        VERIFYLISTENER,
        PRELOGINLISTENERBASE,
        AUTHPAGEEVENTLISTENER,
        SMSLISTENER
    }

    private T listener;

    private Type type;

    public ListenerWrapper(T listener, Type type) {
        this.listener = listener;
        this.type = type;

    }

    /**
     * Dispatches only when the declared type matches the listener's runtime class; a mismatch or a
     * null listener drops the call silently. VerifyListener gets objects[0] only when it is a
     * String, otherwise null, and objects[1] only when it is a JSONObject; SmsListener gets
     * objects[0] as the phone the same way; a PreLoginListener gets objects[2] when it is a JSONObject.
     */
    public void safetyCallback(int code, String msg, Object... objects) {
        if (null != listener) {
            if (Type.VERIFYLISTENER == type && listener instanceof VerifyListener) {
                ((VerifyListener) listener).onResult(code, msg, null != objects && 0 != objects.length && null != objects[0] && objects[0] instanceof String ? (String) objects[0] : null,
                        null != objects && 1 < objects.length && objects[1] instanceof JSONObject ? (JSONObject) objects[1] : null);
            } else if (Type.PRELOGINLISTENERBASE == type && listener instanceof ResultCallback) {
                ((ResultCallback) listener).onResult(code, msg, objects);
            } else if (Type.PRELOGINLISTENERBASE == type && listener instanceof PreLoginListener) {
                ((PreLoginListener) listener).onResult(code, msg, null != objects && 2 < objects.length && objects[2] instanceof JSONObject ? (JSONObject) objects[2] : null);
            } else if (Type.AUTHPAGEEVENTLISTENER == type && listener instanceof AuthPageEventListener) {
                ((AuthPageEventListener) listener).onEvent(code, msg);
            } else if (Type.SMSLISTENER == type && listener instanceof SmsListener) {
                ((SmsListener) listener).onResult(code, msg, null != objects && 0 != objects.length && objects[0] instanceof String ? (String) objects[0] : null);
            }


        }
    }

    public T getListener() {
        return listener;
    }

    public void setListener(T listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }
}

package cn.jiguang.verifysdk.api;

import cn.jiguang.verifysdk.c.a.a;

public class ListenerWrapper<T> {


    public enum Type {
        VERIFYLISTENER,
        PRELOGINLISTENERBASE,
        AUTHPAGEEVENTLISTENER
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
     * String, otherwise null.
     */
    public void safetyCallback(int i, String s, Object... objects) {
        if (null != listener) {
            if (Type.VERIFYLISTENER == type && listener instanceof VerifyListener) {
                ((VerifyListener) listener).onResult(i, s, null != objects && 0 != objects.length && null != objects[0] && objects[0] instanceof String ? (String) objects[0] : null);
            } else if (Type.PRELOGINLISTENERBASE == type && listener instanceof a) {
                ((a) listener).a(i, s, objects);
            } else if (Type.AUTHPAGEEVENTLISTENER == type && listener instanceof AuthPageEventListener) {
                ((AuthPageEventListener) listener).onEvent(i, s);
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

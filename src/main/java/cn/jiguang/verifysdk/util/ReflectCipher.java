/*
 * Wraps a cipher class and an IV parameter class that are reached only by reflection. A static
 * block loads both from Base64-encoded names, and each method looks up the member it needs on
 * every call and invokes it. Callers create an instance, initialise it with a key and an IV, then
 * call doFinal, as AesCrypto does.
 */
package cn.jiguang.verifysdk.util;

import android.util.Base64;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

public class ReflectCipher {
    private static Class<?> cipherClass;
    private static String cipherClassName = new String(Base64.decode("amF2YXguY3J5cHRvLkNpcGhlcg==",Base64.NO_WRAP));
    private static Class<?> ivSpecClass;
    private static String ivSpecClassName = new String(Base64.decode("amF2YXguY3J5cHRvLnNwZWMuSXZQYXJhbWV0ZXJTcGVj",Base64.NO_WRAP));

    static {
        try {
            // If a class fails to load, the error is only printed and its field stays null, so
            // every later call that uses it throws; AesCrypto's catches turn that into null.
            cipherClass = Class.forName(cipherClassName);
            ivSpecClass = Class.forName(ivSpecClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static final Object createCipher(String transform) throws Throwable{

        Method getInstanceMethod  = cipherClass.getDeclaredMethod("getInstance", new Class[]{String.class});
        // getInstance is static, so the receiver argument is ignored; errors raised inside the
        // target arrive wrapped in InvocationTargetException.
        return getInstanceMethod.invoke(cipherClass,transform);

    }

    public static final void initCipher(Object object, int mode, Key key) throws Throwable{

        Method initMethod  = cipherClass.getDeclaredMethod("init", new Class[]{int.class, Key.class});
        initMethod.invoke(object,mode,key);

    }

    public static final void initCipherWithParams(Object object, int mode, Key key,Object ivSpec) throws Throwable{

        Method initMethod  = cipherClass.getDeclaredMethod("init", new Class[]{int.class, Key.class, AlgorithmParameterSpec.class});
        initMethod.invoke(object,mode,key,ivSpec);

    }

    public static final byte[] doFinal(Object object, byte[] content) throws Throwable{

        Method  doFinalMethod  = cipherClass.getDeclaredMethod("doFinal", new Class[]{byte[].class});
        return (byte[]) doFinalMethod.invoke(object,content);

    }

    public static final Object newIvSpec(byte[] ivByte) throws Throwable{

        Constructor<?> con = ivSpecClass.getConstructor(byte[].class);
        return con.newInstance(new Object[]{ivByte});

    }
}

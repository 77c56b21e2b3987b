package cn.jiguang.verifysdk.device;

import android.content.Context;

import java.lang.reflect.Method;

public class SystemProps {

    /**
     * Reads a hidden platform property by reflection. Any failure returns defaultValue, but an
     * IllegalArgumentException is thrown again to the caller.
     */
    public static String get(Context context, String property, String defaultValue) throws IllegalArgumentException {
        String value = defaultValue;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = String.class;
            // Creates a method object which matches the method
            // identified by name and
            // parameterTypes which is declared in class type
            Method get = SystemProperties.getMethod("get", paramTypes);
            //参数
            Object[] params = new Object[2];
            params[0] = new String(property);
            // A null defaultValue throws here; the catch below swallows it and the method returns
            // that null.
            params[1] = new String(defaultValue);
            // Invoke the underlying static method with the specified
            // arguments
            value = (String) get.invoke(SystemProperties, params);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
        }

        return value;
    }

}

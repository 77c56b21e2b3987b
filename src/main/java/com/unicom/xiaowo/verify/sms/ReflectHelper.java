/*
 * Wraps Java reflection so callers can invoke methods and read fields by name, including
 * non-public ones that the compiler cannot see. Each lookup uses getDeclaredMethod or
 * getDeclaredField, so only members declared on that exact class are found, not inherited ones.
 * setAccessible(true) opens them for use. Failures surface as checked exceptions, except in
 * checkMethodExist.
 */
package com.unicom.xiaowo.verify.sms;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class  ReflectHelper
{
	
    public static Object callMethod(Class clazz, Object thiz, String methodName, Class[] methodArgTypes, Object[] methodArgs) throws IllegalAccessException, NoSuchMethodException, java.lang.reflect.InvocationTargetException
    {
        Class impl = thiz.getClass();
        Method m = impl.getDeclaredMethod(methodName, methodArgTypes);
        m.setAccessible(true);
        return m.invoke(thiz, methodArgs);
    }
    
    /**
     * Lookup runs on the receiver's runtime class. An exception thrown by the invoked method
     * arrives wrapped in InvocationTargetException, and primitive results come back boxed, e.g. an
     * int as Integer.
     */
    public static Object callMethod(Object thiz, String methodName, Class[] methodArgTypes, Object[] methodArgs) throws IllegalAccessException, NoSuchMethodException, java.lang.reflect.InvocationTargetException
    {
        Class impl = thiz.getClass();
        Method m = impl.getDeclaredMethod(methodName, methodArgTypes);
        m.setAccessible(true);
        return m.invoke(thiz, methodArgs);
    }

    public static Object callStaticMethod(Class clazz, String methodName, Class[] methodArgTypes, Object[] methodArgs) throws IllegalAccessException, NoSuchMethodException, java.lang.reflect.InvocationTargetException
    {
        Method m = clazz.getDeclaredMethod(methodName, methodArgTypes);
        m.setAccessible(true);
        // A null receiver is what Method.invoke uses for static methods.
        return m.invoke(null, methodArgs);
    }

    public static Object getFieldValue(Object obj, String fieldName, Object defVal) throws IllegalAccessException, NoSuchFieldException
    {
        Class impl = obj.getClass();
        Field field = impl.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(obj);
    }
    
    public static boolean checkMethodExist(Class clazz, String methodName, Class[] methodArgTypes, Object[] methodArgs) 
    {
		try {
			Method m = clazz.getDeclaredMethod(methodName, methodArgTypes);
			if (m == null)
				return false;
		} catch (NoSuchMethodException e) {
			// A missing method yields false. Other lookup errors, such as SecurityException, are
			// not caught here.
			return false;
		}
        
        return true;
    }

}
